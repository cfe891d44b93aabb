/*
 * Keeps the views of the activity_debug layout in step with two bound objects: a CommonDebug
 * (device id, Stetho switch, tester mode, request timer, cache-control state and their listeners)
 * and an ErrorEmulation (error rates, delays, timeouts, enable state and their listeners). Setting
 * either object, or any of the eleven observable fields they expose changing, sets bits in
 * mDirtyFlags and asks the base class for a rebind. executeBindings then takes and clears those
 * bits, reads only the affected values, registers for their future changes and pushes text,
 * visibility, checked state and listeners into the views. One write goes the other way: toggling
 * the Stetho checkbox stores its checked state back into commonDebug.isStethoActivated. Instances
 * come from the static inflate and bind factories, which accept only a view tagged as the root of
 * this layout.
 */
package com.ralvavan.afdptemplatenextgen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.SeekBarBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDebugActivity;

public class ActivityDebugBinding extends ViewDataBinding {
    /**
     * Null because the layout includes no other binding layouts; it is passed to mapBindings in
     * the constructor.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes =
    null;
    /**
     * Null because no views are looked up by id; every bound view is found by its binding index
     * instead.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds =
    null;
    /**
     * The three seek bars are public so callers can reach them directly; all other bound views are
     * private and reached only through executeBindings.
     */
    @NonNull
    public final SeekBar debugErrorRateSeekbar;
    @NonNull
    public final SeekBar debugRequestTimerSeekBar;
    @NonNull
    public final SeekBar debugStreamingErrorSeekbar;
    /**
     * Root of the layout, binding index 0; the mboundViewN fields take the view at binding index
     * N.
     */
    @NonNull
    private final NestedScrollView mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final EditText mboundView10;
    @NonNull
    private final EditText mboundView11;
    @NonNull
    private final TextView mboundView12;
    @NonNull
    private final FrameLayout mboundView14;
    @NonNull
    private final TextView mboundView15;
    @NonNull
    private final Button mboundView16;
    @NonNull
    private final CheckBox mboundView17;
    @NonNull
    private final Button mboundView2;
    @NonNull
    private final Button mboundView3;
    @NonNull
    private final TextView mboundView4;
    @NonNull
    private final Button mboundView6;
    @NonNull
    private final EditText mboundView7;
    @NonNull
    private final TextView mboundView8;
    /**
     * Bound variable set through setCommonDebug or setVariable id 1; may be null, in which case
     * every value read from it falls back to null, false or 0.
     */
    @Nullable
    private NextGenDebugActivity.CommonDebug mCommonDebug;
    /**
     * Bound variable set through setErrorEmulation or setVariable id 2; null gives the same
     * fallbacks as mCommonDebug.
     */
    @Nullable
    private NextGenDebugActivity.ErrorEmulation mErrorEmulation;
    /**
     * Called when the Stetho checkbox (mboundView17) changes; copies its new checked state into
     * commonDebug.isStethoActivated. It is registered on the checkbox only when bit 0x2000 is set,
     * in executeBindings.
     */
    private InverseBindingListener mboundView17androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of commonDebug.isStethoActivated.get()
            //         is commonDebug.isStethoActivated.set((boolean) callbackArg_0)
            boolean callbackArg_0 = mboundView17.isChecked();
            // localize variables for thread safety
            // commonDebug != null
            boolean commonDebugJavaLangObjectNull = false;
            // commonDebug.isStethoActivated
            android.databinding.ObservableBoolean commonDebugIsStethoActivated = null;
            // commonDebug.isStethoActivated != null
            boolean commonDebugIsStethoActivatedJavaLangObjectNull = false;
            // commonDebug
            NextGenDebugActivity.CommonDebug commonDebug = mCommonDebug;

