package com.velnenor.flix.util;

import android.view.animation.Interpolator;

/**
 * <p>
 * A generic class for running animations.
 * </p>
 * <p>
 * A subclass only needs to implement {@link #onUpdate(float, float)}, which will be called
 * repeatedly, as long as the animation is running.
 * </p>
 */
public abstract class Animation implements Scheduler.Task {

    /**
     * Value for marking an animation as running forever.
     */
    public static final int INFINITE = Integer.MIN_VALUE;

    /**
     * Timestamp of the latest onUpdate(long) call, including calls that only wait out the delay.
     */
    private long mDuration;
    private long mDelay;
    private long mTime;
    private float mFraction;
    private boolean mStarted;
    private boolean mStopped;
    /**
     * -1 means no update has been seen yet, so the delay has not started counting.
     */
    private long mStartTime;
    private Interpolator mInterpolator;

    /**
     * Creates a new animation.
     * @param duration The duration, in milliseconds.
     */
    public Animation(long duration) {
        this(duration, 0L);
    }

    /**
     * Creates a new animation.
     * @param duration The duration, in milliseconds.
     * @param delay The delay, in milliseconds.
     */
    public Animation(long duration, long delay) {
        mDuration = duration;
        mDelay = delay;
        reset();
        onCreate();
    }

    private void reset() {
        mTime = 0L;
        mFraction = 0f;
        mStarted = false;
        mStopped = false;
        // Clearing the state here lets the same object be run again after it finishes.
        mStartTime = -1L;
    }

    @Override
    public boolean onUpdate(long time) {
        if (!mStarted) {
            // The delay is measured from the first update this animation receives, not from
            // construction.
            if (mStartTime == -1L) {
                mStartTime = time;
            }
            // While waiting, no callbacks run and the task keeps returning true.
            if (time < mStartTime + mDelay) {
                return true;
            }
            // The start is re-based to the moment the delay ends, so the first fraction is 0.
            mStartTime = time;
            mStarted = true;
            onStart();
        }
        mTime = time;
        long dt = time - mStartTime;
        // INFINITE is negative, so dt < mDuration alone would end such an animation at once. The
        // explicit check keeps it running until stop().
        if ((dt < mDuration || mDuration == INFINITE) && !mStopped) {
            // For example, a duration of 400 and a dt of 100 give 0.25, before the interpolator is
            // applied.
            float fraction = (float)dt / mDuration;
            if (mInterpolator != null) {
                fraction = mInterpolator.getInterpolation(fraction);
            }
            // The step is relative to the last reported fraction, so it can be negative with an
            // overshooting interpolator.
            float step = fraction - mFraction;
            onUpdate(fraction, step);
            mFraction = fraction;
            // A stop() called from inside onUpdate(float, float) falls through and finishes in
            // this same call.
            if (!mStopped) {
                return true;
            }
        }

        // Finish the animation, i.e. jump to end.
        float fraction = 1f;
        if (mInterpolator != null) {
            fraction = mInterpolator.getInterpolation(fraction);
        }
        float step = fraction - mFraction;
        onUpdate(fraction, step);
        // State is cleared before onFinish(), so onFinish() sees a fresh animation.
        reset();
        onFinish();
        return false;
    }

    /**
     * Sets the delay.
     * @param delay The new delay, in milliseconds.
     */
    public void setDelay(long delay) {
        mDelay = delay;
    }

    /**
     * Sets the duration.
     * @param duration The new duration, in milliseconds.
     */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    /**
     * Stops the animation.
     */
    public void stop() {
        mStopped = true;
    }

    /**
     * Gets the timestamp of the latest update.
     * @return The latest update timestamp.
     */
    public long getTime() {
        return mTime;
    }

    /**
     * Sets the interpolator.
     * @param interpolator The interpolator.
     * @return This animation object so we can chain calls.
     */
    public Animation setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
        return this;
    }

    /**
     * Interpolates two values using linear interpolation.
     * @param start The start value.
     * @param end The end value.
     * @param fraction A value from <code>0.0</code> to <code>1.0</code> where <code>0.0</code>
     *          corresponds to <code>start</code> and <code>1.0</code> corresponds to
     *          <code>end</code>. No bounds checks are performed so the value can be negative
     *          or exceed <code>1.0</code> to do extrapolation.
     * @return The interpolated value.
     */
    public float interpolate(float start, float end, float fraction) {
        // For example, start 10, end 20 and fraction 0.25 give 12.5.
        return start + (end - start) * fraction;
    }

    /**
     * Interpolates two values using non-linear interpolation.
     * @param start The start value.
     * @param end The end value.
     * @param fraction A value from <code>0.0</code> to <code>1.0</code> where <code>0.0</code>
     *          corresponds to <code>start</code> and <code>1.0</code> corresponds to
     *          <code>end</code>.
     * @param interpolator A non-linear interpolator to use for interpolation. If
     *          <code>null</code> linear interpolation will be used instead.
     * @return The interpolated value.
     */
    public float interpolate(float start, float end, float fraction, Interpolator interpolator) {
        return interpolator != null ? start + (end - start) * interpolator.getInterpolation(fraction)
                : start + (end - start) * fraction;
    }

    /**
     * Called when this animation is created.
     * The default implementation does nothing.
     */
    public void onCreate() {
    }

    /**
     * Called when this animation starts.
     * The default implementation does nothing.
     */
    public void onStart() {
    }

    /**
     * Called on each iteration during this animation.
     * @param fraction The current animation progression, from 0f to 1f.
     * @param step The progression increment since the previous update.
     */
    public abstract void onUpdate(float fraction, float step);

    /**
     * Called when this animation finishes.
     * The default implementation does nothing.
     */
    public void onFinish() {
    }
}
