package com.eviware.soapui.model.mock;

/**
 * A mock operation that can make a copy of itself, with copies of its responses.
 */
public interface CloneableMockOperation<Req extends GenericMockRequest, Resp extends GenericMockResponse>
		extends MockOperation<Req, Resp> {
	CloneableMockOperation<Req, Resp> createClone();
}
