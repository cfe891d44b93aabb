/*
 * Every public call posts a runnable to a main-looper handler, so the current animator and the
 * listener callbacks are only touched on the main thread. startAnimation cancels any running
 * animator, builds a new float ValueAnimator, reports Started and then starts it. Each frame sends
 * the value to every listener, but only listeners of the extended interface hear Started, Ended
 * and Stopped. cancel() clears the field before cancelling, which lets the end callback tell a
 * replaced or stopped animator from one that finished.
 */
package com.ralvavan.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Animates values from one number to another over a time, telling its listeners each new value;
 * when auto-reversed it goes back to the start value afterwards. Runs on the main thread whatever
 * thread starts it.
 */
public class AnimationMultiple {

    /** Told each new value. */
    public interface OnAnimationMultipleChangedListener {
        void onAnimationMultipleChanged(Object animation, float[] values);
    }

    /** Also told when the animation starts, is stopped, or ends. */
    public interface AnimationMultipleListener extends OnAnimationMultipleChangedListener {
        void onAnimationMultipleStopped(Object animation);

        void onAnimationMultipleStarted(Object animation);

        void onAnimationMultipleEnded(Object animation);
    }

    /**
     * Every start and stop goes through this main-looper handler, so they run in the order they
     * were called.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so listeners added from another thread do not disturb a main-thread loop over
     * them.
     */
    private final List<OnAnimationMultipleChangedListener> _listeners = new CopyOnWriteArrayList<>();
    private boolean _autoReversed;
    private ValueAnimator _animator;

    public void setAutoReversed(boolean autoReversed) {
        _autoReversed = autoReversed;
    }

    public void addAnimationMultipleListener(OnAnimationMultipleChangedListener listener) {
        _listeners.add(listener);
    }

    public void startAnimation(final float from, final float to, final int durationMs) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                // Replaces any running animation; that one gets no Ended or Stopped report because
                // cancel() clears the field first.
                cancel();
                final ValueAnimator animator = ValueAnimator.ofFloat(from, to);
                animator.setDuration(durationMs);
                // Read when the runnable runs, not when startAnimation was called. With repeat
                // count 1 in reverse mode, going from 0 to 10 over 300 ms plays 0 to 10 and then
                // 10 back to 0, 600 ms in all.
                if (_autoReversed) {
                    animator.setRepeatCount(1);
                    animator.setRepeatMode(ValueAnimator.REVERSE);
                }
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Always a one-element array holding this frame's value.
                        float[] values = {(Float) animation.getAnimatedValue()};
                        for (OnAnimationMultipleChangedListener listener : _listeners) {
                            listener.onAnimationMultipleChanged(AnimationMultiple.this, values);
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // ValueAnimator.cancel() also calls onAnimationEnd, but by then the field
                        // no longer points at the cancelled animator, so Ended is only reported
                        // for one that ran to its end.
                        if (_animator == animator) {
                            _animator = null;
                            for (OnAnimationMultipleChangedListener listener : _listeners) {
                                if (listener instanceof AnimationMultipleListener) {
                                    ((AnimationMultipleListener) listener).onAnimationMultipleEnded(AnimationMultiple.this);
                                }
                            }
                        }
                    }
                });
                _animator = animator;
                for (OnAnimationMultipleChangedListener listener : _listeners) {
                    if (listener instanceof AnimationMultipleListener) {
                        ((AnimationMultipleListener) listener).onAnimationMultipleStarted(AnimationMultiple.this);
                    }
                }
                animator.start();
            }
        });
    }

    public void stopAnimation() {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                // Stopped is only reported when an animator was running, so stopping twice reports
                // it once.
                if (cancel()) {
                    for (OnAnimationMultipleChangedListener listener : _listeners) {
                        if (listener instanceof AnimationMultipleListener) {
                            ((AnimationMultipleListener) listener).onAnimationMultipleStopped(AnimationMultiple.this);
                        }
                    }
                }
            }
        });
    }

    /**
     * @return true when an animation was running
     */
    private boolean cancel() {
        ValueAnimator animator = _animator;
        _animator = null;
        if (animator != null) {
            animator.cancel();
            return true;
        }
        return false;
    }
}
