package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.AssertionTestStepConfig;
import com.eviware.soapui.config.PropertyAssertionConfig;
import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.testsuite.Assertable.AssertionStatus;
import com.eviware.soapui.model.testsuite.AssertionError;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlObject;

/**
 * A step (type <code>assertionteststep</code>) that checks properties of other steps of its test
 * case: each checked property (step name and property name) has its assertions, which check the
 * property's value when the step runs. The step fails when an assertion fails or a step or
 * assertion kind is unknown; its messages say which.
 */
public class AssertionTestStep extends WsdlTestStepWithProperties
{
	private final AssertionTestStepConfig assertionConfig;

	public AssertionTestStep( WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest )
	{
		super( testCase, config, true, forLoadTest, "/unknown_assertions_step.png" );
		XmlObject stepConfig = config.getConfig() == null ? config.addNewConfig() : config.getConfig();
		assertionConfig = ( AssertionTestStepConfig )stepConfig.changeType( AssertionTestStepConfig.type );
	}

	@Override
	public WsdlTestStepResult run( TestCaseRunner testRunner, TestCaseRunContext runContext )
	{
		WsdlTestStepResult result = new WsdlTestStepResult( this );
		List<String> failures = new ArrayList<>();
		for( PropertyAssertionConfig propertyAssertion : assertionConfig.getPropertyAssertionList() )
		{
			TestPropertyHolder source = findSource( propertyAssertion.getSourceStep() );
			if( source == null )
			{
				failures.add( "Missing step [" + propertyAssertion.getSourceStep() + "]" );
				continue;
			}
			for( TestAssertionConfig config : propertyAssertion.getAssertionList() )
			{
				// the assertions look at other steps' properties, not at an assertable of their own
				WsdlMessageAssertion assertion = TestAssertionRegistry.buildWsdlAssertion( config, null );
				String label = "[" + config.getName() + "] on " + propertyAssertion.getSourceStep() + "#"
						+ propertyAssertion.getSourceProperty();
				if( assertion == null )
					failures.add( "Unknown assertion type [" + config.getType() + "] of " + label );
				else if( assertion.assertProperty( source, propertyAssertion.getSourceProperty(), null, runContext ) == AssertionStatus.FAILED )
					for( AssertionError error : assertion.getErrors() )
						failures.add( label + ": " + error.getMessage() );
				else
					result.addMessage( label + " passed" );
			}
		}
		for( String failure : failures )
			result.addMessage( failure );
		result.setStatus( failures.isEmpty() ? TestStepStatus.OK : TestStepStatus.FAILED );
		return result;
	}

	private TestPropertyHolder findSource( String stepName )
	{
		for( WsdlTestStep step : getTestCase().getTestStepList() )
			if( step instanceof TestPropertyHolder && step.getName().equals( stepName ) )
				return ( TestPropertyHolder )step;
		return null;
	}
}
