package com.velnenor.flix.components;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of component hierarchy and culling listeners.
 */
public class ComponentListeners {

    /**
     * The hierarchy change listeners. Updated by calls to
     * {@link #addHierarchyChangeListener} and
     * {@link #removeHierarchyChangeListener}.
     */
    protected List<HierarchyChangeListener> mHierarchyChangeListeners;

    /**
     * The culling change listeners. Updated by calls to
     * {@link #addCullingChangeListener} and
     * {@link #removeCullingChangeListener}.
     */
    protected List<CullingChangeListener> mCullingChangeListeners;

    /**
     * Both lists are created here and never replaced, so the add, remove and notify methods need
     * no null checks.
     */
    public ComponentListeners() {
        mHierarchyChangeListeners = new ArrayList<HierarchyChangeListener>();
        mCullingChangeListeners = new ArrayList<CullingChangeListener>();
    }

    /**
     * Adds a {@link HierarchyChangeListener} that is called when a child is
     * added or removed. The listener receives both the added or removed
     * component and the component it was added to or removed from.
     */
    public void addHierarchyChangeListener(HierarchyChangeListener listener) {
        // Each list is its own lock, so hierarchy and culling notifications never wait on each
        // other.
        synchronized (mHierarchyChangeListeners) {
            // Duplicates are allowed. A listener added twice is notified twice and must be removed
            // twice, because List.remove removes only the first match.
            mHierarchyChangeListeners.add(listener);
        }
    }

    /**
     * Removes a {@link HierarchyChangeListener} that was previously added with
     * {@link #addHierarchyChangeListener}.
     */
    public void removeHierarchyChangeListener(HierarchyChangeListener listener) {
        synchronized (mHierarchyChangeListeners) {
            // Removing a listener that was never added does nothing.
            mHierarchyChangeListeners.remove(listener);
        }
    }

    /**
     * Removes all {@link HierarchyChangeListener HierarchyChangeListeners}
     * added by {@link #addHierarchyChangeListener}.
     */
    public void clearHierarchyChangeListeners() {
        synchronized (mHierarchyChangeListeners) {
            mHierarchyChangeListeners.clear();
        }
    }

    /**
     * Adds another {@link CullingChangeListener} that is called when a
     * component's culling state is changed. The listener receives the
     * component and its new culling state.
     */
    public void addCullingChangeListener(CullingChangeListener listener) {
        synchronized (mCullingChangeListeners) {
            mCullingChangeListeners.add(listener);
        }
    }

    /**
     * Removes a {@link CullingChangeListener} that was previously added with
     * {@link #addCullingChangeListener}.
     */
    public void removeCullingChangeListener(CullingChangeListener listener) {
        synchronized (mCullingChangeListeners) {
            mCullingChangeListeners.remove(listener);
        }
    }

    /**
     * Removes all {@link CullingChangeListener CullingChangeListeners} added by
     * {@link #addCullingChangeListener}.
     */
    public void clearCullingChangeListeners() {
        synchronized (mCullingChangeListeners) {
            mCullingChangeListeners.clear();
        }
    }

    /**
     * Informs listeners that the specified component was added to the specified
     * component group.
     *
     * @param component   The component that was added.
     * @param group       The group to which the component was added.
     *
     * @see HierarchyChangeListener#onChildAdded(Component, Component)
     */
    void onChildAdded(Component component, Component group) {
        synchronized (mHierarchyChangeListeners) {
            // Listeners run in the order they were added, while the lock is held. Calls from other
            // threads to add, remove or clear wait until every listener has run. A copy of the
            // list is walked, so a listener added or removed from inside a callback on this
            // thread, where the lock is reentrant, counts from the next notification.
            final List<HierarchyChangeListener> listeners =
                    new ArrayList<HierarchyChangeListener>(mHierarchyChangeListeners);
            for (int i = 0, nbrListeners = listeners.size(); i < nbrListeners; i++) {
                listeners.get(i).onChildAdded(component, group);
            }
        }
    }

    /**
     * Informs listeners that the specified component was removed from the
     * specified component group.
     *
     * @param component   The component that was removed.
     * @param group       The group from which the component was removed.
     *
     * @see HierarchyChangeListener#onChildRemoved(Component, Component)
     */
    void onChildRemoved(Component component, Component group) {
        synchronized (mHierarchyChangeListeners) {
            // The same locking and ordering rules as onChildAdded apply here.
            final List<HierarchyChangeListener> listeners =
                    new ArrayList<HierarchyChangeListener>(mHierarchyChangeListeners);
            for (int i = 0, nbrListeners = listeners.size(); i < nbrListeners; i++) {
                listeners.get(i).onChildRemoved(component, group);
            }
        }
    }

    /**
     * Informs listeners that the specified component was set to the specified
     * culling state.
     *
     * @param component   The component whose culling state was changed.
     * @param culled      The new culling state.
     *
     * @see CullingChangeListener#onCullingChanged(Component, boolean)
     */
    void onCullingChanged(Component component, boolean culled) {
        synchronized (mCullingChangeListeners) {
            // The same locking and ordering rules as onChildAdded apply here. Listeners are called
            // on every notification, even when the new state equals the old one.
            final List<CullingChangeListener> listeners =
                    new ArrayList<CullingChangeListener>(mCullingChangeListeners);
            for (int i = 0, nbrListeners = listeners.size(); i < nbrListeners; i++) {
                listeners.get(i).onCullingChanged(component, culled);
            }
        }
    }

    /**
     * A listener for children being added to or removed from a component.
     */
    public interface HierarchyChangeListener {

        /**
         * Notification that a child was added.
         *
         * @param child   The component that was added to the group.
         * @param group   The group to which the child was added.
         */
        void onChildAdded(Component child, Component group);

        /**
         * Notification that a child was removed.
         *
         * @param child   The component that was removed from the group.
         * @param group   The group from which the child was removed.
         */
        void onChildRemoved(Component child, Component group);
    }

    /**
     * A listener for changes of a component's culling state.
     */
    public interface CullingChangeListener {
        /**
         * Notification that a component's culling state was changed.
         *
         * @param child   The child component whose culling state was changed.
         * @param culled  {@code true} if the component is culled.
         */
        void onCullingChanged(Component child, boolean culled);
    }
}
