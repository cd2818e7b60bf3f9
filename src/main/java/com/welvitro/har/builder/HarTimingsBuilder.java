/*
 * Sets the send, wait and receive durations of a HAR entry through chained setters, and build
 * creates HarTimings from the three in that order.
 */
package com.welvitro.har.builder;

import com.welvitro.har.model.HarTimings;

/**
 * Builds the phase timings of a HAR entry.
 */
public class HarTimingsBuilder {
    /**
     * Primitive longs, so any phase never set is 0, not the -1 that the other builders use for
     * unknown sizes.
     */
    private long send;
    private long wait;
    private long receive;

    public HarTimingsBuilder withSend(long send) {
        this.send = send;
        return this;
    }

    public HarTimingsBuilder withWait(long wait) {
        this.wait = wait;
        return this;
    }

    public HarTimingsBuilder withReceive(long receive) {
        this.receive = receive;
        return this;
    }

    public HarTimings build() {
        return new HarTimings(send, wait, receive);
    }
}
