package com.velnenor.flix.components;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.velnenor.flix.Scene;

/**
 * Individual part of a {@link ParticleSystem}. A particle holds a bitmap to be displayed. The
 * particle has an acceleration, a velocity and a position which the particle system uses for
 * updating its state.
 * <p>
 * Additionally, a particle has pivot support much like the component has. When a pivot is passed
 * explicitly to {@link #setPosition(float, float, float, float)}, the current pivot is counted
 * two times.
 *
 * @see ParticleSystem
 */
public class Particle extends Component {
    protected Bitmap mBitmap;
    protected float mAx;
    protected float mAy;
    protected float mVx;
    protected float mVy;

    /**
     * Creates new particle with the specified bitmap.
     *
     * @param scene
     *            Scene to which the particle will belong.
     * @param bitmap
     *            Bitmap to display for the particle.
     */
    public Particle(Scene scene, Bitmap bitmap) {
        super(scene);
        setBitmap(bitmap);
    }

    /**
     * Sets the bitmap to display for the particle.
     *
     * @param bitmap
     *            {@link Bitmap} to display, or <code>null</code> for no bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        // The pivot position is read before the size changes, because getX/getY depend on
        // mWidth/mHeight. Re-applying it afterwards keeps the pivot point in place. Example: with
        // pivot 0.5, width 10 and mX 0, getX is 5. After a switch to a 20 px bitmap,
        // setPosition(5) gives mX -5.
        float x = getX();
        float y = getY();
        mBitmap = bitmap;
        if (bitmap != null) {
            setSize(bitmap.getWidth(), bitmap.getHeight());
        } else {
            // With no bitmap the size is zero, so the pivot offset vanishes and getX/getY equal
            // the stored corner.
            setSize(0.0f, 0.0f);
        }
        setPosition(x, y);
    }

    /**
     * Returns the bitmap for the particle.
     *
     * @return The bitmap to display.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Enables or disables filtering of the particle in the graphics system. This calls
     * {@link android.graphics.Paint#setFilterBitmap(boolean)} on the particle's paint instance.
     *
     * @param enabled
     *            Pass <code>true</code> to enable filtering, otherwise <code>false</code>.
     */
    public void setFiltering(boolean enabled) {
        mPaint.setFilterBitmap(enabled);
    }

    /**
     * Checks whether filtering is enabled in the graphics system, through the
     * {@link android.graphics.Paint#isFilterBitmap()} function on the particle's paint.
     *
     * @return <code>true</code> if filtering is enabled, <code>false</code> otherwise.
     */
    public boolean isFiltering() {
        return mPaint.isFilterBitmap();
    }

    /**
     * Sets the acceleration in pixels per update step along each axis for the particle.
     *
     * @param ax
     *            Pixels per update step squared along the x-axis.
     * @param ay
     *            Pixels per update step squared along the y-axis.
     */
    public void setAcceleration(float ax, float ay) {
        mAx = ax;
        mAy = ay;
    }

    /**
     * Sets the velocity in pixels per update step along each axis for the particle.
     *
     * @param vx
     *            Pixels per update step along the x-axis.
     * @param vy
     *            Pixels per update step along the y-axis.
     */
    public void setVelocity(float vx, float vy) {
        mVx = vx;
        mVy = vy;
    }

    /**
     * Sets the position for the particle, specifying where the pivot for the particle should be
     * placed.
     *
     * @param x
     *            X-coordinate of the position.
     * @param y
     *            Y-coordinate of the position.
     */
    @Override
    public void setPosition(float x, float y) {
        // mX/mY hold the top-left corner, not the pivot. Example: pivot 0.5, width 40, x 100 gives
        // mX 80.
        mX = x - mPivotX * mWidth;
        mY = y - mPivotY * mHeight;
    }

    /**
     * Sets the position for the particle, specifying the pivot to use in this particular call.
     *
     * @param x
     *            X-coordinate of the position.
     * @param y
     *            Y-coordinate of the position.
     * @param px
     *            Pivot to use for x-coordinate.
     * @param py
     *            Pivot to use for y-coordinate.
     */
    @Override
    public void setPosition(float x, float y, float px, float py) {
        // The stored pivot is subtracted twice from the passed one. Example: mPivotX 0.5, px 0.5,
        // width 40, x 100 gives mX = 100 - (0.5 - 1.0) * 40 = 120.
        mX = x - (px - mPivotX * 2.0f) * mWidth;
        mY = y - (py - mPivotY * 2.0f) * mHeight;
    }

