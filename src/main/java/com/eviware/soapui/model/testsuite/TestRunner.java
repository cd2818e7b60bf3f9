package com.eviware.soapui.model.testsuite;

/**
 * The run of a test item: its status, and why it failed when it did.
 */
public interface TestRunner
{
	enum Status
	{
		INITIALIZED, RUNNING, CANCELED, FINISHED, FAILED
	}

	Status getStatus();

	String getReason();

	long getStartTime();

	long getTimeTaken();
}
