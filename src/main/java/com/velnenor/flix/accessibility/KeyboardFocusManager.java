package com.velnenor.flix.accessibility;

import android.view.View;

import com.velnenor.flix.components.Component;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A KeyboardFocusManager can accept keyboard/dpad events from for example onKeyDown and emit focus events.
 * The focus events are to tell components that they have got focus, have been selected etc.
 *
 * To use keyboard focus, components to use must be added to the manager using one of the add methods.
 * They may be interconnected using the setNext method, else previous or next focused Component
 * will be searched for by position in the scene.
 *
 * Focus events will be passed as a parameter to any FocusEventListener instance associated with that
 * component. If no FocusEventListener has been associated and the component implements the
 * FocusEventListener interface, the component will be notified. The interface currently has 4 types
 * of events:
 * * EVENT_COMPONENT_DEFOCUSED - a Component has lost focus
 * * EVENT_COMPONENT_FOCUSED   - a Component has got focus
 * * EVENT_COMPONENT_SELECTED  - a Component has got selected
 * * EVENT_COMPONENT_ACTIVATED - a Component has been activated
 *
 * If no event handler has been set, an implementation will be used which changes the background
 * color of the component.
 */
public class KeyboardFocusManager {

    /**
     * Category for NONE direction, i.e. no direction allowed.<br/><br/>
     * Primarily used when getting next focusable component without specific direction in mind.
     */
    public static final int NONE = 0;
    /**
     * Category for LEFT direction, i.e. only left direction allowed.
     */
    public static final int LEFT = View.FOCUS_LEFT;
    /**
     * Category for UP direction, i.e. only up direction allowed.
     */
    public static final int UP = View.FOCUS_UP;
    /**
     * Category for RIGHT direction, i.e. only right direction allowed.
     */
    public static final int RIGHT = View.FOCUS_RIGHT;
    /**
     * Category for DOWN direction, i.e. only down direction allowed.
     */
    public static final int DOWN = View.FOCUS_DOWN;

    /**
     * Indicating that a Component has gained focus.
     */
    public static final int EVENT_COMPONENT_FOCUSED   = 1;
    /**
     * Indicating that a Component has lost focus.
     */
    public static final int EVENT_COMPONENT_DEFOCUSED = 0;
    /**
     * Indicating that a Component has been selected (gained focus and received touch or key event).
     */
    public static final int EVENT_COMPONENT_SELECTED  = 2;
    /**
     * Indicating that a Component has been activated (same event received repeatedly)
     */
    public static final int EVENT_COMPONENT_ACTIVATED = 3;

    /**
     * Default viewing cone for directional search: a half-angle of 60 degrees either side of the
     * direction.
     */
    protected static final float DEFAULT_ALLOWED_ANGLE = 120.0f;
    /**
     * Manhattan distances within this margin of the best so far count as ties in findClosest.
     */
    protected static final float EPSILON = 1.6f;

    /**
     * Weak keys let components drop out once nothing else references them; iteration order is
     * unspecified.
     */
    protected WeakHashMap<Component, FocusProperties> mFocusables;
    protected WeakReference<Component> mFocused;
    protected WeakReference<Component> mSelected;
    protected WeakReference<Component> mFirst;
    protected FocusEventListener mDefaultFocusEventHandler;
    protected float mAllowedAngle;

    /**
     * The interface used for receiving focus events.<br/>
     * The KeyboardFocusManager calls onKeyboardFocusEvent with itself, the event type as
     * described above, the component concerned and the direction focus arrives from.
     */
    public interface FocusEventListener {
        void onKeyboardFocusEvent(KeyboardFocusManager fm, int event, Component component, int direction);
    }

    /**
     * Per-component neighbour links set by setNext, held weakly, plus an optional listener that
     * takes precedence over the component itself.
     */
    static class FocusProperties {
        public FocusProperties(FocusEventListener focusEventListener) {
            mFocusEventListener = focusEventListener;
        }
        WeakReference<Component> mFocusUp;
        WeakReference<Component> mFocusDown;
        WeakReference<Component> mFocusLeft;
        WeakReference<Component> mFocusRight;
        FocusEventListener mFocusEventListener;
    }

