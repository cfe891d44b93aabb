/*
 * Stacks a placeholder ImageView under an image ImageView inside a FrameLayout and swaps between
 * them as BitmapCache reports on the current key. load(key) records the key, subscribes this view
 * as a listener, stamps the start time and asks for an asynchronous decode. onBitmapLoaded then
 * shows the bitmap, cross-fading when decoding took more than a few milliseconds. pause() and
 * load() cancel and resume around window detach and temporary detach, keeping the key so the same
 * image can be decoded again. Listener callbacks that touch the views run directly on the main
 * thread and are posted to the view otherwise.
 */
package com.github.garlatro.dwiinaar.bitmapmanager;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.framework.R;

import java.io.File;
import java.net.URL;

/**
 * Image view that loads its bitmap asynchronously through {@link BitmapCache},
 * showing a default drawable until the bitmap is available and fading it in.
 */
public class AnimatedAsyncImageView extends FrameLayout implements BitmapCache.Listener {

    private static final boolean DEBUG = false;
    /**
     * Duration in milliseconds of both the image fade-in and the placeholder fade-out.
     */
    private static final long ANIM_TIME = 250L;

    /**
     * Added before dImage in buildUI, so dImage draws on top of it.
     */
    protected ImageView dDefault;
    protected ImageView dImage;
    /**
     * Key of the image shown or awaited; null before any load and after a decoding error.
     * Callbacks carrying any other key are ignored.
     */
    protected BitmapCache.Key dKey;
    /**
     * Reused options, all field accessed on ui thread
     */
    protected final BitmapCache.Options dOptions = new BitmapCache.Options();

    /**
     * Uptime recorded when load(key) starts a decode, compared in onBitmapLoaded to choose between
     * a fade and an instant swap.
     */
    protected long _loadingStart;

