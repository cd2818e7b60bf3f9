/*
 * Extends the captured exchange with the MockResult that answered the client. It redirects the
 * operation and model item lookups to that result's mock operation, so the exchange is filed under
 * the operation rather than the project.
 */
package com.eviware.soapui.impl.wsdl.monitor;

import com.eviware.soapui.impl.rest.panels.mock.MockResultMessageExchange;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.support.types.StringToStringsMap;

/**
 * The exchange of a request a virt routed to the live service, tied to the mock result that
 * answered the client, so it is logged like any other virt response.
 */
public class JProxyServletWsdlMonitorMessageExchange extends WsdlMonitorMessageExchange implements MockResultMessageExchange {
	private final MockResult mockResult;

	public JProxyServletWsdlMonitorMessageExchange(ModelItem modelItem, MockResult mockResult, String endpoint,
			StringToStringsMap requestHeaders, byte[] rawRequest, StringToStringsMap responseHeaders, byte[] rawResponse,
			String responseContentType, int responseStatus, long timestamp, long timeTaken) {
		super(modelItem, endpoint, requestHeaders, rawRequest, responseHeaders, rawResponse, responseContentType, responseStatus,
				timestamp, timeTaken);
		this.mockResult = mockResult;
	}

	public MockResult getMockResult() {
		return mockResult;
	}

	@Override
	public Operation getOperation() {
		// A null result, or a result without a mock operation, yields null instead of throwing.
		MockOperation operation = mockResult == null ? null : mockResult.getMockOperation();
		return operation == null ? null : operation.getOperation();
	}

	@Override
	public ModelItem getModelItem() {
		MockOperation operation = mockResult == null ? null : mockResult.getMockOperation();
		// Without a mock operation, the model item passed to the constructor is used.
		return operation != null ? operation : super.getModelItem();
	}
}
