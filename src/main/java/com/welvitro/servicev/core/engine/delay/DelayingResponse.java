/*
 * Delays the final write of an HTTP response by a per-request number of milliseconds, while
 * earlier chunks pass through one step behind. The delay is read on every write, and with no delay
 * the write goes straight to the wrapped response. Otherwise each non-last chunk is copied into a
 * pooled buffer and the chunk held before it is flushed, and the last data is written by a
 * scheduler task. The writing thread, that task and the request failure listener share the
 * finished flag, the held chunk and the pending task and callback, and the flag lets only one of
 * them finish the response.
 */
package com.welvitro.servicev.core.engine.delay;

import com.eviware.soapui.ready.LicenseCheckUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.io.RetainableByteBuffer;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.BufferUtil;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.thread.Scheduler;

public class DelayingResponse extends Response.Wrapper {
    private static final Logger LOG = LogManager.getLogger(DelayingResponse.class);
    // Retainable buffer snapshot for the optional previous (not yet flushed) chunk
    private RetainableByteBuffer previousChunk;  // retained pooled previous chunk
    private final Request request;

    /**
     * Once set by the delayed write or a failure path, every later write fails with
     * IllegalStateException.
     */
    private final AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Kept so that onRequestFailure, which may run on another thread, can cancel the scheduled
     * write.
     */
    private volatile Scheduler.Task pendingTask;
    private volatile Callback pendingCallback;

    public DelayingResponse(Request request, Response wrapped) {
        super(request, wrapped);
        this.request = request;
        // Cancel any pending scheduled write if the underlying HTTP request fails mid-delay (e.g., client reset)
        request.addFailureListener(this::onRequestFailure);
    }
    @Override
    public void write(boolean last, ByteBuffer content, Callback callback) {
        long delayMs = readDelay();
        if (finished.get()) { callback.failed(new IllegalStateException("Response already finished/aborted")); return; }
        if (delayMs <= 0) { super.write(last, content, callback); return; }
        if (!last) {
            // Flush the previously retained chunk and retain the current one for later flush
            handleIntermediateChunk(content, callback);
            return;
        }
        handleLastChunk(content, callback, delayMs);
    }

    /**
     * Example with a delay set and chunks A, B, then a non-empty last C. Writing A retains a copy
     * and succeeds with no output, writing B retains B and flushes A, and C first flushes B and is
     * then scheduled. An empty chunk swaps in null, which flushes the held chunk and leaves
     * nothing retained.
     */
    private void handleIntermediateChunk(ByteBuffer content, Callback callback) {
        // retain current chunk for next write
        RetainableByteBuffer toFlushRb = swapPreviousChunk(acquirePooledCopy(content));
        if (toFlushRb == null) {
            callback.succeeded();
            return;
        }
        ByteBuffer toFlush = toFlushRb.getByteBuffer(); // borrowed for this write
        // Perform downstream write asynchronously; release the flushed buffer in callbacks
        super.write(false, toFlush, Callback.from(() -> { toFlushRb.release(); callback.succeeded(); },
                t -> { toFlushRb.release(); failCallback(callback, t); }));
    }

    private void handleLastChunk(ByteBuffer content, Callback callback, long delayMs) {
        if (BufferUtil.hasContent(content)) {
            // There is final data: flush previous penultimate (if any), then schedule delayed final write
            RetainableByteBuffer penultimateRb = swapPreviousChunk(null);
            if (penultimateRb == null) {
                scheduleFinalWrite(content, callback, delayMs);
            } else {
                ByteBuffer penultimate = penultimateRb.getByteBuffer();
                // The delay is scheduled only after the held chunk's write succeeds, so that data
                // reaches the client before the timed final write.
                super.write(false, penultimate, Callback.from(() -> { penultimateRb.release(); scheduleFinalWrite(content, callback, delayMs); },
                        t -> { penultimateRb.release(); failCallback(callback, t); }));
            }
            return;
        }
        // Empty/null final: schedule final write of penultimate as last (or schedule empty last)
        RetainableByteBuffer finalRb = swapPreviousChunk(null);
        if (finalRb == null) {
            scheduleFinalWrite(BufferUtil.EMPTY_BUFFER, callback, delayMs);
        } else {
            // The held chunk becomes the last write, and its pooled buffer is released only when
            // that delayed write completes or fails.
            ByteBuffer finalData = finalRb.getByteBuffer();
            Callback releasing = Callback.from(() -> { finalRb.release(); callback.succeeded(); },
                    t -> { finalRb.release(); callback.failed(t); });
            scheduleFinalWrite(finalData, releasing, delayMs);
        }
    }

