/*
 * Presents a possibly null HttpResponse as a REST message exchange for a
 * RestMultiConfigurationTestStep. Each accessor delegates to the response when one exists and
 * otherwise returns a default: status -1, null content and type, empty header maps and zero times.
 * Request content falls back to the step's own message content. The operation is the step's
 * resource, no RestRequest is attached, and request attachments are always an empty array.
 */
package com.eviware.soapui.impl.multiconfiguration.rest;

import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.wsdl.submit.AbstractRestMessageExchange;
import com.eviware.soapui.impl.wsdl.submit.transports.http.HttpResponse;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.support.types.StringToStringsMap;

public class MultiConfigurationRestResponseMessageExchange extends AbstractRestMessageExchange<RestMultiConfigurationTestStep> {

	/**
	 * Status reported when there is no response.
	 */
	private static final int NO_STATUS_CODE = -1;
	private HttpResponse response;

	public MultiConfigurationRestResponseMessageExchange(HttpResponse response, RestMultiConfigurationTestStep testStep) {
		super(testStep);

		this.response = response;
	}

	public RestResource getResource() {
		// The operation comes from the test step, so it is available even without a response.
		return ((RestMultiConfigurationTestStep)getModelItem()).getOperation();
	}

	public RestRequestInterface getRestRequest() {
		return null;
	}

	public int getResponseStatusCode() {
		return response == null ? NO_STATUS_CODE : response.getStatusCode();
	}

	public String getResponseContentType() {
		return response == null ? null : response.getContentType();
	}

	@Override
	public Operation getOperation() {
		return getResource();
	}

	public String getEndpoint() {
		return response == null ? null : response.getURL().toString();
	}

	@Override
	public StringToStringsMap getRequestHeaders() {
		return response == null ? new StringToStringsMap() : response.getRequestHeaders();
	}

	@Override
	public StringToStringsMap getResponseHeaders() {
		return response == null ? new StringToStringsMap() : response.getResponseHeaders();
	}

	@Override
	public Attachment[] getRequestAttachments() {
		return new Attachment[0];
	}

	@Override
	public Attachment[] getResponseAttachments() {
		// Unlike getRequestAttachments, this returns null rather than an empty array when there is
		// no response.
		return response == null ? null : response.getAttachments();
	}

	@Override
	public Response getResponse() {
		return response;
	}

	@Override
	public long getTimestamp() {
		return response == null ? 0L : response.getTimestamp();
	}

	@Override
	public long getTimeTaken() {
		return response == null ? 0L : response.getTimeTaken();
	}

	public boolean isDiscarded() {
		return false;
	}

	@Override
	public String getRequestContent() {
		// Without a response, the request body shown is what the step would send.
		return response == null ? ((RestMultiConfigurationTestStep) getModelItem()).getMessageContent() : response.getRequestContent();
	}

	@Override
	public String getResponseContent() {
		return response == null ? null : response.getContentAsString();
	}

	@Override
	public String getResponseContentAsXml() {
		return response == null ? null : response.getContentAsXml();
	}
}
