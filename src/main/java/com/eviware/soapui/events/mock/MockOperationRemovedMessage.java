package com.eviware.soapui.events.mock;

import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockOperation;

/**
 * Posted when an operation was removed from a mock service.
 */
public class MockOperationRemovedMessage extends MockServiceMessage {
	private final MockOperation operation;

	public MockOperationRemovedMessage( GenericMockService mockService, MockOperation operation ) {
		super( mockService );
		this.operation = operation;
	}

	public MockOperation getOperation() {
		return operation;
	}
}
