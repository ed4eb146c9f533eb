package com.velnenor.flix.components;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.velnenor.flix.Scene;

/**
 * An invisible area that can respond to touch events and hover events.
 * Most functionality is implemented in this class and subclasses should override {@link
 * #onTouch(int, boolean, float, float, MotionEvent)}
 */
public abstract class TouchableArea extends Component implements Scene.Touchable {

    public static final int DEFAULT_TOUCH_SLOP = -1; // see setTouchSlop

    /**
     * Converted to this event if the touch is being released.
     *
     * @see #onTouch(int, boolean, float, float, android.view.MotionEvent)
     */
    public static final int TOUCH_RELEASE = 0;

    /**
     * Converted to this event if the touch is being pressed.
     *
     * @see #onTouch(int, boolean, float, float, android.view.MotionEvent)
     */
    public static final int TOUCH_PRESS = 1;

    /**<p>
     * Converted to this event if the touch is being dragged.
     * </p><p>
     * You can use MotionEvent.getX() and MotionEvent.getY() to get the exact coordinates of the
     * drag, which might be outside of the bounding rectangle of the button.
     * For a sloppy drag gesture, you might want to first verify that dragging is allowed and that
     * the drag didn't originate with a press inside the button. One way to do this is with
     * setTouchSlop() to avoid responding to drag events until they are outside of the slop.
     * </p>
     *
     * @see #onTouch(int, boolean, float, float, android.view.MotionEvent)
     */
    public static final int TOUCH_DRAG = 2;

    /**
     * Converted to this event if the touch is being dragged within slop from the touch event that
     * caused the TOUCH_PRESS event.
     *
     * @see #setTouchSlop
     * @see #onTouch(int, boolean, float, float, android.view.MotionEvent)
     */
    public static final int TOUCH_DRAG_WITHIN_TOUCH_SLOP = 3;

    /**
     * Converted to this event if the touch is being dragged outside of the bounding box of
     * this area.
     *
     * @see #onTouch(int, boolean, float, float, android.view.MotionEvent)
     */
    public static final int TOUCH_EXIT = 4;

    /**
     * Converted to this event if the touch is being moved back into the bounding box of this
     * area when being dragged.
     *
     * @see #onTouch(int, boolean, float, float, android.view.MotionEvent)
     */
    public static final int TOUCH_ENTER = 5;

    /**<p>
     * A hover exited the bounding box.
     * </p><p>
     * N.B.: Note that a hover can exit without an ACTION_HOVER_EXIT event that Android sends,
     * ACTION_HOVER_MOVE might be the first event received outside this area,
     * </p>
     *
     * @see #onHover(int, boolean, float, float, android.view.MotionEvent)
     */
    public static final int HOVER_EXIT = 16;
    /**
     * Sent on the first ACTION_HOVER_ENTER or ACTION_HOVER_MOVE inside the bounds.
     */
    public static final int HOVER_ENTER = 17;
    /**
     * Sent for hover moves; inside tells whether the point is within the area.
     */
    public static final int HOVER_DRAG = 18;

    /**
     * Converted to this event if the touch gesture is cancelled.
     */
    public static final int CANCEL = 15;

    protected boolean mTrackTouchFromOutside;
    protected boolean mTrackDragging;
    /**
     * Stored in the parent scene's coordinates and used only for the slop distance.
     */
    protected float mPressedX;
    protected float mPressedY;
    protected int mTouchSlop2; // (touch slop in pixels)^2 for faster comparison
    protected boolean mTouchingInside;
    protected boolean mHoveringInside;
    protected boolean mWithinTouchSlop;
    /**
     * The last local point passed to onTouch and onHover.
     */
    protected float[] mLocalLatest = new float[2];
    /**
     * True from an accepted ACTION_DOWN until UP, CANCEL or abortTouchGesture().
     */
    protected boolean mHandlingEvents;
    protected boolean mIs3d;
    protected Matrix mMatrix3d;
    protected float[] mUv;
    /**
     * The four projected corners as x,y pairs; allocated together with mMatrix3d.
     */
    protected float[] mPoints;

    protected float mPadTop;
    protected float mPadBottom;
    protected float mPadLeft;
    protected float mPadRight;

    /**
     * Constructor
     *
     * @param scene the Scene to which this TouchableArea belongs.
     */
    public TouchableArea(Scene scene) {
        super(scene);
        init(scene);
    }

