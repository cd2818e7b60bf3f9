package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStep;

/**
 * A step of a test case, kept in a <code>testStep</code> element whose <code>type</code> tells the
 * kind of step and whose <code>config</code> holds what the kind needs.
 */
public abstract class WsdlTestStep extends AbstractWsdlModelItem<TestStepConfig> implements TestStep
{
	protected WsdlTestStep( WsdlTestCase testCase, TestStepConfig config, String iconPath )
	{
		super( config, testCase, iconPath );
	}

	public WsdlTestCase getTestCase()
	{
		return ( WsdlTestCase )getParent();
	}

	public boolean isDisabled()
	{
		return getSettings().getBoolean( "disabled", false );
	}

	/**
	 * Called once before a test case run starts, for the steps that run in it.
	 */
	public void prepare( TestCaseRunner testRunner, TestCaseRunContext runContext ) throws Exception
	{
	}

	/**
	 * Called once after a test case run ends, for the steps that were prepared for it.
	 */
	public void finish( TestCaseRunner testRunner, TestCaseRunContext runContext )
	{
	}

	/**
	 * The status of a step whose request failed: CANCELED when its submit was canceled (the run was
	 * stopped), else FAILED.
	 */
	protected com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus getFailedResultBasedOnRunContext(
			com.eviware.soapui.model.iface.Submit submit )
	{
		return submit != null && submit.getStatus() == com.eviware.soapui.model.iface.Submit.Status.CANCELED
				? com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus.CANCELED
				: com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus.FAILED;
	}

	/**
	 * The first of the items with the name; null when none has it.
	 */
	protected static <T extends com.eviware.soapui.model.ModelItem> T getWsdlModelItemByName( java.util.Collection<T> items, String name )
	{
		for( T item : items )
			if( item.getName().equals( name ) )
				return item;
		return null;
	}

	/**
	 * Runs the step once; a failure of the step is in the result, not thrown.
	 */
	public abstract com.eviware.soapui.model.testsuite.TestStepResult run( TestCaseRunner testRunner, TestCaseRunContext runContext );
}
