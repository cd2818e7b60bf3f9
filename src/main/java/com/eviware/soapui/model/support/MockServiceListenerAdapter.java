package com.eviware.soapui.model.support;

import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockServiceListener;

/**
 * A mock service listener that ignores every change; subclasses override the ones they care about.
 */
public class MockServiceListenerAdapter implements MockServiceListener {
	@Override
	public void mockOperationAdded( MockOperation operation ) {
	}

	@Override
	public void mockOperationRemoved( MockOperation operation ) {
	}

	@Override
	public void mockResponseAdded( GenericMockResponse response ) {
	}

	@Override
	public void mockResponseRemoved( GenericMockResponse response ) {
	}
}
