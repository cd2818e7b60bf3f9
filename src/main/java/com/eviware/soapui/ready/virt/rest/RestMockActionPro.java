package com.eviware.soapui.ready.virt.rest;

import com.eviware.soapui.config.RESTMockActionConfig;
import com.eviware.soapui.config.RESTMockResponseConfig;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.rest.mock.RestMockService;

/**
 * A REST virt action whose conditional matches (signatures, matches and their responses) can be
 * merged in from another action.
 */
public class RestMockActionPro extends RestMockAction {

	public RestMockActionPro(RestMockService mockService, RESTMockActionConfig config) {
		super(mockService, config);
	}

	/**
	 * Adds a copy of a response of another action under the given name.
	 */
	public RestMockResponse addResponseCopy(RESTMockResponseConfig source, String name) {
		RESTMockResponseConfig responseConfig = getConfig().addNewResponse();
		responseConfig.set(source);
		responseConfig.setName(name);
		RestMockResponse response = new RestMockResponse(this, responseConfig);
		addMockResponse(response);
		getMockService().fireMockResponseAdded(response);
		return response;
	}
}
