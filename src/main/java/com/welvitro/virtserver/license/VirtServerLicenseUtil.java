/*
 * Works out how many virts may run by checking several license sources in order.
 * getNumberOfAllowedRunningVirts returns 0 during an SLM grace period, then tries a maxVirts entry
 * in the SLM license details, then the module license's numberOfAllowedRunningVirts property, and
 * finally the SwaggerHub token's limit. getLicenseInfoForAnalytics builds a string map of module
 * license fields.
 */
package com.welvitro.virtserver.license;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.readyapi.license.models.SlmDetails;
import com.welvitro.readyapi.license.slm.SlmLicenseState;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class VirtServerLicenseUtil {
    public static final String NUMBER_OF_ALLOWED_RUNNING_VIRTS = "numberOfAllowedRunningVirts";
    private static final String MAX_VIRTS = "maxVirts";
    private static final Logger log = LoggerFactory.getLogger(VirtServerLicenseUtil.class);

    private final SlmLicenseState slmLicenseState;
    private final SwaggerHubTokenValidator swaggerHubTokenValidator;

    @Inject
    public VirtServerLicenseUtil(SlmLicenseState slmLicenseState, SwaggerHubTokenValidator swaggerHubTokenValidator){
        this.slmLicenseState = slmLicenseState;
        this.swaggerHubTokenValidator = swaggerHubTokenValidator;
    }

    public int getNumberOfAllowedRunningVirts() {
        SlmDetails licenseDetails = this.slmLicenseState.getLicenseDetails();

        Object gracePeriodEndDateTime = licenseDetails.getGracePeriodEndDateTime();

        // Any grace end time that is set, past or future, gives 0 allowed virts.
        if (gracePeriodEndDateTime != null) {
            return 0;
        }

        if (hasMaxVirts(licenseDetails)) {
            Object maxVirts = licenseDetails.getProperties().get(MAX_VIRTS);

            // Only Integer and String values are used; for example, "7" gives 7 and "seven" gives
            // 0 after logging. Any other type, such as Long, falls through to the module license
            // info.
            if (maxVirts instanceof Integer) {
                return (Integer) maxVirts;
            } else if (maxVirts instanceof String) {
                return parseMaxVirts((String) maxVirts);
            }
        }

        // With no module license info, the SwaggerHub limit is used; it is 0 before any install
        // and after its grace period starts.
        ModuleLicenseInfo licenseInfo = this.slmLicenseState.getModuleLicenseInfo();

        if (licenseInfo != null) {
            return getNumberOfAllowedRunningVirts(licenseInfo);
        }

        return swaggerHubTokenValidator.getMaxRunningVirt();
    }

    private int parseMaxVirts(String maxVirtsString) {
        try {
            return Integer.parseInt(maxVirtsString);
        } catch (NumberFormatException e) {
            log.error(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * Returns an empty map when there is no module license info. The tier count comes only from
     * the module property, not from the full fallback chain.
     */
    public Map<String, String> getLicenseInfoForAnalytics() {
        ModuleLicenseInfo licenseInfo = this.slmLicenseState.getModuleLicenseInfo();
        Map<String, String> params = new HashMap<>();

        if (licenseInfo != null) {
            params.put("company", licenseInfo.getOrganization());
            params.put("licenseID", licenseInfo.getLicenseId());
            params.put("proLicense", String.valueOf(licenseInfo.isProfessional()));
            params.put("VirtServer Tiers", String.valueOf(getNumberOfAllowedRunningVirts(licenseInfo)));
        }
        return params;
    }

    private boolean hasMaxVirts(SlmDetails licenseDetails) {
        return licenseDetails != null && licenseDetails.getProperties() != null && licenseDetails.getProperties().containsKey(MAX_VIRTS);
    }

    private int getNumberOfAllowedRunningVirts(ModuleLicenseInfo licenseInfo) {
        // A missing property defaults to "0", and any parse failure gives 0; for example, "10"
        // gives 10 and "ten" gives 0.
        String numberOfAllowedVirts = licenseInfo != null ? licenseInfo.getProperty(NUMBER_OF_ALLOWED_RUNNING_VIRTS, "0") : "0";

        try {
            return Integer.parseInt(numberOfAllowedVirts);
        } catch (Exception e) {
            return 0;
        }
    }
}
