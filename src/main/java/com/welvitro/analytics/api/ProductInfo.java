package com.welvitro.analytics.api;

import java.util.Map;

/**
 * The product and licence that analytics events are sent for.
 */
public interface ProductInfo {
    String getName();

    String getVersion();

    String getLicenseId();

    String getLicenseType();

    boolean isLicenseExpired();

    Map<String, LicenseDetails> getLicensePerTool();
}
