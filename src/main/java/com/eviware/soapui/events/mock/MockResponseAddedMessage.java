package com.eviware.soapui.events.mock;

import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.GenericMockService;

/**
 * Posted when a response was added to an operation of a mock service.
 */
public class MockResponseAddedMessage extends MockServiceMessage {
	private final GenericMockResponse response;

	public MockResponseAddedMessage( GenericMockService mockService, GenericMockResponse response ) {
		super( mockService );
		this.response = response;
	}

	public GenericMockResponse getResponse() {
		return response;
	}
}