            // Reads mCommonDebug once into a local, so a concurrent setCommonDebug cannot swap the
            // object between the null check and the write.
            commonDebugJavaLangObjectNull = (commonDebug) != (null);
            // If no CommonDebug is bound, the toggle is dropped and nothing is stored.
            if (commonDebugJavaLangObjectNull) {

                commonDebugIsStethoActivated = commonDebug.isStethoActivated;

                commonDebugIsStethoActivatedJavaLangObjectNull = (commonDebugIsStethoActivated) != (null);
                if (commonDebugIsStethoActivatedJavaLangObjectNull) {

                    // Setting the observable notifies its listeners, which sets bit 0x20 through
                    // onFieldChange and schedules a rebind that pushes the same value back to the
                    // checkbox.
                    commonDebugIsStethoActivated.set(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Each bit marks one thing to refresh: 0x1 to 0x400 are the eleven observable fields by local
     * id (bit 1 << id), 0x800 is commonDebug, 0x1000 is errorEmulation and 0x2000 means refresh
     * everything. Starting at -1L reports pending bindings until invalidateAll narrows it to
     * 0x2000.
     */
    private long mDirtyFlags = -1L;

    /**
     * Builds the binding over an already-inflated root; the bind factory checks the root tag
     * before calling this.
     */
    public ActivityDebugBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the number of observable fields this binding can listen to, matching local ids 0
        // to 10 in onFieldChange.
        super(bindingComponent, root, 11);
        // Collects the 18 bound views of the layout into an array indexed by binding index; the
        // casts below depend on each index holding the view type named.
        final Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.debugErrorRateSeekbar = (SeekBar) bindings[9];
        // Each bound view has its tag cleared once it is mapped; only the root gets a tag back,
        // from setRootTag.
        this.debugErrorRateSeekbar.setTag(null);
        this.debugRequestTimerSeekBar = (SeekBar) bindings[5];
        this.debugRequestTimerSeekBar.setTag(null);
        this.debugStreamingErrorSeekbar = (SeekBar) bindings[13];
        this.debugStreamingErrorSeekbar.setTag(null);
        this.mboundView0 = (NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (EditText) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (EditText) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (TextView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView14 = (FrameLayout) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (TextView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (Button) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (CheckBox) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView2 = (Button) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (Button) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView6 = (Button) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (EditText) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (TextView) bindings[8];
        this.mboundView8.setTag(null);
        // Links the root view to this binding so the binding can be found again from the view.
        setRootTag(root);
        // Schedules the first full pass so every view gets its initial value and listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (1 == variableId) {
            setCommonDebug((NextGenDebugActivity.CommonDebug) variable);
        } else if (2 == variableId) {
            setErrorEmulation((NextGenDebugActivity.ErrorEmulation) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Swaps the bound CommonDebug; the field is written before the dirty bit so the next
     * executeBindings sees the new object.
     */
    public void setCommonDebug(@Nullable NextGenDebugActivity.CommonDebug commonDebug) {
        this.mCommonDebug = commonDebug;
        synchronized (this) {
            // Bit 0x800 is part of every commonDebug mask in executeBindings, so all CommonDebug
            // values and listeners are read again, including re-registration of its observables.
            mDirtyFlags |= 0x800L;
        }
        // Tells observers of this binding that property 1 (commonDebug) changed.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public NextGenDebugActivity.CommonDebug getCommonDebug() {
        return mCommonDebug;
    }
    /**
     * Same flow as setCommonDebug for the ErrorEmulation variable, with bit 0x1000 and property id
     * 2.
     */
    public void setErrorEmulation(@Nullable NextGenDebugActivity.ErrorEmulation errorEmulation) {
        this.mErrorEmulation = errorEmulation;
        synchronized (this) {
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Nullable
    public NextGenDebugActivity.ErrorEmulation getErrorEmulation() {
        return mErrorEmulation;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeErrorEmulationRemoteZipTimeout((ObservableInt) object, fieldId);
            case 1 :
                return onChangeCommonDebugDeviceId((ObservableField<String>) object, fieldId);
            case 2 :
                return onChangeErrorEmulationRemoteZipDelay((ObservableInt) object, fieldId);
            case 3 :
                return onChangeErrorEmulationIsErrorEmulationEnable((ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeErrorEmulationErrorRate((ObservableInt) object, fieldId);
            case 5 :
                return onChangeCommonDebugIsStethoActivated((ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeErrorEmulationStreamingErrorRate((ObservableInt) object, fieldId);
            case 7 :
                return onChangeCommonDebugIsTester((ObservableBoolean) object, fieldId);
            case 8 :
                return onChangeCommonDebugRequestTimer((ObservableInt) object, fieldId);
            case 9 :
                return onChangeCommonDebugIsCustomCacheControlEnable((ObservableBoolean) object, fieldId);
            case 10 :
                return onChangeErrorEmulationEmulateDelay((ObservableInt) object, fieldId);
        }
        return false;
    }
    /**
     * Local id 0, errorEmulation.remoteZipTimeout; marks bit 0x1, which refreshes the text of
     * mboundView11.
     */
    private boolean onChangeErrorEmulationRemoteZipTimeout(ObservableInt ErrorEmulationRemoteZipTimeout, int fieldId) {
        // fieldId 0 is the id an observable reports when its whole value changes; any other id
        // leaves the flags alone and returns false.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Local id 1, commonDebug.deviceId; bit 0x2 refreshes the text of mboundView1.
     */
    private boolean onChangeCommonDebugDeviceId(ObservableField<String> CommonDebugDeviceId, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Local id 2, errorEmulation.remoteZipDelay; bit 0x4 refreshes the text of mboundView10.
     */
    private boolean onChangeErrorEmulationRemoteZipDelay(ObservableInt ErrorEmulationRemoteZipDelay, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Local id 3, errorEmulation.isErrorEmulationEnable; bit 0x8 refreshes the ENABLED or DISABLED
     * text on mboundView6.
     */
    private boolean onChangeErrorEmulationIsErrorEmulationEnable(ObservableBoolean ErrorEmulationIsErrorEmulationEnable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Local id 4, errorEmulation.errorRate; bit 0x10 refreshes the percentage in mboundView8.
     */
    private boolean onChangeErrorEmulationErrorRate(ObservableInt ErrorEmulationErrorRate, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Local id 5, commonDebug.isStethoActivated; bit 0x20 refreshes the checked state of
     * mboundView17.
     */
    private boolean onChangeCommonDebugIsStethoActivated(ObservableBoolean CommonDebugIsStethoActivated, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Local id 6, errorEmulation.streamingErrorRate; bit 0x40 refreshes the percentage in
     * mboundView12.
     */
    private boolean onChangeErrorEmulationStreamingErrorRate(ObservableInt ErrorEmulationStreamingErrorRate, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Local id 7, commonDebug.isTester; bit 0x80 refreshes the visibility of views 14 to 17.
     */
    private boolean onChangeCommonDebugIsTester(ObservableBoolean CommonDebugIsTester, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Local id 8, commonDebug.requestTimer; bit 0x100 refreshes the timer text in mboundView4.
     */
    private boolean onChangeCommonDebugRequestTimer(ObservableInt CommonDebugRequestTimer, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Local id 9, commonDebug.isCustomCacheControlEnable; bit 0x200 refreshes the text of
     * mboundView3.
     */
    private boolean onChangeCommonDebugIsCustomCacheControlEnable(ObservableBoolean CommonDebugIsCustomCacheControlEnable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Local id 10, errorEmulation.emulateDelay; bit 0x400 refreshes the text of mboundView7.
     */
    private boolean onChangeErrorEmulationEmulateDelay(ObservableInt ErrorEmulationEmulateDelay, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the pending bits under the lock, so a change that arrives while this
        // pass runs sets fresh bits and leads to another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field commonDebug
        NextGenDebugActivity.CommonDebug commonDebug = mCommonDebug;
        // field errorEmulation
        NextGenDebugActivity.ErrorEmulation errorEmulation = mErrorEmulation;
        // field commonDebug.seekBarProgressListener
        SeekBarBindingAdapter.OnProgressChanged commonDebugSeekBarProgressListener = null;
        // field commonDebug.seekBarStopListener
        SeekBarBindingAdapter.OnStopTrackingTouch commonDebugSeekBarStopListener = null;
        // field commonDebug.cacheControlOnClick
        View.OnClickListener commonDebugCacheControlOnClick = null;
        // field commonDebug.cacheClearOnClick
        View.OnClickListener commonDebugCacheClearOnClick = null;
        // field commonDebug.crashOnClick
        View.OnClickListener commonDebugCrashOnClick = null;
        // field commonDebug.deviceId.get()
        String commonDebugDeviceIdGet = null;
        // field commonDebug.isStethoActivated.get()
        boolean commonDebugIsStethoActivatedGet = false;
        // commonDebug.isTester.get() ? View.VISIBLE : View.GONE
        int commonDebugIsTesterViewVISIBLEViewGONE = 0;
        // "Request timer:  " + commonDebug.requestTimer.get() + "ms"
        String stringBuilderRequestTimerRequestTimerGetMs = null;
        // commonDebug.isCustomCacheControlEnable.get() ? "ENABLED" : "DISABLED"
        String commonDebugIsCustomCacheControlEnableText = null;
        // field errorEmulation.seekBarListener
        SeekBarBindingAdapter.OnProgressChanged errorEmulationSeekBarListener = null;
        // field errorEmulation.seekStreamingBarListener
        SeekBarBindingAdapter.OnProgressChanged errorEmulationSeekStreamingBarListener = null;
        // field errorEmulation.textWatcher
        TextWatcher errorEmulationTextWatcher = null;
        // field errorEmulation.emulateErrorOnClick
        View.OnClickListener errorEmulationEmulateErrorOnClick = null;
        // field errorEmulation.textWatcherStreaming
        TextWatcher errorEmulationTextWatcherStreaming = null;
        // field errorEmulation.textWatcherStreamingTimeout
        TextWatcher errorEmulationTextWatcherStreamingTimeout = null;
        // errorEmulation.remoteZipDelay.get() as text
        String errorEmulationRemoteZipDelayText = null;
        // errorEmulation.remoteZipTimeout.get() as text
        String errorEmulationRemoteZipTimeoutText = null;
        // "Error rate:  " + errorEmulation.streamingErrorRate.get() + "%"
        String errorEmulationStreamingErrorRateText = null;
        // errorEmulation.isErrorEmulationEnable.get() ? "ENABLED" : "DISABLED"
        String errorEmulationIsErrorEmulationEnableText = null;
        // errorEmulation.emulateDelay.get() as text
        String errorEmulationEmulateDelayText = null;
        // "Error Rate:  " + errorEmulation.errorRate.get() + "%"
        String errorEmulationErrorRateText = null;

        // 0x2ba2 is the union of bits 0x2000, 0x800 and the five CommonDebug observables (0x2,
        // 0x20, 0x80, 0x100, 0x200); if none is set, no CommonDebug value is read.
        if ((dirtyFlags & 0x2ba2L) != 0) {
            // Device id: own bit 0x2 plus 0x800 and 0x2000.
            if ((dirtyFlags & 0x2802L) != 0) {
                ObservableField<String> commonDebugDeviceId = null;
                if (commonDebug != null) {
                    // read commonDebug.deviceId
                    commonDebugDeviceId = commonDebug.deviceId;
                }
                // Moves the listener for local id 1 onto the current deviceId observable, or drops
                // it if there is none, so later changes come back through onFieldChange; this
                // happens before the value is read.
                updateRegistration(1, commonDebugDeviceId);
                if (commonDebugDeviceId != null) {
                    // read commonDebug.deviceId.get()
                    commonDebugDeviceIdGet = commonDebugDeviceId.get();
                }
            }
            // Stetho switch: own bit 0x20; a missing object or field leaves the checkbox value
            // false.
            if ((dirtyFlags & 0x2820L) != 0) {
                ObservableBoolean commonDebugIsStethoActivated = null;
                if (commonDebug != null) {
                    // read commonDebug.isStethoActivated
                    commonDebugIsStethoActivated = commonDebug.isStethoActivated;
                }
                updateRegistration(5, commonDebugIsStethoActivated);
                if (commonDebugIsStethoActivated != null) {
                    // read commonDebug.isStethoActivated.get()
                    commonDebugIsStethoActivatedGet = commonDebugIsStethoActivated.get();
                }
            }
            // Tester mode: own bit 0x80; a missing object or field counts as false, so the tester
            // views are hidden.
            if ((dirtyFlags & 0x2880L) != 0) {
                ObservableBoolean commonDebugIsTester = null;
                boolean commonDebugIsTesterGet = false;
                if (commonDebug != null) {
                    // read commonDebug.isTester
                    commonDebugIsTester = commonDebug.isTester;
                }
                updateRegistration(7, commonDebugIsTester);
                if (commonDebugIsTester != null) {
                    // read commonDebug.isTester.get()
                    commonDebugIsTesterGet = commonDebugIsTester.get();
                }
                if ((dirtyFlags & 0x2880L) != 0) {
                    if (commonDebugIsTesterGet) {
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x40000L;
                    }
                }
                // read commonDebug.isTester.get() ? View.VISIBLE : View.GONE
                commonDebugIsTesterViewVISIBLEViewGONE = commonDebugIsTesterGet ? View.VISIBLE : View.GONE;
            }
            // Plain listener fields are not observables, so they are read again only when
            // commonDebug itself is set (0x800) or on a full refresh; a null commonDebug leaves
            // them all null, which clears them from the views.
            if ((dirtyFlags & 0x2800L) != 0) {
                if (commonDebug != null) {
                    // read commonDebug.seekBarStopListener
                    commonDebugSeekBarStopListener = commonDebug.seekBarStopListener;
                    // read commonDebug.crashOnClick
                    commonDebugCrashOnClick = commonDebug.crashOnClick;
                    // read commonDebug.seekBarProgressListener
                    commonDebugSeekBarProgressListener = commonDebug.seekBarProgressListener;
                    // read commonDebug.cacheControlOnClick
                    commonDebugCacheControlOnClick = commonDebug.cacheControlOnClick;
                    // read commonDebug.cacheClearOnClick
                    commonDebugCacheClearOnClick = commonDebug.cacheClearOnClick;
                }
            }
            // Request timer: own bit 0x100.
            if ((dirtyFlags & 0x2900L) != 0) {
                ObservableInt commonDebugRequestTimer = null;
                if (commonDebug != null) {
                    // read commonDebug.requestTimer
                    commonDebugRequestTimer = commonDebug.requestTimer;
                }
                updateRegistration(8, commonDebugRequestTimer);
                // read "Request timer:  " + commonDebug.requestTimer.get()
                String stringBuilderRequestTimerRequestTimerGet = "Request timer:  " + String.valueOf(commonDebugRequestTimer != null ? commonDebugRequestTimer.get() : 0);
                // read "Request timer:  " + commonDebug.requestTimer.get() + "ms"
                stringBuilderRequestTimerRequestTimerGetMs = stringBuilderRequestTimerRequestTimerGet + "ms";
            }
            // Cache-control state: own bit 0x200; false or missing gives "DISABLED".
            if ((dirtyFlags & 0x2a00L) != 0) {
                ObservableBoolean commonDebugIsCustomCacheControlEnable = null;
                boolean commonDebugIsCustomCacheControlEnableGet = false;
                if (commonDebug != null) {
                    // read commonDebug.isCustomCacheControlEnable
                    commonDebugIsCustomCacheControlEnable = commonDebug.isCustomCacheControlEnable;
                }
                updateRegistration(9, commonDebugIsCustomCacheControlEnable);
                if (commonDebugIsCustomCacheControlEnable != null) {
                    // read commonDebug.isCustomCacheControlEnable.get()
                    commonDebugIsCustomCacheControlEnableGet = commonDebugIsCustomCacheControlEnable.get();
                }
                if ((dirtyFlags & 0x2a00L) != 0) {
                    if (commonDebugIsCustomCacheControlEnableGet) {
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                    }
                }
                // read commonDebug.isCustomCacheControlEnable.get() ? "ENABLED" : "DISABLED"
                commonDebugIsCustomCacheControlEnableText = commonDebugIsCustomCacheControlEnableGet ? "ENABLED" : "DISABLED";
            }
        }
        // 0x345d is the union of bits 0x2000, 0x1000 and the six ErrorEmulation observables (0x1,
        // 0x4, 0x8, 0x10, 0x40, 0x400).
        if ((dirtyFlags & 0x345dL) != 0) {
            // Remote zip timeout: own bit 0x1.
            if ((dirtyFlags & 0x3001L) != 0) {
                ObservableInt errorEmulationRemoteZipTimeout = null;
                if (errorEmulation != null) {
                    // read errorEmulation.remoteZipTimeout
                    errorEmulationRemoteZipTimeout = errorEmulation.remoteZipTimeout;
                }
                updateRegistration(0, errorEmulationRemoteZipTimeout);
                // read errorEmulation.remoteZipTimeout.get()
                errorEmulationRemoteZipTimeoutText = String.valueOf(errorEmulationRemoteZipTimeout != null ? errorEmulationRemoteZipTimeout.get() : 0);
            }
            // Remote zip delay: own bit 0x4, shown as digits with "0" when missing.
            if ((dirtyFlags & 0x3004L) != 0) {
                ObservableInt errorEmulationRemoteZipDelay = null;
                if (errorEmulation != null) {
                    // read errorEmulation.remoteZipDelay
                    errorEmulationRemoteZipDelay = errorEmulation.remoteZipDelay;
                }
                updateRegistration(2, errorEmulationRemoteZipDelay);
                // read errorEmulation.remoteZipDelay.get()
                errorEmulationRemoteZipDelayText = String.valueOf(errorEmulationRemoteZipDelay != null ? errorEmulationRemoteZipDelay.get() : 0);
            }
            // Error emulation switch: own bit 0x8; false or missing gives "DISABLED".
            if ((dirtyFlags & 0x3008L) != 0) {
                ObservableBoolean errorEmulationIsErrorEmulationEnable = null;
                boolean errorEmulationIsErrorEmulationEnableGet = false;
                if (errorEmulation != null) {
                    // read errorEmulation.isErrorEmulationEnable
                    errorEmulationIsErrorEmulationEnable = errorEmulation.isErrorEmulationEnable;
                }
                updateRegistration(3, errorEmulationIsErrorEmulationEnable);
                if (errorEmulationIsErrorEmulationEnable != null) {
                    // read errorEmulation.isErrorEmulationEnable.get()
                    errorEmulationIsErrorEmulationEnableGet = errorEmulationIsErrorEmulationEnable.get();
                }
                if ((dirtyFlags & 0x3008L) != 0) {
                    if (errorEmulationIsErrorEmulationEnableGet) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
                // read errorEmulation.isErrorEmulationEnable.get() ? "ENABLED" : "DISABLED"
                errorEmulationIsErrorEmulationEnableText = errorEmulationIsErrorEmulationEnableGet ? "ENABLED" : "DISABLED";
            }
            // Error rate: own bit 0x10.
            if ((dirtyFlags & 0x3010L) != 0) {
                ObservableInt errorEmulationErrorRate = null;
                if (errorEmulation != null) {
                    // read errorEmulation.errorRate
                    errorEmulationErrorRate = errorEmulation.errorRate;
                }
                updateRegistration(4, errorEmulationErrorRate);
                // read "Error Rate:  " + errorEmulation.errorRate.get()
                String stringBuilderErrorRateErrorRateGet = "Error Rate:  " + String.valueOf(errorEmulationErrorRate != null ? errorEmulationErrorRate.get() : 0);
                // read "Error Rate:  " + errorEmulation.errorRate.get() + "%"
                errorEmulationErrorRateText = stringBuilderErrorRateErrorRateGet + "%";
            }
            // ErrorEmulation listeners and text watchers are read only when errorEmulation itself
            // is set (0x1000) or on a full refresh.
            if ((dirtyFlags & 0x3000L) != 0) {
                if (errorEmulation != null) {
                    // read errorEmulation.seekStreamingBarListener
                    errorEmulationSeekStreamingBarListener = errorEmulation.seekStreamingBarListener;
                    // read errorEmulation.emulateErrorOnClick
                    errorEmulationEmulateErrorOnClick = errorEmulation.emulateErrorOnClick;
                    // read errorEmulation.seekBarListener
                    errorEmulationSeekBarListener = errorEmulation.seekBarListener;
                    // read errorEmulation.textWatcherStreaming
                    errorEmulationTextWatcherStreaming = errorEmulation.textWatcherStreaming;
                    // read errorEmulation.textWatcherStreamingTimeout
                    errorEmulationTextWatcherStreamingTimeout = errorEmulation.textWatcherStreamingTimeout;
                    // read errorEmulation.textWatcher
                    errorEmulationTextWatcher = errorEmulation.textWatcher;
                }
            }
            // Streaming error rate: own bit 0x40; for example 12 gives "Error rate:  12%".
            if ((dirtyFlags & 0x3040L) != 0) {
                ObservableInt errorEmulationStreamingErrorRate = null;
                if (errorEmulation != null) {
                    // read errorEmulation.streamingErrorRate
                    errorEmulationStreamingErrorRate = errorEmulation.streamingErrorRate;
                }
                updateRegistration(6, errorEmulationStreamingErrorRate);
                // read "Error rate:  " + errorEmulation.streamingErrorRate.get()
                String stringBuilderStreamingErrorRateGet = "Error rate:  " + String.valueOf(errorEmulationStreamingErrorRate != null ? errorEmulationStreamingErrorRate.get() : 0);
                // read "Error rate:  " + errorEmulation.streamingErrorRate.get() + "%"
                errorEmulationStreamingErrorRateText = stringBuilderStreamingErrorRateGet + "%";
            }
            // Emulated delay: own bit 0x400, shown as digits with "0" when missing.
            if ((dirtyFlags & 0x3400L) != 0) {
                ObservableInt errorEmulationEmulateDelay = null;
                if (errorEmulation != null) {
                    // read errorEmulation.emulateDelay
                    errorEmulationEmulateDelay = errorEmulation.emulateDelay;
                }
                updateRegistration(10, errorEmulationEmulateDelay);
                // read errorEmulation.emulateDelay.get()
                errorEmulationEmulateDelayText = String.valueOf(errorEmulationEmulateDelay != null ? errorEmulationEmulateDelay.get() : 0);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x3000L) != 0) {
            // Attaches the ErrorEmulation listeners; the two seek bars get only a progress-changed
            // callback. The watchers are added before the texts below are set, so within one pass
            // they also see those text changes.
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.debugErrorRateSeekbar, null, null, errorEmulationSeekBarListener, null);
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.debugStreamingErrorSeekbar, null, null, errorEmulationSeekStreamingBarListener, null);
            this.mboundView10.addTextChangedListener(errorEmulationTextWatcherStreaming);
            this.mboundView11.addTextChangedListener(errorEmulationTextWatcherStreamingTimeout);
            this.mboundView6.setOnClickListener(errorEmulationEmulateErrorOnClick);
            this.mboundView7.addTextChangedListener(errorEmulationTextWatcher);
        }
        if ((dirtyFlags & 0x2800L) != 0) {
            // The request-timer seek bar gets both a stop-tracking and a progress-changed callback
            // from CommonDebug.
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.debugRequestTimerSeekBar, null, commonDebugSeekBarStopListener, commonDebugSeekBarProgressListener, null);
            this.mboundView16.setOnClickListener(commonDebugCrashOnClick);
            this.mboundView2.setOnClickListener(commonDebugCacheClearOnClick);
            this.mboundView3.setOnClickListener(commonDebugCacheControlOnClick);
        }
        if ((dirtyFlags & 0x2802L) != 0) {
            // Device id text; a null id is passed straight to the adapter.
            TextViewBindingAdapter.setText(this.mboundView1, commonDebugDeviceIdGet);
        }
        if ((dirtyFlags & 0x3004L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView10, errorEmulationRemoteZipDelayText);
        }
        if ((dirtyFlags & 0x3001L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView11, errorEmulationRemoteZipTimeoutText);
        }
        if ((dirtyFlags & 0x3040L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView12, errorEmulationStreamingErrorRateText);
        }
        if ((dirtyFlags & 0x2880L) != 0) {
            // Crash button, Stetho checkbox and their two surrounding views are shown or hidden
            // together by tester mode.
            this.mboundView14.setVisibility(commonDebugIsTesterViewVISIBLEViewGONE);
            this.mboundView15.setVisibility(commonDebugIsTesterViewVISIBLEViewGONE);
            this.mboundView16.setVisibility(commonDebugIsTesterViewVISIBLEViewGONE);
            this.mboundView17.setVisibility(commonDebugIsTesterViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x2820L) != 0) {
            // Pushes isStethoActivated into the checkbox; the reverse direction is handled by
            // mboundView17androidCheckedAttrChanged.
            CompoundButtonBindingAdapter.setChecked(this.mboundView17, commonDebugIsStethoActivatedGet);
        }
        if ((dirtyFlags & 0x2000L) != 0) {
            // The inverse listener is a fixed field, so it is installed only on a full refresh
            // (0x2000), not each time commonDebug changes.
            CompoundButtonBindingAdapter.setListeners(this.mboundView17, null, mboundView17androidCheckedAttrChanged);
        }
        if ((dirtyFlags & 0x2a00L) != 0) {
            // mboundView3 is the cache-control button, so it shows the ENABLED or DISABLED text as
            // well as the click listener set above.
            TextViewBindingAdapter.setText(this.mboundView3, commonDebugIsCustomCacheControlEnableText);
        }
        if ((dirtyFlags & 0x2900L) != 0) {
            // Request timer label, for example "Request timer:  250ms".
            TextViewBindingAdapter.setText(this.mboundView4, stringBuilderRequestTimerRequestTimerGetMs);
        }
        if ((dirtyFlags & 0x3008L) != 0) {
            // mboundView6 is the emulate-error button; its text shows whether error emulation is
            // enabled.
            TextViewBindingAdapter.setText(this.mboundView6, errorEmulationIsErrorEmulationEnableText);
        }
        if ((dirtyFlags & 0x3400L) != 0) {
            // Delay text of mboundView7, the field watched by errorEmulation.textWatcher.
            TextViewBindingAdapter.setText(this.mboundView7, errorEmulationEmulateDelayText);
        }
        if ((dirtyFlags & 0x3010L) != 0) {
            // Error rate label, for example "Error Rate:  30%".
            TextViewBindingAdapter.setText(this.mboundView8, errorEmulationErrorRateText);
        }
    }

    @NonNull
    public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ActivityDebugBinding>inflate(inflater, com.ralvavan.afdptemplatenextgen.R.layout.activity_debug, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.ralvavan.afdptemplatenextgen.R.layout.activity_debug, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityDebugBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityDebugBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry the tag "layout/activity_debug_0"; any other or missing tag throws a
        // RuntimeException that names the tag found.
        if (!"layout/activity_debug_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityDebugBinding(bindingComponent, view);
    }
}
