package com.velnenor.flix.util;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Facilitates touch and drag gesture detection for views. Provides press, release and drag events to
 * a list of control listeners when the view it is connected with receives touch events.
 *
 * <pre>
 * {@code
 * public class SomeView extends View {
 *
 *     private GestureDetector mGestureDetector;
 *
 *     public SomeView(Context context, AttributeSet attrs) {
 *         super(context, attrs);
 *         mGestureDetector = new GestureDetector(context);
 *         mGestureDetector.addGestureListener(new GestureDetector.GestureAdapter() {
 *             &#064;Override
 *             public void onPress(float x, float y) {
 *                 // A finger has touched the view.
 *             }
 *
 *             &#064;Override
 *             public boolean onLongPress(float x, float y) {
 *                 // The view has been pressed for the long press delay without moving
 *                 // beyond the touch slop. Use #cancelLongPress() to prevent this.
 *                 return true; // Stop #onClick(float, float) and dragging from happening.
 *             }
 *
 *             &#064;Override
 *             public void onDrag(float x, float y, float dx, float dy) {
 *                 // Movement as a gesture after press, updated from touch events.
 *             }
 *
 *             &#064;Override
 *             public void onClick(float x, float y) {
 *                 // Released without dragging and without a handled long press.
 *             }
 *
 *             &#064;Override
 *             public void onRelease(float x, float y, float vx, float vy) {
 *                 // Simply an event for when the release has occurred.
 *             }
 *
 *             &#064;Override
 *             public void onFling(float x, float y, float vx, float vy) {
 *                 // Speed as velocity from all collected touch events when the gesture
 *                 // is a drag and finger is lifted.
 *             }
 *         });
 *     }
 *
 *     &#064;Override
 *     public boolean onTouchEvent(MotionEvent event) {
 *         return mGestureDetector.onTouchEvent(event);
 *     }
 * }
 * }
 * </pre>
 * @see GestureListener
 */
public class GestureDetector {

    /**
     * Allows objects to be informed when a gesture occurs.
     * @see #addGestureListener(GestureDetector.GestureListener)
     */
    public static interface GestureListener {

        /**
         * Notify that user pressed (down) the view.
         * @param x The x-coordinate of the press.
         * @param y The y-coordinate of the press.
         */
        void onPress(float x, float y);

        /**
         * Notify that user released, no matter if it is a click, long press or drag.
         * @param x The final x-coordinate of the release.
         * @param y The final y-coordinate of the release.
         * @param vx The x-axis velocity in pixels per second, or 0 if not a fling.
         * @param vy The y-axis velocity in pixels per second, or 0 if not a fling.
         */
        void onRelease(float x, float y, float vx, float vy);


        /**
         * Notify that user pressed for a while that we now interpret as a long press.
         * @param x The x-coordinate of the press.
         * @param y The y-coordinate of the press.
         * @return <code>true</code> to prevent following onClick event and dragging.
         */
        boolean onLongPress(float x, float y);

        /**
         * Notifies that user executed a drag on the view.
         * @param x The final x-coordinate of the drag.
         * @param y The final y-coordinate of the drag.
         * @param dx The x-axis difference distance (movement during last update step).
         * @param dy The y-axis difference distance (movement during last update step).
         */
        void onDrag(float x, float y, float dx, float dy);

        /**
         * Notifies that user flung over the view.
         * @param x The final x-coordinate of the drag.
         * @param y The final y-coordinate of the drag.
         * @param vx The x-axis velocity in pixels per second.
         * @param vy The y-axis velocity in pixels per second.
         */
        void onFling(float x, float y, float vx, float vy);

        /**
         * Notifies that user clicked the view.
         * @param x The x-coordinate of the press.
         * @param y The y-coordinate of the press.
         */
        void onClick(float x, float y);
    }

    /**
     * Implements the {@link GestureDetector.GestureListener} interface providing a simple mechanism to
     * only cover a subset of the available events. An event handler does nothing and can be overridden
     * as part of code extension.
     */
    public static class GestureAdapter implements GestureListener {

        @Override
        public void onPress(float x, float y) {
            // Needs to be overridden to handle it.
        }

        @Override
        public void onRelease(float x, float y, float vx, float vy) {
            // Needs to be overridden to handle it.
        }

        @Override
        public boolean onLongPress(float x, float y) {
            return false;
        }

        @Override
        public void onDrag(float x, float y, float dx, float dy) {
            // Needs to be overridden to handle it.
        }

        @Override
        public void onFling(float x, float y, float vx, float vy) {
            // Needs to be overridden to handle it.
        }

        @Override
        public void onClick(float x, float y) {
            // Needs to be overridden to handle it.
        }
    }