    /**
     * Creates a KeyboardFocusManager with the default allowed viewing angle of DEFAULT_ALLOWED_ANGLE.
     */
    public KeyboardFocusManager() {
        mFocusables = new WeakHashMap<Component, FocusProperties>();
        setAllowedAngle(DEFAULT_ALLOWED_ANGLE);
    }

    public void setDefaultFocusEventHandler(FocusEventListener focusHandler) {
        mDefaultFocusEventHandler = focusHandler;
    }

    public void add(Component component) {
        add(component, null);
    }

    public void add(Component component, FocusEventListener focusHandler) {
        // A component given as its own handler is stored as null; notifyEventListeners then falls
        // back to the component itself, with the same result.
        if (focusHandler == component) {
            focusHandler = null;
        }
        // Adding again replaces the properties, discarding any links set with setNext.
        mFocusables.put(component, new FocusProperties(focusHandler));
    }

    public void remove(Component component) {
        mFocusables.remove(component);
    }

    public void clear() {
        mFocusables.clear();
    }

    public void setAllowedAngle(float angle) {
        mAllowedAngle = angle;
    }

    /**
     * Sets the first [Component] to be focused by focusFirst method.
     *
     * @param c the Component to be focused on enter.
     */
    public void setFirst(Component c) {
        mFirst = new WeakReference<Component>( c );
    }

    /**
     * Ignored if from has not been added or direction is not one of the four constants; to need
     * not be added.
     */
    public void setNext(Component from, int direction, Component to) {
        FocusProperties p = mFocusables.get(from);
        if (p != null) {
            switch(direction) {
            case LEFT:
                p.mFocusLeft = new WeakReference<Component>(to);
                break;
            case UP:
                p.mFocusUp = new WeakReference<Component>(to);
                break;
            case RIGHT:
                p.mFocusRight = new WeakReference<Component>(to);
                break;
            case DOWN:
                p.mFocusDown = new WeakReference<Component>(to);
                break;
            }
        }
    }

    /**
     * Focuses the first Component set by setFirst or the one closest to origin.
     *
     * @return true if any component found
     */
    public boolean focusFirst() {
        return focusNotNull(getFirst(), NONE);
    }

    public boolean focusNext(int direction) {
        return focusNotNull(getNext(direction), direction);
    }

    public boolean focusNext(int direction, float x, float y) {
        return focusNotNull(getNext(direction, x, y), direction);
    }

    public boolean focusClosest(float x, float y) {
        return focusNotNull(getClosest(x, y), NONE);
    }

    /**
     * Clears focus by sending a defocus event to a set focused Component.<br/>
     * The focus will be set to none.
     */
    public void clearFocus() {
        focus(null, NONE);
    }

    /**
     * Focuses a Component given a direction. NOTE: if successful, sets the selected Component
     * to none
     *
     * @param component the Component to be given focus.
     * @param direction the direction from which focus arrives.
     * @return true if the focus changed.
     */
    public boolean focus(Component component, int direction) {
        boolean success = false;
        Component focused = getFocused();
        // Refocusing the current component, or clearing when nothing is focused, sends no events
        // and returns false.
        if (component != focused) {
            if (focused != null) {
                // The defocus event is sent before mFocused changes, so its handler still sees the
                // old component from getFocused(); the focus event comes after, when getFocused()
                // already returns the new one.
                notifyEventListeners(EVENT_COMPONENT_DEFOCUSED, focused, direction);
            }

            mFocused = new WeakReference<Component>(component);

            if (component != null) {
                notifyEventListeners(EVENT_COMPONENT_FOCUSED, component, direction);
            }

            // Cleared after the focus event, so a select() made from within that handler is
            // discarded too.
            mSelected = null;

            success = true;
        }
        return success;
    }

    public Component getFocused() {
        return mFocused != null ? mFocused.get() : null;
    }

    /**
     * Upgrades focus to selection with an EVENT_COMPONENT_SELECTED event sent to a set focused Component.
     * This api is to be used when the focused Component has been pressed or a key emulating
     * pressing (f.ex. DPAD_CENTER) has been done.
     */
    public void select() {
        Component focused = getFocused();
        if (focused != null) {
            // Set before notifying, so the handler sees getSelected() return the focused
            // component.
            mSelected = new WeakReference<Component>(focused);
            notifyEventListeners(EVENT_COMPONENT_SELECTED, focused, NONE);
        }
    }

