package com.velnenor.flix.components;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.velnenor.flix.Scene;
import com.velnenor.flix.util.Scheduler;

import java.util.Arrays;

/**
 * A component system for rendering (potentially many) children (referred to as "particles")
 * with velocities and accelerations. ParticleSystem uses {@link Particle Particles} as children
 * rather than the more generic components, forbidding any others.
 */
public class ParticleSystem extends Component implements Scheduler.Task {
    /**
     * Constant to pass to {@link #setUpdatesPerSecond(float)} specifying that the system should
     * simply be updated once per frame.
     *
     * @see #setUpdatesPerSecond(float)
     */
    public static final int UPDATE_ONCE_PER_FRAME = 0;

    /**
     * Largest drift, in milliseconds, between the internal update clock and the frame time before
     * the clock is reset.
     */
    protected static final int MAX_TIME_LAG = 500;

    protected int mUpdateInterval;
    protected long mTime;
    protected Particle[] mParticles;
    protected boolean mArrayDirty;
    protected int mOptimization;
    protected long mInternalTime;

    /**
     * Creates new particle system which updates its particles once per frame.
     *
     * @param scene
     *            Scene which the particle system belongs to.
     */
    public ParticleSystem(Scene scene) {
        this(scene, 0.0f);
    }

    /**
     * Creates new particle system.
     *
     * @param scene
     *            Scene which the particle system belongs to.
     * @param nbrUpdatesPerSecond
     *            Number of updates of the states of the particles to perform per second.
     */
    public ParticleSystem(Scene scene, float nbrUpdatesPerSecond) {
        super(scene);
        setUpdatesPerSecond(nbrUpdatesPerSecond);
        // Long.MIN_VALUE lies far outside the lag window of any realistic time, so the first timed
        // draw resets the internal clock to the frame time.
        mInternalTime = Long.MIN_VALUE;
    }

    /**
     * Stores the optimization variant for the system.
     */
    public void setOptimization(int optimization) {
        mOptimization = optimization;
    }

    /**
     * Sets the number of times states are updated per second. A value of zero or less makes the
     * system simply update once per frame.
     * <p>
     * If the internal update time drifts more than {@link #MAX_TIME_LAG} milliseconds from the
     * current time, it is reset to the current time instead of catching up.
     *
     * @param updatesPerSecond
     *            The number of updates per second.
     * @see Scheduler.Task
     */
    public void setUpdatesPerSecond(float updatesPerSecond) {
        // The interval is in whole milliseconds. Example: 60 updates/s rounds 16.67 to 17. Rates
        // of zero or less give 0, which is UPDATE_ONCE_PER_FRAME. Rates above 2000/s also round to
        // 0 and fall back to once per frame.
        mUpdateInterval = Math.round(updatesPerSecond <= 0 ? 0 : 1000 / updatesPerSecond);
    }

    /**
     * Inherited method from {@link Scheduler.Task}. The method records the current time of the
     * update traversal, which is later used by the particle system to perform the appropriate
     * number of state updates.
     *
     * @see com.velnenor.flix.util.Scheduler.Task#onUpdate(long)
     */
    @Override
    public boolean onUpdate(long time) {
        // Only stores the time. The particle updates themselves run in drawChildren.
        mTime = time;
        return true;
    }

    /**
     * Convenience method to add a particle to the system. Equivalent to calling {@link #addChild}.
     *
     * @param particle
     *            Particle to add.
     */
    public void addParticle(Particle particle) {
        addChild(particle);
    }

    /**
     * Convenience method to add a particle to the system. Equivalent to calling
     * {@link #addChildAt}.
     *
     * @param index
     *            Position to add the particle to.
     * @param particle
     *            Particle to add.
     */
    public void addParticleAt(int index, Particle particle) {
        addChildAt(index, particle);
    }

    /**
     * Convenience method to remove a particle from the system. Equivalent to calling
     * {@link #removeChildAt}.
     *
     * @param index
     *            Position of the particle to remove.
     */
    public Particle removeParticleAt(int index) {
        return removeChildAt(index);
    }

    /**
     * Convenience method to remove a particle from the system. Equivalent to calling
     * {@link #removeChild}.
     *
     * @param particle
     *            Particle to remove.
     */
    public Particle removeParticle(Particle particle) {
        return removeChild(particle);
    }

    /**
     * Convenience method to replace a particle from the system. Equivalent to calling
     * {@link #replaceChild}.
     *
     * @param replace
     *            Particle to remove.
     * @param with
     *            New particle to use.
     */
    public boolean replaceParticle(Particle replace, Particle with) {
        return replaceChild(replace, with);
    }

