/*
 * Cycles through the operation's responses by index. The next position is kept in one field
 * guarded by the synchronized methods, so concurrent requests each take a distinct position and
 * reset() cannot interleave with a selection.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch;

import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;

/**
 * Answers with the operation's responses in turn, starting over after the last one.
 */
public class SequenceMockOperationDispatcher extends AbstractMockOperationDispatcher {
	private int next;

	public SequenceMockOperationDispatcher(MockOperation mockOperation) {
		super(mockOperation);
	}

	public synchronized GenericMockResponse selectMockResponse(GenericMockRequest request, MockResult result) {
		int count = getMockOperation().getMockResponseCount();
		if (count == 0) {
			return null;
		}
		// The wrap is checked before use, which also covers responses removed since the last call:
		// with next at 3 and count now 2, selection restarts at 0.
		if (next >= count) {
			next = 0;
		}
		return getMockOperation().getMockResponseAt(next++);
	}

	public synchronized void reset() {
		next = 0;
	}
}
