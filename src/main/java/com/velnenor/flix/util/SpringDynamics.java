package com.velnenor.flix.util;

/**
 * Spring controlled dynamics. The difference to the Dynamics class is that a position and
 * a damped spring force with center on the position is applied to the value.
 * <p>
 * Spring constant and dampening coefficient can be set to control the motion.
 * <p>
 * Note: The dampening coefficient is given as a ratio based on the critical dampening coefficient.
 * 1.0 means that the effect has critical damping (just barely keeping the difference in position
 * from fluctuating around 0). 0 means no dampening, which would make the motion act like no
 * friction and above 1 means heavy damping which will slow down the spring on it's way to the
 * center. While 0 dampening means that the value will fluctuate around 0 (at a speed governed
 * by the spring constant value), 1 will make it go directly to 0 difference and 0.5 will make
 * the value touch 0, go back and make a rebound, 0.25 will travel 2 rebounds and so on.
 * <p>
 * Friend (rubber band) physics as example: pulling the rubber band should follow the finger,
 * and when released the band should dampen out very quickly (damping coefficient of 1 or above).
 */
public class SpringDynamics extends Dynamics {

    public static final float DEFAULT_STIFFNESS = 100.0f;
    public static final float DEFAULT_DAMPING = 0.75f;

    protected float mStiffness;
    protected float mDamping;

    /**
     * Default spring dynamics with default stiffness and spring constants.
     */
    public SpringDynamics() {
        setSpring(DEFAULT_STIFFNESS, DEFAULT_DAMPING);
    }

    /**
     * Set the spring and damping constants.
     * @param stiffness The value should be positive. The higher the value is, the faster the
     *            spring will move to the position.
     * @param dampingRatio The value should be positive to make the spring dissipate it's energy.
     *            A value of 1 means criticalDamp.
     */
    public void setSpring(float stiffness, float dampingRatio) {
        mStiffness = stiffness;
        // Stored as the coefficient 2 * ratio * sqrt(stiffness), which is critical damping for
        // unit mass at ratio 1. The defaults give 2 * 0.75 * 10 = 15.
        mDamping = 2.0f * dampingRatio * (float) Math.sqrt(stiffness);
    }

    private float calculateAcceleration() {
        // Unit mass: the spring pull toward the target minus a damping force proportional to
        // velocity.
        return getDistanceToTarget() * mStiffness - mDamping * mVelocity;
    }

    @Override
    protected void onUpdate(int dt) {
        // Verlet integration

        float fdt = dt / 1000.0f;
        // dt arrives in milliseconds, so 16 becomes 0.016 s. This is velocity Verlet: the position
        // uses the starting acceleration, and the second acceleration is read after the position
        // and half-velocity update, so the order of these lines matters.
        float at = calculateAcceleration();
        mValue += mVelocity * fdt + 0.5f * at * fdt * fdt;
        mVelocity += 0.5f * at * fdt;
        float atdt = calculateAcceleration();
        mVelocity += 0.5f * atdt * fdt;
    }
}
