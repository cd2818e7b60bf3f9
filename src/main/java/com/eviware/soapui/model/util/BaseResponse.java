package com.eviware.soapui.model.util;

import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.Response;

import java.nio.charset.StandardCharsets;

/**
 * A response made from a piece of content and its content type, for exchanges whose response is
 * known only as text.
 */
public class BaseResponse implements Response {
	private final Request request;
	private final String content;
	private final String contentType;

	public BaseResponse( Request request, String content, String contentType ) {
		this.request = request;
		this.content = content;
		this.contentType = contentType;
	}

	@Override
	public Request getRequest() {
		return request;
	}

	@Override
	public String getContentAsString() {
		return content;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public long getContentLength() {
		return content == null ? 0 : content.getBytes( StandardCharsets.UTF_8 ).length;
	}

	/**
	 * A text-only response has no attachments.
	 */
	@Override
	public com.eviware.soapui.model.iface.Attachment[] getAttachments() {
		return new com.eviware.soapui.model.iface.Attachment[0];
	}

	/**
	 * Made from content already at hand, so no time was spent waiting for it.
	 */
	@Override
	public long getTimeTaken() {
		return 0;
	}

	/**
	 * Only the content type is known of the headers.
	 */
	@Override
	public java.util.Map<String, java.util.List<String>> getResponseHeaders() {
		java.util.Map<String, java.util.List<String>> headers = new java.util.LinkedHashMap<>();
		if( contentType != null )
			headers.put( "Content-Type", java.util.Collections.singletonList( contentType ) );
		return headers;
	}
}