    /**
     * Upgrades selection to activation with an EVENT_COMPONENT_ACTIVATED event sent to a set selected
     * Component, if any. This api is to be used when the selected Component has been pressed
     * (multiple similar events for example).
     */
    public void activate() {
        Component selected = getSelected();
        if (selected != null) {
            // Cleared before notifying, so a second activate() does nothing until select() is
            // called again.
            mSelected = null;
            notifyEventListeners(EVENT_COMPONENT_ACTIVATED, selected, NONE);
        }
    }

    /**
     * Gets the selected Component, if any.
     *
     * @return the selected Component or null
     */
    public Component getSelected() {
        return mSelected != null ? mSelected.get() : null;
    }

    /**
     * Gets the first Component to be focused.
     *
     * If none is set with the <b>setFirst</b> method, the one closest to origin will be returned.
     *
     * @return the first Component or null.
     */
    public Component getFirst() {
        Component first = mFirst != null ? mFirst.get() : null;
        if (first == null) {
            // The search excludes the focused component, so it is never returned here unless set
            // with setFirst.
            first = getClosest(0.0f, 0.0f);
        }
        return first;
    }

    /**
     * Return next focus Component in a direction from the currently focused Component.
     *
     * Looks if a mapping has been set from this Component to a next Component to be
     * focused in the direction given. If not, next focused will be looked for.
     *
     * @param direction the direction to look in
     * @return the next Component in the direction or null
     */
    public Component getNext(int direction) {
        Component found = null;
        Component focused = getFocused();
        if (focused != null) {
            FocusProperties p = mFocusables.get(focused);
            if (p != null) {
                switch (direction) {
                case LEFT:
                    found = p.mFocusLeft != null ? p.mFocusLeft.get() : null;
                    break;
                case UP:
                    found = p.mFocusUp != null ? p.mFocusUp.get() : null;
                    break;
                case RIGHT:
                    found = p.mFocusRight != null ? p.mFocusRight.get() : null;
                    break;
                case DOWN:
                    found = p.mFocusDown != null ? p.mFocusDown.get() : null;
                    break;
                }
            }
        }
        // No usable link (none set, its target collected, or nothing focused): fall back to a
        // geometric search that excludes the focused component.
        if (found == null) {
            // select search point to origin of focused if any
            float fromX = (focused != null ? focused.getOriginX() + focused.getX() : 0.0f);
            float fromY = (focused != null ? focused.getOriginY() + focused.getY() : 0.0f);
            found = getNext(direction, fromX, fromY);
        }
        return found;
    }

    public Component getNext(int direction, float x, float y) {
        return findClosest(direction, mAllowedAngle, x, y, getFocused());
    }

    public Component getClosest(float x, float y) {
        return findClosest(x ,y, getFocused());
    }

    /**
     * Notifies a focusEventListener or focusable component of a focus related event.
     *
     * If a focusEventListener has been explicitly set to the Component, it will be notified.
     * Else, if the Component is itself an instance of FocusEventListener, it will be notified.
     * Else, if a default event handler has been set, it will be notified.
     * Else, this instance will take care of the event.
     *
     * @param event the event type
     * @param component the Component concerned
     * @param direction the direction focus arrives from
     */
    protected void notifyEventListeners(int event, Component component, int direction) {
        FocusProperties p = mFocusables.get(component);
        FocusEventListener eventHandler = p != null ? p.mFocusEventListener : null;
        if (eventHandler == null && component instanceof FocusEventListener) {
            eventHandler = (FocusEventListener) component;
        }
        if (eventHandler != null) {
            eventHandler.onKeyboardFocusEvent(this, event, component, direction);
        }
        else if (mDefaultFocusEventHandler != null) {
            mDefaultFocusEventHandler.onKeyboardFocusEvent(this, event, component, direction);
        }
        else {
            handleKeyboardFocusEvent(event, component, direction);
        }
    }

    /**
     * Focuses a Component in a given direction and does this only if not null.
     *
     * @param c the Component to focus.
     * @param direction the direction focus is given from.
     * @return true if component has got focus, else false.
     */
    protected boolean focusNotNull(Component c, int direction) {
        return c != null ? focus(c, direction) : false;
    }

    protected Component findClosest(float x, float y, Component exclude) {
        return findClosest(NONE, 0.0f, x, y, exclude);
    }

