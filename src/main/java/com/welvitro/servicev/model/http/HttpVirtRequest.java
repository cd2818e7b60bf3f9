/*
 * Read view of one HTTP call to a virt, giving the raw servlet request and response plus its
 * headers, URI, method and body.
 */
package com.welvitro.servicev.model.http;

import com.eviware.soapui.support.types.StringToStringMap;
import com.welvitro.servicev.core.model.VirtRequest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface HttpVirtRequest extends VirtRequest {
	HttpServletResponse getHttpServletResponse();

	HttpServletRequest getHttpServletRequest();

	StringToStringMap getRequestHeaders();

	String getUri();

	String getMethod();

	byte[] getRequestBody();

}
