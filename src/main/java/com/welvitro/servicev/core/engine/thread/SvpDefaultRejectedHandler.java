/*
 * Logs each task the pool rejects, naming the pool and its executor, and then drops the task. It
 * assumes the executor is an SvpThreadPoolExecutor.
 */
package com.welvitro.servicev.core.engine.thread;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler for rejected execution; it only logs the rejected task.
 */
public class SvpDefaultRejectedHandler implements RejectedExecutionHandler {

    Logger log = LoggerFactory.getLogger(SvpDefaultRejectedHandler.class);

    public SvpDefaultRejectedHandler() {
    }

     @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

        // The cast throws ClassCastException if this handler is installed on any other executor
        // type.
        log.info("Task has been rejected [" + r.toString() + "] by " + ((SvpThreadPoolExecutor) executor).getName()
            + "[" + executor.toString() + "]");

    }
}
