/*
 * Limits how fast servlet request bodies are read. create starts one scheduler thread that calls
 * Throttler.rethrottle every 100 ms, from time zero, to refill a token pool. Each stream from
 * createTrafficShapingInputStream spends one token per byte through Throttler.read. With a
 * bandwidth of 1000, each refill adds 100 tokens, which gives about 1000 bytes per second shared
 * by all streams of one factory. stop must be called to shut the scheduler thread down.
 */
package com.welvitro.servicev.core.engine.impl.soapui;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

public class ThrottledInputStreamFactory {

    private ScheduledExecutorService scheduler;
    private final Throttler throttler;

    private ThrottledInputStreamFactory(Throttler throttler) {
        this.throttler = throttler;
    }

    public static ThrottledInputStreamFactory create(Throttler throttler) {

        ThrottledInputStreamFactory throttledInputStreamFactory = new ThrottledInputStreamFactory(throttler);
        // Threads are named from the pattern, for example throttled-is-1.
        throttledInputStreamFactory.scheduler = Executors.newScheduledThreadPool(1, threadFactoryWithName("throttled-is-%d"));
        throttledInputStreamFactory.scheduler.scheduleAtFixedRate(throttler::rethrottle, 0, 100, TimeUnit.MILLISECONDS);

        return throttledInputStreamFactory;
    }

    public TrafficShapingInputStream createTrafficShapingInputStream(ServletInputStream servletInputStream) {
        return new TrafficShapingInputStream(servletInputStream);
    }

    public void stop() {
        scheduler.shutdownNow();
    }

    private static BasicThreadFactory threadFactoryWithName(String pattern) {
        return new BasicThreadFactory.Builder().namingPattern(pattern).build();
    }

    /**
     * An inner class, so every stream uses the enclosing factory's single throttler and its one
     * token pool.
     */
    class TrafficShapingInputStream extends ServletInputStream {

        private final ServletInputStream servletInputStream;

        public TrafficShapingInputStream(ServletInputStream servletInputStream) {
            this.servletInputStream = servletInputStream;
        }

        @Override
        public boolean isFinished() {
            return servletInputStream.isFinished();
        }

        @Override
        public boolean isReady() {
            return servletInputStream.isReady();
        }

        @Override
        public void setReadListener(ReadListener readListener) {
            servletInputStream.setReadListener(readListener);
        }

        /**
         * Only the single-byte read is overridden. InputStream's default bulk reads loop over this
         * method, so they are throttled byte by byte too.
         */
        @Override
        public int read() throws IOException {
            return throttler.read(servletInputStream);
        }
    }
}
