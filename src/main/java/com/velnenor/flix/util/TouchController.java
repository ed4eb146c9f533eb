package com.velnenor.flix.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch controller that turns drag and fling gestures into a scroll position, with optional snapping and a rubber
 * band at the bounds. The default parameters for the dynamics involved are defined here.
 */
public class TouchController implements GestureDetector.GestureListener {
    /** Direction used to specify vertical movement. */
    public static final int DIRECTION_VERTICAL = 0;
    /** Direction used to specify horizontal movement. */
    public static final int DIRECTION_HORIZONTAL = 1;

    /** The reference dpi used for dpi scaling. */
    private static final float DEFAULT_DPI = 240f;

    /**
     * Drag units per pixel at the reference dpi. At 240 dpi a 1000 px drag moves the position by 3
     * units, and at 480 dpi by 1.5.
     */
    public static final float DRAGGING_SPEED = 3f / 1000f;
    /**
     * Fling velocity units per pixel of detector velocity at the reference dpi. 1000 px/s at 240
     * dpi becomes 4 before the acceleration exponent is applied.
     */
    public static final float FLING_SPEED = 4f / 1000f;

    /**
     * Exponent applied to the scaled fling speed. At 1 the mapping is linear, and above 1 fast
     * flings grow more than slow ones.
     */
    public static final float FLING_ACCELERATION = 1f;
    /**
     * Friction for in-bounds flinging. It is far lower than RUBBER_BAND_FRICTION, so a fling slows
     * much faster once it leaves the bounds.
     */
    public static final float FLING_FRICTION = 1.5f;

    public static final float SNAP_STIFFNESS = 150f;
    public static final float SNAP_DAMPING = 1f;

    /**
     * Equal to the fling threshold by default, so onFling never reaches the flick branch until the
     * fling threshold is raised above this value.
     */
    public static final float START_FLICK_VELOCITY_THRESHOLD = 0.25f;
    public static final float START_FLING_VELOCITY_THRESHOLD = 0.25f;

    public static final float END_VELOCITY_THRESHOLD = 0.01f;
    /**
     * Auto-snapping takes over from a fling below this speed. Outside the bounds, twice this value
     * (5) is used.
     */
    public static final float TO_SNAP_VELOCITY_THRESHOLD = 2.5f;

    /**
     * Distance from the snap target within which SnapTask may stop. It applies together with the
     * stop velocity threshold.
     */
    public static final float SNAP_DISTANCE_TOLERANCE = 0.002f;

    /**
     * Fraction of each outward delta applied once the position passes a bound. A delta of -1 past
     * the minimum moves only -0.3.
     */
    public static final float RUBBER_BAND_SPEED_MULTIPLIER = 0.3f;
    /**
     * Furthest distance past either bound, in position units. With bounds 0..10 the position stays
     * within -2..12.
     */
    public static final float RUBBER_BAND_LENGTH = 2f;
    public static final float RUBBER_BAND_FRICTION = 24f;
    /**
     * Stiffness and damping used when snapping back from beyond a bound. They replace the regular
     * snap spring for that snap.
     */
    public static final float RUBBER_BAND_STIFFNESS = 300f;
    public static final float RUBBER_BAND_DAMPING = 0.6f;

    /** The scheduler used to perform the different tasks, if not specified a default one will be created. */
    protected Scheduler mScheduler;

    /** The scaling factor used to compensate for DPI differences. */
    protected float mDpiScaling;

    /** Indicates in what direction the scrolling can be performed. */
    protected int mDirection;

    /** The listeners notified during different phases of scrolling. */
    protected List<Listener> mListeners;

    /** The speed modifier used during dragging to convert from pixels to units. */
    protected float mDraggingSpeed;

    /** The speed modifier used during a fling to convert from pixels to units. */
    protected float mFlingSpeed;
    /** The acceleration applied during a fling. */
    protected float mFlingAcceleration;
    /** The friction used for the velocity of a fling. */
    protected float mFlingFriction;

    /** The velocity threshold for initiating a flick. */
    protected float mFlickVelocityThreshold;
    /** The velocity threshold for initiating a fling. */
    protected float mFlingVelocityThreshold;
    /** The velocity threshold indicating that scrolling has stopped. */
    protected float mStopVelocityThreshold;
    /** The velocity threshold for snapping instead of flinging. */
    protected float mToSnapVelocityThreshold;

    /** Snap to a position where the current index is a multiple of this interval. */
    protected float mSnappingInterval;
    /** The current position index. */
    protected int mCurrent;

    /** Indicates whether snapping is enabled after dragging and flinging. */
    protected boolean mAutoSnappingEnabled;
    /** The stiffness used for snapping movement. */
    protected float mSnapStiffness;
    /** The damping used for snapping movement. */
    protected float mSnapDamping;
    /** Minimum distance between integer positions to stop movement. */
    protected float mSnapDistanceTolerance;

