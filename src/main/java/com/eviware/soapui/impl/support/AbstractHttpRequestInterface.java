package com.eviware.soapui.impl.support;

import com.eviware.soapui.model.iface.Request;

/**
 * A request sent over HTTP. Its listeners hear RESPONSE_PROPERTY change when a submit brings a new
 * response.
 */
public interface AbstractHttpRequestInterface extends Request
{
	String RESPONSE_PROPERTY = "response";
}
