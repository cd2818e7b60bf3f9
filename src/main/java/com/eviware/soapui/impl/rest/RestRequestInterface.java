package com.eviware.soapui.impl.rest;

/**
 * What a REST request has in common wherever it is sent or received: its HTTP method.
 */
public interface RestRequestInterface {
	enum HttpMethod {
		GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE, PATCH, PROPFIND, LOCK, UNLOCK, COPY, PURGE;

		public String getName() {
			return name();
		}

		/**
		 * Whether a request of this method carries a body.
		 */
		public boolean hasRequestBody() {
			return this == POST || this == PUT || this == PATCH || this == PROPFIND || this == LOCK;
		}

		public static HttpMethod[] getMethods() {
			return values();
		}
	}

	HttpMethod getMethod();
}
