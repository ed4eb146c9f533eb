package com.velnenor.flix.viewwrapper;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.flix.Scene;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.TouchableArea;
import com.velnenor.flix.util.Utils;

/**
 * Wraps a View so that it can be placed in a Flix scene. By default, this touchable components will respond to
 * ACTION_DRAG_* events.
 */
public class ViewWrapper extends TouchableArea {
	
	/** @see #mRequestedWidth */
	public static final int UNSPECIFIED = -1;
	/** @see #mRequestedWidth */
	public static final int INFINITE = -2;
	
	/** Wrapped View. */
	protected final View mView;
	
	/** @see #getRequestedWidth() */
	protected int mRequestedWidth;
	
	/** @see #getRequestedHeight() */
	protected int mRequestedHeight;
	
	/**
	 * Constructor. The view width and height will be set to UNSPECIFIED.
	 * 
	 * @param scene the scene
	 * @param view the View to wrap
	 * @see #ViewWrapper(Scene, View, int, int)
	 */
	public ViewWrapper(Scene scene, View view) {
		this(scene, view, UNSPECIFIED, UNSPECIFIED);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param scene the scene
	 * @param view the View to wrap
	 * @param requestedWidth Requested width, rounded to int. See {@link #getRequestedWidth()}.
	 * @param requestedHeight Requested height, rounded to int. See {@link #getRequestedHeight()}.
	 */
	public ViewWrapper(Scene scene, View view, float requestedWidth, float requestedHeight) {
		// Example: 10.4f becomes 10 and 10.5f becomes 11. UNSPECIFIED passed as -1f stays -1.
		this(scene, view, Math.round(requestedWidth), Math.round(requestedHeight));
	}
	
	/**
	 * Constructor.
	 * 
	 * @param scene the scene
	 * @param view the View to wrap
	 * @param requestedWidth See {@link #getRequestedWidth()}.
	 * @param requestedHeight See {@link #getRequestedHeight()}.
	 */
	public ViewWrapper(Scene scene, View view, int requestedWidth, int requestedHeight) {
		super(scene);
		mView = view;
		mRequestedWidth = requestedWidth;
		mRequestedHeight = requestedHeight;
		// Wrapped views receive drag events by default.
		setTrackTouchDragging(true);
	}
	
	/** Returns the wrapped View. */
	public View getView() {
		return mView;
	}
	
	/**
	 * @return The currently set requested width. Setting the component size using {@link #setSize(float, float)}
	 *         replaces this value.
	 */
	public int getRequestedWidth() {
		return mRequestedWidth;
	}
	
	/**
	 * @return The currently set requested height. Setting the component size using {@link #setSize(float, float)}
	 *         replaces this value.
	 */
	public int getRequestedHeight() {
		return mRequestedHeight;
	}
	
	public void onMeasure() {
		Utils.measureView(mView, mRequestedWidth, mRequestedHeight, true);
	}
	
	@Override
	public void onAddedTo(Component parent) {
		// Throws IllegalStateException unless the scene's ViewWrappersRoot is set and attached.
		// The view is added to the root before it is measured.
		getViewWrappersRoot().addComponent(this);
		setSize(mRequestedWidth, mRequestedHeight);
	}
	
	@Override
	public void onRemovedFrom(Component parent) {
		getViewWrappersRoot().removeComponent(this);
	}
	
	/**
	 * @see com.velnenor.flix.components.Component#setSize(float, float)
	 */
	@Override
	public void setSize(float width, float height) {
		// Replaces the requested size. A negative value (UNSPECIFIED or INFINITE) lets the view
		// measure itself. Example: setSize(-1, 50) gives the measured width and a height of 50.
		mRequestedWidth = Math.round(width);
		mRequestedHeight = Math.round(height);
		onMeasure();
		// Laid out at the origin; the component's own position decides where it appears when
		// drawn.
		mView.layout(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight());
		super.setSize((width < 0) ? mView.getMeasuredWidth() : width, (height < 0) ? mView.getMeasuredHeight() : height);
	}
	
	/**
	 * Retrieves attached ViewWrappersRoot. ViewWrappersRoot must be set and ViewWrappersRoot view must be attached to
	 * View hierarchy in order for this method to succeed.
	 * 
	 * @return attached ViewWrappersRoot
	 * @throws IllegalStateException if ViewWrappersRoot has not been set
	 * @throws IllegalStateException if ViewWrappersRoot has not been attached to View hierarchy
	 */
	protected ViewWrappersRoot getViewWrappersRoot() {
		ViewWrappersRoot root = getScene().getViewWrappersRoot();
		if (root == null) {
			throw new IllegalStateException("ViewWrappersRoot not set. Use SceneView.setupViewWrappersRoot()");
		}
		if (root.getRootView().getParent() == null) {
			throw new IllegalStateException("ViewWrappersRoot view mush be attached to View hierarchy.");
		}
		return root;
	}
	
	@Override
	public boolean onTouch(int action, boolean inside, float localX, float localY, MotionEvent event) {
		// Works on a copy so the caller's event keeps its coordinates. The copy is recycled after
		// dispatch.
		MotionEvent event2 = MotionEvent.obtain(event);
		event2.setLocation(localX, localY);
		boolean retVal = mView.dispatchTouchEvent(event2);
		event2.recycle();
		return retVal;
	}
	
	@Override
	public boolean onHover(int action, boolean inside, float localX, float localY, MotionEvent event) {
		// Hover events outside the component are not forwarded to the view.
		if (!inside) {
			return false;
		}
		MotionEvent event2 = MotionEvent.obtain(event);
		event2.setLocation(localX, localY);
		// Other action values are passed through with the copied event's original action.
		switch (action) {
			case HOVER_EXIT:
				event2.setAction(MotionEvent.ACTION_HOVER_EXIT);
				break;
			case HOVER_ENTER:
				event2.setAction(MotionEvent.ACTION_HOVER_ENTER);
				break;
			case HOVER_DRAG:
				event2.setAction(MotionEvent.ACTION_HOVER_MOVE);
				break;
		}
		boolean retVal = mView.dispatchGenericMotionEvent(event2);
		event2.recycle();
		return retVal;
	}
	
	/**
	 * Called when a focus-related event occurs on the wrapped View.<br>
	 * <br>
	 * This can be overridden to handle some focus-related event, but it is also possible to use the events exposed by
	 * {@link ViewWrappersRoot#setFocusEventListener(com.velnenor.flix.viewwrapper.ViewWrappersRoot.FocusEventListener)}.
	 * @param event The focus event constant. See EVENT_*-constants in ViewWrappersRoot.
	 * @param target Flix component view wrapper. Not null.
	 * @param base The affected view, the wrapped view or one of its descendants.
	 * @param direction Direction of focus change. See View's FOCUS_*-constants.
	 */
	public void onViewWrapperFocusEvent(int event, ViewWrapper target, View base, int direction) {
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn here onto the scene canvas, because RootView never draws its children.
		mView.draw(canvas);
	}
	
}