    /**
     * Describes the immediate state of the touch interaction.
     */
    protected enum TouchState {
        RELEASED,     // Initial state when nothing is happening.
        PRESSED,      // View has been pressed but not long enough for it to be triggered as long press.
        LONG_PRESSED, // A long press during PRESSED has been handled by a listener.
        DRAGGING     // View has been dragged away from press position before release or long press action.
    }

    /**
     * Posted on press and removed on drag or release. The state check also covers a run after the
     * state has changed.
     */
    protected final Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mState == TouchState.PRESSED) {
                boolean isEventGobbled = false;
                int length = mGestureListeners.size();
                for (int i = 0; i < length; i++) {
                    // |= evaluates every listener, so all receive onLongPress even after one
                    // returns true. If none returns true, the state stays PRESSED and a later
                    // release still clicks.
                    isEventGobbled |= mGestureListeners.get(i).onLongPress(mPressX, mPressY);
                }
                // A listener that ended the touch with cancelTouch() leaves it released.
                if (isEventGobbled && mState == TouchState.PRESSED) {
                    mState = TouchState.LONG_PRESSED;
                }
            }
        }
    };

    protected Handler mHandler;
    protected ArrayList<GestureListener> mGestureListeners;
    /**
     * Squared slop, so distances can be compared without a square root.
     */
    protected int mTouchSlop2;
    protected long mLongPressDelay;
    protected VelocityTracker mVelocityTracker;
    protected TouchState mState;
    protected float mPressX;
    protected float mPressY;
    protected float mLastX;
    protected float mLastY;

    /**
     * Creates a new gesture detector with default values.
     * @param context Current context.
     */
    public GestureDetector(Context context) {
        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        int touchSlop = viewConfig.getScaledTouchSlop();
        int longPressDelay = ViewConfiguration.getLongPressTimeout();
        init(touchSlop, longPressDelay);
    }

    /**
     * Creates a new gesture detector.
     * @param touchSlop The distance, in pixels, a touch can move before it is a drag.
     * @param longPressDelay The time, in milliseconds, before a press is a long press.
     */
    public GestureDetector(int touchSlop, long longPressDelay) {
        init(touchSlop, longPressDelay);
    }

    protected void init(int touchSlop, long longPressDelay) {
        mGestureListeners = new ArrayList<GestureListener>();
        mTouchSlop2 = touchSlop * touchSlop;
        mLongPressDelay = longPressDelay;
        mState = TouchState.RELEASED;
        // Bound to the constructing thread's Looper, which must exist. The long-press runnable
        // runs on that thread.
        mHandler = new Handler();
    }

    /**
     * Attach event listener to gesture detector.
     * Used as part of extensions to anything that'll want to react on gestures.
     * @param gestureListener The event listener to attach to detector.
     */
    public void addGestureListener(GestureListener gestureListener) {
        mGestureListeners.add(gestureListener);
    }

    /**
     * Remove previously attached event listener from detector.
     * @param gestureListener The event listener to remove from detector.
     */
    public void removeGestureListener(GestureListener gestureListener) {
        mGestureListeners.remove(gestureListener);
    }

    /**
     * Remove all event listeners from detector.
     */
    public void clearGestureListeners() {
        mGestureListeners.clear();
    }

    /**
     * Cancels a pending long press for the current touch.
     */
    public void cancelLongPress() {
        // Only the pending callback is removed. The state stays PRESSED, so a click or a drag can
        // still follow.
        mHandler.removeCallbacks(mLongPressRunnable);
    }

    /**
     * Ends the current touch as a release at the press position,
     * without any fling velocity.
     */
    public void cancelTouch() {
        // Reports the press position and no velocity. No click or fling is sent.
        handleTouchEnd(mPressX, mPressY, 0f, 0f);
    }

    /**
     * Checks weather gesture detector is performing a touch, regardless if user is just
     * touching or actually performing some gesture.
     * @return <code>true</code> if a finger is touching the view.
     */
    public boolean isDown() {
        return mState != TouchState.RELEASED;
    }

    /**
     * Checks if gesture detector is performing a drag operation.
     * @return <code>true</code> if a finger is dragging across the view.
     */
    public boolean isDragging() {
        return mState == TouchState.DRAGGING;
    }

    /**
     * Returns the x-coordinate for the start of the observed gesture.
     * @return The press x-coordinate.
     */
    public float getPressX() {
        return mPressX;
    }

    /**
     * Returns the y-coordinate for the start of the observed gesture.
     * @return The press y-coordinate.
     */
    public float getPressY() {
        return mPressY;
    }

    /**
     * Returns the last gesture x-coordinate on current observed touch interaction.
     * @return The last x-coordinate, or position of the press if no further movements has occured.
     */
    public float getLastX() {
        return mLastX;
    }

    /**
     * Returns the last gesture y-coordinate on current observed touch interaction.
     * @return The last y-coordinate, or position of the press if no further movements has occured.
     */
    public float getLastY() {
        return mLastY;
    }

    /**
     * Feed gesture detector with motion events by forwarding touch events from Android View.
     * For gesture detector to be of any use this method needs to be called constantly on every
     * update when user is touching the screen.
     * @param event The motion event describing the current touch state across the screen.
     * @return <code>true</code> as assumption that we will process the event.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Strips the pointer index bits so the pointer actions match below. The caller's event is
        // changed by this.
        event.setAction(event.getAction() & MotionEvent.ACTION_MASK);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                // A second finger down is ignored while already down, because handleTouchDown only
                // acts when RELEASED.
                case MotionEvent.ACTION_POINTER_DOWN:
                    handleTouchDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleTouchMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                // Any finger lifting ends the whole gesture. Coordinates always come from pointer
                // index 0.
                case MotionEvent.ACTION_POINTER_UP:
                    handleTouchUp(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    cancelTouch();
                    break;
            }
        // Returned for every action, handled or not.
        return true;
    }

    protected void handleTouchDown(MotionEvent event) {
        if (mState == TouchState.RELEASED) {
            // One tracker per gesture, recycled in handleTouchEnd.
            mVelocityTracker = VelocityTracker.obtain();
            mVelocityTracker.addMovement(event);

            float x = event.getX();
            float y = event.getY();
            mPressX = x;
            mPressY = y;
            mLastX = x;
            mLastY = y;

            int length = mGestureListeners.size();
            for (int i = 0; i < length; i++) {
                mGestureListeners.get(i).onPress(x, y);
            }

            // Set after onPress, so isDown() is still false inside onPress.
            mState = TouchState.PRESSED;
            mHandler.postDelayed(mLongPressRunnable, mLongPressDelay);
        }
    }

    protected void handleTouchMove(MotionEvent event) {
        // Moves after a cancelTouch() are ignored until the next down.
        if (mState != TouchState.RELEASED) {
            mVelocityTracker.addMovement(event);
            float x = event.getX();
            float y = event.getY();
            // The last position is updated even within the slop, so movement inside the slop is
            // never delivered as drag delta.
            float oldLastX = mLastX;
            float oldLastY = mLastY;
            mLastX = x;
            mLastY = y;
            if (mState == TouchState.PRESSED) {
                float distX = x - mPressX;
                float distY = y - mPressY;
                // Strictly greater, so a move of exactly the slop is not yet a drag.
                if (distX * distX + distY * distY > mTouchSlop2) {
                    mHandler.removeCallbacks(mLongPressRunnable);
                    mState = TouchState.DRAGGING;
                }
            }
            // The move that crosses the slop also delivers its own onDrag, measured from the
            // previous move and not from the press.
            if (mState == TouchState.DRAGGING) {
                float dx = x - oldLastX;
                float dy = y - oldLastY;
                int length = mGestureListeners.size();
                for (int i = 0; i < length; i++) {
                    mGestureListeners.get(i).onDrag(x, y, dx, dy);
                }
            }
        }
    }

    protected void handleTouchUp(MotionEvent event) {
        if (mState != TouchState.RELEASED) {
            // Update last position.
            float x = event.getX();
            float y = event.getY();
            mLastX = x;
            mLastY = y;

            // Every drag release is a fling, however small the velocity. onRelease then receives
            // the same velocity.
            if (mState == TouchState.DRAGGING) {
                // Once we are dragging the velocity tracker has started
                // recording already. So we just have to input the final
                // touch event. Computing the velocity will update the
                // units per second.
                mVelocityTracker.addMovement(event);
                // 1000 gives velocities in pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000);
                float vx = mVelocityTracker.getXVelocity();
                float vy = mVelocityTracker.getYVelocity();

                // Notify all listeners about the fling.
                int length = mGestureListeners.size();
                for (int i = 0; i < length; i++) {
                    mGestureListeners.get(i).onFling(x, y, vx, vy);
                }

                // End touch after fling.
                handleTouchEnd(x, y, vx, vy);
            } else {
                // LONG_PRESSED releases send no click. The click reports the press position, not
                // the release.
                if (mState == TouchState.PRESSED) {
                    int length = mGestureListeners.size();
                    for (int i = 0; i < length; i++) {
                        mGestureListeners.get(i).onClick(mPressX, mPressY);
                    }
                }
                // End touch after click.
                handleTouchEnd(x, y, 0f, 0f);
            }
        }
    }

    protected void handleTouchEnd(float x, float y, float vx, float vy) {
        // Guards against a second release, for example cancelTouch() called from a listener.
        if (mState != TouchState.RELEASED) {
            mHandler.removeCallbacks(mLongPressRunnable);
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            // Set before the onRelease callbacks, so isDown() is false inside them.
            mState = TouchState.RELEASED;
            int length = mGestureListeners.size();
            for (int i = 0; i < length; i++) {
                mGestureListeners.get(i).onRelease(x, y, vx, vy);
            }
        }
    }
}
