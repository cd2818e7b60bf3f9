/*
 * Delays the last write of a Jetty response by a per-request number of milliseconds read from a
 * request attribute, using the connector's scheduler so the calling thread is not blocked while it
 * waits.
 */
package com.welvitro.servicev.core.engine.delay;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

public class DelayingResponse extends Response.Wrapper {
    private static final Logger LOG = LogManager.getLogger(DelayingResponse.class);
    private final Request request;

    public DelayingResponse(Request request, Response response) {
        super(request, response);
        this.request = request;
    }

    @Override
    public void write(boolean last, ByteBuffer buffer, Callback callback) {
        // Only the final write can be deferred; chunks that are not last go straight to the
        // wrapped response below.
        if (last) {
            long readDelay = readDelay();
            if (readDelay > 0) {
                request.getConnectionMetaData().getConnector().getScheduler().schedule(() -> {
                    try {
                        getWrapped().write(true, buffer, callback);
                    } catch (Exception e) {
                        LOG.error("Delayed write failed for {}: {}", request.getHttpURI(), e.getMessage(), e);
                        // Failing the callback lets Jetty complete the request with the error
                        // instead of leaving it waiting.
                        callback.failed(e);
                    }
                }, readDelay, TimeUnit.MILLISECONDS);
                // Returning here keeps the final write from also running immediately.
                return;
            }
        }
        getWrapped().write(last, buffer, callback);
    }

    private long readDelay() {
        // Long is matched before Number, and any other Number is truncated by longValue; a missing
        // or non-numeric attribute gives 0, and negatives clamp to 0, so Integer 250 gives 250 and
        // -5 gives 0.
        return Math.max(0L, switch (request.getAttribute(DelayedResponseHandler.DELAY_ATTR)) {
            case Long value -> value;
            case Number value -> value.longValue();
            case null, default -> 0L;
        });
    }
}
