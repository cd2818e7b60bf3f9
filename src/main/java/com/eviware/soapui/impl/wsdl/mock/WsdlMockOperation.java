/*
 * One SOAP mock operation: the responses of a mock service for one WSDL operation. The operation
 * is not held directly but looked up each time by interface and operation name from the config, so
 * it may turn out null. New responses are added to the config first and then wrapped. Adding and
 * removing responses is announced through the mock service's events.
 */
package com.eviware.soapui.impl.wsdl.mock;

import com.eviware.soapui.config.MockOperationConfig;
import com.eviware.soapui.config.MockResponseConfig;
import com.eviware.soapui.impl.support.AbstractMockOperation;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.soap.SoapMessageBuilder;
import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;

/**
 * The responses of a SOAP mock service for one WSDL operation (named by interface and operation in
 * the config).
 */
public class WsdlMockOperation extends AbstractMockOperation<MockOperationConfig, WsdlMockResponse>
		implements MockOperation<WsdlMockRequest, WsdlMockResponse> {
	/**
	 * Resource path of the icon, used both for the model item and for getIconImageAbsolutePath.
	 */
	public static final String ICON_NAME = "/mockOperation.png";

	public WsdlMockOperation(WsdlMockService mockService, MockOperationConfig config) {
		super(config, mockService, ICON_NAME);
		// Each response already saved in the config is wrapped at construction, in config order.
		for (MockResponseConfig responseConfig : config.getResponseList()) {
			addMockResponse(new WsdlMockResponse(this, responseConfig));
		}
	}

	@Override
	public WsdlMockService getMockService() {
		// The parent is always the WsdlMockService given to the constructor, so the cast holds.
		return (WsdlMockService) getParent();
	}

	public WsdlInterface getInterface() {
		WsdlProject project = getMockService().getProject();
		// Returns null when the service has no project or no interface has the configured name.
		return project == null ? null : project.getWsdlInterfaceByName(getConfig().getInterface());
	}

	/**
	 * The WSDL operation this mock operation answers; null when the project no longer has it.
	 */
	public WsdlOperation getOperation() {
		WsdlInterface wsdlInterface = getInterface();
		return wsdlInterface == null ? null : wsdlInterface.getOperationByName(getConfig().getOperation());
	}

	public SoapVersion getSoapVersion() {
		WsdlInterface wsdlInterface = getInterface();
		// Falls back to SOAP 1.1 when the interface can't be found, so new responses still get an
		// envelope.
		return wsdlInterface == null ? SoapVersion.Soap11 : wsdlInterface.getSoapVersion();
	}

	public WsdlMockResponse addNewMockResponse(String name) {
		// The response is created in the config first and then wrapped, which keeps config and
		// wrappers in the same order.
		MockResponseConfig responseConfig = getConfig().addNewResponse();
		responseConfig.setName(name);
		// Each new response starts as an empty envelope in the operation's SOAP version.
		responseConfig.addNewResponseContent().setStringValue(SoapMessageBuilder.buildEmptyMessage(getSoapVersion()));
		WsdlMockResponse response = new WsdlMockResponse(this, responseConfig);
		addMockResponse(response);
		// The first response added becomes the default, so an operation always has a default once
		// it has any response.
		if (getMockResponseCount() == 1) {
			setDefaultResponse(name);
		}
		// Listeners hear of the response only after it is in the config and the list.
		getMockService().fireMockResponseAdded(response);
		return response;
	}

	@Override
	public void removeMockResponse(WsdlMockResponse mockResponse) {
		// The removal event fires only after the base class has removed the response.
		super.removeMockResponse(mockResponse);
		getMockService().fireMockResponseRemoved(mockResponse);
	}

	/**
	 * Removes the config entry at the index, which is the response's position in the list.
	 */
	protected void removeResponseConfig(int index) {
		getConfig().removeResponse(index);
	}

	/**
	 * Adds a response holding the status and envelope of a routed result.
	 */
	public void addResponseFromResult(MockResult mockResult) {
		// The name counts from the current size: with two responses the new one is "Recorded
		// Response 3".
		WsdlMockResponse response = addNewMockResponse("Recorded Response " + (getMockResponseCount() + 1));
		response.setResponseHttpStatus(mockResult.getStatusCode());
		// Replaces the empty envelope that addNewMockResponse wrote with the recorded content.
		response.setResponseContent(mockResult.getResponseContent());
	}

	public String getIconImageAbsolutePath() {
		java.net.URL url = WsdlMockOperation.class.getResource(ICON_NAME);
		// Returns null when the icon resource is not on the classpath.
		return url == null ? null : url.toString();
	}

	public String getScriptHelpUrl() {
		// Mock operations share the script help page of mock responses.
		return WsdlMockResponse.SCRIPT_HELP_URL;
	}
}
