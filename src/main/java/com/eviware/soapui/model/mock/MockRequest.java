/*
 * Extends GenericMockRequest, whose content and raw-data accessors serve every protocol, with the
 * HTTP parts of a request: the servlet request and response, method, path, scheme, query string,
 * headers and attachments.
 */
package com.eviware.soapui.model.mock;

import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.support.types.StringToStringsMap;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * A request received over HTTP by a SOAP or REST mock service.
 */
public interface MockRequest extends GenericMockRequest {
	HttpServletRequest getHttpRequest();

	HttpServletResponse getHttpResponse();

	RestRequestInterface.HttpMethod getMethod();

	String getPath();

	String getScheme();

	String getQueryString();

	StringToStringsMap getRequestHeaders();

	Attachment[] getRequestAttachments();
}
