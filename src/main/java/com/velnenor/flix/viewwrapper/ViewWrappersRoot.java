package com.velnenor.flix.viewwrapper;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Utility class for use together with {@link ViewWrapper}.<br/>
 * 
 * Note: Assumes views managed by this class has a single parent in the view hierarchy.
 */
public class ViewWrappersRoot {
	
	private static final String TAG = ViewWrappersRoot.class.getSimpleName();
	
	/** Focus event type constant. Some event has caused focus being removed from Views in this viewwrappersroot. */
	public static final int EVENT_DEFOCUSED = 0;
	
	/** Focus event type constant. Some event has caused focus to be granted to a child view of this viewwrappersroot. */
	public static final int EVENT_FOCUSED = 1;
	
	/** Focus event type constant. Some event has caused focus to move from a child view to another. */
	public static final int EVENT_MOVED_FOCUS = 2;
	
	/** Focus event type constant. Focus has been lost from this viewwrappersroot. */
	public static final int EVENT_LOST_FOCUS = 3;
	
	/**
	 * One shared instance serves the root view and any child added without its own layout params.
	 */
	protected static final ViewGroup.LayoutParams PARAMS_WRAP_CONTENT = new ViewGroup.LayoutParams(
		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	
	
	protected RootView mRootView;
	protected HashMap<View, ViewWrapper> mViewWrapperMap;
	protected InvalidateListener mInvalidateListener;
	protected FocusEventListener mFocusEventListener;
	
	
	/**
	 * Creates a new ViewWrappersRoot instance.
	 * Note that the instance will need to be added to the view hierarchy before it can be used.
	 * @param context Not null.
	 */
	public ViewWrappersRoot(Context context) {
		this(context, null);
	}
	
	/**
	 * Creates a new ViewWrappersRoot instance. Note that the instance will need to be added to the
	 * view hierarchy before it can be used.
	 * @param context Not null.
	 * @param invalidateListener
	 */
	public ViewWrappersRoot(Context context, InvalidateListener invalidateListener) {
		this.setInvalidateListener(invalidateListener);
		mViewWrapperMap = new HashMap<View, ViewWrapper>();
		mRootView = new RootView(context);
		
		// Clear focus when no view in the hierarchy has focus any more.
		mRootView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
			@Override
			public void onGlobalFocusChanged(View oldFocus, View newFocus) {
				if (newFocus == null) {
					clearFocus();
				}
			}
		});
	}
	
	/**
	 * Returns the root view.
	 * @return The root view, not null.
	 */
	public RootView getRootView() {
		return mRootView;
	}
	
	/**
	 * Attaches this instance to the specified view group by adding the root view of this
	 * instance to it.
	 * @param viewGroup Parent view group. Not null.
	 */
	public void attachTo(ViewGroup viewGroup) {
		viewGroup.addView(mRootView);
	}
	
	/**
	 * Detaches the root view from the previously set parent view.
	 */
	public void detach() {
		if (mRootView.getParent() instanceof ViewGroup) {
			((ViewGroup)mRootView.getParent()).removeView(mRootView);
		}
	}
	
	/**
	 * Adds the component to this viewwrappersroot. 
	 * @param component
	 * @return false if the viewwrapper's view already had a parent and was not added to the root view.
	 */
	public boolean addComponent(ViewWrapper component) {
		View view = component.getView();
		// Mapped even when the view already has a parent and is not added. onMeasure and
		// findComponent look views up here.
		mViewWrapperMap.put(view, component);
		
		// App widget views are root namespaces; clear that flag so their focus events can be tracked.
		if (view instanceof AppWidgetHostView) {
			try {
				// Uses reflection on a hidden View method. Any failure is only logged and the
				// component is still added.
				Method m = View.class.getDeclaredMethod("setIsRootNamespace", new Class[] {boolean.class});
				m.invoke(view, false);
			} catch (NoSuchMethodException e) {
				Log.w(TAG, "Unable to listen to app widget focus events");
			} catch (IllegalAccessException e) {
				Log.w(TAG, "Unable to listen to app widget focus events");
			} catch (InvocationTargetException e) {
				Log.w(TAG, "Unable to listen to app widget focus events");
			}
		}
		
		// A view may only have one parent, so a view already attached elsewhere is left where it
		// is.
		if (view.getParent() == null) {
			if (view.getLayoutParams() == null) {
				mRootView.addView(view, PARAMS_WRAP_CONTENT);
			} else {
				mRootView.addView(view);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Removes the ViewWrapper from this instance.
	 * @param component Component to remove, not null.
	 */
	public void removeComponent(ViewWrapper component) {
		View view = component.getView();
		mRootView.removeView(view);
		mViewWrapperMap.remove(view);
	}
	
	/**
	 * Focus a component view which supports focus.
	 * @param component The component whose view should be focused.
	 * @return True if focus request succeeded, false otherwise.
	 */
	public boolean focus(ViewWrapper component) {
		return mRootView.setFocus(component.getView());
	}
	
	/**
	 * @see #focus(com.velnenor.flix.viewwrapper.ViewWrapper)
	 * @param component
	 * @param direction The direction to focus from. See View constants.
	 */
	public boolean focus(ViewWrapper component, int direction) {
		return mRootView.setFocus(component.getView(), direction);
	}
	
	/**
	 * Clears focus from this viewwrappersroot component instance.
	 * Only needed if focus should be removed from here and returned to the Flix scene.
	 */
	public void defocus(int direction) {
		mRootView.setFocus(null, direction);
	}
	
	/**
	 * Clear all focus from views attached to the root view.
	 */
	public void clearFocus() {
		mRootView.focusLost();
	}
	
	/**
	 * Tells Flix rootview that the focus should be returned to the currently focused subview of this root view.
	 */
	public void returnFocus() {
		mRootView.returnFocus();
	}
	
	/**
	 * @param invalidateListener Listener that will be called when a child view of the root view is invalidated.
	 * @see InvalidateListener
	 */
	public void setInvalidateListener(InvalidateListener invalidateListener) {
		mInvalidateListener = invalidateListener;
	}
	
	/**
	 * Set listener that will be notified on focus related events.
	 * To remove the listener pass null.
	 * @param focusEventListener Listener for focus events.
	 * @see FocusEventListener
	 */
	public void setFocusEventListener(FocusEventListener focusEventListener) {
		mFocusEventListener = focusEventListener;
	}
	
	/**
	 * Finds the ViewWrapper associated with the specified view.
	 * The view may be a subview of the actual base view associated with the component.
	 * @param view The view to find the ViewWrapper it is associated with.
	 * @return The ViewWrapper the view is associated with, possibly null.
	 */
	protected ViewWrapper findComponent(View view) {
		// Any descendant resolves to its direct child of the root view. The result is null for
		// views outside it.
		return mViewWrapperMap.get(mRootView.findWrappedView(view));
	}
	
	/**
	 * Notify the component owning the view and the focus event listener of the focus event.
	 * @param event The event definition, see EVENT_* above.
	 * @param base The affected view, possibly null.
	 * @param direction The direction of focus change. See {@link View#FOCUS_DOWN}, {@link View#FOCUS_BACKWARD} etc.
	 */
	protected void notifyViewWrapperFocusEvent(int event, View base, int direction) {
		// With no affected view, neither the component nor the listener is notified.
		if (base != null) {
			ViewWrapper component = findComponent(base);
			if (component != null) {
				component.onViewWrapperFocusEvent(event, component, base, direction);
			}
			if (mFocusEventListener != null) {
				mFocusEventListener.onViewWrapperFocusEvent(this, event, component, base, direction);
			}
		}
	}
	
	/**
	 * Non-drawable ViewGroup root for views attached to the parent component.
	 * Since this view is not drawable, no size requirements are assigned to it
	 * and no events are delegated to its subviews.
	 */
	public class RootView extends ViewGroup {
		
		protected boolean mReturnFocus;
		
		/** The child of the root view that contains the currently focused view. */
		protected View mFocusedBaseView;
		
		public RootView(Context context) {
			super(context);
			init();
		}
		
		protected void init() {
			// Descendant focus starts blocked and is only enabled through setFocus.
			setLayoutParams(PARAMS_WRAP_CONTENT);
			setWillNotDraw(true);
			setWillNotCacheDrawing(true);
			setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
		
		/**
		 * @see #setFocus(View, int)
		 * @param view
		 * @return True if focus request succeeded, false otherwise.
		 */
		protected boolean setFocus(View view) {
			return setFocus(view, View.FOCUS_DOWN);
		}
		
		/**
		 * Focuses the specified view and provides direction to
		 * let the view know the relative placement to other views.
		 * @param view The view to focus, or null to clear focus.
		 * @param direction The direction index of the view in the viewing grid. See View.FOCUS_*.
		 * @return True if focus request succeeded, false otherwise.
		 */
		protected boolean setFocus(View view, int direction) {
			boolean success;
			if (view != null) {
				setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS); // Use requestFocus-function from view.
				success = view.requestFocus(direction);
				if (success) {
					View focusedBaseView = findFocus();
					// The base view is kept so handleFocusSearch can tell when focus would leave
					// the current wrapped view.
					mFocusedBaseView = findWrappedView(focusedBaseView);
					notifyViewWrapperFocusEvent(EVENT_FOCUSED, focusedBaseView, direction);
				}
			} else {
				// The focused view is captured before clearing, so listeners learn which view lost
				// focus.
				View focusedBaseView = findFocus();
				clearAndBlockFocus();
				notifyViewWrapperFocusEvent(EVENT_DEFOCUSED, focusedBaseView, direction);
				success = true;
			}
			return success;
		}
		
		protected void focusLost() {
			// Reports the stored direct child, not the deepest focused view.
			View focusedBaseView = mFocusedBaseView;
			clearAndBlockFocus();
			notifyViewWrapperFocusEvent(EVENT_LOST_FOCUS, focusedBaseView, View.FOCUS_DOWN);
		}
		
		protected void returnFocus() {
			// A one-shot flag, consumed by the next focus search that would leave the root.
			mReturnFocus = true;
		}
		
		private void clearAndBlockFocus() {
			blockFocus();
			super.clearFocus();
		}
		
		private void blockFocus() {
			setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mFocusedBaseView = null;
		}
		
		/** Returns the direct child of this root view that contains the view, or null if there is none. */
		protected View findWrappedView(View view) {
			View prevView = view;
			if (view != null) {
				// Walks up to the child directly under this root. Example: root > A > B > C gives
				// A for C. A direct child returns itself; a view outside the root gives null.
				for (ViewParent parent = view.getParent(); parent != this; parent = parent.getParent()) {
					if (parent == null || !(parent instanceof View)) {
						prevView = null;
						break;
					}
					prevView = (View) parent;
				}
			}
			return prevView;
		}
		
		/*------------------------- You shall not pass! -------------------------------*/
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			/*
			 *  Touch events are processed by the views' view wrappers since the touch areas
			 *  of the sub-views must be the same as the sub-views.
			 */
			return false;
		}
		
		@Override
		public boolean dispatchGenericMotionEvent(MotionEvent event) {
			// Hover events reach wrapped views directly through ViewWrapper.onHover, never through
			// this root.
			return false;
		}
		
		@Override
		public void draw(Canvas canvas) {
			; // As stated, not drawable.
		}
		
		@Override
		protected void dispatchDraw(Canvas canvas) {
			; // Children are drawn by their view wrappers.
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int childCount = getChildCount();
			for (int i = 0; i < childCount; ++i) {
				View view = getChildAt(i);
				if (view.getVisibility() != GONE) {
					// Children are placed at the origin; their ViewWrapper draws them at the
					// component position.
					view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
				}
			}
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int childCount = getChildCount();
			for (int i = 0; i < childCount; ++i) {
				View view = getChildAt(i);
				if (view.getVisibility() != GONE) {
					// Measuring goes through the wrapper so its requested width and height are
					// applied.
					ViewWrapper component = mViewWrapperMap.get(view);
					if (component != null) {
						component.onMeasure();
					}
				}
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
		@Override
		public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
			// Returns null so invalidation stops here. The listener, when set, is then the only
			// path to a redraw.
			if (mInvalidateListener != null) {
				mInvalidateListener.onInvalidate();
			}
			return null;
		}
		
		@Override
		public View focusSearch(int direction) {
			View nextView = super.focusSearch(direction);
			return handleFocusSearch(null, nextView, direction);
		}
		
		@Override
		public View focusSearch(View focused, int direction) {
			View nextView = super.focusSearch(focused, direction);
			return handleFocusSearch(focused, nextView, direction);
		}
		
		protected View handleFocusSearch(View focused, View nextView, int direction) {
			
			// The same view returned means there is no other candidate to move to.
			if (focused == nextView) { // Focus search failed.
				return null;
			}
			
			// No next view means focus would leave the root. Flix is told, and focus is blocked
			// unless returnFocus was requested.
			if (nextView == null) { // Find focus failed, return focus to Flix root view.
				notifyViewWrapperFocusEvent(EVENT_DEFOCUSED, focused, direction);
				
				// Only block focus if returnFocus has not been called and nothing has focus.
				if (!mReturnFocus && findFocus() == null) {
					blockFocus();
				}
				mReturnFocus = false;
				
				return null;
			}
			
			View nextBaseView = findWrappedView(nextView);
			
			// The first focus coming in from Flix records which wrapped view now holds it.
			if (mFocusedBaseView == null) {
				mFocusedBaseView = nextBaseView;
				notifyViewWrapperFocusEvent(EVENT_FOCUSED, nextView, direction);
			} else if (nextBaseView != mFocusedBaseView) {
				notifyViewWrapperFocusEvent(EVENT_DEFOCUSED, focused, direction);
				
				// Only block focus if returnFocus has not been called and nothing has focus.
				if (!mReturnFocus && findFocus() == null) {
					blockFocus();
				}
				mReturnFocus = false;
				
				return null;
			} else {
				// The move stays inside the same wrapped view, so focus moves normally.
				notifyViewWrapperFocusEvent(EVENT_MOVED_FOCUS, nextView, direction);
			}
			
			return nextView;
		}
		
	}
	
	/**
	 * Listener for focus related events.
	 * This is global and will notify if any of the viewwrapper views have events.
	 */
	public interface FocusEventListener {
		/**
		 * Called whenever a focus-related event occurs. Possible events and their constants
		 * are defined in ViewWrappersRoot.
		 *
		 * @param root The viewwrappersroot the event occurred in.
		 * @param event The focus event constant.
		 * @param component Flix component view wrapper, possibly null.
		 * @param view The affected view.
		 * @param direction Direction of focus change. See View's FOCUS_*-constants.
		 */
		void onViewWrapperFocusEvent(ViewWrappersRoot root, int event, ViewWrapper component, View view, int direction);
	}
	
	/**
	 * Callback for invalidation calls coming from the child views of the root view. Typically the listener will
	 * need to invalidate the view that draws the components.
	 */
	public interface InvalidateListener {
		void onInvalidate();
	}
	
}
