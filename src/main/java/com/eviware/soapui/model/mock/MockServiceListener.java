package com.eviware.soapui.model.mock;

/**
 * Told when operations and responses are added to or removed from a mock service.
 */
public interface MockServiceListener {
	void mockOperationAdded( MockOperation operation );

	void mockOperationRemoved( MockOperation operation );

	void mockResponseAdded( GenericMockResponse response );

	void mockResponseRemoved( GenericMockResponse response );
}
