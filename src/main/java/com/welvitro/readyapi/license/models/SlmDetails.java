/*
 * Carries one granted licence as the server described it, or, through noLicense, a value with no
 * licence fields but the grace period end. The object is immutable once built and is read by the
 * licence state, the service and JSON output.
 */
package com.welvitro.readyapi.license.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.Map;

/**
 * The licence an SLM server granted, as shown to clients. Without a licence only the grace period
 * end (if one runs) is set.
 */
public class SlmDetails {
    private final String licenseNumber;
    private final String type;
    /**
     * Boxed, so it can be null as well as true or false; readers test it with Boolean.TRUE.equals,
     * which treats null as not a trial.
     */
    private final Boolean trial;
    /**
     * Negative means expired: the licence state treats a value below zero as no licence when
     * expiration is checked.
     */
    private final Integer daysToExpiration;
    /**
     * May be null when passed to the constructor; noLicense always supplies an empty map instead.
     */
    private final Map<String, Object> properties;
    private final OffsetDateTime gracePeriodEndDateTime;

    public SlmDetails(String licenseNumber, String type, Boolean trial, Integer daysToExpiration,
                      Map<String, Object> properties, OffsetDateTime gracePeriodEndDateTime) {
        this.licenseNumber = licenseNumber;
        this.type = type;
        this.trial = trial;
        this.daysToExpiration = daysToExpiration;
        this.properties = properties;
        this.gracePeriodEndDateTime = gracePeriodEndDateTime;
    }

    public static SlmDetails noLicense(OffsetDateTime gracePeriodEndDateTime) {
        // Example: with a grace period running, this yields a licence number, type, trial flag and
        // days all null, no properties, and only the grace end set.
        return new SlmDetails(null, null, null, null, Collections.emptyMap(), gracePeriodEndDateTime);
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public String getType() {
        return type;
    }

    /**
     * Jackson only picks up an is-getter for a primitive boolean, so this Boolean getter is named
     * explicitly to appear as "trial".
     */
    @JsonProperty("trial")
    public Boolean isTrial() {
        return trial;
    }

    public Integer getDaysToExpiration() {
        return daysToExpiration;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public OffsetDateTime getGracePeriodEndDateTime() {
        return gracePeriodEndDateTime;
    }
}
