package com.velnenor.flix.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import com.velnenor.flix.Scene;

/**
 * A button consisting of an image for the released state and an image for the
 * pressed state. Touch handling is delegated to an inner {@link Button}.
 */
public class ImageButton extends Component implements Scene.Touchable {

    /**
     * Touch slop based on the size of the whole button.
     */
    public static final int TOUCH_SLOP_WHOLE_BUTTON = 1;

    /**
     * No touch slop around the button.
     */
    public static final int TOUCH_SLOP_NONE = 2;

    protected Button mButton;
    protected Image mPressedImage;
    protected Image mReleasedImage;

    /**
     * Creates a new image button with no image or size.
     *
     * @param scene   The scene to create the button in.
     */
    public ImageButton(Scene scene) {
        this(scene, null, null, null);
    }

    /**
     * Creates a new image button with a single image state and a size of the
     * image.
     *
     * @param scene   The scene to create the button in.
     * @param image   The image to display for the new button.
     */
    public ImageButton(Scene scene, Bitmap image) {
        // The same bitmap is used for both states.
        this (scene, image, image, null);
    }

    /**
     * Creates a new image button with separate images for released and pressed
     * states.
     *
     * @param scene      The scene to create the button in.
     * @param released   The image to display for the released button.
     * @param pressed    The image to display for the pressed button.
     */
    public ImageButton(Scene scene, Bitmap released, Bitmap pressed) {
        this (scene, released, pressed, null);
    }

    /**
     * Creates a new image button with a single state image button and the size
     * of the image resource used.
     *
     * @param scene   The scene to create the button in.
     * @param resId   The bitmap resource id of the released image.
     *
     * @see #ImageButton(Scene, int, int)
     */
    public ImageButton(Scene scene, int resId) {
        // The same resource is decoded twice, giving two separate bitmaps.
        this (scene, resId, resId, null, null);
    }

    /**
     * Creates a new image button with a single state image button and the size
     * of the image resource used.
     *
     * @param scene  The scene to create the button in.
     * @param resId  The bitmap resource id of the released image.
     * @param opts   Decoding options for BitmapFactory, or null to disable
     *               them.
     *
     * @see #ImageButton(Scene, int, int)
     */
    public ImageButton(Scene scene, int resId, BitmapFactory.Options opts) {
        this (scene, resId, resId, opts, null);
    }

    /**
     * A constructor taking a bitmap resource id for both the released and
     * pressed images and the size of the image resource used.
     *
     * @param scene      The scene to create the button in.
     * @param released   The bitmap resource id of the released image.
     * @param pressed    The bitmap resource id of the pressed image.
     *
     * @see #ImageButton(Scene, int)
     */
    public ImageButton(Scene scene, int released, int pressed) {
        this (scene, released, pressed, null, null);
    }

    /**
     * Creates a new image button with separate images for released and pressed
     * states and the dimensions of the released image.
     *
     * @param scene      The scene to create the button in.
     * @param released   The bitmap resource id of the released image.
     * @param pressed    The bitmap resource id of the pressed image.
     * @param opts       Decoding options for BitmapFactory, or null to disable
     *                   them.
     *
     * @see #ImageButton(Scene, int, int)
     */
    public ImageButton(Scene scene, int released, int pressed, BitmapFactory.Options opts) {
        this (scene, released, pressed, opts, null);
    }

    /**
     * @param scene          The scene to create the button in.
     * @param released       The image to display for the released button.
     * @param pressed        The image to display for the pressed button.
     * @param buttonFactory  A factory that creates the touchable button
     *                       component for this image button.
     */
    protected ImageButton(Scene scene, Bitmap released, Bitmap pressed, ButtonFactory buttonFactory) {
        super(scene);
        init(scene, released, pressed, buttonFactory);
    }

    protected ImageButton(Scene scene, int releasedRes, int pressedRes,
            BitmapFactory.Options opts, ButtonFactory buttonFactory) {
        super(scene);
        Resources resources = scene.getContext().getResources();
        Bitmap released = decodeResource(resources, releasedRes, opts);
        Bitmap pressed = decodeResource(resources, pressedRes, opts);
        init(scene, released, pressed, buttonFactory);
    }

