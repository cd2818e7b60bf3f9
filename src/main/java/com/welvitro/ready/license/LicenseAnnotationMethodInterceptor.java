/*
 * Lets a method call run only when a matching license is present: invoke reads the RequiresLicense
 * annotation from the called method, asks canProceed, and proceeds only on a true answer.
 * canProceed checks the annotation's modules against the license service, can show an error, and
 * can prompt for a license and then check again. RequiresLicenseImpl builds such an annotation in
 * code with chained setters, so callers can pass it to canProceed directly.
 */
package com.welvitro.ready.license;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.action.EnterMissingLicenseAction;
import com.welvitro.ready.license.annotation.RequiresLicense;
import com.welvitro.ready.license.protection.LicensedModule;

import java.lang.annotation.Annotation;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * MethodInterceptor that checks whether a method should be executed or not based on the
 * {@link com.welvitro.ready.license.annotation.RequiresLicense} Annotation.
 *
 */
public class LicenseAnnotationMethodInterceptor implements MethodInterceptor
{
	private static final MessageSupport messages = MessageSupport.getMessages(LicenseAnnotationMethodInterceptor.class);

	private LicenseService licenseService = LicenseManagerServiceFactory.getInstance();

	public Object invoke(MethodInvocation invocation) throws Throwable
	{
		RequiresLicense annotation = invocation.getMethod().getAnnotation(RequiresLicense.class);
		// The result stays null when the check fails, so a blocked call returns null instead of
		// running the method or throwing.
		Object result = null;
		if( canProceed( annotation ) )
		{
			result = invocation.proceed();
		}

		return result;
	}

	public boolean canProceed( RequiresLicense licenseAnnotation )
    {
		if( !hasRequiredLicense(licenseAnnotation))
		{
			if( licenseAnnotation.showMessageIfValidLicenseMissing() )
			{
				UISupport.showErrorMessage( messages.get("LicenseAnnotationMethodInterceptor.LicenseInformation.NoRequiredLicense"));
			}

			// The && short-circuits, so the prompt opens only when promptForValidLicense is set; a
			// true result from perform leads to a second check, because the entered license may
			// still not fit.
			if(licenseAnnotation.promptForValidLicense() && EnterMissingLicenseAction.perform() )
			{
				if( hasRequiredLicense(licenseAnnotation))
				{
					return true;
				}
			}

			return false;
		}
		return true;
	}

	private boolean hasRequiredLicense( RequiresLicense licenseAnnotation )
    {
		boolean hasValidLicense = false;

		// One module that passes both checks is enough; an empty validModules array gives false.
		for( LicensedModule module : licenseAnnotation.validModules() )
		{
			if(isValidLicenseAvailableForModule( module ) && matchesLicenseType( licenseAnnotation.licenseType(), module ))
			{
				hasValidLicense = true;
				break;
			}
		}

		return hasValidLicense;
	}

	private boolean matchesLicenseType( LicenseType licenseType, LicensedModule module )
	{
		// ANY skips the type comparison, so only validity counts; any other type must equal the
		// type in the module's license info.
		if( !LicenseType.ANY.equals(licenseType) )
		{
			if( !licenseService.getLicenseManager(module).getLicenseInfo().getType().equals(licenseType) )
			{
				return false;
			}
		}
		return true;
	}

	protected boolean isValidLicenseAvailableForModule( LicensedModule module )
    {
		// Validity is left wholly to the license manager for that module.
		return licenseService.getLicenseManager(module).isLicenseValid();
	}

	public static class RequiresLicenseImpl implements RequiresLicense
    {
		/**
		 * Defaults are SoapUIPro with any license type and both UI flags false, so a default
		 * instance blocks without any message or prompt when no valid license exists.
		 */
		private LicensedModule[] validModules = new LicensedModule[]{ LicensedModule.SoapUIPro};
		private LicenseType licenseType = LicenseType.ANY;
		private boolean showMessageIfValidLicenseMissing;
		private boolean promptForValidLicense;

		/**
		 * Each setter returns this for chaining; the array is kept as the same reference, not
		 * copied.
		 */
		public RequiresLicenseImpl setValidModules( LicensedModule[] validModules )
		{
			this.validModules = validModules;
			return this;
		}

		public RequiresLicenseImpl setLicenseType( LicenseType licenseType )
		{
			this.licenseType = licenseType;
			return this;
		}

		public RequiresLicenseImpl setShowMessageIfValidLicenseMissing( boolean showMessageIfValidLicenseMissing )
		{
			this.showMessageIfValidLicenseMissing = showMessageIfValidLicenseMissing;
			return this;
		}

		public RequiresLicenseImpl setPromptForValidLicense( boolean promptForValidLicense )
		{
			this.promptForValidLicense = promptForValidLicense;
			return this;
		}

		public LicensedModule[] validModules()
        {
			return validModules;
		}

		public LicenseType licenseType()
        {
			return licenseType;
		}

		public boolean showMessageIfValidLicenseMissing()
        {
			return showMessageIfValidLicenseMissing;
		}

		public boolean promptForValidLicense()
        {
			return promptForValidLicense;
		}

		public Class<? extends Annotation> annotationType()
        {
			// Reporting RequiresLicense here makes the instance act as that annotation type.
			return RequiresLicense.class;
		}
	}
}
