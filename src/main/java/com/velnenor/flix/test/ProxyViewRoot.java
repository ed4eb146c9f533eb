package com.velnenor.flix.test;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;

/**
 * This view makes it possible for scene tests to easily find specific elements
 * and enquire their state.
 * 
 * Ex: Find proxy views by component id.
 * 
 */
public class ProxyViewRoot extends FrameLayout implements ComponentListeners.HierarchyChangeListener {

	/**
	 * Proxies for the existing tree are built here. Later changes arrive through the hierarchy
	 * listener.
	 */
	public ProxyViewRoot(Context context, Component rootComponent) {
		super(context);

		// Add children for each component
		addProxyViewsForTree(rootComponent);
		
		setVisibility(View.INVISIBLE);
		// reduce processing work
		setWillNotCacheDrawing(true);
		setWillNotDraw(true);
	}

	@Override
	public void onChildAdded(Component child, Component parent) {
		// The child and the children it already has get proxies, and listening on each catches
		// children added later.
		addProxyViewsForTree(child);
	}

	@Override
	public void onChildRemoved(Component child, Component parent) {
		View proxyView = removeProxyView(child);
		if (proxyView != null) {
			// We're listening to this component, make sure to remove listener.
			child.getComponentListeners().removeHierarchyChangeListener(this);
		}
		// The child's descendants leave with it, as addProxyViewsForTree added them.
		final int N = child.getNbrChildren();
		for (int i = 0; i < N; i++) {
			onChildRemoved(child.getChild(i), child);
		}
	}

	protected View findProxyView(Component component) {
		// Linear scan over the flat list of proxies.
		final int N = getChildCount();
		for (int i = 0; i < N; i++) {
			View proxyView = getChildAt(i);
			Component candidate = null;
			if (proxyView instanceof ProxyView) {
				candidate = ((ProxyView) proxyView).getComponent();
			} else if (proxyView instanceof ProxyTextView) {
				candidate = ((ProxyTextView) proxyView).getComponent();
			}
			// Matches by identity, not equals.
			if (candidate != null && candidate == component) {
				return proxyView;
			}
		}
		return null;
	}

	protected View addProxyView(Component child) {
		// let subclasses create the view
		View proxyView = onCreateProxyView(getContext(), child);
		// The view id copies the component id so tests can use findViewById.
		proxyView.setId(child.getId());
		// Proxies are flat children of this layout, whatever their depth in the component tree.
		addView(proxyView);
		return proxyView;
	}

	protected View removeProxyView(Component child) {
		View proxyView = findProxyView(child);
		if (proxyView == null) {
			// Removing a component that has no proxy is treated as an inconsistent state.
			throw new IllegalStateException("Proxy view for removed component does not exist.");
		}
		removeView(proxyView);
		return proxyView;
	}

	/**
	 * Adds proxy views for the root and all its descendant components.
	 * 
	 * @param root
	 *            the component scene graph root
	 */
	protected void addProxyViewsForTree(Component root) {
		// First add this
		addProxyView(root);

		// Listen for tree modifications
		root.getComponentListeners().addHierarchyChangeListener(this);

		// Put children in tree depth first
		final int N = root.getNbrChildren();
		// Pre-order walk, so a parent's proxy is added before its descendants'.
		for (int i = 0; i < N; i++) {
			Component child = root.getChild(i);
			addProxyViewsForTree(child);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// nothing
	}

	@Override
	public void draw(Canvas canvas) {
		// nothing
	}

	/**
	 * Subclasses are free to create decorated or filtered versions of the
	 * default ProxyView component.
	 */
	protected View onCreateProxyView(Context context, Component component) {
		// Called by addProxyView, which uses the result directly, so overrides must not return
		// null.
		return new ProxyView(context, component);
	}

}
