package com.eviware.soapui.model.testsuite;

/**
 * One failure found by an assertion, described by its message.
 */
public class AssertionError {
	private final String message;

	public AssertionError( String message ) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return message;
	}
}
