package com.eviware.soapui.events.mock;

import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockOperation;

/**
 * Posted when an operation was added to a mock service.
 */
public class MockOperationAddedMessage extends MockServiceMessage {
	private final MockOperation operation;

	public MockOperationAddedMessage( GenericMockService mockService, MockOperation operation ) {
		super( mockService );
		this.operation = operation;
	}

	public MockOperation getOperation() {
		return operation;
	}
}