    /** The length of the rubber band before the position gets clamped. */
    protected float mRubberbandLength;
    /** The friction used for the rubber band when flinging. */
    protected float mRubberbandFriction;
    /** The stiffness used for the rubber band when snapping. */
    protected float mRubberbandStiffness;
    /** The damping used for the rubber band when snapping. */
    protected float mRubberbandDamping;
    /** The speed for movement beyond the bounds. */
    protected float mRubberbandSpeedMultiplier;

    /** Used to clamp movement at the specified bounds. */
    protected boolean mBoundsEnabled;
    /** The lowest allowed position value. */
    protected float mBoundsMin;
    /** The highest allowed position value. */
    protected float mBoundsMax;

    /** The dynamics used for flinging. */
    protected FrictionDynamics mFlingDynamics;
    /** The dynamics used for snapping. */
    protected SpringDynamics mSnapDynamics;

    /** The current scroll position. */
    protected float mPosition;
    /** The current scroll velocity. */
    protected float mVelocity;
    /** If the user is currently touching the scrolling control. */
    protected boolean mPressed;

    /** The task that performs flinging. */
    protected FlingTask mFlingTask;
    /** The task that performs snapping. */
    protected SnapTask mSnapTask;

    /**
     * Creates a new touch controller. The currently set display density is used to calculate the correct dpi scaling
     * factor, and a default scheduler will be used.
     *
     * @param context the context
     */
    public TouchController(Context context) {
        // A null scheduler makes init create a default one.
        this(context, null);
    }

