/*
 * Checks the scene toolkit's input handling and motion helpers without a widget. It covers a
 * SceneView passing touch and hover to a button once drawn, hit testing of a scaled and padded
 * button, and a press cancelled by dragging past the slop. It also covers the gesture detector's
 * click, long press, drag and fling, a TouchController flinging and snapping on a Scheduler, and
 * the friction and spring dynamics. Button callbacks and gestures are appended to mHeard so each
 * test can compare the exact order of events. Timing comes from explicit event times, the main
 * looper, or manual update calls.
 */
package com.velnenor.flix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ImageButton;
import com.velnenor.flix.util.FrictionDynamics;
import com.velnenor.flix.util.GestureDetector;
import com.velnenor.flix.util.Scheduler;
import com.velnenor.flix.util.SpringDynamics;
import com.velnenor.flix.util.TouchController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {

    private Context mContext;
    private Scene mScene;
    /**
     * Callback names in the order they fired. JUnit creates a new test instance per test, so the
     * list starts empty each time.
     */
    private final List<String> mHeard = new ArrayList<>();

    private class Recording extends Button {
        Recording(Scene scene, float width, float height) {
            super(scene, width, height);
            // With a slop of 10, a move of 30 pixels ends the press, as
            // dragPastTheSlopReleasesAndShowsTheReleasedImage shows.
            setTouchSlop(10);
        }

        @Override
        public void onPress(float x, float y) {
            mHeard.add("press");
        }

        @Override
        public void onRelease(float x, float y) {
            mHeard.add("release");
        }

        @Override
        public void onClick(float x, float y) {
            mHeard.add("click");
        }

        @Override
        public void onHoverEnter() {
            mHeard.add("enter");
        }

        @Override
        public void onHoverExit() {
            mHeard.add("exit");
        }

        @Override
        public boolean onHover(int event, boolean inside, float x, float y, MotionEvent e) {
            if (event == HOVER_DRAG) {
                mHeard.add("hover drag");
            }
            return super.onHover(event, inside, x, y, e);
        }
    }

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mScene = new Scene();
        mScene.setContext(mContext);
        mScene.setView(new View(mContext));
    }

    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    private void drawScene() {
        // Draws on a 400-pixel square bitmap. The SceneView test shows that touches are taken only
        // after a draw.
        mScene.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void sceneViewDispatchesTouchAndHoverAfterADraw() {
        SceneView view = new SceneView(mContext) {
            @Override
            protected void onCreateScene(Scene scene, int width, int height) {
                scene.addChild(new Recording(scene, 20, 20));
            }

            @Override
            protected void onRecreateScene(Scene scene, int width, int height) {
            }
        };
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        // Before any draw the touch is not consumed; after drawing, the same touch is.
        assertFalse(view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 50)));
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertTrue(view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 50)));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, 50, 50));
        view.onHoverEvent(event(MotionEvent.ACTION_HOVER_ENTER, 55, 55));
        view.onHoverEvent(event(MotionEvent.ACTION_HOVER_MOVE, 55, 55));
        view.onHoverEvent(event(MotionEvent.ACTION_HOVER_EXIT, 55, 55));
        // Click is reported before release, and a hover move inside the button arrives as a hover
        // drag.
        assertEquals(List.of("press", "click", "release", "enter", "hover drag", "exit"), mHeard);
    }

    @Test
    public void scaledButtonsAreHitWhereTheyAreDrawn() {
        Recording button = new Recording(mScene, 100, 100);
        button.setPosition(200, 200);
        button.setScaling(2);
        button.setTouchPadding(10);
        mScene.addChild(button);
        drawScene();
        // Doubled in scale and padded by 10, the 100-pixel button is hit at x 95 and 305 but not
        // at 340, so hit testing follows the scaled size plus the padding.
        assertTrue(button.contains(95, 200));
        assertTrue(button.contains(305, 200));
        assertFalse(button.contains(340, 200));
        float[] local = new float[2];
        button.convertToLocalCoordinates(100, 100, false, local);
        assertEquals(10, local[0], 0.001f);
    }

    @Test
    public void dragPastTheSlopReleasesAndShowsTheReleasedImage() {
        Bitmap released = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Bitmap pressed = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        boolean[] pressedAtRelease = new boolean[1];
        ImageButton button = new ImageButton(mScene, released, pressed) {
            @Override
            public void onRelease(float x, float y) {
                super.onRelease(x, y);
                // Records whether the button still counted as pressed when its release callback
                // ran.
                pressedAtRelease[0] = isPressed();
            }
        };
        button.setTouchSlop(10);
        mScene.addChild(button);
        drawScene();
        mScene.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 0));
        assertTrue(button.getPressedImage().isVisible());
        // Moving 30 pixels, past the slop of 10, releases the button, clears its pressed state and
        // shows the released image again.
        mScene.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 30));
        assertFalse(pressedAtRelease[0]);
        assertFalse(button.getPressedImage().isVisible());
        assertTrue(button.getReleasedImage().isVisible());
    }

    @Test
    public void gesturesArePressDragLongPressClickAndFling() {
        // The 600 ms idle below is longer than the 500 given here, and the long press fires during
        // it.
        GestureDetector detector = new GestureDetector(10, 500);
        detector.addGestureListener(new GestureDetector.GestureAdapter() {
            @Override
            public void onDrag(float x, float y, float dx, float dy) {
                mHeard.add("drag " + dx);
            }

            @Override
            public void onClick(float x, float y) {
                mHeard.add("click");
            }

            @Override
            public boolean onLongPress(float x, float y) {
                mHeard.add("long");
                // Cancelling the touch here means the move and up that follow report nothing.
                detector.cancelTouch();
                return true;
            }

            @Override
            public void onFling(float x, float y, float vx, float vy) {
                mHeard.add("fling " + (vx > 0));
            }
        });
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        // Down and up at the same point make a click.
        detector.onTouchEvent(event(MotionEvent.ACTION_UP, 10, 10));
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 40, 10));
        detector.onTouchEvent(event(MotionEvent.ACTION_UP, 10, 10));
        long t = SystemClock.uptimeMillis();
        // With explicit event times, the move to 15 stays within the slop. The move to 40 is
        // reported as a drag of 25 from the previous point, and the up at 60 ten milliseconds
        // later yields a rightward fling.
        detector.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        detector.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 15, 10, 0));
        detector.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 40, 10, 0));
        detector.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 60, 10, 0));
        assertEquals(List.of("click", "long", "drag 25.0", "fling true"), mHeard);
    }

    @Test
    public void controllerFlingsAndSnapsOnTheScheduler() {
        Scheduler scheduler = new Scheduler();
        TouchController controller = new TouchController(scheduler, 160);
        controller.setAutoSnappingEnabled(true);
        controller.addListener(new TouchController.Adapter() {
            @Override
            public void onStop(float position) {
                mHeard.add("stop " + Math.round(position));
            }
        });
        controller.onPress(0, 0);
        // An upward fling at 2000 per second. The scheduler is stepped in 16 ms frames from time
        // 1000 until onStop fires, giving up after about 19 seconds of simulated time.
        controller.onFling(0, 0, 0, -2000);
        for (long time = 1000; time < 20000 && mHeard.isEmpty(); time += 16) {
            scheduler.update(time);
        }
        assertEquals(1, mHeard.size());
        // onStop fires once with the final position, which lies past 1 and has snapped to within
        // 0.05 of a whole number.
        assertEquals(mHeard.get(0), "stop " + Math.round(controller.getPosition()));
        assertTrue(controller.getPosition() > 1);
        assertEquals(Math.round(controller.getPosition()), controller.getPosition(), 0.05f);
    }

    @Test
    public void frictionSlowsAndSpringSettlesOnItsTarget() {
        FrictionDynamics friction = new FrictionDynamics(2);
        // With friction 2 and a starting velocity of 100, one second of 100 ms steps must leave
        // the velocity below 20 and the value above 30.
        friction.setVelocity(100);
        for (long time = 1000; time <= 2000; time += 100) {
            friction.update(time);
        }
        assertTrue(friction.getVelocity() < 20 && friction.getValue() > 30);

        SpringDynamics spring = new SpringDynamics();
        // Four seconds of 16 ms frames must leave the spring within 0.01 of its target of 10 and
        // at rest.
        spring.setTarget(10);
        for (long time = 1000; time < 5000; time += 16) {
            spring.update(time);
        }
        assertEquals(10, spring.getValue(), 0.01f);
        assertTrue(spring.isAtRest(0.1f, 0.01f));
    }
}
