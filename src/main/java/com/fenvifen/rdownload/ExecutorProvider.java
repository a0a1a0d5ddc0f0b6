/*
 * Holds three executors for the process, all created together in the private constructor: a cached
 * thread pool, a single-thread executor and a MainThreadExecutor. getInstance goes through a
 * nested holder class, so the JVM builds the one instance the first time it is called.
 */
package com.fenvifen.rdownload;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorProvider {

    private ExecutorService cachedThreadPool;
    private ExecutorService singleThreadExecutor;
    private Executor mainThreadExecutor;

    private ExecutorProvider() {
        cachedThreadPool = Executors.newCachedThreadPool();
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        mainThreadExecutor = new MainThreadExecutor();
    }

    public static ExecutorProvider getInstance() {
        return ExecutorProviderHolder.instance;
    }


    public Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }


    public ExecutorService getSingleThreadExecutor() {
        return singleThreadExecutor;
    }


    private static class ExecutorProviderHolder {
        private static final ExecutorProvider instance = new ExecutorProvider();
    }
}
