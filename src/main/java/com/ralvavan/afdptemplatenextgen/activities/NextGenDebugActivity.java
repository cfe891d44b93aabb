/*
 * Binds two holders, CommonDebug and ErrorEmulation, into the data-binding layout. Their
 * observable fields start from static settings of the request and streaming code, and their
 * listeners write each change straight back into those statics. A change therefore takes effect in
 * the whole process at once and lasts only until the process ends; the Stetho switch alone is
 * kept, in a private preferences file. onCreate then puts each seek bar at the value in force, so
 * the screen opens on the current settings.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.adapters.SeekBarBindingAdapter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.volley.EmulationPriorityBlockingQueue;
import com.ralvavan.afdptemplatenextgen.BuildConfig;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.databinding.ActivityDebugBinding;
import com.ralvavan.debug.DebugUtils;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.utils.DeviceUtils;

import java.io.File;

/**
 * Debug screen for the QA: the device id, the caches, the time-out of the kiosk-server requests,
 * an emulated bad network for the requests (EmulationPriorityBlockingQueue) and for streaming
 * (DebugUtils); the crash button and Stetho only in the testers' (debug) builds.
 */
public class NextGenDebugActivity extends AppCompatActivity {

    private static final String PREFERENCES_NAME = "debug_preferences";
    private static final String KEY_STETHO = "stetho";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.debug_title);
        // DataBindingUtil both sets the layout and returns its generated binding, whose setters
        // hand the two holders to the layout's variables.
        ActivityDebugBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_debug);
        binding.setCommonDebug(new CommonDebug(this));
        binding.setErrorEmulation(new ErrorEmulation());
        // The time-out bar works in milliseconds and the rate bars in percent: an error rate of
        // 0.25 puts its bar at 25.
        binding.debugRequestTimerSeekBar.setProgress(CCRequest.TIMEOUT_MS);
        binding.debugErrorRateSeekbar.setProgress(Math.round(EmulationPriorityBlockingQueue.ERROR_EMU_RATE * 100));
        binding.debugStreamingErrorSeekbar.setProgress(Math.round(DebugUtils.STREAMING_ERROR_RATE * 100));
    }

    /**
     * Settings other than error emulation. A new holder is made on each onCreate, so its fields
     * read the statics as they are at that moment.
     */
    public static class CommonDebug {
        public final ObservableField<String> deviceId;
        public final ObservableBoolean isStethoActivated;
        /**
         * With the BuildConfig shown, DEBUG is false, so this starts false.
         */
        public final ObservableBoolean isTester = new ObservableBoolean(BuildConfig.DEBUG);
        public final ObservableBoolean isCustomCacheControlEnable = new ObservableBoolean(ConnectionManager.CUSTOM_CACHE_CONTROL_ENABLE);
        /**
         * Shows the bar's position while it moves; CCRequest.TIMEOUT_MS only takes it in
         * seekBarStopListener.
         */
        public final ObservableInt requestTimer = new ObservableInt(CCRequest.TIMEOUT_MS);

        public final SeekBarBindingAdapter.OnProgressChanged seekBarProgressListener = new SeekBarBindingAdapter.OnProgressChanged() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                requestTimer.set(progress);
            }
        };

        /**
         * The time-out applies once the user lets go of the bar.
         */
        public final SeekBarBindingAdapter.OnStopTrackingTouch seekBarStopListener = new SeekBarBindingAdapter.OnStopTrackingTouch() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the last position is used: dragging from 5000 to 8000 changes the time-out
                // once, to 8000.
                CCRequest.TIMEOUT_MS = requestTimer.get();
            }
        };

        public final View.OnClickListener cacheControlOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static is flipped first and then copied into the observable, so the switch
                // shows the value the connection code really has.
                ConnectionManager.CUSTOM_CACHE_CONTROL_ENABLE = !ConnectionManager.CUSTOM_CACHE_CONTROL_ENABLE;
                isCustomCacheControlEnable.set(ConnectionManager.CUSTOM_CACHE_CONTROL_ENABLE);
            }
        };

        /**
         * Empties the application's cache folder: the kept server answers, covers and pages.
         */
        public final View.OnClickListener cacheClearOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache folder itself stays; only what it holds is deleted.
                deleteContent(v.getContext().getCacheDir());
                Toast.makeText(v.getContext(), R.string.debug_cache_cleared, Toast.LENGTH_SHORT).show();
            }
        };

        public final View.OnClickListener crashOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Thrown from the click on the main thread, so it ends the app like an uncaught
                // crash.
                throw new RuntimeException("Crash asked from the debug screen");
            }
        };

        CommonDebug(Context context) {
            deviceId = new ObservableField<String>(DeviceUtils.getOpenUDID(context));
            // Final so the callback below can keep using the same preferences object.
            final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            isStethoActivated = new ObservableBoolean(preferences.getBoolean(KEY_STETHO, false));
            // Each change of the switch is saved; apply writes in the background, so the new value
            // is in memory at once and on disk a little later.
            isStethoActivated.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    preferences.edit().putBoolean(KEY_STETHO, isStethoActivated.get()).apply();
                }
            });
        }

        /**
         * Depth first: a folder's content goes before the folder, since File.delete fails on a
         * folder that is not empty. listFiles gives null for a plain file, which ends the
         * recursion. The result of delete is not checked, so a file that cannot be removed is left
         * in place.
         */
        private static void deleteContent(File folder) {
            File[] files = folder.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                deleteContent(file);
                file.delete();
            }
        }
    }

    /**
     * The emulation settings, each field started from the static it mirrors; the streaming delay
     * and time-out are narrowed to int by the casts.
     */
    public static class ErrorEmulation {
        public final ObservableBoolean isErrorEmulationEnable = new ObservableBoolean(EmulationPriorityBlockingQueue.EMULATE_ENABLE);
        public final ObservableInt emulateDelay = new ObservableInt(EmulationPriorityBlockingQueue.EMULATE_DELAY);
        /**
         * Rates are fractions from 0 to 1 shown as percent: 0.333 becomes 33.3, which Math.round
         * turns into 33.
         */
        public final ObservableInt errorRate = new ObservableInt(Math.round(EmulationPriorityBlockingQueue.ERROR_EMU_RATE * 100));
        public final ObservableInt remoteZipDelay = new ObservableInt((int) DebugUtils.STREAMING_EMULATE_DELAY);
        public final ObservableInt remoteZipTimeout = new ObservableInt((int) DebugUtils.STREAMING_ERROR_TIMEOUT);
        public final ObservableInt streamingErrorRate = new ObservableInt(Math.round(DebugUtils.STREAMING_ERROR_RATE * 100));

        /**
         * One switch for both emulations: the kiosk-server requests and the streaming.
         */
        public final View.OnClickListener emulateErrorOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state comes from the observable, so both statics get the same value even
                // if they differed before.
                boolean enable = !isErrorEmulationEnable.get();
                EmulationPriorityBlockingQueue.EMULATE_ENABLE = enable;
                DebugUtils.STREAMING_EMULATE_ENABLE = enable;
                isErrorEmulationEnable.set(enable);
            }
        };

        public final SeekBarBindingAdapter.OnProgressChanged seekBarListener = new SeekBarBindingAdapter.OnProgressChanged() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Float division keeps the fraction: position 25 gives 0.25, where 25 / 100 in
                // ints would give 0.
                EmulationPriorityBlockingQueue.ERROR_EMU_RATE = progress / 100f;
                errorRate.set(progress);
            }
        };

        public final SeekBarBindingAdapter.OnProgressChanged seekStreamingBarListener = new SeekBarBindingAdapter.OnProgressChanged() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DebugUtils.STREAMING_ERROR_RATE = progress / 100f;
                streamingErrorRate.set(progress);
            }
        };

        /**
         * Each typed number replaces the request delay at once, at every keystroke that leaves a
         * whole number: typing 250 sets 2, then 25, then 250.
         */
        public final TextWatcher textWatcher = new NumberWatcher() {
            @Override
            void onNumber(int number) {
                EmulationPriorityBlockingQueue.EMULATE_DELAY = number;
            }
        };

        public final TextWatcher textWatcherStreaming = new NumberWatcher() {
            @Override
            void onNumber(int number) {
                DebugUtils.STREAMING_EMULATE_DELAY = number;
            }
        };

        /**
         * The streaming time-out; like the delays, it is taken on each keystroke.
         */
        public final TextWatcher textWatcherStreamingTimeout = new NumberWatcher() {
            @Override
            void onNumber(int number) {
                DebugUtils.STREAMING_ERROR_TIMEOUT = number;
            }
        };
    }

    /**
     * Hands on the number typed in a field (an empty or unreadable field changes nothing).
     */
    private abstract static class NumberWatcher implements TextWatcher {

        /**
         * Called only with a number that parsed.
         */
        abstract void onNumber(int number);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // trim lets surrounding spaces through, so " 42 " gives 42; a lone minus sign or a
                // number beyond int range throws and is ignored, keeping the last value set.
                onNumber(Integer.parseInt(s.toString().trim()));
            } catch (NumberFormatException e) {
                // not a number yet
            }
        }
    }
}
