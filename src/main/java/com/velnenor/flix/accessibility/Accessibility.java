/*
 * Wraps the system AccessibilityManager to send plain accessibility events, optionally with a
 * content description, on behalf of components that are not Android views.
 */
package com.velnenor.flix.accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

public class Accessibility {

    private final AccessibilityManager mAccessibilityManager;


    public Accessibility(Context context) {
        mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public void sendEvent(int eventType) {
        sendEvent(eventType, null);
    }

    public void sendEvent(int eventType, String description) {
        // When accessibility is not enabled, the event is neither built nor sent.
        if (mAccessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(eventType);

            if (description != null) {
                event.setContentDescription(description);
            }

            mAccessibilityManager.sendAccessibilityEvent(event);
        }
    }
}
