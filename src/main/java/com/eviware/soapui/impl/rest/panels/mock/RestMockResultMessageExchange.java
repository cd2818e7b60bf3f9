package com.eviware.soapui.impl.rest.panels.mock;

import com.eviware.soapui.impl.support.BaseMockResultMessageExchange;
import com.eviware.soapui.model.mock.MockResponse;
import com.eviware.soapui.model.mock.MockResult;

/**
 * The exchange of a request a REST mock service answered.
 */
public class RestMockResultMessageExchange extends BaseMockResultMessageExchange {
	public RestMockResultMessageExchange(MockResult mockResult, MockResponse mockResponse) {
		super(mockResult, mockResponse);
	}
}
