/*
 * Rejection handler that only logs the refused task, the pool's name and the executor state; it
 * neither runs nor requeues the task. The executor must be an SvpThreadPoolExecutor, or the cast
 * throws ClassCastException.
 */
package com.welvitro.servicev.thread.impl;

import com.welvitro.servicev.core.engine.thread.SvpThreadPoolExecutor;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvpDefaultRejectedHandler implements RejectedExecutionHandler {

    Logger logger = LoggerFactory.getLogger(SvpDefaultRejectedHandler.class);

    public SvpDefaultRejectedHandler() {
        super();
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        logger.info("Task has been rejected [" + r.toString() + "] by " + (((SvpThreadPoolExecutor) executor).getName()) + "[" + executor.toString() 
                + "]");
    }

}
