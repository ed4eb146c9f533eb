package com.velnenor.flix.util;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A scheduler for running tasks periodically (Task). Update for scheduler should be called
 * regularly. Scheduler keeps a time instance, which can be paused and resumed, to control
 * the tasks.
 */
public class Scheduler {

    /**
     * Sentinel for mPauseTime. Uptime is never negative, so -1 cannot be a real pause moment.
     */
    private static final long NOT_PAUSED = -1;

    private Object mLock = new Object();
    protected final Handler mHandler = new Handler();
    protected final List<Task> mRunningTasks = new ArrayList<>();
    /**
     * Periodic tasks are keyed by task, each with its own Handler runnable. Running tasks are
     * polled by update instead.
     */
    protected final HashMap<Task, TaskRunnable> mDelayedTasks = new HashMap<>();
    protected final List<Task> mFinishedTasks = new ArrayList<>();
    protected long mTotalPauseDuration;
    protected long mPauseTime = NOT_PAUSED;
    protected boolean mBlocked;

    /**
     * Add a task for the scheduler to update with each update call.
     * @param task The task to add.
     * @see #block
     */
    public void addTask(Task task) {
        synchronized (mLock) {
            // While blocked, the task is dropped without notice. A task that is already present is
            // not added twice.
            if (!mBlocked) {
                if (!mRunningTasks.contains(task)) {
                    mRunningTasks.add(task);
                }
            }
        }
    }

    /**
     * Add a repeated task for the scheduler to update periodically.
     * Disable scheduling by returning false from the task's onUpdate.
     *
     * @param task The task to update.
     * @param period Time in ms between calls to task.onUpdate().
     */
    public void addDelayedTask(Task task, long period) {
        addDelayedTask(task, period, period);
    }

    /**
     * Add a repeated task for the scheduler to update periodically.
     * Disable scheduling by returning false from the task's onUpdate.
     *
     * @param task The task to update.
     * @param initialDelay Time in ms before the first call of task.onUpdate().
     * @param period Time in ms between calls to task.onUpdate().
     */
    public void addDelayedTask(Task task, long initialDelay, long period) {
        synchronized (mLock) {
            if (!mBlocked) {
                TaskRunnable taskRunnable = new TaskRunnable(task);
                // The mDelayedTasks entry is made in start. The first call comes after
                // initialDelay of real uptime.
                taskRunnable.start(getTime(), initialDelay, period);
            }
        }
    }

    /**
     * Remove the task, if it is running.
     * @param task The task to remove (if added).
     * @return If the task was found and removed.
     */
    public boolean removeTask(Task task) {
        synchronized (mLock) {
            TaskRunnable taskRunnable = mDelayedTasks.remove(task);
            if (taskRunnable != null) {
                taskRunnable.cancel();
                // Posts use mHandler as token, so this removes only this runnable's pending post.
                // The cancel flag also stops a run that was already dequeued.
                mHandler.removeCallbacks(taskRunnable, mHandler);
            } else {
                // Reached only for tasks with no periodic entry. Returns false if the task was in
                // neither collection.
                return mRunningTasks.remove(task);
            }
            return true;
        }
    }

    /**
     * Remove all tasks from execution.
     */
    public void removeAllTasks() {
        synchronized (mLock) {
            for (TaskRunnable taskRunnable : mDelayedTasks.values()) {
                taskRunnable.cancel();
            }

            // Removes every post made with the mHandler token, which covers all periodic runnables
            // of this scheduler.
            mHandler.removeCallbacksAndMessages(mHandler);
            mDelayedTasks.clear();
            mRunningTasks.clear();
        }
    }

    /**
     * Check if the task is handled by this scheduler.
     * @param task The task to check.
     * @return true if the task is part of the scheduler.
     */
    public boolean hasTask(Task task) {
        synchronized (mLock) {
            return mDelayedTasks.containsKey(task) || mRunningTasks.contains(task);
        }
    }

    /**
     * Checks if the scheduler has any pending tasks.
     *
     * @return If the scheduler has any pending tasks.
     */
    public boolean hasTasks() {
        synchronized (mLock) {
            return !mRunningTasks.isEmpty() || !mDelayedTasks.isEmpty();
        }
    }

    /**
     * Disable the addition of tasks to the scheduler.
     * @see #addTask
     * @see #unblock
     */
    public void block() {
        synchronized (mLock) {
            mBlocked = true;
        }
    }

    /**
     * Enable the addition of tasks to the scheduler.
     */
    public void unblock() {
        synchronized (mLock) {
            mBlocked = false;
        }
    }

    /**
     * Update a task once, regardless it if is running or not.
     * @param task The task to update.
     */
    public void updateTask(Task task) {
        task.onUpdate(getTime());
    }

    /**
     * Update the scheduler with the current scheduler time as the current time for the tasks.
     */
    public void update() {
        update(getTime());
    }

