package com.welvitro.servicev.core.engine.impl.soapui;

import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/**
 * Token bucket in which each byte read uses one token.
 */
public class Throttler {

    private final Supplier<VirtConstraints> virtConstraintsSupplier;
    private final Runnable sleeper;
    private final AtomicInteger readTokens = new AtomicInteger(0);

    public Throttler(Supplier<VirtConstraints> virtConstraintsSupplier) {
        this(virtConstraintsSupplier, () -> {
            try {
                TimeUnit.MILLISECONDS.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    @VisibleForTesting
    Throttler(Supplier<VirtConstraints> virtConstraintsSupplier, Runnable sleeper) {
        this.virtConstraintsSupplier = virtConstraintsSupplier;
        this.sleeper = sleeper;
        // The bucket starts full, at the configured bandwidth.
        readTokens.set(virtConstraintsSupplier.get().getInputBandwidth());
    }

    public void rethrottle() {
        int inputBandwidth = virtConstraintsSupplier.get().getInputBandwidth();

        // For example, a bandwidth of 1000 adds 100 tokens per refill. A positive bandwidth below 10
        // adds 1 token per refill.
        int delta = inputBandwidth > 0 ? Math.max(1, inputBandwidth / 10) : inputBandwidth / 10;

        // A refill happens only while the count is at most bandwidth minus delta, so refills never
        // raise it above the bandwidth.
        if (readTokens.get() <= inputBandwidth - delta) {
            readTokens.addAndGet(delta);
        }
    }

    public int read(InputStream inputStream) throws IOException {
        // A bandwidth of -1 means no limit. The token is still taken, so the count can go negative
        // until later refills bring it back.
        while (virtConstraintsSupplier.get().getInputBandwidth() != -1 && readTokens.get() <= 0) {
            sleeper.run();
        }

        readTokens.decrementAndGet();
        return inputStream.read();
    }
}
