/*
 * Roots a tree of components and routes Android touch and hover events through it, while holding
 * the host Context, View, ViewWrappersRoot and Accessibility that are set from outside. Each
 * dispatch walks the tree depth first. A component implementing Touchable.BeforeDescendants sees
 * the event before its children. Then visible, unculled children are tried from the highest index
 * down, and last comes the component's own Touchable handler. The first handler that returns true
 * ends the walk. printTree logs the same tree with indentation and counts the printed components.
 */
package com.velnenor.flix;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.flix.accessibility.Accessibility;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.viewwrapper.ViewWrappersRoot;

/**
 * The Scene component is the absolute parent of all other components.
 *
 * A Scene is usually residing in a {@link SceneView}.
 *
 * See {@link Component} class description for more information.
 */
public class Scene extends Component {

    private static final String TAG = Scene.class.getSimpleName();

    /**
     * These four references start as null and are filled in only by their setters: SceneView.init
     * sets the Context and View, and SceneView's setup methods set the other two, so the getters
     * can return null before then.
     */
    protected Context mContext;
    protected View mSceneView;
    protected ViewWrappersRoot mViewWrappersRoot;
    protected Accessibility mAccessibility;

    /**
     * A component receives events by implementing this interface; its methods run only after every
     * descendant has declined the event, and returning true stops dispatch.
     */
    public interface Touchable {
        public boolean onTouchEvent(MotionEvent event);
        public boolean onHoverEvent(MotionEvent event);

        /**
         * This nested interface gives a component first refusal: its methods run before any child
         * sees the event, and true consumes it, skipping the children and the component's own
         * Touchable handler.
         */
        public interface BeforeDescendants {
            public boolean onTouchEventBeforeDescendants(MotionEvent event);
            public boolean onHoverEventBeforeDescendants(MotionEvent event);
        }
    }

    public Scene() {
        // The cast pins the call to the Component constructor that takes a Scene, passed null
        // here.
        super((Scene) null);
        init();
    }

    public Scene(String interestIdentifier) {
        super(null, interestIdentifier);
        init();
    }

    public Scene(int interestIdentifier) {
        super(null, interestIdentifier);
        init();
    }

    private void init() {
    }

    /**
     * @param context the Context to use with this Scene
     *
     * @see Scene#getContext()
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * @return The Context used with this Scene
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Set the View this Scene is residing in. The View should normally be a {@link SceneView}
     *
     * @param view the View or SceneView
     *
     * @see Scene#getView()
     */
    public void setView(View view) {
        mSceneView = view;
    }

    /**
     * @return The View this Scene is residing in. Normally a {@link SceneView}.
     */
    public View getView() {
        return mSceneView;
    }

    /**
     * @param viewWrappersRoot the viewWrappersRoot to set
     */
    public void setViewWrappersRoot(ViewWrappersRoot viewWrappersRoot) {
        mViewWrappersRoot = viewWrappersRoot;
    }

    /**
     * @return the viewWrappersRoot
     */
    public ViewWrappersRoot getViewWrappersRoot() {
        return mViewWrappersRoot;
    }

    /**
     * @param accessibility the accessibility to set
     */
    public void setAccessibility(Accessibility accessibility) {
        mAccessibility = accessibility;
    }

    /**
     * @return the accessibility
     */
    public Accessibility getAccessibility() {
        return mAccessibility;
    }

    /**
     * setView must have been called first, since mSceneView is dereferenced directly; SceneView's
     * init does this.
     */
    public void invalidate() {
        mSceneView.invalidate();
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return dispatchTouchEvent(event, this);
    }

    /**
     * Example: for component A with children [B, C], C's subtree is tried before B's, and A's own
     * onTouchEvent runs only if both return false. The component passed in is not checked for
     * visibility, so the root always takes part.
     */
    protected boolean dispatchTouchEvent(MotionEvent event, Component component) {
        if (component instanceof Touchable.BeforeDescendants) {
            if (((Touchable.BeforeDescendants) component).onTouchEventBeforeDescendants(event)) {
                return true;
            }
        }

        int nbrChildren = component.getNbrChildren();
        for (int i = nbrChildren - 1; i >= 0; --i) {
            Component child = component.getChild(i);
            // A hidden or culled child is skipped together with its whole subtree.
            if (child.isVisible() && !child.isCulled()) {
                if (dispatchTouchEvent(event, child)) {
                    return true;
                }
            }
        }

        if (component instanceof Touchable) {
            return ((Touchable) component).onTouchEvent(event);
        }

        return false;
    }

    public boolean dispatchHoverEvent(MotionEvent event) {
        return dispatchHoverEvent(event, this);
    }

    /**
     * Mirrors the touch walk, using the hover methods of the same two interfaces.
     */
    protected boolean dispatchHoverEvent(MotionEvent event, Component component) {
        if (component instanceof Touchable.BeforeDescendants) {
            if (((Touchable.BeforeDescendants) component).onHoverEventBeforeDescendants(event)) {
                return true;
            }
        }

        int nbrChildren = component.getNbrChildren();
        for (int i = nbrChildren - 1; i >= 0; --i) {
            Component child = component.getChild(i);
            if (child.isVisible() && !child.isCulled()) {
                if (dispatchHoverEvent(event, child)) {
                    return true;
                }
            }
        }

        if (component instanceof Touchable) {
            return ((Touchable) component).onHoverEvent(event);
        }

        return false;
    }

    public void printTree()
    {
        printTree(this, false, false);
    }

    public void printTree(boolean printInvisible, boolean printCulled)
    {
        printTree(this, printInvisible, printCulled);
    }

    public void printTree(Component root)
    {
        printTree(root, false, false);
    }

    /**
     * The root line is logged even if the root is hidden or culled; the flags only filter
     * children.
     */
    public void printTree(Component root, boolean printInvisible, boolean printCulled)
    {
        int nbrComponents;
        StringBuilder buf = new StringBuilder();

        Log.i(TAG, "Printing scene tree:");
        nbrComponents = printTree(root, printInvisible, printCulled, 0, 0, buf);
        Log.i(TAG, "");
        Log.i(TAG, "Component count: " + nbrComponents);
    }

    /**
     * The count is threaded through the recursion: for a root with two printed leaf children, the
     * first child gets 0 and returns 1, the second gets 1 and returns 2, and the root returns 3. A
     * child left out by the flags is not printed, descended into or counted.
     */
    private int printTree(Component root, boolean printInvisible, boolean printCulled, int level, int nbrComponents, StringBuilder buf)
    {
        int nbrChildren;

        // One buffer is shared by every recursive call, so it is cleared per line; this works
        // because each line is logged before recursing into children.
        buf.setLength(0);
        for (int i = 0; i < level; i++) {
            buf.append("   ");
        }
        buf.append(root);
        Log.i(TAG, buf.toString());

        nbrChildren = root.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            Component child = root.getChild(i);
            if ((printInvisible || child.isVisible()) && (printCulled || !child.isCulled())) {
                nbrComponents = printTree(child, printInvisible, printCulled, level + 1, nbrComponents, buf);
            }
        }

        return nbrComponents + 1;
    }

    // ----------------------------------------------------------------------------------------------------
    // Inner classes
    // ----------------------------------------------------------------------------------------------------

    public interface HierarchyChangeListener {
        public void onChildAdded(Component parent, Component child);
        public void onChildRemoved(Component parent, Component child);
    }

    public interface DirtyListener
    {
        public void onDirty(Component component);
    }
}