    /**
     * Finds closest visible focusable in a direction from a point.
     *
     * @param direction direction to look for.
     * @param allowedAngle if direction is set, this is the allowed viewing angle.
     * @param x the X coordinate of the point to look from
     * @param y the Y coordinate of the point to look from
     * @param exclude a component that should not be considered.
     * @return the closest Component or null
     */
    protected Component findClosest(int direction, float allowedAngle, float x, float y, Component exclude) {
        float nextDistance = Float.MAX_VALUE;
        float nextDnd = 0.0f;
        float halfAlpha = allowedAngle * 0.5f;
        // The half-angle is clamped to [0, 89.99999] so its tangent stays finite. The default 120
        // gives 60 and tan of about 1.732.
        halfAlpha = halfAlpha >= 90.0f ? 89.99999f : (halfAlpha < 0.0f ? 0.0f : halfAlpha);
        float tanHalfAlpha = (float) Math.tan(Math.toRadians(halfAlpha));
        // With a component excluded, a candidate must lie at least 0.5 past the start along the
        // direction; without one, a candidate level with the start (dx or dy of 0) is still
        // accepted.
        float offset = exclude != null ? 0.5f : 0.0f;
        Component closest = null;
        float dx, dy, ax, ay, lsq;
        for (Map.Entry<Component, FocusProperties> entry : mFocusables.entrySet()) {
            Component c = entry.getKey();
            // Null keys, the excluded component and components failing checkIfVisible() are
            // skipped; if none remain, null is returned.
            if (c != null && c != exclude && c.checkIfVisible()) {
                dx = ((c.getOriginX() + c.getX()) - x);
                dy = ((c.getOriginY() + c.getY()) - y);
                ax = Math.abs(dx);
                ay = Math.abs(dy);
                if (direction == NONE) { // no direction (euclidean)
                    // Squared Euclidean distance, compared strictly, so among equal distances the
                    // first one iterated wins.
                    lsq = ax * ax + ay * ay;
                    if (lsq < nextDistance) {
                        nextDistance = lsq;
                        closest = c;
                    }
                }
                else {
                    lsq = ax + ay; // compare manhattan based on sum of absolute values
                    boolean better = false;
                    if (lsq < nextDistance - EPSILON) {
                        better = true;
                    }
                    else if (lsq < nextDistance + EPSILON) {
                        // nearly equal distances: prefer by position
                        float dnd = dy * 65536.0f + dx;
                        // The weighted value lets vertical offset dominate: dy = -1, dx = 100
                        // gives -65436, below dy = 0, dx = -100 giving -100, so the higher
                        // candidate wins.
                        better = dnd < nextDnd;
                    }
                    // The distance test comes first; a closer candidate outside the direction or
                    // cone is skipped and does not change the best.
                    if (better) { // smallest distance first
                        if ((direction == LEFT && dx <= -offset) || (direction == RIGHT && dx >= offset)) {
                            // Cone test: with tan 60 degrees of about 1.732, a candidate 10 to the
                            // right may be at most about 17.3 off vertically.
                            if (ax * tanHalfAlpha > ay) {
                                nextDistance = lsq;
                                nextDnd = dy * 65536.0f + dx;
                                closest = c;
                            }
                        }
                        else if ((direction == UP && dy <= -offset) || (direction == DOWN && dy >= offset)) {
                            if (ay * tanHalfAlpha > ax) {
                                nextDistance = lsq;
                                nextDnd = dy * 65536.0f + dx;
                                closest = c;
                            }
                        }
                    }
                }
            }
        }
        return closest;
    }

    /**
     * Public so listeners such as AccessibleButton can keep this highlight; FOCUSED and ACTIVATED
     * share a color, and unknown events change nothing.
     */
    public void handleKeyboardFocusEvent(int event, Component component, int direction) {
        switch(event) {
        case EVENT_COMPONENT_DEFOCUSED: // clear
            component.setBackgroundColor(0x00000000);
            break;

        case EVENT_COMPONENT_FOCUSED: // focus
        case EVENT_COMPONENT_ACTIVATED: // focus and activation sequence
            component.setBackgroundColor(0x7f003fff);
            break;

        case EVENT_COMPONENT_SELECTED: // selection
            component.setBackgroundColor(0xaf00afff);
            break;
        }
    }
}
