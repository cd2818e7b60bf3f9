package com.eviware.soapui.impl.wsdl.mock.dispatch;

import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the dispatch styles: they work on the responses of one mock operation.
 */
public abstract class AbstractMockOperationDispatcher implements MockOperationDispatcher {
	private final MockOperation mockOperation;

	protected AbstractMockOperationDispatcher(MockOperation mockOperation) {
		this.mockOperation = mockOperation;
	}

	public MockOperation getMockOperation() {
		return mockOperation;
	}

	public List selectMockResponses(GenericMockRequest request, MockResult result) throws DispatchException {
		List<GenericMockResponse> responses = new ArrayList<>();
		GenericMockResponse response = selectMockResponse(request, result);
		if (response != null) {
			responses.add(response);
		}
		return responses;
	}

	/**
	 * The response named as the operation's default, or null when none is set or it no longer
	 * exists.
	 */
	protected GenericMockResponse getDefaultResponse() {
		String name = mockOperation.getDefaultResponse();
		return name == null ? null : mockOperation.getMockResponseByName(name);
	}

	public void release() {
	}
}
