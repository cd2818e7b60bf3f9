/*
 * Reports healthy on every check without testing any condition.
 */
package com.welvitro.servicev.health;

import com.codahale.metrics.health.HealthCheck;

public class DropWizardHealthCheck extends HealthCheck{

    @Override
    protected Result check() throws Exception {
        return Result.healthy();
    }

}