    /**
     * Returns the particle at the specified position in the particle system.
     *
     * @param index
     *            Position of the particle.
     * @return The particle at the position.
     */
    public Particle getParticle(int index) {
        return getChild(index);
    }

    /**
     * Adds the particle as a child of the particle system. The child must be of type
     * {@link Particle}, otherwise an {@link IllegalArgumentException} is thrown.
     * @see Component#addChild(Component)
     */
    @Override
    public void addChild(Component child) {
        if (child instanceof Particle) {
            super.addChild(child);
            // Marks the array for rebuild before the next draw.
            mArrayDirty = true;
        } else {
            throwExceptionForWrongChildType();
        }
    }

    /**
     * Adds the particle as a child of the particle system. The child must be of type
     * {@link Particle}, otherwise an {@link IllegalArgumentException} is thrown.
     *
     * @see Component#addChildAt(int, Component)
     */
    @Override
    public void addChildAt(int index, Component child) {
        if (child instanceof Particle) {
            super.addChildAt(index, child);
            // Same rebuild marking as addChild.
            mArrayDirty = true;
        } else {
            throwExceptionForWrongChildType();
        }
    }

    /**
     * Replaces a particle of the particle system. The replacement must be of type
     * {@link Particle}, otherwise an {@link IllegalArgumentException} is thrown.
     *
     * @see Component#replaceChild(Component, Component)
     */
    @Override
    public boolean replaceChild(Component locator, Component replace) {
        if (!(replace instanceof Particle)) {
            throwExceptionForWrongChildType();
        }
        mArrayDirty = true;
        return super.replaceChild(locator, replace);
    }

    /**
     * Removes the particle as a child of the particle system.
     *
     * @see Component#removeChild(Component)
     */
    @Override
    public Particle removeChild(Component child) {
        Particle particle = (Particle)super.removeChild(child);
        if (particle != null) {
            mArrayDirty = true;
        }
        return particle;
    }

    /**
     * Removes the particle as a child of the particle system.
     *
     * @see Component#removeChildAt(int)
     */
    @Override
    public Particle removeChildAt(int index) {
        Particle child = (Particle)super.removeChildAt(index);
        if (child != null) {
            // Only a removal that actually took place marks the array for rebuild.
            mArrayDirty = true;
        }
        return child;
    }

    /**
     * Returns the particle at the specified position in the particle system.
     *
     * @see Component#getChild(int)
     */
    @Override
    public Particle getChild(int index) {
        return (Particle)super.getChild(index);
    }

    /**
     * Making an attempt of enabling children sorting on the particle system will throw an
     * {@link IllegalArgumentException}.
     *
     * @see Component#setSortingEnabled(boolean)
     */
    @Override
    public void setSortingEnabled(boolean enabled) {
        if (enabled) {
            throw new IllegalArgumentException("Automatic sorting of particles not supported.");
        }

        // Disabling is passed through. Only enabling is rejected.
        super.setSortingEnabled(enabled);
    }

    /**
     * Draws all particles. Before drawing, the particles are updated the number of times that
     * fits the time passed since the last call, or once if updating once per frame.
     *
     * @see Component#drawChildren(Canvas, float, float, Camera)
     */
    @Override
    protected void drawChildren(Canvas canvas, float offsetX, float offsetY, Camera camera) {
        long time = mTime;
        int nbrParticles = mChildren.size();

        if (mArrayDirty) {
            mArrayDirty = false;
            // The flag is cleared before rebuilding, so the rebuild runs once per change.
            synchronizeParticleArray();
        }
        Particle[] particles = mParticles;

        if (mUpdateInterval == UPDATE_ONCE_PER_FRAME) {
            onUpdateParticles(time, particles, nbrParticles);
            onDrawParticles(canvas, offsetX, offsetY, particles, nbrParticles, camera);
        } else {
            // If the internal clock is more than MAX_TIME_LAG behind or ahead, it jumps to the
            // frame time instead of catching up. Example: interval 20, time 1000, internal 100
            // resets to 1000, and the loop then runs once.
            if (mInternalTime < (time - MAX_TIME_LAG) || mInternalTime > (time + MAX_TIME_LAG)) {
                mInternalTime = time;
            }
            // Runs one update per elapsed interval, and at least once after a reset. It terminates
            // because this branch only runs with a positive interval. Example: interval 20,
            // internal 1000, time 1045 gives 3 updates, leaving internal at 1060.
            while (mInternalTime <= time) {
                mInternalTime += mUpdateInterval;
                onUpdateParticles(time, particles, nbrParticles);
            }
            onDrawParticles(canvas, offsetX, offsetY, particles, nbrParticles, camera);
        }
    }