    /**
     * Creates a new touch controller. The currently set display density is used to calculate the correct dpi scaling
     * factor.
     *
     * @param context the context
     * @param scheduler the scheduler to use, or <code>null</code> for a default scheduler
     */
    public TouchController(Context context, Scheduler scheduler) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Averaging xdpi and ydpi gives a single scale factor for both drag directions.
        init(scheduler, (metrics.ydpi + metrics.xdpi) / 2f);
    }

    /**
     * Creates a new touch controller. The target dpi is used for compensating for differences in dpi between the device
     * used while implementing and the one used for testing.
     *
     * @param scheduler the scheduler to use, or <code>null</code> for a default scheduler
     * @param targetDpi the target dpi to compensate for
     */
    public TouchController(Scheduler scheduler, float targetDpi) {
        init(scheduler, targetDpi);
    }

    /**
     * Initializes the touch controller.
     *
     * @param scheduler the scheduler to use, or <code>null</code> for a default scheduler
     * @param targetDpi the target dpi to compensate for
     */
    protected void init(Scheduler scheduler, float targetDpi) {
        if (scheduler != null) {
            mScheduler = scheduler;
        } else {
            mScheduler = new Scheduler();
        }
        // Scales pixel input so that the same physical gesture gives the same movement on any
        // density. A targetDpi of 480 gives 0.5, so twice the pixels are needed per unit.
        mDpiScaling = DEFAULT_DPI / targetDpi;
        setDirection(DIRECTION_VERTICAL);
        // The setters only assign fields, so they may run before the listener list and dynamics
        // exist.
        setDefaultParams();
        setAutoSnappingEnabled(false);
        setSnappingInterval(1f);

        mListeners = new ArrayList<Listener>();

        // The fling friction is chosen on every FlingTask update, so the value given here only
        // applies until the first update.
        mFlingDynamics = new FrictionDynamics(FLING_FRICTION);
        mFlingTask = new FlingTask();
        mSnapDynamics = new SpringDynamics();
        mSnapTask = new SnapTask();
    }

    /**
     * Sets what direction the scrolling will be in.
     *
     * @param direction <code>{@link #DIRECTION_HORIZONTAL}</code>
     *        or <code>{@link #DIRECTION_VERTICAL}</code>
     */
    public void setDirection(int direction) {
        mDirection = direction;
    }

    /**
     * Sets if snapping will be used.
     *
     * @param autoSnappingEnabled <code>true</code> to snap
     *        or <code>false</code> to only clamp
     */
    public void setAutoSnappingEnabled(boolean autoSnappingEnabled) {
        mAutoSnappingEnabled = autoSnappingEnabled;
    }

    /**
     * Sets the interval between different current indices.
     *
     * @param interval the interval to snap to
     */
    public void setSnappingInterval(float interval) {
        mSnappingInterval = interval;
    }

    /** Sets the speed and dynamics parameters to their default values. */
    public void setDefaultParams() {
        setDraggingSpeed(DRAGGING_SPEED);
        setFlingSpeed(FLING_SPEED);
        setFlingAcceleration(FLING_ACCELERATION);
        setFlingFriction(FLING_FRICTION);
        setSnapStiffness(SNAP_STIFFNESS);
        setSnapDamping(SNAP_DAMPING);
        setRubberbandSpeedMultiplier(RUBBER_BAND_SPEED_MULTIPLIER);
        setRubberbandLength(RUBBER_BAND_LENGTH);
        setRubberbandFriction(RUBBER_BAND_FRICTION);
        setRubberbandStiffness(RUBBER_BAND_STIFFNESS);
        setRubberbandDamping(RUBBER_BAND_DAMPING);
        setFlickVelocityThreshold(START_FLICK_VELOCITY_THRESHOLD);
        setFlingVelocityThreshold(START_FLING_VELOCITY_THRESHOLD);
        setStopVelocityThreshold(END_VELOCITY_THRESHOLD);
        setToSnapVelocityThreshold(TO_SNAP_VELOCITY_THRESHOLD);
        setSnapDistanceTolerance(SNAP_DISTANCE_TOLERANCE);
    }

    /**
     * Adjusts the global master speed for scrolling and snapping.
     *
     * @param speed the speed multiplier
     */
    public void adjustMasterSpeed(float speed) {
        // Scales speeds, thresholds, snap stiffness, tolerance and rubber band length by the same
        // factor. Friction, damping and acceleration are left unchanged, so a factor of 2 roughly
        // doubles the pace of every phase. The change multiplies the current values, so repeated
        // calls compound.
        mDraggingSpeed *= speed;
        mFlingSpeed *= speed;
        mFlickVelocityThreshold *= speed;
        mFlingVelocityThreshold *= speed;
        mStopVelocityThreshold *= speed;
        mToSnapVelocityThreshold *= speed;
        mSnapStiffness *= speed;
        mSnapDistanceTolerance *= speed;
        mRubberbandLength *= speed;
        mRubberbandStiffness *= speed;
    }

    /**
     * Adjusts the parameters for scrolling.
     *
     * @param dragging the dragging speed multiplier
     * @param flinging the flinging speed multiplier
     * @param acceleration the fling acceleration multiplier
     * @param friction the friction multiplier
     */
    public void adjustScrolling(float dragging, float flinging, float acceleration, float friction) {
        // Multiplies the current values, so calling this twice with 2 gives four times the
        // original.
        setDraggingSpeed(mDraggingSpeed * dragging);
        setFlingSpeed(mFlingSpeed * flinging);
        setFlingAcceleration(mFlingAcceleration * acceleration);
        setFlingFriction(mFlingFriction * friction);
    }

    /**
     * Adjusts the parameters for snapping.
     *
     * @param stiffness the stiffness multiplier
     * @param damping the damping multiplier
     */
    public void adjustSnapping(float stiffness, float damping) {
        setSnapStiffness(mSnapStiffness * stiffness);
        setSnapDamping(mSnapDamping * damping);
    }

    /**
     * Adjusts the parameters for the rubber band used when clamping.
     *
     * @param speed the inertia multiplier; divides the speed beyond the bounds and multiplies the damping
     * @param stiffness the stiffness multiplier
     * @param length the length multiplier
     */
    public void adjustRubberband(float speed, float stiffness, float length) {
        // A higher speed factor makes movement past a bound heavier. A factor of 2 halves the
        // speed multiplier (0.3 to 0.15) and doubles the damping.
        setRubberbandSpeedMultiplier(mRubberbandSpeedMultiplier / speed);
        setRubberbandLength(mRubberbandLength * length);
        // Friction and stiffness are divided by the length factor, so a longer band is also
        // softer. With length 2 and stiffness 1, the band grows to 4 and the stiffness drops from
        // 300 to 150.
        setRubberbandFriction(mRubberbandFriction * stiffness / length);
        setRubberbandStiffness(mRubberbandStiffness * stiffness / length);
        setRubberbandDamping(mRubberbandDamping * speed);
    }

    /**
     * Sets the speed modifier used during dragging to convert from pixels to units.
     *
     * @param draggingSpeed the speed
     */
    public void setDraggingSpeed(float draggingSpeed) {
        mDraggingSpeed = draggingSpeed;
    }

    /**
     * Returns the speed modifier used during dragging to convert from pixels to units.
     *
     * @return the speed
     */
    public float getDraggingSpeed() {
        return mDraggingSpeed;
    }

    /**
     * Sets the speed modifier used during flinging to convert from pixels to units.
     *
     * @param flingSpeed the speed
     */
    public void setFlingSpeed(float flingSpeed) {
        mFlingSpeed = flingSpeed;
    }

    /**
     * Returns the speed modifier used during flinging to convert from pixels to units.
     *
     * @return the speed
     */
    public float getFlingSpeed() {
        return mFlingSpeed;
    }

    /**
     * Sets the acceleration applied during a fling.
     *
     * @param flingAcceleration the acceleration
     */
    public void setFlingAcceleration(float flingAcceleration) {
        mFlingAcceleration = flingAcceleration;
    }

    /**
     * Returns the acceleration applied during a fling.
     *
     * @return the acceleration
     */
    public float getFlingAcceleration() {
        return mFlingAcceleration;
    }

    /**
     * Sets the friction used for the velocity of a fling.
     *
     * @param flingFriction the friction
     */
    public void setFlingFriction(float flingFriction) {
        mFlingFriction = flingFriction;
    }

    /**
     * Returns the friction used for the velocity of a fling.
     *
     * @return the friction
     */
    public float getFlingFriction() {
        return mFlingFriction;
    }

    /**
     * Sets the velocity threshold for initiating a flick.
     *
     * @param flickVelocityThreshold the velocity threshold
     */
    public void setFlickVelocityThreshold(float flickVelocityThreshold) {
        mFlickVelocityThreshold = flickVelocityThreshold;
    }

    /**
     * Returns the velocity threshold for initiating a flick.
     *
     * @return the velocity threshold
     */
    public float getFlickVelocityThreshold() {
        return mFlickVelocityThreshold;
    }

    /**
     * Sets the velocity threshold for initiating a fling.
     *
     * @param flingVelocityThreshold the velocity threshold
     */
    public void setFlingVelocityThreshold(float flingVelocityThreshold) {
        mFlingVelocityThreshold = flingVelocityThreshold;
    }

    /**
     * Returns the velocity threshold for initiating a fling.
     *
     * @return the velocity threshold
     */
    public float getFlingVelocityThreshold() {
        return mFlingVelocityThreshold;
    }

    /**
     * Sets the velocity threshold indicating that scrolling has stopped.
     *
     * @param stopVelocityThreshold the velocity threshold
     */
    public void setStopVelocityThreshold(float stopVelocityThreshold) {
        mStopVelocityThreshold = stopVelocityThreshold;
    }

    /**
     * Returns the velocity threshold indicating that scrolling has stopped.
     *
     * @return the velocity threshold
     */
    public float getStopVelocityThreshold() {
        return mStopVelocityThreshold;
    }

    /**
     * Sets the velocity threshold for snapping instead of flinging.
     *
     * @param toSnapVelocityThreshold the velocity threshold
     */
    public void setToSnapVelocityThreshold(float toSnapVelocityThreshold) {
        mToSnapVelocityThreshold = toSnapVelocityThreshold;
    }

    /**
     * Returns the velocity threshold for snapping instead of flinging.
     *
     * @return the velocity threshold
     */
    public float getToSnapVelocityThreshold() {
        return mToSnapVelocityThreshold;
    }

    /**
     * Sets the stiffness used for snapping movement.
     *
     * @param snapStiffness the stiffness
     */
    public void setSnapStiffness(float snapStiffness) {
        mSnapStiffness = snapStiffness;
    }

    /**
     * Returns the stiffness used for snapping movement.
     *
     * @return the stiffness
     */
    public float getSnapStiffness() {
        return mSnapStiffness;
    }

    /**
     * Sets the damping used for snapping movement.
     *
     * @param snapDamping the damping
     */
    public void setSnapDamping(float snapDamping) {
        mSnapDamping = snapDamping;
    }

    /**
     * Returns the damping used for snapping movement.
     *
     * @return the damping
     */
    public float getSnapDamping() {
        return mSnapDamping;
    }

    /**
     * Sets how close to a certain position movement must be to be regarded as complete when snapping.
     *
     * @param snapDistanceTolerance the snap distance tolerance
     */
    public void setSnapDistanceTolerance(float snapDistanceTolerance) {
        mSnapDistanceTolerance = snapDistanceTolerance;
    }

    /**
     * Returns how close to a certain position movement must be to be regarded as complete when snapping.
     *
     * @return the snap distance tolerance
     */
    public float getSnapDistanceTolerance() {
        return mSnapDistanceTolerance;
    }

    /**
     * Sets the speed for movement beyond the bounds.
     *
     * @param rubberbandSpeedMultiplier the speed multiplier
     */
    public void setRubberbandSpeedMultiplier(float rubberbandSpeedMultiplier) {
        mRubberbandSpeedMultiplier = rubberbandSpeedMultiplier;
    }

    /**
     * Returns the speed for movement beyond the bounds.
     *
     * @return the speed multiplier
     */
    public float getRubberbandSpeedMultiplier() {
        return mRubberbandSpeedMultiplier;
    }

    /**
     * Sets the length of the rubber band before the movement gets clamped.
     *
     * @param rubberbandLength the length
     */
    public void setRubberbandLength(float rubberbandLength) {
        mRubberbandLength = rubberbandLength;
    }

    /**
     * Returns the length of the rubber band before the movement gets clamped.
     *
     * @return the length
     */
    public float getRubberbandLength() {
        return mRubberbandLength;
    }

    /**
     * Sets the friction used for the rubber band when flinging.
     *
     * @param rubberbandFriction the rubber band friction
     */
    public void setRubberbandFriction(float rubberbandFriction) {
        mRubberbandFriction = rubberbandFriction;
    }

    /**
     * Returns the friction used for the rubber band when flinging.
     *
     * @return the rubber band friction
     */
    public float getRubberbandFriction() {
        return mRubberbandFriction;
    }

    /**
     * Sets the stiffness used for the rubber band when snapping.
     *
     * @param rubberbandStiffness the rubber band stiffness
     */
    public void setRubberbandStiffness(float rubberbandStiffness) {
        mRubberbandStiffness = rubberbandStiffness;
    }

    /**
     * Returns the stiffness used for the rubber band when snapping.
     *
     * @return the rubber band stiffness
     */
    public float getRubberbandStiffness() {
        return mRubberbandStiffness;
    }

    /**
     * Sets the damping used for the rubber band when snapping.
     *
     * @param rubberbandDamping the rubber band damping
     */
    public void setRubberbandDamping(float rubberbandDamping) {
        mRubberbandDamping = rubberbandDamping;
    }

    /**
     * Returns the damping used for the rubber band when snapping.
     *
     * @return the rubber band damping
     */
    public float getRubberbandDamping() {
        return mRubberbandDamping;
    }

    /**
     * Enables or disables clamping of scrolling.
     *
     * @param enable <code>true</code> to enable the bounds or <code>false</code> to disable
     */
    public void setBoundsEnabled(boolean enable) {
        mBoundsEnabled = enable;
    }

    /**
     * Sets the bounds within which scrolling must be clamped.
     *
     * @param min the lowest allowed position value
     * @param max the highest allowed position value
     */
    public void setBounds(float min, float max) {
        // Setting bounds always enables clamping. Use setBoundsEnabled(false) afterwards to turn
        // it off.
        setBoundsEnabled(true);
        mBoundsMin = min;
        mBoundsMax = max;
    }

    /**
     * Returns the current set snapping position.
     *
     * @return the snapping position
     */
    public int getCurrent() {
        return mCurrent;
    }

    /**
     * Returns the current scroll position.
     *
     * @return the scroll position
     */
    public float getPosition() {
        return mPosition;
    }

    /**
     * Returns the current movement velocity.
     *
     * @return the velocity
     */
    public float getVelocity() {
        return mVelocity;
    }

    /** Halts any scrolling currently being performed. */
    public void halt() {
        // Stops both tasks without notifying listeners, so no onStop follows a halt.
        mScheduler.removeTask(mFlingTask);
        mScheduler.removeTask(mSnapTask);
        mVelocity = 0f;
    }

    /**
     * Moves the position by the given delta, slowing and limiting the movement beyond the bounds.
     *
     * @param delta the position delta
     */
    public void move(float delta) {
        // Unless bounds are enabled, the delta is applied in full.
        float position = mPosition + delta;
        if (mBoundsEnabled) {
            // Damping only applies to deltas that push further outward. A delta moving back toward
            // the bounds is applied in full.
            if (position < mBoundsMin && delta < 0f) {
                if (mPosition < mBoundsMin) {
                    // Already past the bound, so the whole delta is scaled. From -0.15 with delta
                    // -1, the result is -0.45.
                    position = mPosition + mRubberbandSpeedMultiplier * delta;
                } else {
                    // Crossing the bound in this step, so only the part beyond it is scaled. From
                    // 0.5 with delta -1 and min 0, the result is -0.15 rather than -0.5.
                    position = mBoundsMin + (position - mBoundsMin) * mRubberbandSpeedMultiplier;
                }
                // Hard limit at the band length, so the position never goes below min minus the
                // length.
                if (position < mBoundsMin - mRubberbandLength) {
                    position = mBoundsMin - mRubberbandLength;
                }
            } else if (position > mBoundsMax && delta > 0f) {
                // Mirrors the lower bound case for movement above the maximum.
                if (mPosition > mBoundsMax) {
                    position = mPosition + mRubberbandSpeedMultiplier * delta;
                } else {
                    position = mBoundsMax + (position - mBoundsMax) * mRubberbandSpeedMultiplier;
                }
                if (position > mBoundsMax + mRubberbandLength) {
                    position = mBoundsMax + mRubberbandLength;
                }
            }
        }
        // Velocity is the delta actually applied in this call, after damping and clamping. It is
        // per call, not per unit of time.
        mVelocity = position - mPosition;
        mPosition = position;

        // Holds the same lock as add, remove and clear, so iteration sees a stable list. Callbacks
        // run while the lock is held.
        synchronized (mListeners) {
            int nbrListeners = mListeners.size();
            for (int i = 0; i < nbrListeners; ++i) {
                mListeners.get(i).onMove(mPosition, mVelocity);
            }
        }
    }

    /**
     * Moves directly to the specified position.
     *
     * @param position the new position
     */
    public void moveTo(float position) {
        // Goes through move, so listeners get onMove and, with bounds enabled, the rubber band
        // applies to a target beyond them. The velocity is then reset, so later reads see zero.
        move(position - mPosition);
        mVelocity = 0f;
        // Taken from the requested position, not from the possibly damped one.
        mCurrent = getClosestSnap(position, mSnappingInterval);
    }

    /** Snaps to closest interval. */
    public void snapToClosest() {
        // Position 2.4 with interval 1 snaps to 2, and 2.5 snaps to 3.
        snap(mPosition, roundToNearest(mPosition, mSnappingInterval), 0f, mScheduler.getTime());
    }

    /**
     * Snaps to the specified position with zero initial velocity.
     *
     * @param to the target snap position
     */
    public void snapTo(float to) {
        snap(mPosition, to, 0f, mScheduler.getTime());
    }

    /**
     * Snaps to a target position. The snap always starts with zero velocity.
     *
     * @param to the target snap position
     * @param velocity the initial velocity
     */
    protected void snapTo(float to, float velocity) {
        snap(mPosition, to, 0f, mScheduler.getTime());
    }

    /**
     * Snaps to a target position.
     *
     * @param from the position to snap from
     * @param to the target snap position
     * @param velocity the initial velocity
     * @param now the time now in milliseconds
     */
    protected void snap(float from, float to, float velocity, long now) {
        // Picks the rubber band spring only when both the start and the target lie beyond the same
        // bound. A start outside with a target inside uses the regular snap spring.
        if (!mBoundsEnabled) {
            snap(from, to, velocity, now, false);
        } else {
            if (from < mBoundsMin && to <= mBoundsMin) {
                snap(from, mBoundsMin, velocity, now, true);
            } else if (from > mBoundsMax && to >= mBoundsMax) {
                snap(from, mBoundsMax, velocity, now, true);
            } else {
                snap(from, to, velocity, now, false);
            }
        }
    }

    /**
     * Snaps to a target position.
     *
     * @param from the position to snap from
     * @param to the target snap position
     * @param velocity the initial velocity
     * @param now the time now in milliseconds
     * @param outsideBounds indicates if the movement is outside the bounds or not
     */
    protected void snap(float from, float to, float velocity, long now, boolean outsideBounds) {
        // The target is always clamped into the bounds, whichever spring was chosen.
        if (mBoundsEnabled) {
            to = clamp(to, mBoundsMin, mBoundsMax);
        }

        // Index of the clamped target. A target of 2.5 with interval 0.5 gives 5, and Math.round
        // rounds ties up.
        mCurrent = getClosestSnap(to, mSnappingInterval);

        if (outsideBounds) {
            mSnapDynamics.setSpring(mRubberbandStiffness, mRubberbandDamping);
        } else {
            mSnapDynamics.setSpring(mSnapStiffness, mSnapDamping);
        }
        // The spring starts from the given position and velocity, so a snap handed over from a
        // fling keeps its momentum.
        mSnapDynamics.setValue(from);
        mSnapDynamics.setVelocity(velocity);
        mSnapDynamics.setTarget(to);
        mSnapDynamics.start();

        // Listeners hear onSnap right after the task is scheduled, before any snap movement
        // happens.
        mScheduler.addTask(mSnapTask);

        synchronized (mListeners) {
            int nbrListeners = mListeners.size();
            for (int i = 0; i < nbrListeners; ++i) {
                mListeners.get(i).onSnap(from, to);
            }
        }
    }

    /**
     * Restricts a value within the given range.
     *
     * @param value the value to clamp
     * @param min the lower bound
     * @param max the upper bound
     * @return the clamped value
     */
    protected static float clamp(float value, float min, float max) {
        // Assumes min is not above max. Otherwise a value below min returns min even though min is
        // above max.
        return (value < min) ? min : (value > max) ? max : value;
    }

    @Override
    public void onPress(float x, float y) {
        // Catches any ongoing fling or snap under the finger. No onStop is sent for the
        // interrupted motion.
        mPressed = true;
        mScheduler.removeTask(mFlingTask);
        mScheduler.removeTask(mSnapTask);
        mVelocity = 0f;
        synchronized (mListeners) {
            int nbrListeners = mListeners.size();
            for (int i = 0; i < nbrListeners; ++i) {
                mListeners.get(i).onPress(mPosition);
            }
        }
    }

    @Override
    public void onDrag(float x, float y, float dx, float dy) {
        // Only the component along the configured direction is used, and the other axis is
        // ignored.
        float distance = mDirection == DIRECTION_VERTICAL ? dy : dx;
        // Negated so the content follows the finger. A dy of +100 px at 240 dpi moves the position
        // by -0.3.
        move(-distance * mDraggingSpeed * mDpiScaling);
    }

    @Override
    public void onRelease(float x, float y, float xVelocity, float yVelocity) {
        // Only clears the pressed flag. Snapping or stopping after a release is started from
        // onFling or onClick.
        mPressed = false;
    }

    @Override
    public void onFling(float x, float y, float xVelocity, float yVelocity) {
        float velocity = mDirection == DIRECTION_VERTICAL ? yVelocity : xVelocity;
        float sig = 1f;
        // The fling dynamics track a delta from zero. FlingTask moves the position by the delta,
        // not to an absolute value.
        mFlingDynamics.setValue(0f);
        if (velocity < 0f) {
            sig = -1f;
        }
        // Math.pow returns NaN for a negative base with a fractional exponent, so the magnitude is
        // raised and the sign restored afterwards. The leading minus matches onDrag's direction. A
        // yVelocity of 1000 at 240 dpi gives -4, and with acceleration 1.5 it gives -8.
        velocity = -sig * (float) Math.pow(sig * velocity * mFlingSpeed * mDpiScaling, mFlingAcceleration);
        float speed = Math.abs(velocity);

        // Fast releases keep moving with friction. Slower ones above the flick threshold step one
        // interval, and the rest are treated as a click.
        if (speed > mFlingVelocityThreshold) {
            mFlingTask.init(velocity);
            mScheduler.addTask(mFlingTask);
            synchronized (mListeners) {
                int nbrListeners = mListeners.size();
                for (int i = 0; i < nbrListeners; ++i) {
                    mListeners.get(i).onFling(mPosition, velocity);
                }
            }
        } else if (speed > mFlickVelocityThreshold) {
            // Steps to the neighbouring interval in the direction of the gesture. From 2.3 with
            // interval 1, the target is 3 for positive velocity and 2 for negative. The floor
            // makes -0.5 step to -1 or 0.
            float to = roundDownToNearest(mPosition, mSnappingInterval) + ((velocity < 0f) ? 0f : mSnappingInterval);
            snapTo(to, velocity);
            synchronized (mListeners) {
                int nbrListeners = mListeners.size();
                for (int i = 0; i < nbrListeners; ++i) {
                    mListeners.get(i).onFlick(mPosition, to);
                }
            }
        } else {
            // A slow release behaves like a tap: it snaps back if needed, or otherwise reports a
            // stop.
            onClick(0f, 0f);
        }
    }

    @Override
    public void onClick(float x, float y) {
        boolean outsideBounds = false;
        // Being beyond the bounds forces a snap back, even when auto-snapping is off.
        if (mBoundsEnabled && (mPosition < mBoundsMin || mPosition > mBoundsMax)) {
            outsideBounds = true;
        }

        // Without snapping, listeners get onStop at once, since no motion is running.
        if (mAutoSnappingEnabled || outsideBounds) {
            snapToClosest();
        } else {
            notifyStopped();
        }
    }

    @Override
    public boolean onLongPress(float x, float y) {
        return false;
    }

    /**
     * Adds a listener for controller events.
     *
     * @param listener the listener
     */
    public void addListener(Listener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    /**
     * Removes a listener for controller events.
     *
     * @param listener the listener to remove
     */
    public void removeListener(Listener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /** Clears all registered listeners. */
    public void clearListeners() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    /** Notifies the listeners that scrolling has stopped. */
    protected void notifyStopped() {
        synchronized (mListeners) {
            int nbrListeners = mListeners.size();
            for (int i = 0; i < nbrListeners; ++i) {
                mListeners.get(i).onStop(mPosition);
            }
        }
    }

    /**
     * Returns the nearest multiple.
     *
     * @param value the value to round
     * @param multiple the multiple to round to
     * @return the rounded value
     */
    static float roundToNearest(float value, float multiple) {
        // Uses Math.round on the quotient, so ties round up. With interval 1, -2.5 gives -2.
        return Math.round(value / multiple) * multiple;
    }

    /**
     * Returns the highest nearest lower multiple.
     *
     * @param value the value to round
     * @param multiple the multiple to round to
     * @return the rounded value
     */
    static float roundDownToNearest(float value, float multiple) {
        // Plain floor, so negative values round away from zero. With interval 1, -0.5 gives -1.
        return (float) Math.floor(value / multiple) * multiple;
    }

    /**
     * Returns the factor that the value is closest to.
     *
     * @param value the value to round
     * @param factor the factor to round to
     * @return the closest factor
     */
    static int getClosestSnap(float value, float factor) {
        // Returns the index, not the position. A value of 3.2 with factor 0.5 gives 6.
        return Math.round(value / factor);
    }

    /** Task that updates the dynamics for flinging. */
    protected class FlingTask implements Scheduler.Task {
        protected static final int UP = 0;
        protected static final int DOWN = 1;
        protected int mFlingDirection;

        /**
         * Initializes the task.
         *
         * @param velocity the initial velocity
         */
        public void init(float velocity) {
            // UP is 0 and DOWN is 1, and the value is later multiplied by the interval to choose
            // the auto-snap target.
            mFlingDirection = velocity < 0f ? UP : DOWN;
            mFlingDynamics.setVelocity(velocity);
            mFlingDynamics.start();
        }

        @Override
        public boolean onUpdate(long currentMillis) {
            boolean outsideBounds = false;
            if (mBoundsEnabled && (mPosition < mBoundsMin || mPosition > mBoundsMax)) {
                outsideBounds = true;
            }

            // Friction is chosen every update, so a fling crossing a bound slows abruptly (24
            // against 1.5 by default).
            if (outsideBounds) {
                mFlingDynamics.setFriction(mRubberbandFriction);
            } else {
                mFlingDynamics.setFriction(mFlingFriction);
            }

            mFlingDynamics.update(currentMillis);
            // Moving by the delta lets move apply the rubber band damping and notify onMove.
            move(mFlingDynamics.getDelta());
            float to = mPosition;

            float velocity = mFlingDynamics.getVelocity();
            float speed = Math.abs(velocity);

            // Outside the bounds, the fling hands over to a snap back at twice the normal snap
            // speed (5 by default), whatever the auto-snapping setting.
            if (outsideBounds && speed < mToSnapVelocityThreshold * 2f) {
                snapToClosest();
            } else if (mAutoSnappingEnabled) {
                if (speed < mToSnapVelocityThreshold) {
                    // From 3.4 with interval 1, a positive fling (DOWN) snaps to 4 and a negative
                    // one (UP) to 3. The current velocity is passed on to the spring.
                    snap(to, roundDownToNearest(to, mSnappingInterval) + (mFlingDirection * mSnappingInterval), velocity,
                            currentMillis);
                } else {
                    // Returns true while the fling should keep running, and false once it has
                    // handed over to a snap or stopped.
                    return true;
                }
            } else {
                // Without auto-snapping, the fling simply runs down until it falls below the stop
                // threshold.
                if (speed < mStopVelocityThreshold) {
                    mVelocity = 0f;
                    notifyStopped();
                } else {
                    return true;
                }
            }
            return false;
        }
    }

    /** Task that updates the dynamics for snapping. */
    protected class SnapTask implements Scheduler.Task {
        @Override
        public boolean onUpdate(long currentMillis) {
            mSnapDynamics.update(currentMillis);
            // Moving by the difference rather than setting the position keeps the velocity and
            // onMove notifications consistent with the other movement paths.
            move(mSnapDynamics.getValue() - mPosition);
            // The snap ends only when both speed and distance to the target are below their
            // tolerances.
            boolean atRest = mSnapDynamics.isAtRest(mStopVelocityThreshold, mSnapDistanceTolerance);
            if (atRest) {
                mVelocity = 0f;
                notifyStopped();
                return false;
            }
            return true;
        }
    }

    /** Listener for controller events. */
    public static interface Listener {
        /**
         * Called when a press event was received.
         *
         * @param position the position
         */
        public void onPress(float position);

        /**
         * Called when a move event was received.
         *
         * @param position the position
         * @param velocity the velocity
         */
        public void onMove(float position, float velocity);

        /**
         * Called when a flick event was received.
         *
         * @param from the position to flick from
         * @param to the position to flick to
         */
        public void onFlick(float from, float to);

        /**
         * Called when a fling event was received.
         *
         * @param position the position
         * @param velocity the initial velocity
         */
        public void onFling(float position, float velocity);

        /**
         * Called when a snap event was received.
         *
         * @param from the position to snap from
         * @param to the position to snap to
         */
        public void onSnap(float from, float to);

        /**
         * Called when all controller movement has stopped.
         *
         * @param position the position
         */
        public void onStop(float position);
    }

    /** Abstract adapter with empty implementations of the controller event callbacks. */
    public static abstract class Adapter implements Listener {
        /**
         * Called when a press event was received.
         *
         * @param position the position
         */
        public void onPress(float position) {
        }

        /**
         * Called when a move event was received.
         *
         * @param position the position
         * @param velocity the velocity
         */
        public void onMove(float position, float velocity) {
        }

        /**
         * Called when a flick event was received.
         *
         * @param from the position to flick from
         * @param to the position to flick to
         */
        public void onFlick(float from, float to) {
        }

        /**
         * Called when a fling event was received.
         *
         * @param position the position
         * @param velocity the initial velocity
         */
        public void onFling(float position, float velocity) {
        }

        /**
         * Called when a snap event was received.
         *
         * @param from the position to snap from
         * @param to the position to snap to
         */
        public void onSnap(float from, float to) {
        }

        /**
         * Called when all controller movement has stopped.
         *
         * @param position the position
         */
        public void onStop(float position) {
        }
    }
}
