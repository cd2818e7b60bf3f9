package com.eviware.soapui.impl.wsdl.testcase;

import java.util.ArrayList;
import java.util.List;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStepResult;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunListener;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;

/**
 * Runs the enabled steps of a test case in order. A failed step fails the run; with failOnError
 * (the default) the run ends there, otherwise the remaining steps still run.
 */
public class WsdlTestCaseRunner implements TestCaseRunner
{
	private final WsdlTestCase testCase;
	private final WsdlTestCaseRunContext runContext;
	private final List<TestStepResult> results = new ArrayList<>();
	private Status status = Status.INITIALIZED;
	private String reason;
	private long startTime;
	private long timeTaken;
	private int gotoStepIndex = -1;

	public WsdlTestCaseRunner( WsdlTestCase testCase )
	{
		this.testCase = testCase;
		this.runContext = new WsdlTestCaseRunContext( testCase );
	}

	public void run()
	{
		startTime = System.currentTimeMillis();
		status = Status.RUNNING;
		List<TestRunListener> listeners = testCase.getTestRunListeners();
		for( TestRunListener listener : listeners )
			listener.beforeRun( this, runContext );

		// A step that cannot be prepared fails the run before any step runs.
		List<WsdlTestStep> steps = testCase.getTestStepList();
		for( WsdlTestStep step : steps )
		{
			try
			{
				if( !step.isDisabled() && status == Status.RUNNING )
					step.prepare( this, runContext );
			}
			catch( Exception e )
			{
				status = Status.FAILED;
				reason = "TestStep [" + step.getName() + "] could not be prepared: " + e.getMessage();
			}
		}

		int firstStep = status == Status.RUNNING ? 0 : steps.size();
		for( int index = firstStep; index < steps.size(); index++ )
		{
			WsdlTestStep step = steps.get( index );
			if( step.isDisabled() )
				continue;
			runContext.setCurrentStep( step );
			for( TestRunListener listener : listeners )
				listener.beforeStep( this, runContext, step );

			long start = System.nanoTime();
			WsdlTestStepResult result;
			try
			{
				result = ( WsdlTestStepResult )step.run( this, runContext );
			}
			catch( RuntimeException e )
			{
				result = new WsdlTestStepResult( step );
				result.setError( e );
			}
			result.setTimeTaken( ( System.nanoTime() - start ) / 1_000_000 );
			results.add( result );

			for( TestRunListener listener : listeners )
				listener.afterStep( this, runContext, result );

			if( result.getStatus() == TestStepStatus.FAILED )
			{
				status = Status.FAILED;
				if( reason == null )
					reason = "TestStep [" + step.getName() + "] failed";
				if( testCase.getFailOnError() )
					break;
			}
			if( gotoStepIndex >= 0 )
			{
				index = gotoStepIndex - 1;
				gotoStepIndex = -1;
			}
		}

		for( WsdlTestStep step : steps )
			if( !step.isDisabled() )
				step.finish( this, runContext );

		if( status == Status.RUNNING )
			status = Status.FINISHED;
		timeTaken = System.currentTimeMillis() - startTime;
		runContext.setCurrentStep( null );
		for( TestRunListener listener : listeners )
			listener.afterRun( this, runContext );
	}

	/**
	 * Makes the run go on with the step at the index once the current step is done.
	 */
	public void gotoStep( int index )
	{
		gotoStepIndex = index;
	}

	/**
	 * Goes on with the named step once the current step is done; an unknown name changes nothing.
	 */
	public void gotoStepByName( String name )
	{
		List<WsdlTestStep> steps = testCase.getTestStepList();
		for( int i = 0; i < steps.size(); i++ )
			if( steps.get( i ).getName().equals( name ) )
				gotoStep( i );
	}

	public WsdlTestCase getTestCase()
	{
		return testCase;
	}

	public List<TestStepResult> getResults()
	{
		return new ArrayList<>( results );
	}

	public WsdlTestCaseRunContext getRunContext()
	{
		return runContext;
	}

	public Status getStatus()
	{
		return status;
	}

	public String getReason()
	{
		return reason;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public long getTimeTaken()
	{
		return timeTaken;
	}
}
