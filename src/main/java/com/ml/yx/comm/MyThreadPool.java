package com.ml.yx.comm;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work off the main thread.
 */
public class MyThreadPool {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void poolExecute(Runnable runnable) {
        pool.execute(runnable);
    }
}
