/*
 * Holds the outcome of a call through the server proxy as a Response constant plus an optional
 * error message; callers test Response.isSuccessful(), which is true only for SUCCESS.
 */
package com.welvitro.servicev.server.proxy.response;

public class SvpProxyResponse {

	public enum Response {
		SUCCESS(true),
		FAILURE(false),
		UNAUTHORIZED(false),
		WEAK_PASSWORD(false),
		LOCKOUT_WARNING(false),
		LOCKOUT_ERROR(false),
		TOKEN_ERROR(false);

		private boolean successful;

		Response(boolean successful) {
			this.successful = successful;
		}

		public boolean isSuccessful() {
			return successful;
		}
	}

	/**
	 * Defaults to FAILURE, so an instance built with the no-argument constructor reports failure
	 * until setResponse is called.
	 */
	private Response response = Response.FAILURE;

	private String errorMessage;

	public SvpProxyResponse() {
	}

	public SvpProxyResponse(Response response) {
		this.response = response;
	}

	public SvpProxyResponse(Response response, String errorMessage) {
		this.response = response;
		this.errorMessage = errorMessage;
	}

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
