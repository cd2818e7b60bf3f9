package com.eviware.soapui.model.mock;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * A request received by a mock service of any protocol (HTTP, JMS, JDBC, TCP).
 */
public interface GenericMockRequest {
	MockRunContext getContext();

	MockRunContext getRequestContext();

	String getRequestContent();

	void setRequestContent( String requestContent );

	byte[] getRawRequestData();

	String getProtocol();

	XmlObject getContentElement() throws XmlException;

	XmlObject getRequestXmlObject() throws XmlException;
}
