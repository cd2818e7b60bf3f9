package com.eviware.soapui.impl.wsdl.submit.transports.http;

import java.net.URL;

import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.support.types.StringToStringsMap;

/**
 * The response of a request sent over HTTP, with what was sent for it.
 */
public interface HttpResponse extends Response
{
	/**
	 * The content as XML: XML content as it is, JSON turned into XML, null for other content.
	 */
	String getContentAsXml();

	String getRequestContent();

	URL getURL();

	String getMethod();

	int getStatusCode();

	String getHttpVersion();

	StringToStringsMap getRequestHeaders();

	StringToStringsMap getResponseHeaders();

	Attachment[] getAttachments();

	/**
	 * When the request was sent, in milliseconds since the epoch.
	 */
	long getTimestamp();

	long getTimeTaken();
}