    /**
     * mButton must be assigned before any resizing, because the setSize override calls
     * mButton.setSize.
     */
    private void init(Scene scene, Bitmap released, Bitmap pressed, ButtonFactory buttonFactory) {
        if (buttonFactory != null) {
            // A custom button has to forward its callbacks itself, as CallbackButton does;
            // otherwise onPress and onRelease never reach this class and the images do not switch.
            // The factory runs before the images exist, so it must not call getPressedImage or
            // getReleasedImage.
            mButton = buttonFactory.createButton(scene, this);
        } else {
            mButton = new CallbackButton(scene, this);
        }
        addChild(mButton);
        // Both images always exist, even when a bitmap is null, so later calls need no null
        // checks.
        mReleasedImage = new Image(scene);
        mPressedImage = new Image(scene);
        addChild(mReleasedImage);
        addChild(mPressedImage);
        setBitmaps(released, pressed);
    }

    /**
     * Sets a single state image.
     *
     * @param bitmap the image for this image button.
     *
     * @see #setBitmaps(Bitmap, Bitmap)
     */
    public void setBitmap(Bitmap bitmap) {
        setBitmaps(bitmap, bitmap);
    }

    /**
     * Sets separate images for the released and pressed states. The size is set
     * to the size of the released image.
     *
     * @param released   the image for the released button.
     * @param pressed    the image for the pressed button.
     */
    public void setBitmaps(Bitmap released, Bitmap pressed) {
        mReleasedImage.setBitmap(released);
        mPressedImage.setBitmap(pressed);
        // The size follows the released image only. A pressed image of a different size does not
        // change the touch area.
        setSizeTo(mReleasedImage, true);
        updateImage();
    }

