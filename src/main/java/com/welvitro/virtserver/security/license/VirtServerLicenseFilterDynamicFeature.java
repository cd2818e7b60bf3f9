/*
 * Attaches a license-checking request filter to each REST resource method that carries
 * LicenseCheck, either on the method itself or on its class. A method-level annotation wins over
 * the class one, so its allowGracePeriod setting is the one used. Each matching method gets its
 * own new filter instance, registered with priority 500. Methods without the annotation on either
 * level get no filter.
 */
package com.welvitro.virtserver.security.license;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.readyapi.license.LicenseGracePeriod;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.readyapi.license.server.LicenseCheck;
import com.welvitro.readyapi.license.slm.SlmLicenseState;
import com.welvitro.virtserver.license.SwaggerHubTokenValidator;

import jakarta.ws.rs.container.DynamicFeature;
import jakarta.ws.rs.container.ResourceInfo;
import jakarta.ws.rs.core.FeatureContext;
import jakarta.ws.rs.ext.Provider;

import org.glassfish.jersey.model.AnnotatedMethod;

@Singleton
@Provider
public class VirtServerLicenseFilterDynamicFeature implements DynamicFeature
{
	private final SlmLicenseState slmLicenseState;
	private final LicenseModuleConfiguration licenseModuleConfiguration;
	private final LicenseGracePeriod licenseGracePeriod;
	private final SwaggerHubTokenValidator swaggerHubTokenValidator;

	@Inject
	public VirtServerLicenseFilterDynamicFeature( SlmLicenseState slmLicenseState,
																								LicenseModuleConfiguration licenseModuleConfiguration,
																								LicenseGracePeriod licenseGracePeriod ,
																								SwaggerHubTokenValidator swaggerHubTokenValidator) {
		this.slmLicenseState = slmLicenseState;
		this.licenseModuleConfiguration = licenseModuleConfiguration;
		this.licenseGracePeriod = licenseGracePeriod;
		this.swaggerHubTokenValidator = swaggerHubTokenValidator;
	}

	/**
	 * Runs once for each resource method when the application is set up, not once per request.
	 */
	@Override
	public void configure( ResourceInfo resourceInfo, FeatureContext featureContext )
	{
		final AnnotatedMethod annotatedMethod = new AnnotatedMethod( resourceInfo.getResourceMethod() );
		final Class<?> resourceClass = resourceInfo.getResourceClass();

		// The else-if means a class-level annotation is read only when the method has none.
		if( annotatedMethod.isAnnotationPresent( LicenseCheck.class ) ) {
			LicenseCheck licenseCheck = annotatedMethod.getAnnotation( LicenseCheck.class );
			// In JAX-RS, request filters run in ascending priority order, so 500 places this
			// filter ahead of those at the standard authentication priority of 1000.
			featureContext.register( new VirtserverLicenseFilter( slmLicenseState, licenseModuleConfiguration, licenseGracePeriod, licenseCheck.allowGracePeriod(), swaggerHubTokenValidator),
					500 );
		} else if( resourceClass.isAnnotationPresent( LicenseCheck.class ) ) {
			LicenseCheck licenseCheck = resourceClass.getAnnotation( LicenseCheck.class );
			featureContext.register( new VirtserverLicenseFilter( slmLicenseState, licenseModuleConfiguration, licenseGracePeriod, licenseCheck.allowGracePeriod(), swaggerHubTokenValidator),
					500 );
		}
	}
}
