/*
 * Declares abstract lifecycle and layout callbacks that every widget subclass must implement.
 */
package com.sonyericsson.advancedwidget.framework;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the launcher's advanced widget framework, a host program that no registry serves.
 * It holds only the members that TopContactsWidget overrides; the launcher (here the example)
 * creates the widget and calls them.
 */
public abstract class AdvWidget {

    public abstract void onCreate(Context widgetContext);

    public abstract void onDestroy();

    public abstract void onFocus();

    public abstract void onDefocus();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStart();

    public abstract void onStop();

    public abstract View getContentView();

    public abstract int[] getSpanXY();
}
