package com.velnenor.flix.util;

/**
 * Implements friction based deceleration.
 */
public class FrictionDynamics extends Dynamics {

    /**
     * The friction parameter.
     */
    protected float mFriction;

    /**
     * Creates a new FrictionDynamics instance.
     * @param friction The friction parameter, units per second.
     */
    public FrictionDynamics(float friction) {
        setFriction(friction);
    }

    /**
     * Sets the friction parameter.
     * Units per second.
     * @param friction The new friction parameter.
     */
    public void setFriction(float friction) {
        mFriction = friction;
    }

    /**
     * Helper method for calculating acceleration using friction parameter.
     * @return The acceleration.
     */
    private float calculateAcceleration() {
        // Opposes velocity in proportion to it, so velocity decays roughly as e^(-friction *
        // seconds). The target plays no part.
        return -mFriction * mVelocity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onUpdate(int dt) {
        // For example, a 10 ms step gives 0.01 seconds.
        float sec = dt / 1000f;

        // Updating position.
        float ax = calculateAcceleration();
        // Constant-acceleration position update: x += v*t + a*t²/2.
        mValue += mVelocity * sec + 0.5f * ax * sec * sec;

        // Updating velocity. We divide acceleration into two parts to get a more
        // stable result. The second part is calculated using velocity increased
        // by the first part.
        mVelocity += 0.5f * ax * sec;
        // Recomputed from the half-updated velocity, so the second half-step uses the decelerated
        // value.
        float aax = calculateAcceleration();
        mVelocity += 0.5f * aax * sec;
    }
}
