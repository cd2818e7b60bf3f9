package com.eviware.soapui.impl.wsdl.mock.dispatch;

/**
 * Which part of a request a dispatch condition looks at.
 */
public enum ParameterType {
	QUERY, HEADER, BODY, PATH
}
