package com.eviware.soapui.ready.virt.constraints;

import com.eviware.soapui.ready.virt.constraints.error.VirtError;

/**
 * Quality-of-service settings of a virtual service: latency and minimum application delay in
 * milliseconds, input and output bandwidth in bytes per second (-1 means unlimited), congestion in
 * percent, the core and maximum thread-pool capacity, and the error window.
 */
public interface VirtConstraints {

    long getLatency();

    void setLatency(long latency);

    long getMinApplicationDelay();

    void setMinApplicationDelay(long minApplicationDelay);

    int getInputBandwidth();

    int getOutputBandwidth();

    boolean hasBandwidthLimitation();

    int getCongestion();

    int getCorePoolCapacity();

    void setCorePoolCapacity(int corePoolCapacity);

    int getMaxThreadPoolCapacity();

    void setMaxThreadPoolCapacity(int maxThreadPoolCapacity);

    VirtError getVirtError();
}
