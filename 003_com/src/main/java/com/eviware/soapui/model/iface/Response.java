package com.eviware.soapui.model.iface;

/**
 * The response that came back for a request.
 */
public interface Response {
	Request getRequest();

	String getContentAsString();

	String getContentType();

	long getContentLength();
}
