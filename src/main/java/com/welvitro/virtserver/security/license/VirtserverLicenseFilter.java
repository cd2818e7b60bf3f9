/*
 * A license filter that skips the inherited license check when the token validator reports a valid
 * license. Otherwise it hands the request to the base filter's check unchanged.
 */
package com.welvitro.virtserver.security.license;

import com.welvitro.readyapi.license.LicenseGracePeriod;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.readyapi.license.server.LicenseFilter;
import com.welvitro.readyapi.license.slm.SlmLicenseState;
import com.welvitro.virtserver.license.SwaggerHubTokenValidator;

import jakarta.ws.rs.container.ContainerRequestContext;

public class VirtserverLicenseFilter extends LicenseFilter
{
	private final SwaggerHubTokenValidator swaggerHubTokenValidator;
	public VirtserverLicenseFilter( SlmLicenseState slmLicenseState,
																	LicenseModuleConfiguration licenseModuleConfiguration,
																	LicenseGracePeriod licenseGracePeriod, boolean allowLicenseGracePeriod,
																	SwaggerHubTokenValidator swaggerHubTokenValidator ) {

		super( slmLicenseState, licenseModuleConfiguration, licenseGracePeriod, allowLicenseGracePeriod);
		this.swaggerHubTokenValidator = swaggerHubTokenValidator;
	}

	@Override
	public void filter( ContainerRequestContext requestContext ) {
		// The validator is asked again on every request, so a valid license only bypasses the base
		// check while it is reported as present.
		if (!swaggerHubTokenValidator.isValidLicensePresent())
		{
			super.filter(requestContext);
		}
	}
}