    private void scheduleFinalWrite(ByteBuffer data, Callback callback, long delayMs) {
        // The task and callback are stored so that a request failure during the delay can cancel
        // the write and fail the callback.
        Scheduler scheduler = request.getConnectionMetaData().getConnector().getScheduler();
        pendingCallback = callback;
        pendingTask = scheduler.schedule(() -> {
            if (!finished.compareAndSet(false, true)) {
                LOG.debug("Delayed write skipped (already finished) for {}", request.getHttpURI());
                return;
            }
            try {
                super.write(true, data, callback);
            } catch (Throwable t) {
                LOG.error("Delayed final write failed for {}: {}", request.getHttpURI(), t.getMessage(), t);
                callback.failed(t);
            }
        }, delayMs, TimeUnit.MILLISECONDS);

        // Run the early-release hook stored on the request, if any
        Object hook = request.getAttribute(VirtQoSHandler.EARLY_RELEASE_CALLBACK);
        // The hook runs right after scheduling, before the delay has elapsed.
        if (hook instanceof Runnable r) {
            r.run();
        }
        LOG.debug("Final write of {} bytes delayed by {} ms for {}", data.remaining(), delayMs, request.getHttpURI());
    }

    private void onRequestFailure(Throwable failure) {
        // The compare-and-set makes this a no-op once the delayed write has claimed the response
        // or another failure has finished it.
        if (finished.compareAndSet(false, true)) {
            Scheduler.Task task = pendingTask; if (task != null) { task.cancel(); }
            Callback cb = pendingCallback; if (cb != null) { cb.failed(failure); }
            RetainableByteBuffer rb = swapPreviousChunk(null); if (rb != null) { rb.release(); }
            LOG.debug("Request failed during delay for {}: {}", request.getHttpURI(), failure.toString());
        }
    }

    private void failCallback(Callback callback, Throwable t) { finished.set(true); RetainableByteBuffer rb = swapPreviousChunk(null); if (rb != null) { rb.release(); } callback.failed(t); }

    /**
     * Synchronized so that the write path and the failure listener swap the held chunk atomically.
     * Whoever receives a non-null buffer must release it.
     */
    private synchronized RetainableByteBuffer swapPreviousChunk(RetainableByteBuffer next) {
        RetainableByteBuffer prev = previousChunk;
        previousChunk = next;
        return prev;
    }

    /**
     * Returns null for null or empty input. With 10 remaining bytes it acquires a pooled buffer of
     * at least 10 bytes and copies through a slice, which leaves the source position unchanged.
     * The flip then makes positions 0 to 10 readable.
     */
    private RetainableByteBuffer acquirePooledCopy(ByteBuffer src) {
        if (src == null || !src.hasRemaining()) return null;
        // Use request's connector buffer pool
        RetainableByteBuffer rb = request.getConnectionMetaData().getConnector().getByteBufferPool().acquire(src.remaining(), false);
        ByteBuffer dst = rb.getByteBuffer();
        dst.clear();
        dst.put(src.slice());
        dst.flip();
        return rb;
    }

    /**
     * Returns 0 when LicenseCheckUtils reports no ServiceV access, or when the attribute is absent
     * or not a Number. Negative values clamp to 0, and an Integer of 250 yields 250 through the
     * Number branch.
     */
    private long readDelay() {
        if (!LicenseCheckUtils.userHasAccessToServiceV()) {
            return 0L;
        }
        Object value = request.getAttribute(DelayedResponseHandler.DELAY_ATTR);
        if (value instanceof Long aLong) {
            return Math.max(0L, aLong);
        }
        if (value instanceof Number number) {
            return Math.max(0L, number.longValue());
        }
        return 0L;
    }

}
