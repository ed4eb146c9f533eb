/*
 * Creates each proxy for the tree: textual components get a ProxyTextView so tests can read their
 * text, and every other component gets the base class's default proxy.
 */
package com.velnenor.flix.test;

import android.content.Context;
import android.view.View;

import com.velnenor.flix.components.Component;

public class DefaultProxyViewRoot extends ProxyViewRoot {

	public DefaultProxyViewRoot(Context context, Component rootComponent) {
		super(context, rootComponent);
	}

	@Override
	protected View onCreateProxyView(Context context, Component component) {
		// Only textual components reach ProxyTextView, whose constructor throws for any other
		// kind.
		if (component instanceof Component.Textual) {
			return new ProxyTextView(context, component);
		}
		return super.onCreateProxyView(context, component);
	}

}
