package com.velnenor.flix.viewwrapper;

import android.widget.TextView;

import com.velnenor.flix.Scene;
import com.velnenor.flix.components.Component;

/**
 * Wraps a TextView to be placed in a Flix scene.
 */
public class TextViewWrapper extends ViewWrapper implements Component.Textual {
	
	/**
	 * Constructor. The view width and height will be set to UNSPECIFIED.
	 * 
	 * @param scene the scene
	 * @param view the TextView to wrap
	 */
	public TextViewWrapper(Scene scene, TextView view) {
		super(scene, view);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param scene the scene
	 * @param view the TextView to wrap
	 * @param requestedWidth See {@link #getRequestedWidth()}.
	 * @param requestedHeight See {@link #getRequestedHeight()}.
	 */
	public TextViewWrapper(Scene scene, TextView view, int requestedWidth, int requestedHeight) {
		super(scene, view, requestedWidth, requestedHeight);
	}
	
	/** Returns the wrapped TextView. */
	@Override
	public TextView getView() {
		// The cast holds because mView is the final field set from the TextView passed to these
		// constructors.
		return (TextView) mView;
	}
	
	/** Returns the text of the wrapped TextView. */
	@Override
	public CharSequence getText() {
		return ((TextView) mView).getText();
	}
	
}
