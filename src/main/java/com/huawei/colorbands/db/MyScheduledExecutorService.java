/*
 * Lazily creates one process-wide single-thread scheduled executor using double-checked locking.
 * Every task submitted through it runs one at a time, in the order it was submitted.
 */
package com.huawei.colorbands.db;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MyScheduledExecutorService {
    /**
     * volatile is what lets the unlocked first null check safely see a fully built executor
     * created by another thread.
     */
    private static volatile ScheduledExecutorService service;

    public static ScheduledExecutorService getService() {
        if (service == null) {
            synchronized (MyScheduledExecutorService.class) {
                if (service == null) {
                    service = Executors.newSingleThreadScheduledExecutor();
                }
            }
        }
        return service;
    }
}
