package com.eviware.soapui.impl.wsdl.mock;

/**
 * Thrown when a mock request cannot be dispatched to a mock response.
 */
public class DispatchException extends Exception {
	public DispatchException(String message) {
		super(message);
	}

	public DispatchException(Throwable cause) {
		super(cause);
	}

	public DispatchException(String message, Throwable cause) {
		super(message, cause);
	}
}
