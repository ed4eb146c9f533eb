package com.velnenor.advancedwidget.topcontacts;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread pool executor for Async Task
 */
public class AsyncTaskExecutor extends ThreadPoolExecutor {

    private static final AsyncTaskExecutor STATIC_INSTANCE = new AsyncTaskExecutor();

    private AsyncTaskExecutor() {
        // There are no core threads and at most one worker, so tasks run one at a time in submit
        // order. The worker stops after 10 idle seconds. With the worker busy and 10 tasks
        // waiting, the next submit is rejected by the default handler.
        super(0, 1, 10L, TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(10));
    }

    /**
     * Instantiate a single object only.
     * @return The instance
     */
    public static final AsyncTaskExecutor getAsyncTaskExecutor() {
        return STATIC_INSTANCE;
    }

}
