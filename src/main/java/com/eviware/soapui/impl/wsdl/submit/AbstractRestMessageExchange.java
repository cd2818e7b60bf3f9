package com.eviware.soapui.impl.wsdl.submit;

import java.nio.charset.StandardCharsets;

import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.model.ModelItem;

/**
 * An exchange of a REST request and its response, belonging to a model item of type T. Its raw
 * data are the request and response contents as UTF-8.
 */
public abstract class AbstractRestMessageExchange<T extends ModelItem> extends AbstractMessageExchange {
	protected AbstractRestMessageExchange(T modelItem) {
		super(modelItem);
	}

	public abstract RestResource getResource();

	public abstract RestRequestInterface getRestRequest();

	public abstract int getResponseStatusCode();

	public abstract String getResponseContentType();

	public boolean hasRawData() {
		return hasRequest(true) || hasResponse();
	}

	public byte[] getRawRequestData() {
		String content = getRequestContent();
		return content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
	}

	public byte[] getRawResponseData() {
		String content = getResponseContent();
		return content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
	}
}
