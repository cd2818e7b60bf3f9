package com.welvitro.virtserver.health;

import com.codahale.metrics.health.HealthCheck;

/**
 * Liveness check of the server: it runs inside the server, so when it can run at all the server
 * is up and answers healthy.
 */
public class DropWizardHealthCheck extends HealthCheck {

    @Override
    protected Result check() {
        return Result.healthy();
    }
}
