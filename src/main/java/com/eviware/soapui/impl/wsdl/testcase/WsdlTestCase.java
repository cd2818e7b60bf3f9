package com.eviware.soapui.impl.wsdl.testcase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.eviware.soapui.config.TestCaseConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.teststeps.HttpTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.ProJdbcRequestTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestRunListener;

/**
 * A test case of a test suite: its steps, built from the <code>testStep</code> elements by their
 * type, and the listeners that hear its runs.
 */
public class WsdlTestCase extends AbstractWsdlModelItem<TestCaseConfig> implements TestCase
{
	private static final Logger log = LoggerFactory.getLogger( WsdlTestCase.class );
	/** The type of API Connection (multi-configuration) steps. */
	public static final String MULTI_CONFIGURATION_TYPE = "multiConfigureTestStep";

	private final List<WsdlTestStep> testSteps = new ArrayList<>();
	private final List<TestRunListener> testRunListeners = new CopyOnWriteArrayList<>();

	public WsdlTestCase( WsdlTestSuite testSuite, TestCaseConfig config )
	{
		super( config, testSuite, "/testCase.png" );
		for( TestStepConfig stepConfig : config.getTestStepList() )
		{
			WsdlTestStep step = createTestStep( stepConfig );
			if( step == null )
				log.warn( "Unknown test step type [{}] of step [{}]; the step is left out", stepConfig.getType(),
						stepConfig.getName() );
			else
				testSteps.add( step );
		}
	}

	protected WsdlTestStep createTestStep( TestStepConfig config )
	{
		if( HttpTestRequestStep.TYPE.equals( config.getType() ) || HttpTestRequestStep.SOAP_TYPE.equals( config.getType() ) )
			return new HttpTestRequestStep( this, config );
		if( ProJdbcRequestTestStep.TYPE.equals( config.getType() ) )
			return new ProJdbcRequestTestStep( this, config );
		WsdlTestStepFactory factory = WsdlTestStepRegistry.getInstance().getFactory( config.getType() );
		return factory == null ? null : factory.buildTestStep( this, config, false );
	}

	public WsdlTestSuite getTestSuite()
	{
		return ( WsdlTestSuite )getParent();
	}

	/**
	 * Appends a copy of the step config to the test case and makes its step; null (and nothing
	 * added) for a step type the test case does not know.
	 */
	public WsdlTestStep addTestStep( TestStepConfig stepConfig )
	{
		TestStepConfig config = getConfig().addNewTestStep();
		config.set( stepConfig );
		WsdlTestStep step = createTestStep( config );
		if( step == null )
		{
			getConfig().removeTestStep( getConfig().sizeOfTestStepArray() - 1 );
			return null;
		}
		testSteps.add( step );
		notifyPropertyChanged( "testSteps", null, step );
		return step;
	}

	public List<WsdlTestStep> getTestStepList()
	{
		return new ArrayList<>( testSteps );
	}

	@Override
	public List<? extends ModelItem> getChildren()
	{
		return getTestStepList();
	}

	/**
	 * Takes the step and its config out of the test case; listeners hear "testSteps" change from
	 * the step to null.
	 */
	public void removeTestStep( WsdlTestStep testStep )
	{
		int index = testSteps.indexOf( testStep );
		if( index < 0 )
			return;
		testSteps.remove( index );
		List<TestStepConfig> configs = getConfig().getTestStepList();
		for( int i = 0; i < configs.size(); i++ )
		{
			if( configs.get( i ) == testStep.getConfig() )
			{
				getConfig().removeTestStep( i );
				break;
			}
		}
		notifyPropertyChanged( "testSteps", testStep, null );
		testStep.release();
	}

	@Override
	public void beforeSave()
	{
		for( WsdlTestStep testStep : testSteps )
			testStep.beforeSave();
	}

	public boolean isDisabled()
	{
		return getConfig().getDisabled();
	}

	/**
	 * Whether a failed step ends the run (the default) or the run goes on to the next step.
	 */
	public boolean getFailOnError()
	{
		return getConfig().getFailOnError();
	}

	public void addTestRunListener( TestRunListener listener )
	{
		testRunListeners.add( listener );
	}

	public void removeTestRunListener( TestRunListener listener )
	{
		testRunListeners.remove( listener );
	}

	List<TestRunListener> getTestRunListeners()
	{
		return testRunListeners;
	}

	/**
	 * Runs the steps in order in the calling thread and returns the finished run.
	 */
	public WsdlTestCaseRunner run()
	{
		WsdlTestCaseRunner runner = new WsdlTestCaseRunner( this );
		runner.run();
		return runner;
	}
}
