package com.velnenor.flix.debug;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

/**
 * A debug helper class with methods for logging thread stack traces and for timing snippet of
 * code execution.
 */
public class Debug {

    /**
     * True if running in development settings, meaning more heavy checks are
     * performed that would not be done in a final build.
     */
    public static final boolean DEVELOPER_MODE = true;

    /**
     * True if error should be logged even in non-developer mode.
     */
    public static final boolean ERROR_LOG = true;

    private static final String TAG = Debug.class.getSimpleName();

    /**
     * Shared by every thread and not synchronized. Starts push in order; a stop removes the newest
     * frame whose message matches.
     */
    private static ArrayList<Timing> sTimingStack = new ArrayList<Timing>();

    private final static String NO_MESSAGE = "";
    /**
     * Reused by createMessageStackString on every call, so concurrent timing from several threads
     * can mix its output.
     */
    private static StringBuffer sBuf = new StringBuffer();

    private Debug() {
    }

    /**
     * Prints the stack trace of the current thread.
     */
    public static void printStackTrace() {
        printStackTrace(NO_MESSAGE);
    }

    /**
     * Prints the stack trace of the current thread.
     *
     * @param message an optional message.
     */
    public static void printStackTrace(final String message) {
        // Never thrown; it only carries the current thread's stack trace into the log.
        Exception e = new Exception("[" + Thread.currentThread().getName() + "] " + message);
        Log.w(TAG, message, e);
    }

    /**
     * Passes an exception with the stack trace of the current thread to the default uncaught
     * exception handler.
     *
     * @param message a message.
     */
    public static void throwException(final String message) {
        Exception e = new Exception("[" + Thread.currentThread().getName() + "] " + message);
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        // Nothing is thrown to the caller; the exception goes straight to the default handler on
        // the calling thread.
        h.uncaughtException(Thread.currentThread(), e);
    }

    /**
     * Starts timing with an empty message.
     */
    public static void startTiming() {
        startTiming(NO_MESSAGE);
    }

    /**
     * Starts timing. Example of use:
     * <pre>
     * public void foo() {
     *     Debug.startTiming("foo");
     *     // ... do work ...
     *     Debug.stopTiming("foo");
     * }
     * </pre>
     *
     * @param message an optional identifier for matching start/stop pairs. You may omit this and
     *                call stopTiming without any argument if you do not nest timing.
     */
    public static void startTiming(String message) {
        if (message == null) {
            // Prevent NPE when outputting message to Log.i()
            message = NO_MESSAGE;
        }

        Timing timing = new Timing(message);
        // Logged before the push, so the stack string lists only enclosing timings followed by
        // this message.
        Log.i(TAG, "[" + Thread.currentThread().getName() + "] Timing started:   "
                + createMessageStackString(timing.message));

        // The frame is pushed before the clocks are read, so the cost of logging and of this add
        // stays out of the measured time.
        sTimingStack.add(timing);

        // Do this at the end of the method
        timing.startTimeThread = SystemClock.currentThreadTimeMillis();
        timing.startTime = System.nanoTime();
    }

    /**
     * Stops timing with a matching timing stackframe with a given message, outputs the result and
     * returns the stopped time in nanoseconds.
     *
     * @param message timing identification.
     * @return the time measured between start and return of this method, or zero if no matching
     * timing frame could be found.
     */
    public static long stopTiming(String message) {
        Timing timing = null;
        // Clocks are read first, so searching the stack and logging are not counted.
        long stopTime = System.nanoTime();
        long stopTimeThread = SystemClock.currentThreadTimeMillis();
        // A null message pops the top frame. With an empty stack, remove(-1) throws
        // IndexOutOfBoundsException.
        if (message != null) {
            // Remove the topmost stackframe matching message
            for (int i = sTimingStack.size() - 1; i >= 0; i--) {
                // Searched from the top, so the most recently started frame with this message
                // wins. Newer non-matching frames stay on the stack.
                timing = sTimingStack.get(i);
                if (message.equals(timing.message)) {
                    timing = sTimingStack.remove(i);
                    break;
                } else {
                    // Cleared so that timing is still null if the loop ends without a match.
                    timing = null;
                }
            }
        } else {
            // Pop the top stackframe
            timing = sTimingStack.remove(sTimingStack.size() - 1);
        }

        long time = 0;
        if (timing != null) {
            time = stopTime - timing.startTime;
            // Rounds nanoseconds to the nearest millisecond: 1,499,999 ns gives 1 ms and 1,500,000
            // ns gives 2 ms.
            long duration = (500000L + time) / 1000000L;

            // Thread CPU time in milliseconds, not wall-clock time.
            long timeThread = stopTimeThread - timing.startTimeThread;

            // Logged after removal, so the prefix shows the remaining enclosing frames plus this
            // message.
            Log.i(TAG, "[" + Thread.currentThread().getName() + "] Timing stopped:   "
                    + createMessageStackString(timing.message) + ":   " + duration + " ms   ("
                    + time + " ns)   Thread time: " + timeThread + " ms");
        } else {
            Log.w(TAG, "[" + Thread.currentThread().getName() + "] Timing with message "
                    + message + " does not exist.");
        }

        return time;
    }

    /**
     * Stops timing with the top timing stackframe, outputs the result and returns the stopped time
     * in nanoseconds.
     *
     * @return the time measured between start and return of this method.
     */
    public static long stopTiming() {
        long stopTime = System.nanoTime();
        long stopTimeThread = SystemClock.currentThreadTimeMillis();

        // An empty stack throws IndexOutOfBoundsException here.
        Timing timing = sTimingStack.remove(sTimingStack.size() - 1);
        long time = stopTime - timing.startTime;
        long duration = (500000L + time) / 1000000L;

        long timeThread = stopTimeThread - timing.startTimeThread;

        Log.i(TAG, "[" + Thread.currentThread().getName() + "] Timing stopped:   "
                + createMessageStackString(timing.message) + ":   " + duration + " ms   ("
                + time + " ns)   Thread time: " + timeThread + " ms");

        return time;
    }

    /**
     * Creates a message that shows current timing nesting state.
     *
     * @param message the message to add.
     * @return all messages in the stack and the supplied message.
     */
    private static String createMessageStackString(String message) {
        // With an empty stack the message is returned unchanged. With stack ["a", "b"] and message
        // "c", the result is "a:   b:   c".
        if (!sTimingStack.isEmpty()) {
            sBuf.setLength(0);
            int count = sTimingStack.size();
            for (int i = 0; i < count; i++) {
                Timing timing = sTimingStack.get(i);
                sBuf.append(timing.message).append(":   ");
            }
            sBuf.append(message);

            message = sBuf.toString();
        }

        return message;
    }

    /**
     * A timing object.
     */
    protected static class Timing {
        String message;

        long startTime;
        long startTimeThread;

        public Timing(String message) {
            this.message = message;
        }
    }
}
