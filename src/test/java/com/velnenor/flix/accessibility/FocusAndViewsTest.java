/*
 * Checks keyboard focus navigation, accessibility events, wrapped Android views, proxy views and
 * logging against a SceneView whose scene callbacks do nothing, so each scene starts empty. setUp
 * builds a fresh view and keeps its Scene before every test. The helper at adds 10x10 components
 * at chosen spots so focus moves have real geometry to compare. Each test builds its own
 * KeyboardFocusManager or root. Results are read back through recorded event strings, Robolectric
 * shadows of the accessibility manager and the log, or positions after a draw.
 */
package com.velnenor.flix.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.velnenor.flix.Scene;
import com.velnenor.flix.SceneView;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.debug.Debug;
import com.velnenor.flix.debug.Logx;
import com.velnenor.flix.test.DefaultProxyViewRoot;
import com.velnenor.flix.test.ProxyTextView;
import com.velnenor.flix.viewwrapper.TextViewWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FocusAndViewsTest {

    private Context mContext;
    private SceneView mView;
    private Scene mScene;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // Both scene callbacks are left empty so the scene has no children of its own, and each
        // test adds exactly what it asserts on.
        mView = new SceneView(mContext) {
            @Override
            protected void onCreateScene(Scene scene, int width, int height) {
            }

            @Override
            protected void onRecreateScene(Scene scene, int width, int height) {
            }
        };
        mScene = mView.getScene();
    }

    /**
     * Adds a 10x10 component positioned at (x, y) to the scene and returns it; the focus tests
     * compare these positions to choose a neighbour in a direction.
     */
    private Component at(float x, float y) {
        Component c = new Component(mScene);
        c.setSize(10, 10);
        c.setPosition(x, y);
        mScene.addChild(c);
        return c;
    }

    @Test
    public void focusMovesWithTheDpadAndSelectsThenActivates() {
        List<String> heard = new ArrayList<>();
        KeyboardFocusManager manager = new KeyboardFocusManager();
        Component a = at(0, 0), b = at(50, 0), c = at(0, 50);
        for (Component each : new Component[] { a, b, c }) {
            manager.add(each);
        }
        // Every event is recorded as its value followed by the component's letter, so the whole
        // sequence of gain, loss, select and activate is checked by one list comparison.
        manager.setDefaultFocusEventHandler((fm, event, component, direction) ->
                heard.add(event + (component == a ? "a" : component == b ? "b" : "c")));
        manager.setFirst(a);
        assertTrue(manager.focusFirst());
        // Moving RIGHT from a at (0, 0) reaches b at (50, 0); c at (0, 50) lies below a, not to
        // its right.
        assertTrue(manager.focusNext(KeyboardFocusManager.RIGHT));
        // Gives b an explicit DOWN neighbour; c sits down and to the left of b at (0, 50).
        manager.setNext(b, KeyboardFocusManager.DOWN, c);
        assertTrue(manager.focusNext(KeyboardFocusManager.DOWN));
        manager.select();
        manager.activate();
        // Trace: focusFirst gives 1a, the RIGHT move gives 0a then 1b, the DOWN move gives 0b then
        // 1c, and select and activate add 2c and 3c. The old component's loss is reported before
        // the new one's gain.
        assertEquals(List.of("1a", "0a", "1b", "0b", "1c", "2c", "3c"), heard);
        manager.clearFocus();
        assertNull(manager.getFocused());
    }

    @Test
    public void downBetweenTwoEquidistantCandidatesPicksTheLeftOne() {
        // Forty fresh managers are used so that a tie-break which varied from run to run would
        // show up. right is added before left, so insertion order alone would not pick left.
        for (int i = 0; i < 40; i++) {
            KeyboardFocusManager manager = new KeyboardFocusManager();
            // Both candidates are 10 units to the side of from and 100 below it, so their
            // distances tie exactly.
            Component from = at(100, 0), left = at(90, 100), right = at(110, 100);
            manager.add(from);
            manager.add(right);
            manager.add(left);
            manager.setDefaultFocusEventHandler((fm, event, component, direction) -> { });
            // NONE focuses from directly, with no movement, as the starting point for the DOWN
            // move.
            manager.focus(from, KeyboardFocusManager.NONE);
            manager.focusNext(KeyboardFocusManager.DOWN);
            assertSame(left, manager.getFocused());
        }
    }

    @Test
    public void accessibleButtonsSendEvents() {
        AccessibilityManager accessibility =
                (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The shadowed manager is switched on so the button's events are sent and recorded by the
        // shadow, which the assertions read back.
        shadowOf(accessibility).setEnabled(true);
        mView.setupAccessibility();
        AccessibleButton button = new AccessibleButton(mScene, 10, 10);
        button.setDescription("Call Alice");
        mScene.addChild(button);
        KeyboardFocusManager manager = new KeyboardFocusManager();
        manager.add(button);
        // Focusing should send TYPE_VIEW_FOCUSED carrying the button's description, and the click
        // a TYPE_VIEW_CLICKED after it; the list indexes check that order.
        manager.focus(button, KeyboardFocusManager.NONE);
        button.click(0, 0);
        List<AccessibilityEvent> events = shadowOf(accessibility).getSentAccessibilityEvents();
        assertEquals(AccessibilityEvent.TYPE_VIEW_FOCUSED, events.get(0).getEventType());
        assertEquals("Call Alice", events.get(0).getContentDescription());
        assertEquals(AccessibilityEvent.TYPE_VIEW_CLICKED, events.get(1).getEventType());
    }

    @Test
    public void wrappedViewsJoinAndLeaveTheRootAndAreDrawnAtTheirOwnSize() {
        // The wrappers root is created before the wrapper is added, because the assertions expect
        // adding to place the TextView under that root's view.
        mView.setupViewWrappersRoot();
        TextView text = new TextView(mContext);
        text.setText("Hello");
        TextViewWrapper wrapper = new TextViewWrapper(mScene, text);
        mScene.addChild(wrapper);
        assertSame(mScene.getViewWrappersRoot().getRootView(), text.getParent());
        // The bounds only require a plausible positive measured width, since the exact width
        // depends on font rendering.
        assertTrue(wrapper.getWidth() > 0 && wrapper.getWidth() < 1000);
        assertEquals("Hello", wrapper.getText().toString());
        mScene.removeChild(wrapper);
        // Removing the wrapper from the scene is expected to detach the TextView, leaving it with
        // no parent.
        assertNull(text.getParent());
    }

    @Test
    public void proxyViewsMirrorComponentsWithTheirChildren() {
        // Proxy views are looked up by the ids set on the components below, 7 for the group and 8
        // for the label.
        DefaultProxyViewRoot proxies = new DefaultProxyViewRoot(mContext, mScene);
        Component group = new Component(mScene);
        group.setId(7);
        Label label = new Label(mScene, "Bob");
        label.setId(8);
        label.setPosition(20, 30);
        group.addChild(label);
        mScene.addChild(group);
        // The scene is drawn before any lookup, and the left edge compared below is the label's
        // drawn position.
        mScene.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertNotNull(proxies.findViewById(7));
        ProxyTextView proxy = proxies.findViewById(8);
        assertEquals("Bob", proxy.getText().toString());
        int[] location = new int[2];
        proxy.getLocationInWindow(location);
        assertEquals(label.getDrawnLeft(), proxy.getLeft());
        // clear empties the group and the label's proxy goes with it. Re-adding the label and then
        // removing the whole group checks that a parent's removal also drops its children's
        // proxies.
        group.clear();
        assertNull(proxies.findViewById(8));
        group.addChild(label);
        mScene.removeChild(group);
        assertNull(proxies.findViewById(8));
    }

    @Test
    public void logxNamesTheCallerAndDebugTimes() {
        // With thread and method names off, the first line carries only the message and a
        // clickable source link; method names are turned on before the second call.
        Logx.setLogTag("flix");
        Logx.setPrefix(null);
        Logx.setShowThreadName(false);
        Logx.setShowMethodName(false);
        Logx.setClickable(true);
        Logx.i("plain");
        Logx.setShowMethodName(true);
        Logx.w("named");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("flix");
        // The pattern expects ": ", the message, padding spaces, then "at
        // (FocusAndViewsTest.java:N) ", so the link names this calling file rather than the
        // logger.
        assertTrue(logs.get(0).msg.matches(": plain +at \\(FocusAndViewsTest.java:\\d+\\) "));
        assertTrue(logs.get(1).msg.startsWith("FocusAndViewsTest.logxNamesTheCallerAndDebugTimes()"));
        assertEquals(Log.WARN, logs.get(1).type);

        Debug.startTiming("outer");
        assertTrue(Debug.stopTiming("outer") >= 0);
        Debug.printStackTrace("here");
        List<ShadowLog.LogItem> debug = ShadowLog.getLogsForTag("Debug");
        // The stop message is expected as the second Debug entry, and the stack trace print as the
        // third, carrying a throwable.
        assertTrue(debug.get(1).msg.contains("Timing stopped:   outer:"));
        assertNotNull(debug.get(2).throwable);
    }
}
