package com.welvitro.servicev.core.model;

/**
 * A request received by a virt.
 */
public interface VirtRequest {

    /**
     * Milliseconds since the epoch at which the request was received.
     */
    long getTimestamp();
}
