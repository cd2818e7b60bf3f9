package com.welvitro.ready;

import com.welvitro.ready.core.utils.TimeSpan;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks for a renewed licence after the user went to the store: for a while the licences of the
 * desktop's modules are loaded again at a short interval, so a renewal installed meanwhile is
 * picked up without a restart.
 */
public class RenewalCheckService {

    private static final Logger log = LoggerFactory.getLogger(RenewalCheckService.class);
    private static RenewalCheckService instance;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "license-renewal-check");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> temporaryChecks;
    private int remainingChecks;

    public static synchronized RenewalCheckService getInstance() {
        if (instance == null) {
            instance = new RenewalCheckService();
        }
        return instance;
    }

    /**
     * Checks the licences the given number of times, the interval apart, replacing checks asked
     * for earlier.
     */
    public synchronized void setTemporaryCheckInterval(int times, TimeSpan interval) {
        if (temporaryChecks != null) {
            temporaryChecks.cancel(false);
        }
        remainingChecks = times;
        long millis = interval.toMillis();
        temporaryChecks = executor.scheduleAtFixedRate(this::temporaryCheck, millis, millis, TimeUnit.MILLISECONDS);
    }

    private void temporaryCheck() {
        synchronized (this) {
            if (remainingChecks-- <= 0) {
                temporaryChecks.cancel(false);
                return;
            }
        }
        checkLicenses();
    }

    private void checkLicenses() {
        for (LicenseManagerService licenseManager : LicenseManagerServiceFactory.getInstance().getReadyApiLicenseManagers()) {
            try {
                licenseManager.initLicenseSupport(true);
            } catch (IOException | InvalidLicenseException e) {
                log.debug("No renewed {} license: {}", licenseManager.getLicensedModule(), e.getMessage());
            }
        }
    }
}
