/*
 * Answers, for each item, whether a license is needed and whether use is allowed.
 */
package com.welvitro.ready.license;

public interface LicenseChecker {
    boolean allowedToUse(Object item);

    boolean licenseNeededToUse(Object item);
}
