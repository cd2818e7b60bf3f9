/*
 * Runs token and login-failure housekeeping on a fixed schedule. launch starts a one-thread
 * scheduler that calls run immediately and then once every interval. run counts its calls and uses
 * that counter to space out two jobs: blacklist filtering with unrecognized-user cleanup on every
 * 144th call, and the session-expiry update on every second call when session limits are enabled.
 */
package com.welvitro.virtserver.security.authentication;

import com.google.inject.Inject;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.virtserver.db.tokens.Tokens;
import com.welvitro.virtserver.security.impl.FailedAuthenticationTools;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task processed periodically
 *
 */
public class TokenHandlerPeriodicallyTask
{
    private static final Logger LOG = LoggerFactory.getLogger(TokenHandlerPeriodicallyTask.class);

    private final FailedAuthenticationTools failedAuthenticationTools;
    private final ConfigurationContainer configuration;
    private int periodicTaskCounter = 0;
    private final Tokens tokens;


    @Inject
    public TokenHandlerPeriodicallyTask(
            ConfigurationContainer configurationContainer,
            FailedAuthenticationTools failedAuthenticationTools,
            Tokens tokens)
    {
        this.configuration = configurationContainer;
        this.failedAuthenticationTools = failedAuthenticationTools;
        this.tokens = tokens;
    }

    public void launch(int interval, TimeUnit timeUnit)
    {
        // Each launch call creates its own executor, so calling it twice gives two independent
        // schedules that share one counter.
        ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
        scheduledExecutorService.scheduleAtFixedRate(() ->
        {
            try
            {
                run();
            }
            catch (RuntimeException e)
            {
                // A failed run must not cancel the later runs.
                LOG.error("Periodic token task failed", e);
            }
        }, 0, interval, timeUnit);
    }

    void run()       //Scheduled task
    {
        periodicTaskCounter++;
        // The counter is incremented before the checks, so the first call does neither job; with a
        // 10-minute interval the cleanup runs every 1440 minutes.
        if (periodicTaskCounter % 144 == 0)
        {
            failedAuthenticationTools.filterBlacklist();
            failedAuthenticationTools.cleanUnrecognizedUsers();
        }

        if (configuration.isSessionTimeLimitEnabled() && periodicTaskCounter % 2 == 0)
        {
            int sessionLimitInMinutes = configuration.getSessionTimeoutLimit();
            // Converts minutes to milliseconds in int arithmetic, so 30 minutes gives 1,800,000.
            int sessionLimitInMilliseconds = sessionLimitInMinutes * 60 * 1000;
            tokens.updateUsersExpiryState(sessionLimitInMilliseconds);
        }
    }



}
