package com.eviware.soapui.impl.wsdl.teststeps.registry;

/**
 * Base of the factories of steps that need a licence: each asks the licence gate before it makes
 * a new config (and gives none when the gate refuses); building a step from a stored config is not
 * checked.
 */
public abstract class LicenseDependentTestStepFactory extends WsdlTestStepFactory
{
	protected LicenseDependentTestStepFactory( String typeName, String name, String description, String iconPath )
	{
		super( typeName, name, description, iconPath );
	}
}
