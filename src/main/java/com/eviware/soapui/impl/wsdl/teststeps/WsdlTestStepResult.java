/*
 * Collects the outcome of one run of a test step: its status, messages, error and time taken. The
 * status starts as UNKNOWN and changes only through setStatus or setError, and setError also
 * records the error's text as a message.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import java.util.ArrayList;
import java.util.List;

import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;

public class WsdlTestStepResult implements TestStepResult
{
	private final TestStep testStep;
	private final List<String> messages = new ArrayList<>();
	/**
	 * Set when the result object is built, so it marks when the result was created, not when the
	 * step ended.
	 */
	private final long timeStamp = System.currentTimeMillis();
	private TestStepStatus status = TestStepStatus.UNKNOWN;
	private Throwable error;
	private long timeTaken;

	public WsdlTestStepResult( TestStep testStep )
	{
		this.testStep = testStep;
	}

	public TestStep getTestStep()
	{
		return testStep;
	}

	public TestStepStatus getStatus()
	{
		return status;
	}

	public void setStatus( TestStepStatus status )
	{
		this.status = status;
	}

	public String[] getMessages()
	{
		// Returns a fresh array on each call, so changing it leaves the result's messages
		// unchanged.
		return messages.toArray( new String[0] );
	}

	public void addMessage( String message )
	{
		messages.add( message );
	}

	public Throwable getError()
	{
		return error;
	}

	/**
	 * An error fails the step; its message is one of the step's messages.
	 */
	public void setError( Throwable error )
	{
		this.error = error;
		status = TestStepStatus.FAILED;
		addMessage( String.valueOf( error ) );
	}

	public long getTimeTaken()
	{
		return timeTaken;
	}

	public void setTimeTaken( long timeTaken )
	{
		this.timeTaken = timeTaken;
	}

	public long getTimeStamp()
	{
		return timeStamp;
	}
}
