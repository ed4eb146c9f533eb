package com.velnenor.flix.test;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.flix.Scene;
import com.velnenor.flix.components.Component;

/**
 * This view makes it possible for scene tests to easily find specific elements
 * and enquire their state.
 * 
 * Ex: Find views by id and get their bounds.
 * 
 */
public class ProxyView extends View {
	protected Component mComponent;
	protected View mProxyView;

	public ProxyView(Context context, Component component) {
		super(context);
		mComponent = component;
		setVisibility(View.INVISIBLE);
		// reduce processing work
		setWillNotCacheDrawing(true);
		setWillNotDraw(true);
	}

	@Override
	public void layout(int l, int t, int r, int b) {
		// The arguments are ignored; the bounds follow the component's drawn position.
		l = mComponent.getDrawnLeft();
		t = mComponent.getDrawnTop();

		// Rounds to the nearest pixel: a height of 20.5 gives 21.
		r = l + (int) (mComponent.getTransformedWidth() + 0.5f);
		b = t + (int) (mComponent.getTransformedHeight() + 0.5f);

		super.layout(l, t, r, b);
	}

	@Override
	public void getLocationInWindow(int[] location) {
		// make the bounds match the component
		updateBounds();

		// Bounds are synced first, since the component may have moved since the last layout.
		super.getLocationInWindow(location);
	}

	public Component getComponent() {
		return mComponent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event is modified in place. Components that are not touchable leave the touch
		// unhandled.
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
		// The zeros are placeholders; the layout override computes the real bounds.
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
