/*
 * Exercises the timing utilities: Scheduler tasks on its own pausable clock, Animation progress,
 * Worker background tasks with priorities and cancellation, DataCoupler item recycling, and
 * ParticleSystem drawing. Results gather in mHeard, which is synchronized because Worker tasks add
 * to it from a background thread while the test thread reads it. idleUntil drives the main Looper
 * so that finish callbacks posted there can run before the assertions. Particle tests draw into a
 * 200x200 bitmap and check where a 2x2 red dot lands.
 */
package com.velnenor.flix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.velnenor.flix.Scene;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Particle;
import com.velnenor.flix.components.ParticleSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimingTest {

    private final List<String> mHeard = Collections.synchronizedList(new ArrayList<>());

    /**
     * Tags each callback with the thread it ran on, so tests can check that execution happens off
     * the main Looper and finishing on it.
     */
    private class Recorded extends Worker.Task {
        Recorded(String name, Object id) {
            super(name);
            setId(id);
        }

        @Override
        public void onExecute() {
            mHeard.add(getId() + " ran on " + (Looper.myLooper() == Looper.getMainLooper()
                    ? "main" : "worker"));
        }

        @Override
        public void onFinish() {
            mHeard.add(getId() + " finished on " + (Looper.myLooper() == Looper.getMainLooper()
                    ? "main" : "worker"));
        }
    }

    /**
     * Keeps running posted main-Looper work until the expected number of entries has arrived or 5
     * seconds pass. The timeout keeps a broken worker from hanging the test, and the following
     * assertion then shows what did arrive.
     */
    private void idleUntil(int heard) {
        long end = System.currentTimeMillis() + 5000;
        while (mHeard.size() < heard && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void schedulerRunsPolledAndPeriodicTasksOnAPausableClock() {
        Scheduler scheduler = new Scheduler();
        // The task's boolean result keeps it scheduled. add always returns true, so the result is
        // time < 2: it runs at 1 and 2, then is dropped and misses 3.
        scheduler.addTask(time -> mHeard.add("polled " + time) && time < 2);
        scheduler.update(1);
        scheduler.update(2);
        scheduler.update(3);
        assertFalse(scheduler.hasTasks());
        // This delayed task returns true and so repeats every 100 ms; idling 250 ms runs it at 100
        // and 200 only.
        scheduler.addDelayedTask(time -> mHeard.add("periodic"), 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(List.of("polled 1", "polled 2", "periodic", "periodic"), mHeard);

        // setTime fixes the clock, which stays at 1000 through 300 ms of idling. resumeTime
        // restarts it from that value, giving 1300 after another 300 ms.
        scheduler.setTime(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1000, scheduler.getTime());
        scheduler.resumeTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1300, scheduler.getTime());

        Scheduler.Task twice = time -> mHeard.add("twice");
        Scheduler again = new Scheduler();
        again.addDelayedTask(twice, 100);
        again.addDelayedTask(twice, 100);
        // The same task was added twice, and one removeTask drops both entries, since "twice" is
        // never recorded.
        again.removeTask(twice);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertFalse(mHeard.contains("twice"));
    }

    @Test
    public void animationsRunFromStartToFinish() {
        Scheduler scheduler = new Scheduler();
        scheduler.addTask(new Animation(100, 50) {
            @Override
            public void onStart() {
                mHeard.add("start");
            }

            @Override
            public void onUpdate(float fraction, float step) {
                mHeard.add(Float.toString(fraction));
            }

            @Override
            public void onFinish() {
                mHeard.add("finish");
            }
        });
        // Updates arrive every 25 ms from 1000 to 1200, and the fractions rise by 0.25 per update,
        // so progress spans 100 ms. onFinish follows 1.0, and updates after that add nothing
        // because the animation has left the scheduler.
        for (long time = 1000; time <= 1200; time += 25) {
            scheduler.update(time);
        }
        assertEquals(List.of("start", "0.0", "0.25", "0.5", "0.75", "1.0", "finish"), mHeard);
        assertFalse(scheduler.hasTasks());
    }

    @Test
    public void workerRunsInTheBackgroundAndFinishesOnThePostingThread() {
        Worker worker = new Worker();
        worker.post(new Recorded("a", "a"));
        idleUntil(2);
        assertEquals(List.of("a ran on worker", "a finished on main"), mHeard);
        worker.close();

        Worker shared = Worker.obtain(3, true);
        Worker alone = Worker.obtain(3, false);
        // Two obtain calls with different sharing flags give different instances; the unshared one
        // is closed here and the shared one is left to clearPool.
        assertNotSame(shared, alone);
        alone.close();
        Worker.clearPool();
    }

    @Test
    public void queuedTasksRunByTheirLatestPriority() throws Exception {
        Worker worker = new Worker();
        CountDownLatch running = new CountDownLatch(1), release = new CountDownLatch(1);
        // This task blocks its worker until release is counted down, so the three posts below wait
        // in the queue instead of starting. Its onExecute is replaced, so only its finish is
        // recorded.
        worker.post(new Recorded("first", "first") {
            @Override
            public void onExecute() {
                running.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // Waits until the blocking task is really executing before queuing the rest.
        running.await();
        Recorded a = new Recorded("a", "a");
        worker.post(a);
        worker.post(new Recorded("b", "b"));
        // Posting a again with low priority moves it behind b. It still runs only once, as the
        // expected list shows.
        worker.post(a, Worker.QUEUE_PRIORITY_LOW);
        release.countDown();
        idleUntil(5);
        assertEquals(List.of("first finished on main", "b ran on worker", "b finished on main",
                "a ran on worker", "a finished on main"), mHeard);
        worker.close();
    }

    @Test
    public void cancellingAnIdAlsoCancelsQueuedTasksAndItsInterruptEndsWithTheTask()
            throws Exception {
        Worker worker = new Worker();
        CountDownLatch running = new CountDownLatch(1);
        Semaphore release = new Semaphore(0);
        worker.post(new Recorded("first", "x") {
            @Override
            public void onExecute() {
                running.countDown();
                // This wait ignores interrupts, so the task stays blocked through the cancel until
                // the semaphore is released.
                release.acquireUninterruptibly();
            }
        }, true);
        worker.post(new Recorded("second", "x"));
        worker.post(new Recorded("third", "y") {
            @Override
            public void onExecute() {
                mHeard.add("y ran interrupted " + Thread.currentThread().isInterrupted());
            }
        });
        running.await();
        // A new String that is equal to, but not the same object as, the tasks' id. Cancelling it
        // drops the running and the queued "x" tasks, neither of which reports a finish.
        worker.cancel(new String("x"));
        release.release();
        idleUntil(2);
        // The "y" task runs on the same worker with its interrupt flag clear, so an interrupt from
        // the cancel ends with the cancelled task.
        assertEquals(List.of("y ran interrupted false", "y finished on main"), mHeard);
        worker.close();
    }

    @Test
    public void dataCouplerRecyclesItemsAsThePositionMoves() {
        DataCoupler coupler = new DataCoupler();
        coupler.setOutputItemCount(4);
        coupler.addListener(new DataCoupler.Listener() {
            @Override
            public void onItemActive(int itemIndex) {
            }

            @Override
            public void onItemInactive(int itemIndex) {
            }

            @Override
            public void onItemDataUpdated(int itemIndex, int oldDataIndex, int newDataIndex) {
                mHeard.add(itemIndex + ":" + newDataIndex);
            }
        });
        // Four output items over the input range 0..10. Moving from 0 to 2 recycles items 0 and 1,
        // which held data 0 and 1, to data 4 and 5, while items 2 and 3 keep data 2 and 3. The
        // list is sorted because the callback order is not fixed.
        coupler.setInputDataRange(0, 10);
        coupler.moveTo(0);
        mHeard.clear();
        coupler.moveTo(2);
        Collections.sort(mHeard);
        assertEquals(List.of("0:4", "1:5"), mHeard);
        assertEquals(2, coupler.getDataIndex(2));
        assertEquals(DataCoupler.DIRECTION_POSITIVE, coupler.getCurrentDirection());
        // A fractional move within the same step leaves item 2 on data 2.
        coupler.moveTo(2.25f);
        assertEquals(2, coupler.getDataIndex(2));
        coupler.moveTo(9);
        // At position 9, the item mapped from data index 10 reports NONE, so 10 lies past the
        // input range.
        assertEquals(DataCoupler.NONE, coupler.getDataIndex(coupler.getItemIndex(10)));
    }

    private static Bitmap dot() {
        Bitmap dot = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.RED);
        return dot;
    }

    private static Bitmap draw(ParticleSystem system) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        system.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void particlesAreMovedAndDrawnWhereTheSystemIs() {
        Scene scene = new Scene();
        for (ParticleSystem system : new ParticleSystem[] { new ParticleSystem(scene),
                new ParticleSystem.Fast2D(scene) }) {
            // Both implementations must pass the same checks. The dot, placed at 11 inside the
            // system at 50 with velocity 5, is moved one step before drawing: centre 66, pixels
            // 65..66.
            system.setPosition(50, 50);
            Particle particle = new Particle(scene, dot());
            particle.setPosition(11, 11);
            particle.setVelocity(5, 0);
            system.addParticle(particle);
            Bitmap bitmap = draw(system);
            assertEquals(Color.RED, bitmap.getPixel(65, 60));
            // (115, 110) is where the dot would land if the system's offset were applied twice, so
            // it must stay empty.
            assertEquals(0, bitmap.getPixel(115, 110));
            for (int i = 0; i < 3; i++) {
                system.addParticle(new Particle(scene, dot()));
            }
            // The second draw moves the dot another 5 to centre 71, and adding three more
            // particles does not disturb it.
            assertEquals(Color.RED, draw(system).getPixel(70, 60));
        }
    }

    @Test
    public void removedAndReplacedParticlesLeaveTheDrawing() {
        Scene scene = new Scene();
        ParticleSystem system = new ParticleSystem(scene);
        Particle[] particles = new Particle[3];
        for (int i = 0; i < 3; i++) {
            particles[i] = new Particle(scene, dot());
            // The dots are centred at x = 11, 31 and 51, covering pixels 10..11, 30..31 and
            // 50..51.
            particles[i].setPosition(11 + 20 * i, 11);
            system.addParticle(particles[i]);
        }
        draw(system);
        system.removeParticle(particles[0]);
        Bitmap bitmap = draw(system);
        assertEquals(0, bitmap.getPixel(10, 10));
        assertEquals(Color.RED, bitmap.getPixel(50, 10));
        Particle moved = new Particle(scene, dot());
        moved.setPosition(101, 101);
        // The replacement takes the third particle's place, so (50, 10) empties and the dot
        // appears at 100..101.
        system.replaceChild(particles[2], moved);
        bitmap = draw(system);
        assertEquals(0, bitmap.getPixel(50, 10));
        assertEquals(Color.RED, bitmap.getPixel(100, 100));
        // Replacing with a plain Component, which is not a particle, must throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> system.replaceChild(moved, new Component(scene)));
    }

    @Test
    public void scaledParticlesKeepTheirPivotPosition() {
        Scene scene = new Scene();
        Particle.Scaled particle = new Particle.Scaled(scene, dot());
        particle.setScaling(3);
        particle.setPosition(30, 40);
        // Scaling by 3 must not shift the stored position, so x and y read back exactly as set.
        assertEquals(30, particle.getX(), 0.001f);
        assertEquals(40, particle.getY(), 0.001f);
        particle.setVelocity(20, 0);
        ParticleSystem system = new ParticleSystem(scene);
        system.addParticle(particle);
        Bitmap bitmap = draw(system);
        // After one step of 20 the 6x6 scaled dot is centred at (50, 40), spanning 47..53 and
        // 37..43. (52, 42) is red and the starting spot at (32, 42) is empty.
        assertEquals(Color.RED, bitmap.getPixel(52, 42));
        assertEquals(0, bitmap.getPixel(32, 42));
        particle.setBitmap(null);
        // Drawing after the bitmap is cleared to null must complete without throwing.
        draw(system);
    }
}