    /**
     * Copies the children into a plain array. The array only grows, with about one third of
     * headroom plus 2: 9 particles allocate 14 slots. When the count drops, trailing slots are
     * nulled so removed particles are no longer referenced.
     */
    protected void synchronizeParticleArray() {
        Particle[] particles = mParticles;
        int nbrParticles = mChildren.size();
        if (particles == null || nbrParticles > particles.length) {
            particles = new Particle[nbrParticles / 3 + nbrParticles + 2];
        } else if (nbrParticles < particles.length) {
            Arrays.fill(particles, nbrParticles, particles.length, null);
        }

        for (int i = 0; i < nbrParticles; i++) {
            particles[i] = (Particle)mChildren.get(i);
        }
        mParticles = particles;
    }

    /**
     * Moves the particles according to their velocities and accelerations.
     *
     * @param time
     *            Current time for use by subclasses.
     * @param particles
     *            Array of particles to update.
     * @param nbrParticles
     *            Number of particles to draw, valid entries from 0 and up.
     */
    protected void onUpdateParticles(long time, Particle[] particles, int nbrParticles) {
        // Velocity is updated before position, so a step's acceleration already moves the particle
        // in that step. Example: v 0, a 1 gives v 1 and x + 1.
        for (int i = 0; i < nbrParticles; i++) {
            Particle p = particles[i];

            // Update velocities
            p.mVx += p.mAx;
            p.mVy += p.mAy;

            // Update positions
            p.mX += p.mVx;
            p.mY += p.mVy;
        }
    }

    /**
     * Draws the particles by letting each particle draw itself.
     *
     * @param canvas
     *            Canvas onto which the particles will be drawn.
     * @param offsetX
     *            Offset of the particle system.
     * @param offsetY
     *            Offset of the particle system.
     * @param particles
     *            Array of particles to update.
     * @param nbrParticles
     *            Number of particles to draw, valid entries from 0 and up.
     * @param camera
     *            Camera which is in use for the current drawing process.
     */
    protected void onDrawParticles(Canvas canvas, float offsetX, float offsetY, Particle[] particles, int nbrParticles, Camera camera) {
        for (int i = 0; i < nbrParticles; i++) {
            Particle p = particles[i];
            // Each particle draws with its own paint and its own draw override.
            p.draw(canvas, offsetX, offsetY, camera);
        }
   }

    /**
     * Default implementation does nothing.
     *
     * @see com.velnenor.flix.components.Component#onDraw(android.graphics.Canvas)
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Perform drawing in drawChildren
    }

    private void throwExceptionForWrongChildType() {
        // Thrown for any child that is not a Particle.
        throw new IllegalArgumentException("May only add Bitmaps to bitmap particle system.");
    }

    /**
     * Particle system which draws each particle's bitmap directly with the particle system's
     * paint.
     */
    public static class Fast2D extends ParticleSystem {
        /**
         * Creates new Fast2D particle system which updates its particles once per frame.
         *
         * @param scene
         *            Scene which the particle system belongs to.
         */
        public Fast2D(Scene scene) {
            super(scene);
        }

        /**
         * Creates new Fast2D particle system with a number of updates per second to update the
         * states of the particles.
         *
         * @param scene
         *            Scene which the particle system belongs to.
         * @param nbrUpdatesPerSecond
         *            Number of updates of the states of the particles to perform per second.
         */
        public Fast2D(Scene scene, float nbrUpdatesPerSecond) {
            super(scene, nbrUpdatesPerSecond);
        }

        /**
         * Draws each particle's bitmap at its position, using the particle system's paint. The
         * camera is not used.
         *
         * @see ParticleSystem#onDrawParticles(Canvas, float, float, Particle[], int, Camera)
         */
        @Override
        protected void onDrawParticles(Canvas canvas, float offsetX, float offsetY, Particle[] particles,
                int nbrParticles, Camera camera) {
            Paint paint = mPaint;
            for (int i = 0; i < nbrParticles; i++) {
                Particle p = particles[i];
                // Draws at each particle's corner, unscaled, with the system's paint. The
                // particle's own paint, filtering and draw override are not used.
                canvas.drawBitmap(p.mBitmap, p.mX, p.mY, paint);
            }
        }
    }
}
