package com.welvitro.servicev.core.engine.impl;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A filtered output stream permitting to set a bandwidth to the stream.
 */
public class VirtOutputStream extends FilterOutputStream {

    /**
     * Unlimited bandwidth
     */
    public static final int UNLIMITED_BANDWIDTH = -1;

    private static final Logger log = LoggerFactory.getLogger(VirtOutputStream.class);

    private final AtomicInteger bandwidth = new AtomicInteger(0);
    private boolean isWriting = false;
    private long count = 0;

    /**
     * The rate is checked only when count is a multiple of 125. Bytes in between are written
     * without checking.
     */
    private static final int CHECK_INTERVAL = 125;
    private static final long SLEEP_INTERVAL_MS = 10L;
    private static final long NANOSECONDS_IN_SECOND = TimeUnit.SECONDS.toNanos(1);
    private long startTime = 0;

    /**
     * @param out outputStream we're decorating
     * @param bandwidth maximum bytes per second that can be written
     */
    public VirtOutputStream(OutputStream out, int bandwidth) {
        super(out);
        setBandwidth(bandwidth);
    }

    /**
     * Controlled write.
     *
     * @param b byte to write
     * @throws IOException
     */
    @Override
    public void write(int b) throws IOException {

        // Timing starts at the first write after construction, restart or setBandwidth, which
        // zeroes count and restarts the timing.
        if( !isWriting) {
            startTime = System.nanoTime();
            isWriting = true;
        }

        // No throttling when unlimited, or when count is not at a check point.
        if(bandwidth.get() == UNLIMITED_BANDWIDTH || (count % CHECK_INTERVAL != 0)) {
            count++;
            out.write(b);
            return;
        }

        // Average rate is the number of bytes written per second since startTime. For example, 250
        // bytes after 0.5 s gives 500 B/s, so with a limit of 400 the thread sleeps in 10 ms steps
        // until 0.625 s have passed.
        while (true) {
            long usedTime = System.nanoTime() - startTime;
            long currentBandwidth = 0;

            if (usedTime > 0) {
                currentBandwidth = count * NANOSECONDS_IN_SECOND / usedTime;
            }

            int limit = bandwidth.get();
            if (limit == UNLIMITED_BANDWIDTH || currentBandwidth <= limit) {
                break;
            }

            // An interrupt is logged, its status is restored, and the write is aborted.
            try {
                Thread.sleep(SLEEP_INTERVAL_MS);
            } catch (final InterruptedException e) {
                log.debug(e.getMessage(), e);
                Thread.currentThread().interrupt();
                throw new InterruptedIOException(e.getMessage());
            }
        }

        count++;
        out.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * When unlimited, the whole range is written at once. Otherwise each byte goes through
     * write(int) so that the throttle sees it.
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if(bandwidth.get() == UNLIMITED_BANDWIDTH) {
            out.write(b, off,  len);
            return;
        }

        for(int i = off; i < off + len; i++) {
            write(b[i]);
        }
    }

    /**
     *
     * @return bytes per second that can be written
     */
    public int getBandwidth() {
        return bandwidth.get();
    }

    /**
     *
     * @param bandwidth bytes per second that we want to write
     */
    public void setBandwidth(int bandwidth) {
        // Zero or negative means unlimited.
        this.bandwidth.set(bandwidth > 0 ? bandwidth : UNLIMITED_BANDWIDTH);
        count = 0;
        isWriting = false;
    }

    /**
     * Clear the internal structures, like counters
     */
    public void restart() {
        isWriting = false;
        count = 0;
    }
}
