package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;

/**
 * Makes the steps of one type: new configs for the "Add Step" menu and steps from stored configs.
 */
public abstract class WsdlTestStepFactory
{
	private final String typeName;
	private final String name;
	private final String description;
	private final String iconPath;

	public WsdlTestStepFactory( String typeName, String name, String description, String iconPath )
	{
		this.typeName = typeName;
		this.name = name;
		this.description = description;
		this.iconPath = iconPath;
	}

	public abstract WsdlTestStep buildTestStep( WsdlTestCase testCase, TestStepConfig config, boolean forLoad );

	/**
	 * A config for a new step of this type, or null when none may be made.
	 */
	public abstract TestStepConfig createNewTestStep( WsdlTestCase testCase, String name );

	public abstract boolean canCreate();

	public String getType()
	{
		return typeName;
	}

	public String getTestStepName()
	{
		return name;
	}

	public String getTestStepDescription()
	{
		return description;
	}

	public String getTestStepIconPath()
	{
		return iconPath;
	}
}