    /**
     * Constructor
     *
     * @param scene the Scene to which this TouchableArea belongs.
     * @param width desired width of the TouchableArea
     * @param height desired height of the TouchableArea
     */
    public TouchableArea(Scene scene, float width, float height) {
        super(scene);
        setSize(width, height);
        init(scene);
    }

    private void init(Scene scene) {
        setTouchSlop(DEFAULT_TOUCH_SLOP);
        setTrackTouchFromOutside(false);
        setTrackTouchDragging(false);
    }

    public void setTouchPadding(float pad) {
        setTouchPadding(pad, pad, pad, pad);
    }

    /**
     * Sets the padding around the TouchableArea that counts as part of the touchable area.
     * <br>
     * It *should* not affect the actual size of the component.
     */
    public void setTouchPadding(float left, float top, float right, float bottom) {
        // Padding only widens the hit test and shifts the local origin. Negative values shrink the
        // touchable region.
        mPadLeft = left;
        mPadTop = top;
        mPadRight = right;
        mPadBottom = bottom;
    }

    /**
     * Sets the distance from the original touch point that defines "slop".  See definition and
     * details of {@link com.velnenor.flix.components.TouchableArea#TOUCH_DRAG_WITHIN_TOUCH_SLOP}.
     * <br/><br/>
     * You can use TouchableArea.DEFAULT_TOUCH_SLOP to use the default touch slop, as defined by the
     * Android SDK via ViewConfiguration.getScaledTouchSlop().
     */
    public void setTouchSlop(int value) {
        if (value == DEFAULT_TOUCH_SLOP) {
            // This needs the scene's context, which is why init runs only after super(scene).
            int touchSlop = ViewConfiguration.get(getScene().getContext()).getScaledTouchSlop();
            mTouchSlop2 = touchSlop * touchSlop;
        } else {
            // Negative values other than DEFAULT_TOUCH_SLOP clamp to zero, so any movement leaves
            // the slop. Values above 46340 overflow int when squared.
            mTouchSlop2 = value < 0 ? 0 : value * value;
        }
    }

    /**<p>
     * Sets whether events from outside the button should be tracked.
     * </p><p>
     * If this is off, a press outside the button won't give any events but an
     * immediate press inside the button will.
     * </p><p>
     * If tracking events from the outside is allowed, a press outside the button also starts
     * tracking the gesture and gives a TOUCH_PRESS event with touched set to false.
     * </p>
     *
     * @see #onTouch(int, boolean, float, float, android.view.MotionEvent)
     */
    public void setTrackTouchFromOutside(boolean value) {
        mTrackTouchFromOutside = value;
    }

    /**
     * Sets whether entering or exiting the button while the finger is on screen should be tracked.
     */
    public void setTrackTouchDragging(boolean value) {
        mTrackDragging = value;
    }

    /**
     * Returns true if currently touched, set by onTouchEvent()
     */
    public boolean isTouched() {
        return mTouchingInside;
    }

    /**
     * Returns true if currently hovering inside this area.
     * Set by onHoverEvent().
     */
    public boolean isHovered() {
        return mHoveringInside;
    }

    /**
     * Returns true if currently inside the touch slop defined by this TouchableArea.
     * Set by onTouchEvent().
     *
     * @see #setTouchSlop
     */
    public boolean isWithinTouchSlop() {
        return mWithinTouchSlop;
    }

