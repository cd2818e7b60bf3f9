package com.welvitro.servicev.core.engine.delay;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.thread.Scheduler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Limits how many requests of one virt are handled at the same time. A request over the limit is
 * suspended until a running one finishes, at most for the max suspend time and only while fewer
 * than the max suspended count wait; otherwise it is answered with 503.
 * <p>
 * A request holds its permit until its response completes. A response that is only waiting for a
 * delayed final write gives the permit back early through the Runnable stored in the request
 * attribute {@link #EARLY_RELEASE_CALLBACK}, so simulated latency does not use up the capacity.
 */
public class VirtQoSHandler extends Handler.Wrapper {
    private static final Logger LOG = LoggerFactory.getLogger(VirtQoSHandler.class);

    public static final String EARLY_RELEASE_CALLBACK = VirtQoSHandler.class.getName() + ".earlyReleaseCallback";

    private final String virtName;
    private final Object lock = new Object();
    private final Deque<Suspended> suspended = new ArrayDeque<>();
    private int activeRequests;
    private int maxRequestCount = Runtime.getRuntime().availableProcessors();
    private int maxSuspendedRequestCount;
    private Duration maxSuspend = Duration.ZERO;

    public VirtQoSHandler(Handler handler, String virtName) {
        super(handler);
        this.virtName = virtName;
    }

    public void setMaxRequestCount(int maxRequestCount) {
        this.maxRequestCount = maxRequestCount;
    }

    public void setMaxSuspendedRequestCount(int maxSuspendedRequestCount) {
        this.maxSuspendedRequestCount = maxSuspendedRequestCount;
    }

    public void setMaxSuspend(Duration maxSuspend) {
        this.maxSuspend = maxSuspend;
    }

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        boolean permitted = false;
        synchronized (lock) {
            if (activeRequests < maxRequestCount) {
                activeRequests++;
                permitted = true;
            } else if (suspended.size() < maxSuspendedRequestCount && maxSuspend.toMillis() > 0) {
                suspend(request, response, callback);
                return true;
            }
        }
        if (permitted) {
            return handleWithPermit(request, response, callback);
        }
        LOG.debug("Too many requests for {}, rejecting {}", virtName, request.getHttpURI());
        Response.writeError(request, response, callback, HttpStatus.SERVICE_UNAVAILABLE_503);
        return true;
    }

    /**
     * Called with the lock held.
     */
    private void suspend(Request request, Response response, Callback callback) {
        Suspended entry = new Suspended(request, response, callback);
        entry.timeout = request.getComponents().getScheduler().schedule(() -> expire(entry), maxSuspend.toMillis(), TimeUnit.MILLISECONDS);
        suspended.add(entry);
        LOG.debug("Suspended request {} of {}, {} waiting", request.getHttpURI(), virtName, suspended.size());
    }

    private void expire(Suspended entry) {
        synchronized (lock) {
            if (!suspended.remove(entry)) {
                return;
            }
        }
        LOG.debug("Suspended request {} of {} expired", entry.request.getHttpURI(), virtName);
        Response.writeError(entry.request, entry.response, entry.callback, HttpStatus.SERVICE_UNAVAILABLE_503);
    }

    /**
     * Returns false when the wrapped handler did not take the request; the permit is then already
     * given back.
     */
    private boolean handleWithPermit(Request request, Response response, Callback callback) throws Exception {
        AtomicBoolean released = new AtomicBoolean();
        Runnable release = () -> {
            if (released.compareAndSet(false, true)) {
                releasePermit();
            }
        };
        request.setAttribute(EARLY_RELEASE_CALLBACK, release);
        try {
            boolean handled = super.handle(request, response, Callback.from(callback, release));
            if (!handled) {
                release.run();
            }
            return handled;
        } catch (Throwable t) {
            release.run();
            throw t;
        }
    }

    /**
     * Hands the permit to the oldest suspended request, if any, otherwise frees it.
     */
    private void releasePermit() {
        Suspended next;
        synchronized (lock) {
            next = suspended.poll();
            if (next == null) {
                activeRequests--;
                return;
            }
        }
        next.timeout.cancel();
        next.request.getComponents().getExecutor().execute(() -> resume(next));
    }

    private void resume(Suspended entry) {
        try {
            if (!handleWithPermit(entry.request, entry.response, entry.callback)) {
                Response.writeError(entry.request, entry.response, entry.callback, HttpStatus.NOT_FOUND_404);
            }
        } catch (Throwable t) {
            Response.writeError(entry.request, entry.response, entry.callback, t);
        }
    }

    /**
     * Requests still waiting are answered with 503.
     */
    @Override
    protected void doStop() throws Exception {
        List<Suspended> waiting;
        synchronized (lock) {
            waiting = new ArrayList<>(suspended);
            suspended.clear();
        }
        for (Suspended entry : waiting) {
            entry.timeout.cancel();
            Response.writeError(entry.request, entry.response, entry.callback, HttpStatus.SERVICE_UNAVAILABLE_503);
        }
        super.doStop();
    }

    private static class Suspended {
        final Request request;
        final Response response;
        final Callback callback;
        Scheduler.Task timeout;

        Suspended(Request request, Response response, Callback callback) {
            this.request = request;
            this.response = response;
            this.callback = callback;
        }
    }
}
