package com.eviware.soapui.model.iface;

/**
 * The response that came back for a request.
 */
public interface Response {
	Request getRequest();

	String getContentAsString();

	String getContentType();

	long getContentLength();

	/**
	 * The parts that came with the response besides its content.
	 */
	Attachment[] getAttachments();

	/**
	 * Milliseconds from sending the request to having the response.
	 */
	long getTimeTaken();

	java.util.Map<String, java.util.List<String>> getResponseHeaders();
}
