/*
 * Keeps a REST mock response's status, media type, headers and body in its RESTMockResponseConfig,
 * giving the shared mock response base the config accessors it reads and writes through. The
 * content type is no separate field: it reads and writes the media type, which falls back to
 * application/json when unset.
 */
package com.eviware.soapui.impl.rest.mock;

import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.config.RESTMockResponseConfig;
import com.eviware.soapui.impl.support.AbstractMockResponse;
import com.eviware.soapui.model.mock.MockResponse;

import java.util.List;

/**
 * A response of a REST mock action: status, media type, headers and body.
 */
public class RestMockResponse extends AbstractMockResponse<RESTMockResponseConfig> implements MockResponse {
	public static final String ICON_NAME = "/mockResponse.png";
	public static final String DEFAULT_MEDIA_TYPE = "application/json";

	public RestMockResponse(RestMockAction mockAction, RESTMockResponseConfig config) {
		super(config, mockAction, ICON_NAME);
	}

	public RestMockAction getMockOperation() {
		return (RestMockAction) getParent();
	}

	public String getResponseContent() {
		// Unset content reads as an empty string, never null.
		return getConfig().isSetResponseContent() ? getConfig().getResponseContent() : "";
	}

	protected void storeResponseContent(String responseContent) {
		getConfig().setResponseContent(responseContent);
	}

	protected String getHttpResponseStatusValue() {
		return getConfig().getHttpResponseStatus();
	}

	protected void storeHttpResponseStatus(String status) {
		getConfig().setHttpResponseStatus(status);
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

	public String getMediaType() {
		// An unset media type reads as DEFAULT_MEDIA_TYPE.
		return getConfig().isSetMediaType() ? getConfig().getMediaType() : DEFAULT_MEDIA_TYPE;
	}

	public void setMediaType(String mediaType) {
		// The old value, default included, is read before writing so the change event carries it.
		String old = getMediaType();
		getConfig().setMediaType(mediaType);
		notifyPropertyChanged("mediaType", old, mediaType);
	}

	public String getContentType() {
		return getMediaType();
	}

	/**
	 * The content type is kept as the response's media type.
	 */
	public void setContentType(String contentType) {
		setMediaType(contentType);
	}
}