    /**
     * Displaces the position with the specified offsets of the pivot point.
     *
     * @param dx
     *            Offset to add to the x-coordinate.
     * @param dy
     *            Offset to add to the y-coordinate.
     */
    @Override
    public void move(float dx, float dy) {
        // Only the corner moves. The pivot offset is unchanged, so getX shifts by exactly dx.
        mX += dx;
        mY += dy;
    }

    /**
     * Returns the current X-position of the particle. This is the pivot point of the particle.
     *
     * @return The current X-position of the particle.
     */
    @Override
    public float getX() {
        return mX + mPivotX * mWidth;
    }

    /**
     * Returns the current Y-position of the particle. This is the pivot point of the particle.
     *
     * @return The current Y-position of the particle.
     */
    @Override
    public float getY() {
        return mY + mPivotY * mHeight;
    }

    /**
     * Draws the bitmap, if any, at the particle's position.
     *
     * @see com.velnenor.flix.components.Component#draw(Canvas, float, float,
     *      android.graphics.Camera)
     */
    @Override
    public void draw(Canvas canvas, float offsetX, float offsetY, Camera camera) {
        if (mBitmap != null) {
            // The bitmap is drawn at the corner, since the pivot was already subtracted when the
            // position was set. The canvas is already moved to the particle system.
            canvas.drawBitmap(mBitmap, mX, mY, mPaint);
        }
    }

    /**
     * Does nothing.
     *
     * @see Component#onDraw(android.graphics.Canvas)
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Nothing to do
    }

    /**
     * Variant of {@link Particle} which scales the bitmap by the horizontal scaling factor
     * currently set, drawing it into a destination rectangle.
     */
    public static class Scaled extends Particle {
        /**
         * Allocated by the first setPosition call, which the Particle constructor makes, and
         * reused by every later one.
         */
        protected RectF mDest;

        public Scaled(Scene scene, Bitmap bitmap) {
            super(scene, bitmap);
        }

        /**
         * Scales size and updates destination rectangle.
         *
         * @see com.velnenor.flix.components.Particle#setPosition(float, float)
         */
        @Override
        public void setPosition(float x, float y) {
            // Both sides are scaled by mScalingX. Example: a 10x20 bitmap at scaling 2 yields a
            // 20x40 destination.
            float sw = mWidth * mScalingX;
            float sh = mHeight * mScalingX;
            mX = x - mPivotX * sw;
            mY = y - mPivotY * sh;
            // move and the particle system's update step change mX/mY only; draw moves mDest
            // there.
            if (mDest == null) mDest = new RectF();
            mDest.set(mX, mY, mX + sw, mY + sh);
        }

        /**
         * Scales size and updates destination rectangle.
         *
         * @see com.velnenor.flix.components.Particle#setPosition(float, float, float, float)
         */
        @Override
        public void setPosition(float x, float y, float px, float py) {
            // Same double-pivot rule as Particle, applied to the scaled size.
            float sw = mWidth * mScalingX;
            float sh = mHeight * mScalingX;
            mX = x - (px - mPivotX * 2.0f) * sw;
            mY = y - (py - mPivotY * 2.0f) * sh;
            if (mDest == null) mDest = new RectF();
            mDest.set(mX, mY, mX + sw, mY + sh);
        }

        /**
         * Moves the position.
         *
         * @see com.velnenor.flix.components.Particle#move(float, float)
         */
        @Override
        public void move(float dx, float dy) {
            mX += dx;
            mY += dy;
        }

        /**
         * Returns the X position of the pivot point.
         *
         * @see com.velnenor.flix.components.Particle#getX()
         */
        @Override
        public float getX() {
            return mX + mPivotX * mWidth * mScalingX;
        }

        /**
         * Returns the Y position of the pivot point.
         *
         * @see com.velnenor.flix.components.Particle#getY()
         */
        @Override
        public float getY() {
            return mY + mPivotY * mHeight * mScalingX;
        }

        /**
         * Draws the bitmap into the destination rectangle.
         *
         * @see com.velnenor.flix.components.Particle#draw(Canvas, float, float,
         *      android.graphics.Camera)
         */
        @Override
        public void draw(Canvas canvas, float offsetX, float offsetY, Camera camera) {
            if (mBitmap != null) {
                mDest.offsetTo(mX, mY);
                canvas.drawBitmap(mBitmap, null, mDest, mPaint);
            }
        }
    }
}
