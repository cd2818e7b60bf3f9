/*
 * Drives the licence life cycle against an SLM server through SlmClient and records each outcome
 * in the shared SlmLicenseState, the activation storage, the audit log and the event bus. acquire
 * stores the activation values only after the server grants the licence, then stops the grace
 * period. reacquire replays the stored values on a single background thread; if it fails while a
 * licence was held, it clears the state and posts a lost-licence message. release and unlock act
 * on the held licence without checking its expiry.
 */
package com.welvitro.readyapi.license.slm;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.readyapi.license.LicenseGracePeriod;
import com.welvitro.readyapi.license.audit.LicenseAuditLog;
import com.welvitro.readyapi.license.events.SlmLicenseInstalledMessage;
import com.welvitro.readyapi.license.events.SlmLicenseServerUnreachable;
import com.welvitro.readyapi.license.events.SlmLicenseUninstalledMessage;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.readyapi.license.models.SlmActivationInfo;
import com.welvitro.readyapi.license.models.SlmDetails;
import com.welvitro.readyapi.license.slm.client.SlmClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acquires, releases and unlocks this program's licence on an SLM server and keeps the state and
 * the activation data up to date. A held licence that cannot be acquired again is posted as lost
 * (LicenseLostHandler starts the grace period).
 */
@Singleton
public class SlmLicenseService {
    private static final Logger log = LoggerFactory.getLogger(SlmLicenseService.class);

    private final SlmLicenseState slmLicenseState;
    private final SlmActivationInfoStorage slmActivationInfoStorage;
    private final LicenseGracePeriod licenseGracePeriod;
    private final LicenseModuleConfiguration licenseModuleConfiguration;
    private final LicenseAuditLog licenseAuditLog;
    private final SlmClient slmClient;
    /**
     * One thread, so background reacquire calls run one at a time in submit order; a daemon thread
     * does not keep the JVM alive on exit.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "slm-license-acquire");
        thread.setDaemon(true);
        return thread;
    });

    @Inject
    public SlmLicenseService(SlmLicenseState slmLicenseState, SlmActivationInfoStorage slmActivationInfoStorage,
                             LicenseGracePeriod licenseGracePeriod, LicenseModuleConfiguration licenseModuleConfiguration,
                             LicenseAuditLog licenseAuditLog, SlmClient slmClient) {
        this.slmLicenseState = slmLicenseState;
        this.slmActivationInfoStorage = slmActivationInfoStorage;
        this.licenseGracePeriod = licenseGracePeriod;
        this.licenseModuleConfiguration = licenseModuleConfiguration;
        this.licenseAuditLog = licenseAuditLog;
        this.slmClient = slmClient;
    }

    /**
     * Activates a licence; on success the activation data is kept for later runs. A refusal is
     * posted as an unsuccessful install and thrown on.
     */
    public SlmDetails acquire(SlmActivationInfo slmActivationInfo, String userName) {
        try {
            // Called first: if the server refuses, nothing below runs, so earlier stored
            // activation values and the current state stay as they were.
            SlmDetails details = slmClient.acquire(slmActivationInfo, licenseModuleConfiguration.getName(), userName);
            slmActivationInfoStorage.store(slmActivationInfo);
            slmLicenseState.setLicense(details);
            // Clears any error message kept from an earlier failed attempt.
            slmLicenseState.setLastPingMessage(null);
            // A new licence ends any grace period that started after an earlier licence was lost.
            licenseGracePeriod.stop();
            String message = "License " + details.getLicenseNumber() + " installed";
            licenseAuditLog.log(message + " by " + userName);
            EventBus.getEventBus().post(new SlmLicenseInstalledMessage(true, message));
            return details;
        } catch (RuntimeException e) {
            // The failure text becomes the last ping message, the audit entry and the unsuccessful
            // install event; the same exception is then rethrown to the caller.
            slmLicenseState.setLastPingMessage(e.getMessage());
            licenseAuditLog.log("License install by " + userName + " failed: " + e.getMessage());
            EventBus.getEventBus().post(new SlmLicenseInstalledMessage(false, e.getMessage()));
            throw e;
        }
    }

    /**
     * Acquires the licence again from the kept activation data, off the calling thread.
     */
    public void acquireLicenseInBackground() {
        backgroundExecutor.submit(this::reacquire);
    }

    private void reacquire() {
        // Reads storage on the background thread; a null token means nothing was ever activated or
        // the data was released.
        SlmActivationInfoToken token = slmActivationInfoStorage.getSlmActivationInfoToken();
        if (token == null) {
            log.info("No {} license has been activated", licenseModuleConfiguration.getName());
            return;
        }
        // Read before acquire, because on failure acquire leaves the licence untouched, and only a
        // licence held beforehand is declared lost.
        boolean hadLicense = slmLicenseState.hasLicense();
        try {
            // The empty user name marks an automatic acquire; it appears in the audit text as an
            // empty name.
            acquire(new SlmActivationInfo()
                    .server(token.getServer())
                    .accessKey(token.getAccessKey())
                    .clientId(token.getClientId())
                    .clientSecret(token.getClientSecret()), "");
        } catch (RuntimeException e) {
            // By this point acquire has already logged and posted the failed install; this adds
            // the unreachable-server event.
            log.warn("Unable to acquire the {} license: {}", licenseModuleConfiguration.getName(), e.getMessage());
            EventBus.getEventBus().post(new SlmLicenseServerUnreachable(e.getMessage()));
            if (hadLicense) {
                // Cleared before posting so that handlers of the lost message see no licence held.
                slmLicenseState.setLicense(null);
                EventBus.getEventBus().post(new LicenseLostMessage(licenseModuleConfiguration.getLicensedModule().name(),
                        LicenseLostMessage.Reason.LICENSE_SERVER_UNREACHABLE));
            }
        }
    }

    public SlmDetails getLicenseDetails() {
        return slmLicenseState.getLicenseDetails();
    }

    /**
     * Hands the held licence back to the server and forgets the activation data.
     */
    public void release(String userName) {
        // Passing false means even an expired licence is handed back.
        SlmDetails held = slmLicenseState.getLicense(false);
        if (held != null) {
            // If this call throws, the lines below do not run, so the state and the stored
            // activation values remain.
            slmClient.release(held.getLicenseNumber(), userName);
        }
        // State and storage are cleared even when nothing was held, so a stale activation cannot
        // be replayed later.
        slmLicenseState.setLicense(null);
        slmActivationInfoStorage.clear();
        String message = held != null ? "License " + held.getLicenseNumber() + " released" : "No license to release";
        // A null user name leaves "by ..." out of the audit entry.
        licenseAuditLog.log(message + (userName != null ? " by " + userName : ""));
        EventBus.getEventBus().post(new SlmLicenseUninstalledMessage(held != null, message));
    }

    /**
     * Frees the held licence on the server for other machines but keeps the activation data, so
     * the next start acquires it again.
     */
    public void unlock() {
        // Only the server side changes here: the state still holds the licence and the activation
        // values stay stored.
        SlmDetails held = slmLicenseState.getLicense(false);
        if (held != null) {
            slmClient.unlock(held.getLicenseNumber());
            log.info("License {} unlocked", held.getLicenseNumber());
        }
    }
}