    /**
     * To be called if it is decided that this TouchableArea should not keep tracking the touch
     * event that started interaction.
     */
    public void abortTouchGesture() {
        // No RELEASE or CANCEL callback is sent; the gesture is simply ignored until the next
        // ACTION_DOWN.
        mHandlingEvents = false;
        mTouchingInside = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // getAction() keeps the pointer index bits, so secondary-pointer actions match no case
        // below and return false without a callback.
        int action = event.getAction();
        // Only ACTION_DOWN can start a gesture; every other action is ignored until an accepted
        // press sets mHandlingEvents.
        if (mHandlingEvents || action == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();

            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    boolean sentEvent = false;
                    // Once the slop is left, the flag stays false until the next press. With a
                    // slop of 8, mTouchSlop2 is 64, so a move of dx 3 and dy 4 (distance squared
                    // 25) stays within it. Distances use the raw event coordinates, not local
                    // ones.
                    if (mWithinTouchSlop) {
                        // check if drag went outside the slop
                        float dx = x - mPressedX;
                        float dy = y - mPressedY;
                        if (dx * dx + dy * dy > mTouchSlop2) {
                            mWithinTouchSlop = false;
                        }
                    }

                    // Without drag tracking, mTouchingInside keeps its value from the press for
                    // the whole gesture.
                    if (mTrackDragging) {
                        // In the flat path mLocalLatest is written only when the point is inside,
                        // so drag and exit callbacks outside the area report the last inside local
                        // point. Only the 3d path honours the true flag here.
                        boolean withinHardBounds = convertToLocalCoordinates(x, y, true, mLocalLatest);
                        if (!mTouchingInside) {
                            if (withinHardBounds) {
                                mTouchingInside = true;
                                result = notifyTouch(TOUCH_ENTER, true, event);
                                sentEvent = true;
                            }
                        } else {
                            if (!withinHardBounds) {
                                mTouchingInside = false;
                                result = notifyTouch(TOUCH_EXIT, false, event);
                                sentEvent = true;
                            }
                        }
                    }

                    // An enter or exit replaces the drag callback for that move, so each move
                    // produces exactly one callback.
                    if (!sentEvent) {
                        result = notifyTouch(mWithinTouchSlop ? TOUCH_DRAG_WITHIN_TOUCH_SLOP : TOUCH_DRAG, mTouchingInside, event);
                    }
                    break;

                case MotionEvent.ACTION_DOWN:
                    boolean withinHardBounds;
                    // Here the flag only asks for 3d coordinates even outside. The press is
                    // accepted anywhere, and mTouchingInside still records whether it hit the
                    // area.
                    if (mTrackTouchFromOutside) {
                        withinHardBounds = true;
                        mTouchingInside = convertToLocalCoordinates(x, y, withinHardBounds, mLocalLatest);
                        mHandlingEvents = true;
                    } else {
                        withinHardBounds = false;
                        mTouchingInside = convertToLocalCoordinates(x, y, withinHardBounds, mLocalLatest);
                        // A press outside leaves mHandlingEvents false, so the rest of that
                        // gesture is ignored.
                        mHandlingEvents = mTouchingInside;
                    }
                    if (mHandlingEvents) {
                        mPressedX = x;
                        mPressedY = y;
                        mWithinTouchSlop = true;
                        result = notifyTouch(TOUCH_PRESS, mTouchingInside, event);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Capture the flag before clearing it, so the callback learns whether the
                    // release happened inside while isTouched() already returns false.
                    // mHandlingEvents is cleared only after the callback, so it is still true
                    // while the callback runs.
                    boolean touchedInside = mTouchingInside;
                    mTouchingInside = false;
                    result = notifyTouch(TOUCH_RELEASE, touchedInside, event);
                    mHandlingEvents = false;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    touchedInside = mTouchingInside;
                    mTouchingInside = false;
                    result = notifyTouch(CANCEL, touchedInside, event);
                    mHandlingEvents = false;
                    break;
            }
        }
        return result;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        boolean result = false;
        boolean eventDelivered = false;
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        boolean withinHardBounds = convertToLocalCoordinates(x, y, true, mLocalLatest);
        if (!mHoveringInside) {
            if (withinHardBounds) {
                // An ACTION_HOVER_MOVE counts as an enter too, since Android may deliver a move as
                // the first event inside.
                if (action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_MOVE) {
                    mHoveringInside = true;
                    result = notifyHover(HOVER_ENTER, true, event);
                    eventDelivered = true;
                }
            }
        } else {
            // An ACTION_HOVER_EXIT whose point is still inside, as when a stylus is lifted away,
            // exits too.
            if (withinHardBounds && action != MotionEvent.ACTION_HOVER_EXIT) {
                result = notifyHover(HOVER_DRAG, true, event);
                eventDelivered = true;
            } else {
                if (action == MotionEvent.ACTION_HOVER_EXIT || !withinHardBounds && action == MotionEvent.ACTION_HOVER_MOVE) {
                    mHoveringInside = false;
                    result = notifyHover(HOVER_EXIT, true, event);
                    eventDelivered = true;
                }
            }
        }
        // Moves that changed no state are still reported, with inside telling which side of the
        // bounds they fell on.
        if (!eventDelivered) {
            if (action == MotionEvent.ACTION_HOVER_MOVE) {
                result = notifyHover(HOVER_DRAG, mHoveringInside, event);
            }
        }
        return result;
    }

    /**
     * Coordinates come from mLocalLatest, which UP and CANCEL do not recompute. Without drag
     * tracking, MOVE does not recompute it either, so those callbacks repeat the last computed
     * point, often the press point.
     */
    protected boolean notifyTouch(int event, boolean withinTouchableArea, MotionEvent motionEvent) {
        return onTouch(event, withinTouchableArea, mLocalLatest[0], mLocalLatest[1], motionEvent);
    }

