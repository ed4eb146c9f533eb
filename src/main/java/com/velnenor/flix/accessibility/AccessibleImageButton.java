/*
 * An ImageButton whose inner button, built by the factory passed to its super constructor, is an
 * AccessibleCallbackButton. That inner button sends the accessibility events. It also hands press,
 * release, click and hover callbacks back to this outer ImageButton, so the outer object's own
 * methods handle them. Description and keyboard focus calls are delegated to the inner button
 * through a cast.
 */
package com.velnenor.flix.accessibility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velnenor.flix.Scene;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ImageButton;

public class AccessibleImageButton extends ImageButton implements KeyboardFocusManager.FocusEventListener {

    protected static class AccessibleButtonFactory implements ImageButton.ButtonFactory {
        @Override
        public Button createButton(Scene scene, ImageButton parent) {
            // The outer ImageButton is passed in so the new button can route its callbacks back to
            // it.
            return new AccessibleCallbackButton(scene, parent);
        }
    }

    protected static class AccessibleCallbackButton extends AccessibleButton {

        private ImageButton mSource;

        public AccessibleCallbackButton(Scene scene, ImageButton source) {
            super(scene);
            mSource = source;
        }

        @Override
        public void onPress(float x, float y) {
            // Each override hands the callback to the outer ImageButton instead of handling it in
            // the inner button.
            mSource.onPress(x, y);
        }

        @Override
        public void onRelease(float x, float y) {
            mSource.onRelease(x, y);
        }

        @Override
        public void onClick(float x, float y) {
            mSource.onClick(x, y);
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

    public AccessibleImageButton(Scene scene) {
        // Starts with no bitmap for either state.
        super(scene, null, null, new AccessibleButtonFactory());
    }

    /**
     * One bitmap serves both the released and pressed states.
     */
    public AccessibleImageButton(Scene scene, Bitmap pressedAndReleased) {
        super(scene, pressedAndReleased, pressedAndReleased, new AccessibleButtonFactory());
    }

    public AccessibleImageButton(Scene scene, Bitmap released, Bitmap pressed) {
        super(scene, released, pressed, new AccessibleButtonFactory());
    }

    public AccessibleImageButton(Scene scene, int pressedAndReleased, BitmapFactory.Options bitmapOptions) {
        super(scene, pressedAndReleased, pressedAndReleased, bitmapOptions, new AccessibleButtonFactory());
    }

    public AccessibleImageButton(Scene scene, int released, int pressed, BitmapFactory.Options bitmapOptions) {
        super(scene, released, pressed, bitmapOptions, new AccessibleButtonFactory());
    }

    /**
     * The cast relies on mButton holding the button built by AccessibleButtonFactory.
     */
    public void setDescription(String description) {
        ((AccessibleButton) mButton).setDescription(description);
    }

    public String getDescription() {
        return ((AccessibleButton) mButton).getDescription();
    }

    /**
     * Focus events, activation clicks included, are handled by the inner button so that the
     * accessibility events come from it.
     */
    @Override
    public void onKeyboardFocusEvent(KeyboardFocusManager fm, int event, Component component, int direction) {
        ((AccessibleButton) mButton).onKeyboardFocusEvent(fm, event, component, direction);
    }
}