    /**
     * Sets the button-specific size of this image button. The size does not
     * affect the size of the image. The size is also set to the {@link Button}.
     */
    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // Only this component and the touch area are resized; the images keep their bitmap sizes.
        mButton.setSize(width, height);
    }

    /**
     * Returns the image that is shown when the button is pressed.
     */
    public Image getPressedImage() {
        return mPressedImage;
    }

    /**
     * Returns the image that is shown when the button is released.
     */
    public Image getReleasedImage() {
        return mReleasedImage;
    }

    /**
     * Returns the touch detection area for this image button.
     */
    public TouchableArea getButton() {
        return mButton;
    }

    protected void updateImage() {
        // Exactly one of the two images is visible at a time, chosen by the inner button's pressed
        // state.
        boolean pressed = isPressed();
        mPressedImage.setVisible(pressed);
        mReleasedImage.setVisible(!pressed);
        mScene.invalidate();
    }

    /**
     * Sets this button's quality setting (high or low quality).
     * Overridden to hand on the new setting to the images.
     */
    @Override
    public void setHighQuality(boolean highQuality) {
        super.setHighQuality(highQuality);
        mPressedImage.setHighQuality(highQuality);
        mReleasedImage.setHighQuality(highQuality);
    }

    protected Bitmap decodeResource(Resources resources, int resId, BitmapFactory.Options options) {
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /**
     * Called by the button (see {@link Button#onPress(float, float)}). Calls
     * {@link #updateImage()} by default.
     *
     * @see Button#onPress(float, float)
     */
    public void onPress(float localX, float localY) {
        // An override must call updateImage, or call super, for the pressed image to show.
        updateImage();
    }

    /**
     * Called by the button (see {@link Button#onRelease(float, float)}). Calls
     * {@link #updateImage()} by default.
     *
     * @see Button#onRelease(float, float)
     */
    public void onRelease(float localX, float localY) {
        // An override must call updateImage, or call super, for the released image to show again.
        updateImage();
    }

    /**
     * See {@link Button#onClick(float, float)}.
     */
    public void onClick(float localX, float localY) {}

    /**
     * See {@link Button#onHoverEnter()}.
     */
    public void onHoverEnter() {}

    /**
     * See {@link Button#onHoverExit()}.
     */
    public void onHoverExit() {}

    /**
     * See {@link Button#setReleaseOnClick(boolean)} for details. The same as calling
     * {@code mButton.setReleaseOnClick(releaseOnClick)}.
     *
     * @param releaseOnClick   {@code true} if the button is to be released when it is clicked.
     *
     * @see Button#setReleaseOnClick(boolean)
     */
    public void setSkipReleaseOnClick(boolean releaseOnClick) {
        // The value is passed through unchanged despite the method name: true means the button is
        // released when clicked.
        mButton.setReleaseOnClick(releaseOnClick);
    }

    /**
     * See {@link Button#setTouchSlop(int)} for details. The same as calling
     * {@code mButton.setTouchSlop(touchSlop)}.
     */
    public void setTouchSlop(int touchSlop) {
        mButton.setTouchSlop(touchSlop);
    }

    /**
     * See {@link Button#setTouchPadding(float)} for details. The same as calling
     * {@code mButton.setTouchPadding(padding)}.
     *
     * @param padding   The padding to expand the touchable area with in all
     *                  directions.
     *
     * @see Button#setTouchPadding(float)
     */
    public void setTouchPadding(float padding) {
        mButton.setTouchPadding(padding);
    }

    /**
     * See {@link Button#setTouchPadding(float, float, float, float)} for
     * details. The same as calling
     * {@code mButton.setTouchPadding(left, top, right, bottom)}.
     *
     * @param left     The left padding.
     * @param top      The top padding.
     * @param right    The right padding.
     * @param bottom   The bottom padding.
     *
     * @see Button#setTouchPadding(float, float, float, float)
     */
    public void setTouchPadding(float left, float top, float right, float bottom) {
        mButton.setTouchPadding(left, top, right, bottom);
    }

    /**
     * Passes the touch event on to the {@link TouchableArea} associated with
     * this component.
     *
     * @see TouchableArea
     * @see Scene.Touchable
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Hit testing uses the inner button's area, which setSize and the touch padding setters
        // keep up to date.
        return mButton.onTouchEvent(motionEvent);
    }

    /**
     * Passes the hover event on to the associated {@link TouchableArea}.
     *
     * @see TouchableArea
     * @see Scene.Touchable
     * @return {@code true} if the event was handled.
     */
    @Override
    public boolean onHoverEvent(MotionEvent motionEvent) {
        return mButton.onHoverEvent(motionEvent);
    }

    /**
     * Calls the touchable button's press.
     *
     * @see Button#press(float, float)
     */
    public void press(float localX, float localY) {
        mButton.press(localX, localY);
    }

    /**
     * Calls the touchable button's release.
     *
     * @see Button#release(float, float)
     */
    public void release(float localX, float localY) {
        mButton.release(localX, localY);
    }

    /**
     * Calls the touchable button's click.
     *
     * @see Button#click(float, float)
     */
    public void click(float localX, float localY) {
        mButton.click(localX, localY);
    }

    /**
     * Calls the touchable button's onHoverEnter.
     */
    public void hoverEnter() {
        mButton.hoverEnter();
    }

    /**
     * Calls the touchable button's onHoverExit.
     */
    public void hoverExit() {
        mButton.hoverExit();
    }

    /**
     * Call this method to check if the button is pressed.
     */
    public boolean isPressed() {
        return mButton.isPressed();
    }

    /**
     * Tests whether the specified coordinates are within the (potentially
     * {@linkplain #setTouchPadding(float, float, float, float) padded})
     * clickable area of the button. The same as calling
     * {@code mButton.contains(localX, localY)}.
     *
     * @param localX   X coordinate to test against, in local coordinates.
     * @param localY   Y coordinate to test against, in local coordinates.
     * @return {@code true} if the coordinates are inside the clickable area.
     */
    public boolean contains(float localX, float localY) {
        return mButton.contains(localX, localY);
    }

    /**
     * A {@link Button} that dispatches press/release/click/hover to the image
     * button.
     */
    @SuppressWarnings("javadoc")
    protected static class CallbackButton extends Button {

        /**
         * The image button that receives every forwarded callback.
         */
        private ImageButton mSource;

        public CallbackButton(Scene scene, ImageButton source) {
            super(scene);
            mSource = source;
        }

        @Override
        public void onPress(float localX, float localY) {
            mSource.onPress(localX, localY);
        }

        @Override
        public void onRelease(float localX, float localY) {
            mSource.onRelease(localX, localY);
        }

        @Override
        public void onClick(float localX, float localY) {
            mSource.onClick(localX, localY);
        }

        @Override
        public void onHoverEnter() {
            mSource.onHoverEnter();
        }

        @Override
        public void onHoverExit() {
            mSource.onHoverExit();
        }

    }

    /*
     * Factory interface for creating the touchable button of an image button.
     */
    protected interface ButtonFactory {
        Button createButton(Scene scene, ImageButton source);
    }

}
