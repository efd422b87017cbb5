// Stand-in for the offer-wall SDK's missing com.renvelix.api.TaskExecutor: the executor its API
// tasks run on (AsyncTask's thread pool).
package com.renvelix.api;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public class TaskExecutor {

    private static final TaskExecutor instance = new TaskExecutor();

    public final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

    public static TaskExecutor getInstance() {
        return instance;
    }
}
