/*
 * Rejects a renewal license when the license manager service for its product's module reports that
 * it cannot renew. The service factory arrives through setter injection and must be set before
 * validation is called.
 */
package com.welvitro.ready.license.validation;

import com.google.inject.Inject;
import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;

import java.io.File;

/**
 * Does validation of renewal license fields and compatibility with existing licenses
 *
 */
public class RenewalLicenseValidator implements LicenseInstallationValidator
{
	private LicenseManagerServiceFactory licenseManagerServiceFactory;

	@Inject
	public void setLicenseManagerServiceFactory( LicenseManagerServiceFactory licenseManagerServiceFactory )
	{
		this.licenseManagerServiceFactory = licenseManagerServiceFactory;
	}

	@Override
	public void validateLicense( File existingLicense, LicenseData license ) throws InvalidLicenseException
	{
		String productID = license.getProductID();

		// A license with no product ID, or one that is not a renewal, passes unchecked, and the
		// existing-license file is never read.
		if( productID != null && license.isRenewal() )
		{
			// The product ID is mapped to a module, whose service then decides whether renewal is
			// allowed.
			LicensedModule licensedModuleForName = LicensedModule.getLicensedModuleForName( productID );
			if( !licenseManagerServiceFactory.getLicenseManagerServiceForModule( licensedModuleForName ).canRenew() )
			{
				throw new InvalidLicenseException( "Can't install renewal license when there is no existing license or existing license is trial" );
			}
		}
	}

}
