/*
 * Holds an entry's send, wait and receive phases in milliseconds, written in that order. Each one
 * is boxed, so a null phase is left out of the JSON instead of being written as 0 or -1.
 */
package com.welvitro.har.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * HAR 1.2: timings of the phases of an entry in milliseconds.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"send", "wait", "receive"})
public class HarTimings {
    private final Long send;
    private final Long wait;
    private final Long receive;

    public HarTimings(Long send, Long wait, Long receive) {
        this.send = send;
        this.wait = wait;
        this.receive = receive;
    }

    public Long getSend() {
        return send;
    }

    public Long getWait() {
        return wait;
    }

    public Long getReceive() {
        return receive;
    }
}
