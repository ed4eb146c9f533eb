package com.velnenor.flix.components;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.velnenor.flix.Scene;

/**
 * The base button class, built on {@link TouchableArea}.
 * <p>
 * A button dispatches touch events to these callbacks:
 * <ul>
 * <li>{@link #onPress(float, float)} &ndash; called when the button is pressed
 * <li>{@link #onRelease(float, float)} &ndash; called when the button is released
 * <li>{@link #onClick(float, float)} &ndash; called when the button is clicked
 * </ul>
 * How a drag releases the button is set with {@link #setReleaseOnDrag(int)}.
 * Hover events are dispatched to {@link #onHoverEnter()} and
 * {@link #onHoverExit()}.
 */
public class Button extends TouchableArea {

    /**
     * Flag value for Button.setReleaseOnDrag().
     */
    public static final int RELEASE_OUTSIDE_TOUCH_SLOP = 0;

    /**
     * Flag value for Button.setReleaseOnDrag().
     */
    public static final int RELEASE_OUTSIDE_BUTTON = 1;

    /**
     * Flag value for Button.setReleaseOnDrag().
     */
    public static final int RELEASE_NEVER = 2;

    /**
     * If {@code true}, the button will perform a
     * {@link #release(float, float)} when it is clicked. This is {@code true}
     * by default, see {@link #setReleaseOnClick(boolean)}.
     */
    protected boolean mReleaseOnClick;

    /**
     * The flag to setReleaseOnDrag() determining when a button should be
     * released when a user drags the finger while pressing the button. It can
     * be one of {@link #RELEASE_OUTSIDE_TOUCH_SLOP},
     * {@link #RELEASE_OUTSIDE_BUTTON} or {@link #RELEASE_NEVER}. The default is
     * {@link #RELEASE_OUTSIDE_TOUCH_SLOP}.
     */
    protected int mReleaseOnDrag;

    /**
     * The squared touch slop.
     *
     * @see #setTouchSlop(int)
     */
    protected int mTouchSlop2;

    /**
     * The {@code pressed} state of the button.
     */
    protected boolean mPressed;

    /**
     * Creates a button without any fixed size.
     *
     * @param scene   The scene to create the button in.
     */
    public Button(Scene scene) {
        // The size passed to the other constructor is set before init runs; this one leaves the
        // size to be set later.
        super(scene);
        init(scene);
    }

    /**
     * Creates a button with a fixed width and height. If the size is to be
     * dynamic, see {@link #Button(Scene)}.
     *
     * @param scene  The scene to create the button in.
     * @param width  The width of the button.
     * @param height The height of the button.
     */
    public Button(Scene scene, float width, float height) {
        super(scene);
        setSize(width,height);
        init(scene);
    }

    private void init(Scene scene) {
        // The platform's scaled touch slop is in pixels for the current display density, so the
        // slop distance looks the same on every screen.
        setTouchSlop(ViewConfiguration.get(scene.getContext()).getScaledTouchSlop());
        setReleaseOnClick(true);
        setReleaseOnDrag(RELEASE_OUTSIDE_TOUCH_SLOP);
    }

    /**
     * Defines whether the button is to be released when it is clicked. The
     * default is {@code true}.
     *
     * @param releaseOnClick   If {@code true}, the button will be released when
     *                         a click is called. If {@code false}, the button
     *                         will not call {@link #release(float, float)}.
     *                         The default is {@code true}.
     */
    public void setReleaseOnClick(boolean releaseOnClick) {
        mReleaseOnClick = releaseOnClick;
    }

