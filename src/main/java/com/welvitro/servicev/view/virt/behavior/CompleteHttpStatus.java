package com.welvitro.servicev.view.virt.behavior;

/**
 * An HTTP status code with its reason phrase, as listed in the error-code combo of the behavior
 * view ("503 Service Unavailable").
 */
public class CompleteHttpStatus {
	private final int statusCode;
	private final String reasonPhrase;

	public CompleteHttpStatus(int statusCode, String reasonPhrase) {
		this.statusCode = statusCode;
		this.reasonPhrase = reasonPhrase;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String toString() {
		return statusCode + " " + reasonPhrase;
	}
}
