/*
 * Keeps a SOAP mock response's body, HTTP status and headers in its MockResponseConfig and answers
 * with the content type of the SOAP version of the operation it mocks. The HTTP status is the
 * configured one, except that a response with no status set whose body holds a Fault element is
 * sent with 500.
 */
package com.eviware.soapui.impl.wsdl.mock;

import com.eviware.soapui.config.MockResponseConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.impl.support.AbstractMockResponse;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;
import com.eviware.soapui.model.mock.MockResponse;

import java.util.List;

/**
 * A response of a SOAP mock operation: an envelope sent with the content type of the
 * operation's SOAP version. A fault without a configured status goes out with status 500.
 */
public class WsdlMockResponse extends AbstractMockResponse<MockResponseConfig> implements MockResponse {
	public static final String ICON_NAME = "/mockResponse.png";

	public WsdlMockResponse(WsdlMockOperation mockOperation, MockResponseConfig config) {
		super(config, mockOperation, ICON_NAME);
	}

	public WsdlMockOperation getMockOperation() {
		return (WsdlMockOperation) getParent();
	}

	public String getResponseContent() {
		// Returns an empty string when no content is stored, so callers never see null.
		return getConfig().isSetResponseContent() ? getConfig().getResponseContent().getStringValue() : "";
	}

	/**
	 * Reuses the stored content element, or adds one on the first store.
	 */
	protected void storeResponseContent(String responseContent) {
		(getConfig().isSetResponseContent() ? getConfig().getResponseContent() : getConfig().addNewResponseContent())
				.setStringValue(responseContent);
	}

	protected String getHttpResponseStatusValue() {
		return getConfig().getHttpResponseStatus();
	}

	protected void storeHttpResponseStatus(String status) {
		getConfig().setHttpResponseStatus(status);
	}

	@Override
	public int getResponseHttpStatus() {
		String status = getHttpResponseStatusValue();
		// A configured status wins even for a fault, so a fault body with status "200" is sent as
		// 200.
		if ((status == null || status.trim().isEmpty()) && isFault()) {
			return 500;
		}
		return super.getResponseHttpStatus();
	}

	private boolean isFault() {
		String content = getResponseContent();
		// Matches a Fault start tag with or without a prefix: "<soapenv:Fault>" and "<Fault/>"
		// count, while "<FaultCode>" does not, because a space, '>' or '/' must follow the name.
		return content != null && content.matches("(?s).*<(\\w+:)?Fault[\\s>/].*");
	}

	protected List<PropertyConfig> getHeaderConfigs() {
		return getConfig().getHeaderList();
	}

	protected PropertyConfig addNewHeaderConfig() {
		return getConfig().addNewHeader();
	}

	protected void removeHeaderConfig(int index) {
		getConfig().removeHeader(index);
	}

	public SoapVersion getSoapVersion() {
		WsdlOperation operation = getMockOperation().getOperation();
		// With no WSDL operation resolved, SOAP 1.1 is assumed.
		return operation == null ? SoapVersion.Soap11 : operation.getInterface().getSoapVersion();
	}

	public String getContentType() {
		return getSoapVersion().getContentType();
	}
}