    /**
     * Defines when this button should be released if a drag is detected on the
     * button. See the options in {@link #mReleaseOnDrag}. The default behavior
     * is {@link #RELEASE_OUTSIDE_TOUCH_SLOP}.
     *
     * @param when   One of {@link #RELEASE_OUTSIDE_TOUCH_SLOP},
     *               {@link #RELEASE_OUTSIDE_BUTTON} or {@link #RELEASE_NEVER}.
     */
    public void setReleaseOnDrag(int when) {
        mReleaseOnDrag = when;
        // Drag tracking is on only for RELEASE_OUTSIDE_BUTTON. Any value other than the three
        // constants is stored as given, and onTouch then never releases on drag, as with
        // RELEASE_NEVER.
        setTrackTouchDragging(when == RELEASE_OUTSIDE_BUTTON);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.velnenor.flix.components.TouchableArea#onTouch(int, boolean,
     * float, float, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(int event, boolean inside, float x, float y, MotionEvent motionEvent) {

        switch (event) {
            case TOUCH_RELEASE:
                // Every callback here gets the mLocalLatest coordinates; the x and y arguments are
                // not used.
                click(mLocalLatest[0], mLocalLatest[1]);
                // onClick always runs before onRelease. With release on click turned off, this
                // branch sends no release at all.
                if (mReleaseOnClick) {
                    release(mLocalLatest[0], mLocalLatest[1]);
                }
                break;
            case TOUCH_PRESS:
                // A press is sent only for coordinates inside the clickable area; otherwise the
                // event is still reported through the return value.
                if (inside) {
                    press(mLocalLatest[0], mLocalLatest[1]);
                }
                break;
            case TOUCH_DRAG:
                // This branch acts only in the default RELEASE_OUTSIDE_TOUCH_SLOP mode; in the
                // other modes it does nothing. The gesture is aborted before the release is sent,
                // so isPressed() is already false when the release is handled.
                if (mReleaseOnDrag == RELEASE_OUTSIDE_TOUCH_SLOP) {
                    abortTouchGesture();
                    release(mLocalLatest[0], mLocalLatest[1]);
                }
                break;
            case TOUCH_EXIT:
                // This branch acts only in RELEASE_OUTSIDE_BUTTON mode, the one mode that turns
                // drag tracking on in setReleaseOnDrag.
                if (mReleaseOnDrag == RELEASE_OUTSIDE_BUTTON) {
                    release(mLocalLatest[0], mLocalLatest[1]);
                    abortTouchGesture();
                }
                break;
            case CANCEL:
                // This release ignores both mReleaseOnClick and mReleaseOnDrag.
                release(mLocalLatest[0], mLocalLatest[1]);
                break;

        }
        // The value is returned for every event, including values that no case handles.
        return inside;
    }

    /**
     * Delivers hover events to the button.
     *
     * @param event        One of the hover events in {@link TouchableArea}.
     * @param inside       {@code true} if the coordinates are inside the
     *                     {@linkplain #contains(float, float) clickable area}.
     * @param x            The {@code X} coordinate of the hover event.
     * @param y            The Y coordinate of the hover event.
     * @param motionEvent  The hover MotionEvent.
     *
     * @return The {@code inside} parameter.
     *
     * @see TouchableArea#onHover(int, boolean, float, float, MotionEvent)
     */
    @Override
    public boolean onHover(int event, boolean inside, float x, float y, MotionEvent motionEvent) {
        // Hover values other than these two are ignored, but the method still returns the inside
        // flag.
        switch (event) {
            case HOVER_ENTER:
                hoverEnter();
                break;
            case HOVER_EXIT:
                hoverExit();
                break;
        }
        return inside;
    }


    /**
     * Dispatches a call to {@link #onClick(float, float)}.
     *
     * @param x   The X coordinate of the click.
     * @param y   The Y coordinate of the click.
     */
    public void click(float x, float y) {
        onClick(x, y);
    }

    /**
     * Checks if the button is pressed, that is, if it is touched.
     *
     * @return {@code true} if the button is pressed.
     */
    public boolean isPressed() {
        // press() and release() only dispatch callbacks and set no state in this class, so this
        // follows only the touched state of TouchableArea.
        return isTouched();
    }

    /**
     * Dispatches a call to {@link #onPress(float, float)}.
     */
    public void press(float x, float y) {
        onPress(x, y);
    }

    /**
     * Dispatches a call to {@link #onRelease(float, float)}.
     */
    public void release(float x, float y) {
        onRelease(x, y);
    }

    /**
     * Dispatches a call to {@link #onHoverEnter()}.
     */
    public void hoverEnter() {
        onHoverEnter();
    }

    /**
     * Dispatches a call to {@link #onHoverExit()}.
     */
    public void hoverExit() {
        onHoverExit();
    }

    /**
     * Callback that is fired when the button is pressed. Meant to be overridden
     * in subclasses.
     */
    public void onPress(float x, float y) {}

    /**
     * Callback that is fired when the button is released. Meant to be
     * overridden in subclasses.
     */
    public void onRelease(float x, float y) {}

    /**
     * Callback that is fired when the button is clicked. Meant to be
     * overridden in subclasses.
     *
     * @see #setReleaseOnClick(boolean)
     */
    public void onClick(float x, float y) {}

    /**
     * Callback that is fired when the button is hovered over. Meant to be
     * overridden in subclasses.
     */
    public void onHoverEnter() {}

    /**
     * Callback that is fired when the hover exits the button.
     * @see #onHoverEnter()
     */
    public void onHoverExit() {}

}
