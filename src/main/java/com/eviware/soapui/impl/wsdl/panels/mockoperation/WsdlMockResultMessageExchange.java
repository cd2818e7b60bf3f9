package com.eviware.soapui.impl.wsdl.panels.mockoperation;

import com.eviware.soapui.impl.support.BaseMockResultMessageExchange;
import com.eviware.soapui.model.mock.MockResponse;
import com.eviware.soapui.model.mock.MockResult;

/**
 * The exchange of a request a SOAP mock service answered; its contents are XML.
 */
public class WsdlMockResultMessageExchange extends BaseMockResultMessageExchange {
	public WsdlMockResultMessageExchange(MockResult mockResult, MockResponse mockResponse) {
		super(mockResult, mockResponse);
	}
}
