/*
 * Funnels background work through one shared single-thread executor, so tasks run one at a time in
 * the order they are queued.
 */
package com.garnetor.dbutils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskUtil {
    private  static final ExecutorService threads = Executors.newSingleThreadExecutor();

    public static ExecutorService getExecutorService() {
        return threads;
    }

    public static void submit(Runnable runnable)
    {
        // The returned Future is dropped, so an exception thrown by the task is kept in it and
        // never reaches the caller.
        threads.submit(runnable);
    }

    public static void execute(Runnable runnable)
    {
        threads.execute(runnable);
    }

    public static void shutdown() {
        // The executor is created once when the class loads and is never rebuilt, so anything
        // queued after this is rejected.
        threads.shutdown();
    }
}
