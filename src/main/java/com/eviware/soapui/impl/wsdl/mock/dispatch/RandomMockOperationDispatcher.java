/*
 * Picks a response for each request by drawing a uniform random index over the operation's current
 * response list. Each response is equally likely, and no call depends on an earlier one.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch;

import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Answers with one of the operation's responses picked at random.
 */
public class RandomMockOperationDispatcher extends AbstractMockOperationDispatcher {
	public RandomMockOperationDispatcher(MockOperation mockOperation) {
		super(mockOperation);
	}

	public GenericMockResponse selectMockResponse(GenericMockRequest request, MockResult result) {
		int count = getMockOperation().getMockResponseCount();
		// With no responses there is no index to draw, and nextInt(0) would throw, so null is
		// returned instead.
		if (count == 0) {
			return null;
		}
		return getMockOperation().getMockResponseAt(ThreadLocalRandom.current().nextInt(count));
	}
}
