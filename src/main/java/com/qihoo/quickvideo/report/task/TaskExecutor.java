package com.qihoo.quickvideo.report.task;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the reporter's network work (probes, network callbacks) beside its main worker.
 */
public class TaskExecutor {
    public static final Executor EXECUTOR = Executors.newCachedThreadPool();
}
