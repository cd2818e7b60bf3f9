package com.welvitro.servicev.thread;

/**
 * Executes/Dispatches Runnables to ThreadPools.
 * 
 */
public interface SvpExecutor {
    
    /**
     * Name of this executor
     * 
     */
    String getName();
    
}
