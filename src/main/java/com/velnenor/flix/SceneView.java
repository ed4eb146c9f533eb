/*
 * Hosts a Scene inside a FrameLayout and forwards layout, drawing, touch and hover to it.
 * Construction adopts a given Scene or builds one with newScene, then wires the Context and this
 * view into it. On each layout whose bounds changed, the scene is sized to the view and positioned
 * at its centre. The first such layout calls onCreateScene and then the registered
 * LifeCycleListeners, and later ones call only onRecreateScene. Accessibility and a
 * ViewWrappersRoot must be set up explicitly, and the root's invalidate callback redraws this
 * view.
 */
package com.velnenor.flix;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.velnenor.flix.accessibility.Accessibility;
import com.velnenor.flix.viewwrapper.ViewWrappersRoot;

import java.util.ArrayList;
import java.util.List;

/**
 * The SceneView is a {@link FrameLayout} and parent for a {@link Scene}.
 *
 * A SceneView must override the onCreateScene method to create the components used in its {@link Scene}.
 */
public abstract class SceneView extends FrameLayout implements ViewWrappersRoot.InvalidateListener {

    /**
     * A LifeCycleListener will be notified of important moments in the SceneView's life cycle.
     */
    public static interface LifeCycleListener
    {
        public abstract void onCreateScene(SceneView sceneView, Scene scene, int width, int height);
    }

    protected Scene mScene;
    protected boolean mSceneCreated;
    protected List<LifeCycleListener> mLifeCycleListeners;

    public SceneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The three framework constructors pass no Scene, so init falls back to newScene.
        init(context, null);
    }

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public SceneView(Context context) {
        super(context);
        init(context, null);
    }

    public SceneView(Context context, Scene scene) {
        super(context);
        init(context, scene);
    }

    protected void init(Context context, Scene scene) {
        // newScene runs from the constructor, so an override executes before the subclass's own
        // field initializers.
        mScene = scene == null ? newScene() : scene;
        mScene.setContext(context);
        mScene.setView(this);
        mLifeCycleListeners = new ArrayList<LifeCycleListener>();
        // A FrameLayout skips onDraw by default; clearing that flag lets onDraw draw the scene.
        setWillNotDraw(false);
    }

    public Scene getScene() {
        return mScene;
    }

    public boolean isSceneCreated() {
        return mSceneCreated;
    }

    public void setupAll() {
        setupAccessibility();
        setupViewWrappersRoot();
    }

    /**
     * Sets an Accessibility for this Scene and returns it
     */
    public Accessibility setupAccessibility() {
        Accessibility accessibility = new Accessibility(mScene.getContext());
        mScene.setAccessibility(accessibility);
        return accessibility;
    }

    public void destroyAccessibility() {
        mScene.setAccessibility(null);
    }

    /**
     * Sets a ViewWrappersRoot for this Scene and returns it
     */
    public ViewWrappersRoot setupViewWrappersRoot() {
        // Detaching any existing root first makes repeated calls replace the old root instead of
        // leaving it attached.
        destroyViewWrappersRoot();
        ViewWrappersRoot viewWrappersRoot = new ViewWrappersRoot(mScene.getContext());
        // Registering this view routes ViewWrappersRoot's invalidate requests to onInvalidate,
        // which redraws the view.
        viewWrappersRoot.setInvalidateListener(this);
        viewWrappersRoot.attachTo(this);
        mScene.setViewWrappersRoot(viewWrappersRoot);
        return viewWrappersRoot;
    }

    public void destroyViewWrappersRoot() {
        ViewWrappersRoot viewWrappersRoot = mScene.getViewWrappersRoot();
        if (viewWrappersRoot != null) {
            viewWrappersRoot.detach();
        }
        mScene.setViewWrappersRoot(null);
    }

    /**
     * Add a LifeCycleListener which will be notified of Scene creation.
     *
     * @see LifeCycleListener
     *
     * @param sceneViewListener the LifeCycleListener to add
     */
    public void addLifeCycleListener(LifeCycleListener sceneViewListener)
    {
        // The list's monitor is shared with notifyCreateScene, so adds, removes and clears from
        // other threads wait while listeners are being notified.
        synchronized (mLifeCycleListeners) {
            mLifeCycleListeners.add(sceneViewListener);
        }
    }

    /**
     * Remove a LifeCycleListener.
     *
     * @see LifeCycleListener
     *
     * @param sceneViewListener the LifeCycleListener to remove
     */
    public void removeLifeCycleListener(LifeCycleListener sceneViewListener)
    {
        synchronized (mLifeCycleListeners) {
            mLifeCycleListeners.remove(sceneViewListener);
        }
    }

    /**
     * Remove all LifeCycleListeners.
     *
     * @see LifeCycleListener
     */
    public void clearLifeCycleListeners() {
        synchronized(mLifeCycleListeners) {
            mLifeCycleListeners.clear();
        }
    }

    // ----------------------------------------------------------------------------------------------------
    // Create/destroy
    // ----------------------------------------------------------------------------------------------------

    protected void createScene(Scene scene, int width, int height) {
        // The subclass builds its components before any listener hears about the scene.
        onCreateScene(scene, width, height);
        notifyCreateScene(scene, width, height);
    }

    protected void notifyCreateScene(Scene scene, int width, int height) {
        synchronized (mLifeCycleListeners) {
            int nbrListeners = mLifeCycleListeners.size();
            for (int i = 0; i < nbrListeners; ++i) {
                LifeCycleListener listener = mLifeCycleListeners.get(i);
                // mScene is passed rather than the scene argument; both are the same object when
                // called from onLayout.
                listener.onCreateScene(this, mScene, width, height);
            }
        }
    }

    protected abstract void onCreateScene(Scene scene, int width, int height);
    protected abstract void onRecreateScene(Scene scene, int width, int height);

    protected Scene newScene() {
        return new Scene();
    }

    // ----------------------------------------------------------------------------------------------------
    // Redirection methods (View -> Scene)
    // ----------------------------------------------------------------------------------------------------

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // changed is true only when the bounds differ from the previous layout. Example: 1080 by
        // 1920 gives size 1080 x 1920 and position (540, 960); an odd width of 1081 gives 540.5,
        // rounded to 541.
        if (changed) {
            int width = getWidth();
            int height = getHeight();
            mScene.setSize(width, height);
            mScene.setPosition(Math.round(width * 0.5f), Math.round(height * 0.5f));

            // Only the first changed layout counts as creation; listeners are not notified again
            // on later size changes.
            if (mSceneCreated) {
                onRecreateScene(mScene, width, height);
            }
            else {
                createScene(mScene, width, height);
            }

            mSceneCreated = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result tells Android whether the event was consumed; if dispatch returns false for a
        // down event, Android stops sending the rest of that gesture to this view.
        return mScene.dispatchTouchEvent(event);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return mScene.dispatchHoverEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mScene.draw(canvas);
    }

    @Override
    public void onInvalidate() {
        // Called by the ViewWrappersRoot registered in setupViewWrappersRoot.
        invalidate();
    }
}
