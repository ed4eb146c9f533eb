package com.velnenor.flix.test;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velnenor.flix.Scene;
import com.velnenor.flix.components.Component;

/**
 * This view makes it possible for scene tests to easily find specific elements
 * and enquire their state.
 * 
 * Ex: Find text views by id and get the text.
 * 
 */
public class ProxyTextView extends TextView {
	protected Component mComponent;
	protected View mProxyView;

	public ProxyTextView(Context context, Component component) {
		super(context);
		// This guard keeps the cast in getText from failing.
		if (!(component instanceof Component.Textual)) {
			throw new RuntimeException("ProxyTextView can only handle Component.Textual components.");
		}
		mComponent = component;
		// Exists only for lookup by tests, so it is kept invisible and never drawn.
		setVisibility(View.INVISIBLE);
		// reduce processing work
		setWillNotCacheDrawing(true);
		setWillNotDraw(true);
	}

	@Override
	public CharSequence getText() {
		// the text of the component
		return ((Component.Textual) mComponent).getText();
	}

	@Override
	public void layout(int l, int t, int r, int b) {
		// The arguments are ignored; the bounds always come from the component's drawn position
		// and transformed size.
		l = mComponent.getDrawnLeft();
		t = mComponent.getDrawnTop();

		// Rounds to the nearest pixel: a width of 10.4 gives 10 and 10.5 gives 11.
		r = l + (int) (mComponent.getTransformedWidth() + 0.5f);
		b = t + (int) (mComponent.getTransformedHeight() + 0.5f);

		super.layout(l, t, r, b);
	}

	@Override
	public void getLocationInWindow(int[] location) {
		// make the bounds match the component
		updateBounds();

		// Bounds are refreshed first, because the component may have moved without a layout pass.
		super.getLocationInWindow(location);
	}

	public Component getComponent() {
		return mComponent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event object itself is shifted before it is handed on. Components that are not
		// touchable report the event as unhandled.
		if (mComponent instanceof Scene.Touchable) {
			// Offset the event by the component's drawn position
			// TODO: scaling of the touch point as well
			event.setLocation(event.getX() + mComponent.getDrawnLeft(), event.getY()
					+ mComponent.getDrawnTop());
			return ((Scene.Touchable) mComponent).onTouchEvent(event);
		} else {
			return false;
		}
	}

	protected void updateBounds() {
		// Any values work; layout replaces them with the component's bounds.
		layout(0, 0, 0, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// nothing
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// nothing
	}

	@Override
	public void draw(Canvas canvas) {
		// nothing
	}

}
