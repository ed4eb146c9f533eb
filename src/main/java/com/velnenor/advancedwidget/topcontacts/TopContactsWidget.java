/*
 * Connects the advanced widget framework to TopContactsView. onCreate builds the view,
 * getContentView returns it, and the focus, defocus, resume, pause and destroy callbacks are
 * passed on to it.
 */
package com.velnenor.advancedwidget.topcontacts;

import android.content.Context;
import android.view.View;

import com.sonyericsson.advancedwidget.framework.AdvWidget;

public class TopContactsWidget extends AdvWidget {

    private TopContactsView mView;

    @Override
    public void onCreate(Context widgetContext) {
        mView = new TopContactsView(widgetContext);
    }

    @Override
    public void onDestroy() {
        mView.onDestroy();
        // Cleared after destroy, so any later callback would find no view.
        mView = null;
    }


    @Override
    public void onFocus() {
        mView.onFocus();
    }

    @Override
    public void onDefocus() {
        mView.onDefocus();
    }

    @Override
    public void onResume() {
        mView.onResume();
    }

    @Override
    public void onPause() {
        mView.onPause();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public View getContentView() {
        return mView;
    }

    @Override
    public int[] getSpanXY() {
        return null;
    }
}
