package com.welvitro.servicev.thread;

import org.mortbay.thread.ThreadPool;

/**
 * A Thread Pool responsible for dispatching Jobs related to Virtualizations.
 * 
 * This interface extends Jettys ThreadPool for compatibility
 * 
 */
public interface VirtThreadPool extends ThreadPool {
    
    /**
     * Identifies the VirtThreadPool in a similar way like java.lang.Thread or
     * java.util.concurrent.ThreadPoolExecutor
     */
    String getName();
    
    void setMaxPoolCapacity(int limit);

    void setCorePoolCapacity(int limit);
    
    /**
     * Reports the stored capacity, which may differ from the limit last passed to
     * setMaxPoolCapacity.
     */
    int getMaxPoolCapacity();
    
    int getCorePoolCapacity();
    
    long getExecutions();

}
