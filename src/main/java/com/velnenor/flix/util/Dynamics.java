package com.velnenor.flix.util;

/**
 * Base class for quick implementations of simple dynamics.
 */
public abstract class Dynamics {

    private static final int MAX_TIMESTEP = 500;
    private static final int TIMESTEP = 10;

    protected long mLastTime;
    protected float mPrevValue;
    protected float mDelta;
    protected float mTarget;
    protected float mVelocity;
    protected float mValue;

    protected Dynamics() {
        start();
    }

    /**
     * Starts the simulation, or keeps it running. For a fresh start,
     * you can call {@link #setValue(float)} before calling this method.
     */
    public void start() {
        // Puts the last time far enough back that the first update at any positive timestamp
        // exceeds MAX_TIMESTEP, so that update only records the time.
        mLastTime = -1 * MAX_TIMESTEP;
        // The first delta is 0 unless setValue() is called after start().
        mPrevValue = mValue;
    }

    /**
     * Sets the current value.
     * @param value The value.
     */
    public void setValue(float value) {
        mValue = value;
    }

    /**
     * Gets the current value.
     * @return The value.
     */
    public float getValue() {
        return mValue;
    }

    /**
     * Sets the current velocity.
     * @param velocity The velocity.
     */
    public void setVelocity(float velocity) {
        mVelocity = velocity;
    }

    /**
     * Gets the current velocity.
     * @return The velocity.
     */
    public float getVelocity() {
        return mVelocity;
    }

    /**
     * Gets the difference between the current and previous value.
     * It's useful for jump detection or motion blur.
     * @return The delta/diff.
     */
    public float getDelta() {
        return mDelta;
    }

    /**
     * Checks if the values are at rest, or close enough to rest.
     * @param velocityThreshold The maximum velocity to be consider at rest.
     * @param valueThreshold The maximum distance to target to be considered at rest.
     * @return <code>true</code> if the velocity and distance to target are within their thresholds.
     */
    public boolean isAtRest(float velocityThreshold, float valueThreshold) {
        boolean isCloseToZeroSpeed = Math.abs(mVelocity) < velocityThreshold;
        // Both tests are strict, so thresholds of 0 never report rest.
        boolean isCloseToTarget = Math.abs(mValue - mTarget) < valueThreshold;
        return isCloseToZeroSpeed && isCloseToTarget;
    }

    /**
     * Resets the values to the current target with zero velocity.
     * This can be called to break abruptly from a movement towards the target.
     */
    public void setToRest() {
        mValue = mTarget;
        mVelocity = 0f;
    }

    /**
     * Sets the target.
     * @param target The target.
     */
    public void setTarget(float target) {
        mTarget = target;
    }

    /**
     * Gets the target.
     * @return The target.
     */
    public float getTarget() {
        return mTarget;
    }

    /**
     * Performs one animation update at the specified timestamp.
     * @param time The current time stamp.
     */
    public void update(long time) {
        // A clock going backwards gives a negative dt, which simulates nothing.
        long dt = time - mLastTime;

        if (dt > MAX_TIMESTEP) {
            dt = 0; // Too long since last update, e.g. after start(); skip simulation.
        }
        // Simulate in steps of at most TIMESTEP milliseconds.
        while (dt > 0) {
            // For example, a dt of 25 runs steps of 10, 10 and 5. The final subtraction leaves dt
            // negative and ends the loop.
            int step = Math.min((int)dt, TIMESTEP);
            onUpdate(step);
            dt -= TIMESTEP;
        }
        mDelta = mValue - mPrevValue; // Movement since the previous update.
        mPrevValue = mValue;

        mLastTime = time;
    }

    /**
     * Updates the current state.
     * @param dt Elapsed amount time since last call by clock in milliseconds. <code>dt</code> is
     * always greater than zero and equal to or less than {@link #TIMESTEP}.
     */
    protected abstract void onUpdate(int dt);

    protected float getDistanceToTarget() {
        return mTarget - mValue;
    }
}
