package com.eviware.soapui.impl.wsdl.mock;

import com.eviware.soapui.impl.support.BaseMockResult;

/**
 * What a SOAP mock service answered to one request.
 */
public class WsdlMockResult extends BaseMockResult<WsdlMockRequest, WsdlMockOperation> {
	public WsdlMockResult(WsdlMockRequest request) {
		super(request);
	}
}
