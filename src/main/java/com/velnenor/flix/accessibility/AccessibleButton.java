/*
 * A Button that reports focus, hover and clicks to accessibility services through the Scene's
 * Accessibility, and acts as its own keyboard focus listener.
 */
package com.velnenor.flix.accessibility;

import android.content.res.Resources;
import android.view.accessibility.AccessibilityEvent;

import com.velnenor.flix.Scene;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.Component;

public class AccessibleButton extends Button implements KeyboardFocusManager.FocusEventListener {

    protected String mDescription;

    public AccessibleButton(Scene scene) {
        super(scene);
    }

    public AccessibleButton(Scene scene, float width, float height) {
        super(scene, width, height);
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDescription(Resources res, int resId) {
        // getText returns a CharSequence; toString keeps the text and drops any styling.
        setDescription(res.getText(resId).toString());
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public void onKeyboardFocusEvent(KeyboardFocusManager fm, int event, Component component, int direction) {
        // The manager's standard background highlighting runs first for every event. Focus and
        // activation then add accessibility behaviour, while defocus and selection get only the
        // highlight.
        fm.handleKeyboardFocusEvent(event, component, direction);
        switch(event) {
        case KeyboardFocusManager.EVENT_COMPONENT_FOCUSED:
            getAccessibility().sendEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED, mDescription);
            break;
        case KeyboardFocusManager.EVENT_COMPONENT_ACTIVATED:
            // Activation clicks at 0,0 through click(), which sends the clicked event.
            click(0.0f, 0.0f);
            break;
        }
    }

    @Override
    public void click(float x, float y) {
        // The clicked event is announced before the button's own click handling.
        getAccessibility().sendEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        super.click(x, y);
    }

    @Override
    public void hoverEnter() {
        getAccessibility().sendEvent(AccessibilityEvent.TYPE_VIEW_SELECTED, mDescription);
        super.hoverEnter();
    }

    protected Accessibility getAccessibility() {
        // Every accessibility path passes through here, so focus, hover or click throws
        // IllegalStateException until SceneView.setupAccessibility has run.
        Accessibility accessibility = getScene().getAccessibility();
        if (accessibility == null) {
            throw new IllegalStateException("Accessibility not set. Use SceneView.setupAccessibility()");
        }
        return accessibility;
    }
}
