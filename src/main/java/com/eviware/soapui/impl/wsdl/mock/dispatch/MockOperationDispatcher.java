package com.eviware.soapui.impl.wsdl.mock.dispatch;

import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockResult;

import java.util.List;

/**
 * Chooses which response of a mock operation answers a request (the operation's dispatch style).
 */
public interface MockOperationDispatcher {
	/**
	 * @return the chosen response, or null when the style chooses none (the operation's default
	 *         response is used then)
	 */
	GenericMockResponse selectMockResponse(GenericMockRequest request, MockResult result) throws DispatchException;

	/**
	 * The responses to send for one request; a single one for the request/response styles.
	 */
	List selectMockResponses(GenericMockRequest request, MockResult result) throws DispatchException;

	void release();
}