    /**
     * Update the scheduler with the specified time.
     *
     * @param time The time to be used as current time for the tasks.
     */
    public void update(long time) {
        synchronized (mLock) {
            final int nbrRunningTasks = mRunningTasks.size();
            // The size is read once, so tasks added during this pass wait for the next update.
            for (int i = 0; i < nbrRunningTasks; ++i) {
                final Task task = mRunningTasks.get(i);
                boolean result = task.onUpdate(time);
                if (!result) {
                    mFinishedTasks.add(task);
                }
            }

            // Finished tasks are removed after the loop so indices stay valid while iterating.
            // mFinishedTasks is left empty.
            for (int i = mFinishedTasks.size() - 1; i >= 0; --i) {
                Task finishedTask = mFinishedTasks.remove(i);
                mRunningTasks.remove(finishedTask);
            }
        }
    }

    /**
     * Current time of the scheduler.
     * @return The current time.
     */
    public long getTime() {
        // While paused, time stays frozen at the pause moment minus earlier pauses. When running
        // at uptime 10000 with 2000 ms of past pauses, it returns 8000.
        return mPauseTime == NOT_PAUSED
                ? getRealTime() - mTotalPauseDuration
                : mPauseTime - mTotalPauseDuration;
    }

    /**
     * Returns the real time corresponding to the current time of the scheduler.
     * @return The real time.
     */
    public long getRealTime() {
        return SystemClock.uptimeMillis();
    }

    /**
     * Set current time of scheduler.
     * @param time The time to set.
     */
    public void setTime(long time) {
        // This leaves the scheduler paused at the given time, and resumeTime continues from there.
        // At uptime 5000, setTime(1000) stores a pause duration of 4000 and a pause time of 5000,
        // so getTime returns 1000.
        long now = getRealTime();
        mTotalPauseDuration = now - time;
        mPauseTime = now;
    }

    /**
     * Pause the scheduler, by saving the current time.
     */
    public void pauseTime() {
        // A second pause keeps the first pause moment, so the whole pause is counted on resume.
        if (mPauseTime == NOT_PAUSED) {
            mPauseTime = getRealTime();
        }
    }

    /**
     * Resume the scheduler, by incrementing the total pause duration if it is already paused.
     */
    public void resumeTime() {
        if (mPauseTime != NOT_PAUSED) {
            mTotalPauseDuration += getRealTime() - mPauseTime;
            mPauseTime = NOT_PAUSED;
        }
    }

    /**
     * Interface definition for a callback to be invoked every time a scheduler updates.
     */
    public interface Task {

        /**
         * Called every time the scheduler is being updated.
         * @param time The current scheduler time.
         * @return If the task should be run again, false will remove the task from the scheduler.
         */
        boolean onUpdate(long time);
    }

    /**
     * Runnable for running periodic tasks. The target time of the task is stored manually
     * to avoid drift in case the task and scheduler stray apart while running.
     */
    class TaskRunnable implements Runnable {
        final Task mTask;
        long mSchedulerNext;
        long mHandlerNext;
        long mDelay;
        boolean mCanceled;

        TaskRunnable(Task task) {
            mTask = task;
        }

        /**
         * Start or schedule the task to be delayed before being run again.
         * @param schedulerNow "Anchor point" of scheduler time, from which the next time should
         *                     be calculated.
         * @param initialDelay Delay before the first run.
         * @param delay The period time for running the task again.
         */
        void start(long schedulerNow, long initialDelay, long delay) {
            // Uptime is read before taking the lock, so time spent waiting for the lock is not
            // added to the delay.
            long handlerNow = SystemClock.uptimeMillis();
            synchronized (mLock) {
                if (!mCanceled) {
                    // Adding a task again replaces its runnable, and the old one stops.
                    TaskRunnable previous = mDelayedTasks.put(mTask, this);
                    if (previous != null) {
                        previous.cancel();
                        mHandler.removeCallbacks(previous, mHandler);
                    }
                    mDelay = delay;
                    // Handler and scheduler targets are kept apart and both advanced by the
                    // period. The task receives its target scheduler time, not the moment it
                    // actually runs.
                    mHandlerNext = handlerNow + initialDelay;
                    mSchedulerNext = schedulerNow + initialDelay;
                    mHandler.postAtTime(this, mHandler, mHandlerNext);
                }
            }
        }

        @Override
        public void run() {
            // Dequeue, run and reschedule if needed
            synchronized (mLock) {
                if (!mCanceled) {
                    // Returning false ends the repetition and drops the mapping. True posts the
                    // next run one period after the previous target rather than after now, so late
                    // runs do not accumulate delay.
                    if (mTask.onUpdate(mSchedulerNext)) {
                        mHandlerNext += mDelay;
                        mSchedulerNext += mDelay;
                        mHandler.postAtTime(this, mHandler, mHandlerNext);
                    } else {
                        mDelayedTasks.remove(mTask);
                    }
                }
            }
        }

        /**
         * Not synchronized here. The Scheduler calls it while holding mLock.
         */
        void cancel() {
            mCanceled = true;
        }
    }
}
