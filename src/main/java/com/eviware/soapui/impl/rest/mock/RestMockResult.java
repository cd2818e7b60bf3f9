package com.eviware.soapui.impl.rest.mock;

import com.eviware.soapui.impl.support.BaseMockResult;

/**
 * What a REST mock service answered to one request.
 */
public class RestMockResult extends BaseMockResult<RestMockRequest, RestMockAction> {
	public RestMockResult(RestMockRequest request) {
		super(request);
	}
}
