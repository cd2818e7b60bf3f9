package com.eviware.soapui.events.mock;

import com.eviware.soapui.model.mock.GenericMockService;
import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * A change of a mock service, posted on the event bus; handlers pick the messages of their own
 * service with isForMe.
 */
public abstract class MockServiceMessage implements ReadyApiMessage {
	private final GenericMockService mockService;

	protected MockServiceMessage( GenericMockService mockService ) {
		this.mockService = mockService;
	}

	public GenericMockService getMockService() {
		return mockService;
	}

	public boolean isForMe( GenericMockService mockService ) {
		return this.mockService == mockService;
	}
}
