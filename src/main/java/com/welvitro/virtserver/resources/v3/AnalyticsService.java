/*
 * Builds the flat key-value map that the analytics endpoint serialises to JSON. It reads the
 * analytics switch from the configuration container, then looks for license data: first the module
 * license info, then the license details as a fallback. When analytics is on and either source has
 * a license, the map gets id, licenseType, enabled=true, version and javaVersion. In every other
 * case it holds just enabled=false.
 */
package com.welvitro.virtserver.resources.v3;

import com.google.inject.Inject;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.readyapi.license.models.SlmDetails;
import com.welvitro.readyapi.license.slm.SlmLicenseState;
import com.welvitro.servicev.core.model.ConfigurationContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * Service which forms analytics json object
 */
public class AnalyticsService {

    /**
     * Read once when the class loads and reused for every request. It is null if the property is
     * absent.
     */
    private static final String JAVA_VERSION_PROPERTY = System.getProperty("java.version");
    private static final String JAVA_VERSION = "javaVersion";
    private static final String SERVER_VERSION = "version";

    private static final String ENABLED = "enabled";
    /**
     * Public, so other code can read the same map keys.
     */
    public static final String LICENSE_TYPE = "licenseType";
    public static final String LICENSE_ID = "id";

    private final SlmLicenseState slmLicenseState;
    private final ConfigurationContainer configurationContainer;
    private final ProductInfo productInfo;

    @Inject
    public AnalyticsService(SlmLicenseState slmLicenseState, ConfigurationContainer configurationContainer, ProductInfo productInfo) {
        this.slmLicenseState = slmLicenseState;
        this.configurationContainer = configurationContainer;
        this.productInfo = productInfo;
    }

    /**
     * Composes parameters for analytics content.
     *
     * @return analytics content.
     */
    public Map<String, Object> getAnalyticsParameters() {
        Map<String, Object> result = new HashMap<>();

        // When analytics is disabled, no license lookups run at all.
        boolean enabled = configurationContainer.isAnalyticsEnabled();
        if (enabled) {
            ModuleLicenseInfo licenseInfo = slmLicenseState.getModuleLicenseInfo();
            // The module license is preferred. If both sources exist, the license details are
            // never consulted.
            if (licenseInfo != null) {
                result.put(LICENSE_ID, licenseInfo.getLicenseId());
                // getType() is assumed non-null here. A null type would throw, and the caller
                // turns that into a 403.
                result.put(LICENSE_TYPE, licenseInfo.getType().toString());
                setProductMeta(result);
            } else {
                SlmDetails licenseDetails = slmLicenseState.getLicenseDetails();
                // The details must exist and carry a license number. Details without a number
                // count as no license.
                if (licenseDetails != null && licenseDetails.getLicenseNumber() != null) {
                    result.put(LICENSE_ID, licenseDetails.getLicenseNumber());
                    result.put(LICENSE_TYPE, licenseDetails.getType().toString());
                    setProductMeta(result);
                } else {
                    // No usable license means analytics is reported as disabled, even though the
                    // configuration enables it.
                    result.put(ENABLED, false);
                }
            }
        } else {
            result.put(ENABLED, false);
        }

        return result;
    }

    /**
     * Called only after the license keys are set. It adds enabled=true, for example giving {id,
     * licenseType, enabled=true, version, javaVersion}.
     */
    private void setProductMeta(Map<String, Object> result) {
        result.put(ENABLED, true);
        result.put(SERVER_VERSION, productInfo.getVersion());
        result.put(JAVA_VERSION, JAVA_VERSION_PROPERTY);
    }
}