    protected boolean notifyHover(int event, boolean withinTouchableArea, MotionEvent motionEvent) {
        return onHover(event, withinTouchableArea, mLocalLatest[0], mLocalLatest[1], motionEvent);
    }

    /**
     * Padding counts as part of the area, and in 3d this is false until a frame has been drawn.
     */
    public boolean contains(float x, float y) {
        return convertToLocalCoordinates(x, y, false, null);
    }

    /**
     * Convert coordinates in the parent scene's coordinate system to local coordinates.
     * Supports both parallell and 3d projection.
     *
     * @param x the x coordinate in the parent scene's coordinate system to calculate the local
     *          coordinates from.
     * @param y the y coordinate in the parent scene's coordinate system to calculate the local
     *          coordinates from.
     * @param calcIfOutside set to true if the calculation should be performed even if the x,y
     *                      coordinates are outside of the bounds of this TouchableArea.
     *                      N.B. Only applies to 3d locations.
     * @param outCoords a float array that will hold the result. Must have room for at least two
     *                  float values. Can be set to null to only get the return value.
     * @return true if the x,y coordinates are within the bounds of this TouchableArea, and false
     *         otherwise.
     */
    public boolean convertToLocalCoordinates(float x, float y, boolean calcIfOutside, float[] outCoords) {
        boolean result = false;
        // mIs3d and mMatrix3d are set while drawing, so before the first 3d frame is drawn every
        // hit test here returns false.
        if (mIs3d) {
            if (mMatrix3d != null) {
                result = convertToLocalCoordinates3d(x, y, calcIfOutside, outCoords);
            }
        } else {
            // Padding is scaled along with the size, and local coordinates are measured from the
            // padded top-left corner, not the component's own corner. Drawing scales around the
            // pivot, so the scaled edges are found from it: a 100 px wide component with a centre
            // pivot at x 200, mPadLeft 10 and mScalingX 2 gives left 80, so a touch at x 100 gives
            // local x (100 - 80) / 2 = 10.
            if (mScaled) {
                float pivotX = mDrawnLeft + mPivotX * getWidth() - mPadding.left;
                float pivotY = mDrawnTop + mPivotY * getHeight() - mPadding.top;
                float left = pivotX - (pivotX - mDrawnLeft + mPadLeft) * mScalingX;
                float top = pivotY - (pivotY - mDrawnTop + mPadTop) * mScalingY;
                float right = left + (mPadLeft + mWidth + mPadRight) * mScalingX;
                float bottom = top + (mPadTop + mHeight + mPadBottom) * mScalingY;
                if (x >= left && y >= top && x <= right && y <= bottom) {
                    result = true;
                    if (outCoords != null) {
                        outCoords[0] = (x - left) / mScalingX;
                        outCoords[1] = (y - top) / mScalingY;
                    }
                } else {
                    result = false;
                }
            } else {
                float left = mDrawnLeft - mPadLeft;
                float top = mDrawnTop - mPadTop;
                float right = mDrawnLeft + mWidth + mPadRight;
                float bottom = mDrawnTop + mHeight + mPadBottom;
                if (x >= left && y >= top && x <= right && y <= bottom) {
                    result = true;
                    if (outCoords != null) {
                        outCoords[0] = x - left;
                        outCoords[1] = y - top;
                    }
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Convert parent scene (here scene3d) coordinates to local coordinates using the matrix set
     * for this component.
     *
     * @param x the x coordinate to transform.
     * @param y the y coordinate to transform.
     * @param returnIfOutside <code>true</code> to return the local coordinates also if the x, y
     *                        coordinate is outside the touchable area.
     * @param outCoords the target array with room for at least 2 coordinates where the result is
     *                  stored.
     * @return true if the coordinate is within the touchable area, false otherwise.
     */
    protected boolean convertToLocalCoordinates3d(float x, float y, boolean returnIfOutside,
                                                        float[] outCoords) {
        boolean result;
        // Project the bounds of this component on the screen, so that we can do the necessary math
        // to find out if and where the touch event hit this component.
        float left = -mPadLeft;
        float top = -mPadTop;
        float right = mWidth + mPadRight;
        float bottom = mHeight + mPadBottom;
        projectRectangleOnScreen(left, top, right, bottom, mMatrix3d, mPoints);
        // The bounding box check is a cheap early rejection, and it is skipped when local
        // coordinates are wanted anyway.
        if (!returnIfOutside && !isInsideBoundingBox(x, y, mPoints)) {
            result = false;
        } else {
            if (mUv == null) {
                mUv = new float[2];
            }
            // The projected rectangle is treated as the parallelogram spanned from its first
            // corner by the two adjacent corners, so u and v in [0, 1) cover the whole area.
            convertToTriangleCoordinates(x, y, mPoints[0], mPoints[1], mPoints[2], mPoints[3],
                    mPoints[4], mPoints[5], mUv);
            float u = mUv[0];
            float v = mUv[1];

            // The range is half-open here, so the far right and bottom edges miss, while the flat
            // path accepts all four edges. The triangle result of the call above is not used,
            // since it would reject the half of the rectangle where u + v >= 1.
            if (u >= 0 && v >= 0 && u < 1 && v < 1) {
                result = true;
            } else {
                result = false;
            }

            if (returnIfOutside || result) {
                if (outCoords != null) {
                    outCoords[0] = u * (right - left);
                    outCoords[1] = v * (bottom - top);
                }
            }
        }
        return result;
    }

    protected static void projectRectangleOnScreen(float left, float top, float right, float bottom,
                                                   Matrix matrix, float[] outPoints) {
        // Corner order matters. Index 0 is the origin, 2 lies along the height and 4 along the
        // width, so u runs across the width and v down the height. The array needs 8 floats and is
        // mapped in place.
        outPoints[0] = left;
        outPoints[1] = top;
        outPoints[2] = left;
        outPoints[3] = bottom;
        outPoints[4] = right;
        outPoints[5] = top;
        outPoints[6] = right;
        outPoints[7] = bottom;
        matrix.mapPoints(outPoints);
    }

    /**
     * Returns true if the x, y coordinate is inside the bounding box of the specified polygon
     */
    protected static boolean isInsideBoundingBox(float x, float y, float[] points) {
        float bbLeft = Float.MAX_VALUE;
        float bbTop = Float.MAX_VALUE;
        float bbRight = -Float.MAX_VALUE;
        float bbBottom = -Float.MAX_VALUE;

        int n = points.length;
        for (int i = 0; i < n; i += 2) {
            float px = points[i];
            float py = points[i + 1];
            if (px < bbLeft) {
                bbLeft = px;
            }
            if (px > bbRight) {
                bbRight = px;
            }
            if (py < bbTop) {
                bbTop = py;
            }
            if (py > bbBottom) {
                bbBottom = py;
            }
        }

        return x >= bbLeft && x <= bbRight && y >= bbTop && y <= bbBottom;
    }

    /**
     * Transforms 2d point x,y to uv-coordinates in a triangle a,b,c and returns
     * <code>true</code> if the point is within the triangle.
     *
     * @param px the x coordinate to transform.
     * @param py the y coordinate to transform.
     * @param ax the x coordinate (pivot point) for the triangle.
     * @param ay the y coordinate (pivot point) for the triangle.
     * @param bx the x coordinate (second point) for the triangle.
     * @param by the y coordinate (second point) for the triangle.
     * @param cx the x coordinate (third point) for the triangle.
     * @param cy the y coordinate (third point) for the triangle.
     * @param outUv the target array with room for at least 2 coordinates where the resulting UV
     *              is stored. Can be <code>null</code> if only the return value is of interest.
     *              This outParemter will be calculated also if the result is that the x, y
     *              coordinates are located outside the specified triangle.
     * @return <code>true</code> if the x, y coordinate is within the specified triangle.
     *         <code>false</code> if the x, y coordinate is located outside of the specified
     *         triangle.
     */
    protected static boolean convertToTriangleCoordinates(float px, float py, float ax, float ay,
                                                          float bx, float by, float cx, float cy,
                                                          float[] outUv) {
        // Compute vectors
        float v0x = cx - ax;
        float v0y = cy - ay;
        float v1x = bx - ax;
        float v1y = by - ay;
        float v2x = px - ax;
        float v2y = py - ay;

        // Compute dot products
        float dot00 = (v0x * v0x) + (v0y * v0y);
        float dot01 = (v0x * v1x) + (v0y * v1y);
        float dot02 = (v0x * v2x) + (v0y * v2y);
        float dot11 = (v1x * v1x) + (v1y * v1y);
        float dot12 = (v1x * v2x) + (v1y * v2y);

        // Compute barycentric coordinates
        float invDenom = 1f / ((dot00 * dot11) - (dot01 * dot01));
        // Worked example: a (0,0), b (0,10), c (20,0) and p (5,5) give dot00 400, dot01 0, dot02
        // 100, dot11 100 and dot12 50. That yields u 0.25 along a-to-c and v 0.5 along a-to-b.
        float u = ((dot11 * dot02) - (dot01 * dot12)) * invDenom;
        float v = ((dot00 * dot12) - (dot01 * dot02)) * invDenom;

        if (outUv != null) {
            outUv[0] = u;
            outUv[1] = v;
        }

        // Check if point is in triangle
        return u >= 0 && v >= 0 && (u + v) < 1;
    }

    public static String eventToString(int eventType) {
        String eventTypeName;
        switch (eventType) {
            case TOUCH_ENTER:
                eventTypeName = "TOUCH_ENTER";
                break;
            case TOUCH_EXIT:
                eventTypeName = "TOUCH_EXIT";
                break;
            case TOUCH_DRAG_WITHIN_TOUCH_SLOP:
                eventTypeName = "TOUCH_DRAG_WITHIN_TOUCH_SLOP";
                break;
            case TOUCH_DRAG:
                eventTypeName = "TOUCH_DRAG";
                break;
            case TOUCH_PRESS:
                eventTypeName = "TOUCH_PRESS";
                break;
            case TOUCH_RELEASE:
                eventTypeName = "TOUCH_RELEASE";
                break;
            case CANCEL:
                eventTypeName = "CANCEL";
                break;

            case HOVER_ENTER:
                eventTypeName = "HOVER_ENTER";
                break;
            case HOVER_EXIT:
                eventTypeName = "HOVER_EXIT";
                break;
            case HOVER_DRAG:
                eventTypeName = "HOVER_DRAG";
                break;

            default:
                eventTypeName = "UNKNOWN_TOUCH_EVENT";
        }
        return eventTypeName;
    }

    /**
     * Implement this to receive touch events.
     *
     * @param action the current action, the values are defined in the samples below:
     *               <ul>
     *               <li>{@link #TOUCH_ENTER}
     *               <li>{@link #TOUCH_PRESS}
     *               <li>{@link #TOUCH_DRAG}
     *               <li>{@link #TOUCH_DRAG_WITHIN_TOUCH_SLOP}
     *               <li>{@link #TOUCH_EXIT}
     *               <li>{@link #TOUCH_RELEASE}
     *               <li>{@link #CANCEL}
     *               </ul>
     *
     * @param touched true if the touch event is on top of the button
     *                false if only tracked events on the outside of button
     * @param x the x coordinate relative to the top left corner of the button
     * @param y the y coordinate relative to the top left corner of the button
     * @param event the originating touch event
     * @return true if the event was consumed, or false if it continue propagating to it's parents.
     *
     * @see #setTrackTouchFromOutside
     * @see #setTrackTouchDragging
     */
    public abstract boolean onTouch(int action, boolean touched, float x, float y,
                                    MotionEvent event);

    /**
     * Implement this to receive hover events.
     *
     * Hover can be used by both touch- and stylus-devices, and is actually implemented in Android
     * using the stylus (and non-multi-touch finger) API.
     *
     * @See android.view.MotionEvent.
     *
     * @param action the current action, the values are defined in the samples below:
     *               <ul>
     *               <li>{@link #HOVER_ENTER}
     *               <li>{@link #HOVER_DRAG}
     *               <li>{@link #HOVER_EXIT}
     *               </ul>
     *
     * @param inside true if the hover is inside this area.
     * @param x the x coordinate relative to the top left corner of the button
     * @param y the y coordinate relative to the top left corner of the button
     * @param event the originating touch event
     * @return true if the event was consumed, or false if it continue propagating to it's parents.
     */
    public abstract boolean onHover(int action, boolean inside, float x, float y,
                                    MotionEvent event);

    @Override
    protected void draw(Canvas canvas, float parentX, float parentY, Camera parentCamera) {
        // This is recomputed on every draw, so hit testing follows whichever path the last drawn
        // frame used.
        mIs3d = (mCamera3d != null) || (parentCamera != null);
        super.draw(canvas, parentX, parentY, parentCamera);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mIs3d) {
            if (mMatrix3d == null) {
                mMatrix3d = new Matrix();
                //TODO Should we create this for 2d components as well?
                mPoints = new float[8];
            }
            // Captures the full transform of the canvas at draw time. 3d hit testing then uses the
            // matrix of the most recently drawn frame.
            canvas.getMatrix(mMatrix3d);
        }
    }

    public static Matrix sDebugIdentityMatrix = new Matrix();
}
