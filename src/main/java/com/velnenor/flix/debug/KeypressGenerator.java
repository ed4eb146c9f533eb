package com.velnenor.flix.debug;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Thread and delay a keypress.
 */
public final class KeypressGenerator {

	private final static String TAG = KeypressGenerator.class.getSimpleName();

	private static final boolean DEVELOPER_MODE = Debug.DEVELOPER_MODE;

	/**
	 * A keycode of 0 makes the posted task only sleep; no key is sent.
	 */
	private static final int KEYCODE_NONE = 0;

	private Instrumentation mInstrumentation;
	private Handler mHandler = null;

	/**
	 * Sets up a Thread used to insert specific keypresses.
	 */
	public KeypressGenerator() {
		mInstrumentation = new Instrumentation();

		// Create the handler and the thread it is bound to.
		HandlerThread thread = new HandlerThread("KeypressGeneratorThread");
		thread.start();
		// getLooper waits until the started thread has created its looper. It returns null only if
		// the thread is no longer alive.
		Looper looper = thread.getLooper();
		if (looper == null) {
			throw new IllegalStateException("Thread looper is null.");
		}
		// Every task runs on this one thread in posting order, so a delay holds back all
		// keypresses posted after it.
		mHandler = new Handler(looper);
	}

	/**
	 * Delays the next keypress with a given time in milliseconds.
	 * 
	 * @param delay
	 *            the delay in milliseconds
	 */
	public void delayNextKeypress(int delay) {
		generateKeypress(KEYCODE_NONE, delay);
	}

	/**
	 * Generates a keypress.
	 * 
	 * @param keyCode
	 *            the pressed key
	 */
	public void generateKeypress(int keyCode) {
		generateKeypress(keyCode, 0);
	}

	/**
	 * Generates a delayed keypress.
	 * 
	 * @param keyCode
	 *            the pressed key, or 0 to send no keypress
	 * @param delay
	 *            the time to delay the next keypress
	 */
	public void generateKeypress(final int keyCode, final int delay) {
		// Request the handler thread to insert the keypress
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (delay > 0) {
					try {
						// Sleeps on the handler thread, not the caller's. An interrupt silently
						// ends the delay early.
						Thread.sleep(delay);
					} catch (InterruptedException ignore) {
					}
				}
				if (DEVELOPER_MODE) {
					if (keyCode != KEYCODE_NONE) {
						Log.i(TAG, "### ["
								+ Thread.currentThread().getName()
								+ "] KeypressGenerator pressing key: "
								+ KeyEvent.keyCodeToString(keyCode));
					}
				}

				if (keyCode != KEYCODE_NONE) {
					// Runs off the caller's thread because sendKeyDownUpSync blocks until the
					// event has been handled.
					mInstrumentation.sendKeyDownUpSync(keyCode);
				}
			}
		});
	}
}