    public AnimatedAsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedAsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Must run before setDefaultDrawable, which writes into dDefault.
        buildUI();

        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.DwiinaarAsyncImageView, defStyleAttr, 0);
        setDefaultDrawable(a.getDrawable(R.styleable.DwiinaarAsyncImageView_loadingDrawable));
        a.recycle();
    }

    /**
     * Takes the placeholder from a resource id instead of the loadingDrawable styled attribute.
     */
    public AnimatedAsyncImageView(Context context, AttributeSet attrs, int defStyleAttr, @DrawableRes int defDrawableId) {
        super(context, attrs, defStyleAttr);

        buildUI();

        setDefaultDrawableRessource(defDrawableId);
    }

    private void buildUI() {
        dDefault = new ImageView(getContext());
        dImage = new ImageView(getContext());
        addView(dDefault);
        addView(dImage);
        // A FrameLayout skips onDraw by default, and onDraw here retries the decode, so drawing
        // must be enabled.
        setWillNotDraw(false);
    }

    public void setDefaultDrawable(Drawable drawable) {
        dDefault.setImageDrawable(drawable);
    }

    public void setDefaultDrawableRessource(@DrawableRes int resId) {
        final Resources res = getContext().getResources();
        final Drawable drawable = res.getDrawable(resId);
        setDefaultDrawable(drawable);
    }

    /**
     * Hook that turns a decoded bitmap into the drawable shown; subclasses may override it. The
     * runnables in onBitmapLoaded call it on the main thread.
     */
    protected Drawable transformDrawable(Bitmap bitmap) {
        return new BitmapDrawable(getResources(), bitmap);
    }

    @Override
    public void onBitmapLoaded(@NonNull BitmapCache.Key key, @NonNull final Bitmap value) {
        // Drops late results for a key the view has left, e.g. a bitmap for A arriving after
        // load(B).
        if (!key.equals(dKey)) {
            return;
        }

        Runnable r;
        // Fade in only when loading took noticeable time; otherwise show immediately
        if (SystemClock.uptimeMillis() - _loadingStart > 5) {
            r = new Runnable() {
                @Override
                public void run() {
                    // Resets both views first, so the fade starts from a fully opaque placeholder
                    // and an empty image.
                    fallbackToDefault();
                    dImage.setImageDrawable(transformDrawable(value));
                    onDrawableVisible(dKey, dImage.getDrawable(), dImage);
                    // The image starts transparent over the opaque placeholder and both animate
                    // over ANIM_TIME, giving a cross-fade.
                    dImage.setAlpha(0f);
                    dDefault.setAlpha(1f);
                    dImage.setVisibility(VISIBLE);
                    dImage.animate().alpha(1).setDuration(ANIM_TIME).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            dImage.clearAnimation();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    dDefault.animate().alpha(0).setDuration(ANIM_TIME).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Hiding the faded placeholder leaves only the image;
                            // innerFallbackToDefault restores its alpha and visibility later.
                            dDefault.setVisibility(GONE);
                            dDefault.clearAnimation();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                }
            };
        } else {
            r = new Runnable() {
                @Override
                public void run() {
                    fallbackToDefault();
                    dImage.setImageDrawable(transformDrawable(value));
                    onDrawableVisible(dKey, dImage.getDrawable(), dImage);
                    dImage.setVisibility(VISIBLE);
                    dDefault.setVisibility(GONE);
                }
            };
        }
        // Callbacks may arrive on a decoding thread, and view changes must happen on the main
        // thread.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            r.run();
        } else {
            post(r);
        }
    }

    @Override
    public void onBitmapEvicted(@NonNull BitmapCache.Key key, boolean forced, @NonNull Bitmap bitmap, @Nullable Bitmap toReplace) {
        // A forced eviction returns to the placeholder; an unforced one with a replacement shows
        // the replacement, still filtered by dKey in onBitmapLoaded.
        if (forced) {
            fallbackToDefault();
        } else if (toReplace != null) {
            onBitmapLoaded(key, toReplace);
        }
    }

    @Override
    public void onBitmapDecodingError(@NonNull BitmapCache.Key key, @NonNull Throwable throwable) {
        fallbackToDefault();
        // Clearing the key stops onDraw and load() from retrying a source that failed.
        dKey = null;
    }

    public void pause() {
        // Cancels queued and running decodes and unsubscribes, but keeps dKey so load() can resume
        // the same image.
        BitmapCache.cancelPending(dKey);
        dOptions.requestCancelDecode();
        if (dKey != null) {
            BitmapCache.unsubscribe(dKey, this);
        }
        fallbackToDefault();
    }

    public void load() {
        if (dKey != null) {
            // pause() unsubscribed but kept the key, so it is cleared first for load(key) to
            // subscribe and decode it again.
            BitmapCache.Key key = dKey;
            dKey = null;
            load(key);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pause();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads only when no image is shown, so a view that kept its bitmap is left as is.
        if (dImage.getDrawable() == null) {
            load();
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        pause();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        load();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Requests the decode again on each draw while a key is set and no image is shown. The
        // cancel flag is cleared so an earlier pause() does not stop this request.
        if (dImage.getDrawable() == null && dKey != null) {
            dOptions.mCancel = false;
            BitmapCache.asyncDecode(dKey, dOptions);
        }
    }

    public void load(@NonNull BitmapCache.Key key) {
        // Loading the key already set does nothing, so repeated calls with an equal key neither
        // restart the decode nor reset the views.
        if (!key.equals(dKey)) {
            if (dKey != null) {
                BitmapCache.unsubscribe(dKey, this);
            }
            // The placeholder is shown at once, so the previous image never appears under the new
            // key.
            fallbackToDefault();
            dKey = key;
            BitmapCache.subscribe(dKey, this);
            _loadingStart = SystemClock.uptimeMillis();
            dOptions.mCancel = false;
            BitmapCache.asyncDecode(dKey, dOptions);
        }
    }

    /**
     * Each setter builds a key through BitmapCache for its source and goes through load(key).
     */
    public void setImageFile(@NonNull File file) {
        load(BitmapCache.getKey(file));
    }

    public void setImageURL(@NonNull URL url) {
        load(BitmapCache.getKey(url));
    }

    public void setImageResource(int drawableRes) {
        load(BitmapCache.getKey(getContext(), drawableRes));
    }

    /**
     * Runs directly on the main thread and posts otherwise, since onBitmapEvicted and
     * onBitmapDecodingError may run on another thread.
     */
    private void fallbackToDefault() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            innerFallbackToDefault();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    innerFallbackToDefault();
                }
            });
        }
    }

    private void innerFallbackToDefault() {
        dImage.setVisibility(GONE);
        dImage.setImageDrawable(null);
        // A finished fade-in left the default transparent.
        dDefault.setAlpha(1f);
        dDefault.setVisibility(VISIBLE);
    }

    /**
     * Empty hook called after the new drawable is set and before any fade starts. Its dKey
     * parameter shadows the field.
     */
    public void onDrawableVisible(BitmapCache.Key dKey, Drawable drawable, View v) {
    }

    /**
     * Returns the loaded drawable once set, otherwise the placeholder, which may itself be null.
     */
    @Nullable
    public Drawable getImageDrawable() {
        if (dImage.getDrawable() != null) {
            return dImage.getDrawable();
        } else {
            return dDefault.getDrawable();
        }
    }

    @Nullable
    public Matrix getImageMatrix() {
        if (dImage.getDrawable() != null) {
            return dImage.getImageMatrix();
        } else {
            return dDefault.getImageMatrix();
        }
    }


    /**
     * During a fade-in this is the image view's alpha, between 0 and 1.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public float getImageAlpha() {
        if (dImage.getDrawable() != null) {
            return dImage.getAlpha();
        } else {
            return dDefault.getAlpha();
        }
    }

    /**
     * True once a bitmap drawable is set; false again after any fallback to the placeholder.
     */
    public boolean loaded() {
        return dImage.getDrawable() != null;
    }

}
