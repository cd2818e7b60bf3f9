/*
 * Answers every ProductInfo question with an empty string, a licence that is not expired, or an
 * empty per-tool map, so callers never receive null from this base.
 */
package com.welvitro.analytics.impl;

import com.welvitro.analytics.api.LicenseDetails;
import com.welvitro.analytics.api.ProductInfo;

import java.util.Collections;
import java.util.Map;

/**
 * A product with no name, version or licence; subclasses fill in what they know.
 */
public class EmptyProductInfo implements ProductInfo {
    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public String getLicenseId() {
        return "";
    }

    @Override
    public String getLicenseType() {
        return "";
    }

    @Override
    public boolean isLicenseExpired() {
        return false;
    }

    @Override
    public Map<String, LicenseDetails> getLicensePerTool() {
        // Collections.emptyMap is immutable, so callers cannot add entries to it.
        return Collections.emptyMap();
    }
}
