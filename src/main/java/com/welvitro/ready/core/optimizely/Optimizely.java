/*
 * Declares eight boolean queries, each reporting whether one named feature or mode is switched on.
 */
package com.welvitro.ready.core.optimizely;

public interface Optimizely {

    boolean isAmfEnabled();

    boolean isEnabled();

    boolean isLegacyPageEndpoints();

    boolean isImportAsyncApiEnabled();

    boolean isMultiConfigurationRestEnabled();

    boolean isThemeEnabled();

    boolean isGrpcSupportEnabled();

    boolean isDataAssertionEnabled();
}
