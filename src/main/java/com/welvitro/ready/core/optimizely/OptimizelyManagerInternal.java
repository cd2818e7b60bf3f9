package com.welvitro.ready.core.optimizely;

/**
 * What the application start tells the feature-flag manager: the licences are known now, so the
 * licence-based user attributes can be filled in.
 */
public interface OptimizelyManagerInternal {
    void completeLicenseDataInitialization();
}
