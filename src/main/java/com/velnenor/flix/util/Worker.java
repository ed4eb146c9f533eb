package com.velnenor.flix.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * A worker facilitates running {@link Task} objects on an internal queue.<br>
 * Note that all threads share a static pool of worker threads. If this is not needed {@link #Worker()} can be used.<br>
 * You should always call {@link #close()} or {@link #closeWhenEmpty()} when a thread is no longer needed to avoid termination issues.
 */
public final class Worker {
	
	private static final String TAG = Worker.class.getSimpleName();
	
	/** Max size of static thread pool. */
	protected static final int MAX_POOL_SIZE = 64;
	
	/** A static thread pool. */
	protected static final ArrayList<Worker> sPool = new ArrayList<>();
	
	/** @see #QUEUE_PRIORITY_NORMAL */
	public static final int QUEUE_PRIORITY_LOW = -10;
	
	/** @see #QUEUE_PRIORITY_NORMAL */
	public static final int QUEUE_PRIORITY_HIGH = 10;
	
	/** Default queue priority, given to {@link Task}s posted with {@link #post(Task)}. */
	public static final int QUEUE_PRIORITY_NORMAL = 0;
	
	/** Used for the actual running thread and to identify the worker. */
	protected final String mWorkerName;
	
	/** The thread priority */
	protected int mThreadPriority;
	
	/** Tasks to be run by this worker are queued here. */
	protected final PriorityQueue<Task> mTaskQueue;
	
	/** Sequence number given to the next posted {@link Task}, keeps posting order among Tasks of equal priority. */
	protected int mSequenceIndex;
	
	/** Current {@link Task} being processed. */
	protected Task mExecutingTask;
	
	/** The thread which {@link #mTaskQueue} is run in (asynchronous from main thread). */
	protected final HandlerThread mBackgroundThread;
	
	/** Handler for {@link #mBackgroundThread}. */
	protected final Handler mBackgroundThreadHandler;
	
	/** Handler for the thread which created the worker (usually the main thread). */
	protected final Handler mMainThreadHandler;
	
	/** If closed. */
	protected boolean mClosed;
	
	/** If worker is about to close. */
	protected boolean mClosing;
	
	/** If worker has been handed out shared, so it is never handed out unshared. */
	protected boolean mShared;
	
	/** If the origin of tasks should be traced for debugging. */
	protected static final boolean DEBUG_TRACE_ORIGIN = false;
	
	/** If errors should be printed to logcat. */
	protected static final boolean ERROR_LOG = true;
	
	/** List of all running tasks, for debug printing. {@link #DEBUG_TRACE_ORIGIN} needs to be set to true */
	protected static ArrayList<Task> sDebugRunningTasks = new ArrayList<Worker.Task>();
	
	/** Prefix for the worker thread name. */
	protected static final String THREAD_PREFIX = "Worker [";
	
	/** Postfix for the worker thread name. */
	protected static final String THREAD_POSTFIX = "]";
	
	/** @see #obtain(int, boolean) with share = false */
	public static Worker obtain(int threadPriority) {
		return obtain(threadPriority, false);
	}
	
	/**
	 * Gets an existing Worker with the same thread priority from the pool, or creates a new worker if none existed.<br>
	 * <b>NOTE:</b> Be aware of that a shared Worker need to be {@link #close()}d by all users of it before terminating the thread.
	 * 
	 * @see #release(Worker)
	 * @param threadPriority see {@link #Worker(int)}
	 * @param share true to get a shared worker which will not be removed from the pool.<br>
	 *            Use {@link #release(Worker)} before closing the worker when using this.
	 *            <b>NOTE:</b> all sharers of the thread needs to close the thread in order for it to be terminated.
	 *            <br>
	 *            false to get a worker which is removed from the pool. A short hand solution to get a worker for a
	 *            single user (don't need to call release before close).
	 * @return a worker
	 */
	public static Worker obtain(int threadPriority, boolean share) {
		
		// Newest pooled workers are checked first. A shared request returns the match and leaves
		// it pooled for other users. An unshared request skips workers handed out shared and
		// removes the match so the caller is its only user.
		synchronized (sPool) {
			for (int i = sPool.size() - 1; i >= 0; i--) {
				Worker worker = sPool.get(i);
				if (worker.getThreadPriority() != threadPriority || !share && worker.mShared) {
					continue;
				}
				
				if (share) {
					worker.mShared = true;
					return worker;
				} else {
					return sPool.remove(i);
				}
			}
			// No pooled worker has this priority. A shared request pools the new worker; an
			// unshared one leaves it out of the pool.
			Worker worker = new Worker(threadPriority);
			if (share) {
				worker.mShared = true;
				Worker.release(worker);
			}
			return worker;
		}
	}
	
	/**
	 * Will close the provided worker thread or add it to a pool if the pool is not full.
	 * 
	 * @param worker the worker that was provided by {@link #obtain(int, boolean)} with share set to true
	 * @see #obtain(int, boolean)
	 */
	public static void release(Worker worker) {
		
		synchronized (sPool) {
			if (worker != null) {
				// The pool holds at most MAX_POOL_SIZE (64) workers. Beyond that, a released
				// worker is closed once its queue drains instead of being pooled.
				if (sPool.size() < Worker.MAX_POOL_SIZE) {
					
					// Closing workers are never pooled. The contains check stops duplicates, since
					// shared workers stay in the pool while in use.
					if (!worker.mClosing && !sPool.contains(worker)) {
						sPool.add(worker);
					}
				} else {
					Log.w(TAG, "Worker thread pool is full.");
					worker.closeWhenEmpty();
				}
			}
		}
	}
	
	/**
	 * Clear the worker pool and immediately close all threads.
	 */
	public static void clearPool() {
		clearPool(true);
	}
	
	/**
	 * Clear the worker pool and close all threads.
	 * 
	 * @param immediately true to immediately kill all running threads.<br>
	 *            false to only close threads when they are finished.
	 */
	public static void clearPool(boolean immediately) {
		
		synchronized (sPool) {
			// Iterates backwards so each removal does not shift the indexes still to be visited.
			for (int i = sPool.size() - 1; i >= 0; i--) {
				if (immediately) {
					sPool.remove(i).close();
				} else {
					sPool.remove(i).closeWhenEmpty();
				}
			}
		}
	}
	
	/**
	 * @see #Worker(int) with thread priority = 0
	 */
	public Worker() {
		this(0);
	}
	
	/**
	 * Worker constructor, use {@link #obtain(int, boolean)} to get one from the pool.
	 * 
	 * @param threadPriority Thread priority, see Process.THREAD_PRIORITY_* constants.
	 */
	public Worker(int threadPriority) {
		
		mThreadPriority = threadPriority;
		// Binds to the constructing thread's Looper, which must exist. onFinish and main-thread
		// tasks are later delivered there.
		mMainThreadHandler = new Handler();
		mWorkerName = THREAD_PREFIX + threadPriority + THREAD_POSTFIX;
		// Higher queue priority runs first; equal priorities run in posting order. Example:
		// A(priority 0, seq 3) and B(priority 10, seq 4) gives B first; A(0, 3) and C(0, 5) gives
		// A first.
		mTaskQueue = new PriorityQueue<Task>(11, new Comparator<Task>() {
			
			@Override
			public int compare(Task o1, Task o2) {
				if (o1.mQueuePriority != o2.mQueuePriority) {
					return o2.mQueuePriority - o1.mQueuePriority;
				} else {
					return o1.mSequence - o2.mSequence;
				}
			}
		});
		// The priority goes to the HandlerThread, and is also the key obtain() uses to match
		// pooled workers.
		mBackgroundThread = new HandlerThread(mWorkerName, threadPriority);
		mBackgroundThread.start();
		
		// getLooper waits for the started thread to prepare its Looper and gives null only if the
		// thread is not alive.
		Looper looper = mBackgroundThread.getLooper();
		if (looper == null) {
			throw new IllegalStateException("Thread looper is null.");
		}
		mBackgroundThreadHandler = new Handler(looper);
		
		executeNextTask();
	}
	
	@Override
	protected void finalize() {
		try {
			// Quits the looper of a worker dropped without close(), so its thread does not keep
			// running.
			close();
		} finally {
			try {
				super.finalize();
			} catch (Throwable e) {
			}
		}
	}
	
	/**
	 * Closes this worker thread right away. Pending tasks will not be run.<br>
	 * <b>NOTE:</b> this Worker thread can not be used again after termination (in case it was a shared worker,
	 * {@link #close()} should still be called by all other users acquired from {@link #obtain(int, boolean) with share =
	 * true}).
	 * 
	 * @see #closeWhenEmpty()
	 * @see #clearPool()
	 */
	public void close() {
		
		// Locks sPool before mTaskQueue, in the same order as closeWhenEmpty and release. Keep
		// this order to avoid deadlock.
		synchronized (sPool) {
			sPool.remove(this);
			
			synchronized (mTaskQueue) {
				if (!mClosed) {
					// mClosing keeps release() from putting this worker back into the pool.
					mClosing = true;
					quit();
				}
			}
		}
	}
	
	/**
	 * Closes this worker thread when the queue is empty. If there is a currently executing task, the thread will remain
	 * active until the task has finished.<br>
	 * <b>NOTE:</b> this Worker thread can not be used again after termination (in case it was a shared worker,
	 * {@link #close()} should still be called by all other users acquired from {@link #obtain(int, boolean) with share =
	 * true}).
	 * 
	 * @see #close()
	 * @see #clearPool()
	 */
	public void closeWhenEmpty() {
		
		synchronized (sPool) {
			sPool.remove(this);
			
			synchronized (mTaskQueue) {
				// With tasks still pending, quitting is deferred. executeNextTask quits once the
				// queue is empty.
				mClosing = true;
				if (mExecutingTask == null && mTaskQueue.isEmpty()) {
					quit();
				}
			}
		}
	}
	
	/** @see #post(Task, int, boolean) with queuePriority = 0 and interruptOnCancel = false. */
	public void post(Task task) {
		post(task, QUEUE_PRIORITY_NORMAL, false);
	}
	
	/** @see #post(Task, int, boolean) with interruptOnCancel = false. */
	public void post(Task task, int queuePriority) {
		post(task, queuePriority, false);
	}
	
	/** @see #post(Task, int, boolean) with queuePriority = 0. */
	public void post(Task task, boolean interruptOnCancel) {
		post(task, QUEUE_PRIORITY_NORMAL, interruptOnCancel);
	}
	
	/**
	 * Post a Task to the thread queue. The task will be run on the worker thread (i.e. asynchronous from main/UI
	 * thread).
	 * 
	 * @param task The task to be run.
	 * @param queuePriority A value higher than 0 will make the task appear in front of existing tasks at level 0 and lower
	 *            in the queue (or 0 for standard behavior). {@link #QUEUE_PRIORITY_LOW} will place the Task at the end
	 *            of the queue and {@link #QUEUE_PRIORITY_HIGH} will place it at the front.
	 * @param interruptOnCancel true to interrupt the worker thread if the Task is canceled while executing.
	 */
	public void post(Task task, int queuePriority, boolean interruptOnCancel) {
		
		if (task == null) {
			throw new IllegalArgumentException("Cannot post null task.");
		}
		// Reposting a Task clears its cancel flag and gives it a new sequence number. It then
		// sorts after equal-priority tasks already queued.
		synchronized (mTaskQueue) {
			// The same Task instance is queued at most once, and is taken out while the fields
			// the queue sorts by change.
			mTaskQueue.remove(task);
			task.mCanceled = false;
			task.mInterruptOnCancel = interruptOnCancel;
			task.mQueuePriority = queuePriority;
			task.mSequence = mSequenceIndex++;
			task.mOnMainThread = false;
			mTaskQueue.add(task);
		}
		
		// Starts the task right away if the worker is idle; otherwise it waits for the current
		// task to finish.
		executeNextTask();
	}
	
	/** @see #postOnMainThread(Task, int, boolean) with queuePriority = 0 and interruptOnCancel = false. */
	public void postOnMainThread(Task task) {
		postOnMainThread(task, QUEUE_PRIORITY_NORMAL, false);
	}
	
	/** @see #postOnMainThread(Task, int, boolean) with interruptOnCancel = false. */
	public void postOnMainThread(Task task, int queuePriority) {
		postOnMainThread(task, queuePriority, false);
	}
	
	/** @see #postOnMainThread(Task, int, boolean) with queuePriority = 0. */
	public void postOnMainThread(Task task, boolean interruptOnCancel) {
		postOnMainThread(task, QUEUE_PRIORITY_NORMAL, interruptOnCancel);
	}
	
	/**
	 * Post a Task to the thread queue. The task will be run on the thread that created the worker.
	 * 
	 * @param task The task to be run.
	 * @param queuePriority A value higher than 0 will make the task appear in front of existing tasks at level 0 and lower
	 *            in the queue (or 0 for standard behavior). {@link #QUEUE_PRIORITY_LOW} will place the Task at the end
	 *            of the queue and {@link #QUEUE_PRIORITY_HIGH} will place it at the front.
	 * @param interruptOnCancel true to interrupt the worker thread if the Task is canceled while executing.
	 */
	public void postOnMainThread(Task task, int queuePriority, boolean interruptOnCancel) {
		
		if (task == null) {
			throw new IllegalArgumentException("Cannot post null task.");
		}
		synchronized (mTaskQueue) {
			mTaskQueue.remove(task);
			task.mCanceled = false;
			task.mInterruptOnCancel = interruptOnCancel;
			task.mQueuePriority = queuePriority;
			task.mSequence = mSequenceIndex++;
			// Marks the task to run onExecute, as well as onFinish, on the thread that created the
			// worker.
			task.mOnMainThread = true;
			mTaskQueue.add(task);
		}
		
		executeNextTask();
	}
	
	/**
	 * Cancels a Task if it has not yet begun. If the Task is running it will be canceled and the
	 * {@link Task#onFinish()} will not be run.
	 */
	public void cancel(Task task) {
		if (task == null) {
			throw new IllegalArgumentException("Cannot cancel null task.");
		}
		// The flag is checked before onExecute and before onFinish. Queued canceled tasks are
		// dropped when dequeued.
		task.mCanceled = true;
		
		synchronized (mTaskQueue) {
			if (task == mExecutingTask) {
				if (task.mInterruptOnCancel && !task.mOnMainThread) {
					// The interrupt only has an effect if onExecute blocks or checks the thread's
					// interrupted state. A main-thread task is not interrupted.
					mBackgroundThread.interrupt();
				}
			}
		}
	}
	
	/**
	 * Cancels all Tasks having the specified id. This can also be used to cancel the current running task.
	 */
	public void cancel(Object taskId) {
		
		synchronized (mTaskQueue) {
			// The executing task's id and the queued tasks' ids are compared with equals.
			if (mExecutingTask != null && taskId.equals(mExecutingTask.mId)) {
				cancel(mExecutingTask);
			}
			for (Task task : mTaskQueue) {
				if (taskId.equals(task.mId)) {
					cancel(task);
				}
			}
		}
	}
	
	/**
	 * Calls {@link #cancel(Task)} on the current running task and all queued tasks.
	 */
	public void cancelAll() {
		
		synchronized (mTaskQueue) {
			if (mExecutingTask != null) {
				cancel(mExecutingTask);
			}
			
			for (Task task : mTaskQueue) {
				cancel(task);
			}
		}
	}
	
	/**
	 * Set the thread priority. Note that in contrast to initializing with a thread priority this will apply to the
	 * actual running thread.
	 */
	public void setThreadPriority(int threadPriority) {
		mThreadPriority = threadPriority;
		synchronized (mTaskQueue) {
			// Also changes mThreadPriority, so obtain() will match this worker under the new
			// priority.
			android.os.Process.setThreadPriority(mBackgroundThread.getThreadId(), threadPriority);
		}
	}
	
	/** For reading the thread priority, see {@link #Worker(int)}. */
	public int getThreadPriority() {
		return mThreadPriority;
	}
	
	public String getName() {
		return mWorkerName;
	}
	
	public int getQueueSize() {
		synchronized (mTaskQueue) {
			return mTaskQueue.size();
		}
	}
	
	public boolean isQueueEmpty() {
		synchronized (mTaskQueue) {
			return mTaskQueue.isEmpty();
		}
	}
	
	/** Starts the next queued Task that is not canceled, unless a Task is already executing. */
	protected void executeNextTask() {
		synchronized (mTaskQueue) {
			// Only one task runs at a time. mExecutingTask is cleared in mMainThreadRunnable after
			// onFinish.
			if (mExecutingTask == null && !mClosed && !mTaskQueue.isEmpty()) {
				// Find next Task that is not cancelled
				Task task;
				// Discards canceled tasks. If every queued task was canceled, the last removed one
				// is still canceled and nothing starts.
				do {
					task = mTaskQueue.remove();
				} while (task.isCanceled() && !mTaskQueue.isEmpty());
				
				if (!task.isCanceled()) {
					// onSetup runs on whichever thread called executeNextTask, while holding the
					// mTaskQueue lock.
					task.onSetup();
					mExecutingTask = task;
					
					// Main-thread tasks post the same runnable to the creator's handler, so
					// onExecute runs there too.
					if (task.mOnMainThread) {
						synchronized (mMainThreadHandler) {
							mMainThreadHandler.post(mBackgroundThreadRunnable);
						}
					} else {
						mBackgroundThreadHandler.post(mBackgroundThreadRunnable);
					}
				}
			}
			// A task just started keeps the thread until it has run.
			if (mClosing && mExecutingTask == null && mTaskQueue.isEmpty()) {
				quit();
			}
		}
	}
	
	/** Close the Worker thread. */
	protected void quit() {
		synchronized (mTaskQueue) {
			// mClosed makes quit idempotent and stops executeNextTask from starting further tasks.
			if (!mClosed) {
				mClosed = true;
				Looper looper = mBackgroundThread.getLooper();
				if (looper != null) {
					looper.quit();
				}
			}
		}
	}
	
	/** Debug hook for printing unfinished tasks; does nothing in this build. */
	public static void debugPrintTaskOrigins() {
	}
	
	/** Performs a long-running operation on a Worker thread. Override {@link #onExecute()} with the actual run method. */
	public static abstract class Task {
		
		final String mName;
		int mQueuePriority;
		int mSequence;
		Object mId;
		boolean mCanceled;
		boolean mInterruptOnCancel;
		boolean mOnMainThread;
		protected Throwable mDebugThrowable;
		
		/** see {@link #Task(String)} */
		public Task() {
			this(null);
		}
		
		/** @param name For debug purpose, could be the file name. */
		public Task(String name) {
			this.mName = name;
			this.mId = name; // default id, can be set with setId()
		}
		
		/**
		 * Use setId to make it possible to {@link Worker#cancel(Object)} all tasks with a specific id. Default id is the
		 * same as the name.
		 */
		public void setId(Object id) {
			mId = id;
		}
		
		public Object getId() {
			return mId;
		}
		
		public boolean isCanceled() {
			return mCanceled;
		}
		
		/**
		 * This will be called when the Task is about to be run. It is not called for a Task that was canceled before
		 * its execution started.
		 */
		public void onSetup() {
		}
		
		/**
		 * The task is executed in here, asynchronous to the posting thread. It is recommended to check if the task
		 * has been canceled between each larger operation.
		 */
		public abstract void onExecute();
		
		/**
		 * This will be run after {@link #onExecute()} on the thread that created the Worker.<br>
		 * Do <b>NOT</b> do any big operations in here or try to close the worker from here.<br>
		 * <b>NOTE:</b> This will not be called if {@link #isCanceled()} returns true.
		 */
		public void onFinish() {
		}
		
		/**
		 * If a name has been set for this Task, it will be attached to the toString return value.
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return (this.mName != null) ? this.mName + " (" + super.toString() + ")" : super.toString();
		}
	}
	
	/**********************************************************************************************************************
	 * Internal Task Handling
	 *********************************************************************************************************************/
	
	/**
	 * Runs {@link Task#onExecute()} of the executing Task and then posts {@link #mMainThreadRunnable} to the thread
	 * that created the worker.
	 */
	protected final Runnable mBackgroundThreadRunnable = new Runnable() {
		
		@Override
		public void run() {
			// An interrupt left by the cancel of an earlier task is cleared first.
			if (!mExecutingTask.mOnMainThread) {
				Thread.interrupted();
			}
			// onFinish is posted even for a canceled task, so mExecutingTask is still cleared and
			// the queue advances.
			if (!mExecutingTask.isCanceled()) {
				mExecutingTask.onExecute();
			}
			synchronized (mMainThreadHandler) {
				mMainThreadHandler.post(mMainThreadRunnable);
			}
		}
	};
	
	/**
	 * Run on the thread that created the worker.
	 * <br>
	 * Finishes the executing Task and continues with the next one in the queue.
	 */
	protected final Runnable mMainThreadRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Runs on the creator thread. Clearing mExecutingTask before executeNextTask is what
			// lets the next task start.
			if (!mExecutingTask.isCanceled()) {
				mExecutingTask.onFinish();
			}
			mExecutingTask = null;
			executeNextTask(); // continue to next task in queue
		}
	};
}
