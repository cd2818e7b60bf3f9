package com.eviware.soapui.impl.wsdl.submit.transports.http;

/**
 * The content of an editor document with its content type.
 */
public class DocumentContent {
	private final String contentType;
	private final String contentAsString;

	public DocumentContent(String contentType, String contentAsString) {
		this.contentType = contentType;
		this.contentAsString = contentAsString;
	}

	public String getContentType() {
		return contentType;
	}

	public String getContentAsString() {
		return contentAsString;
	}
}
