/*
 * Posted when a grace period begins; the end time is read from LicenseGracePeriod itself.
 */
package com.welvitro.readyapi.license.events;

public class LicenseGracePeriodStartedMessage {
}
