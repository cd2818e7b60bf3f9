package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A test step with an editor of its own that may also run inside a load test, where it shows no
 * status.
 */
public abstract class WsdlTestStepWithProperties extends WsdlTestStep
{
	private final boolean hasEditor;
	private final boolean forLoadTest;

	protected WsdlTestStepWithProperties( WsdlTestCase testCase, TestStepConfig config, boolean hasEditor, boolean forLoadTest )
	{
		this( testCase, config, hasEditor, forLoadTest, null );
	}

	protected WsdlTestStepWithProperties( WsdlTestCase testCase, TestStepConfig config, boolean hasEditor, boolean forLoadTest,
			String iconPath )
	{
		super( testCase, config, iconPath );
		this.hasEditor = hasEditor;
		this.forLoadTest = forLoadTest;
	}

	public boolean hasEditor()
	{
		return hasEditor;
	}

	public boolean isForLoadTest()
	{
		return forLoadTest;
	}

	public ModelItem getModelItem()
	{
		return this;
	}

	/**
	 * Asks a running step to stop; false when the step cannot be stopped.
	 */
	public boolean cancel()
	{
		return false;
	}

	/**
	 * The interfaces (APIs) the step needs when it is copied or moved to another project.
	 */
	public Collection<Interface> getRequiredInterfaces()
	{
		return new ArrayList<>();
	}

	/**
	 * The step was moved to another test case and now lives in the given config.
	 */
	public void resetConfigOnMove( TestStepConfig config )
	{
		setConfig( config );
	}
}
