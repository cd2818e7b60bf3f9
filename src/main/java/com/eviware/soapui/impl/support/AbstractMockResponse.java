/*
 * Models one configured answer of a mock operation and writes it out for a request. Subclasses
 * store the body, status and headers through abstract hooks, while encoding, script, data source
 * name and response properties live in the shared config and settings. execute is the run path: it
 * binds this response into the request's context, adds data-source values, runs the script, then
 * expands and builds the body. It then fills the BaseMockResult with the status, the content type,
 * the expanded headers and the body encoded in the response charset, and remembers that result.
 */
package com.eviware.soapui.impl.support;

import com.eviware.soapui.config.BaseMockResponseConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.support.XmlBeansPropertiesTestPropertyHolder;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResponse;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestPropertyListener;
import com.eviware.soapui.support.scripting.SoapUIScriptEngine;
import com.eviware.soapui.support.scripting.SoapUIScriptEngineRegistry;
import com.eviware.soapui.support.types.StringToStringMap;
import com.eviware.soapui.support.types.StringToStringsMap;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A configured answer of a mock operation: status, headers, content type and body, plus an
 * optional Groovy script run before the body is built. Property expansions (${...}) in the body
 * and in header values are resolved against the request's context when the response is sent.
 */
public abstract class AbstractMockResponse<Config extends BaseMockResponseConfig> extends AbstractWsdlModelItem<Config> {
	private static final Logger log = LoggerFactory.getLogger(AbstractMockResponse.class);

	public static final String RESPONSE_CONTENT_PROPERTY = "responseContent";
	public static final String HTTP_STATUS_PROPERTY = "httpStatus";
	public static final String DATA_SOURCE_NAME = "dataSourceName";
	public static final String SCRIPT_HELP_URL = "https://groovy-lang.org/documentation.html";

	/**
	 * The result of the last successful execute; a failed execute leaves the previous one.
	 */
	private MockResult mockResult;
	private final XmlBeansPropertiesTestPropertyHolder propertyHolder;

	protected AbstractMockResponse(Config config, ModelItem mockOperation, String iconPath) {
		super(config, mockOperation, iconPath);
		// Makes sure the properties element exists before the holder binds to it, so the holder
		// always has an element to write to.
		if (!config.isSetProperties()) {
			config.addNewProperties();
		}
		propertyHolder = new XmlBeansPropertiesTestPropertyHolder(this, config.getProperties());
		propertyHolder.setPropertiesLabel("Response Properties");
	}

	public ModelItem getMockOperationItem() {
		return getParent();
	}

	/**
	 * The configured body; the SOAP and REST configs keep it in different elements.
	 */
	public abstract String getResponseContent();

	protected abstract void storeResponseContent(String responseContent);

	public void setResponseContent(String responseContent) {
		String old = getResponseContent();
		storeResponseContent(responseContent);
		notifyPropertyChanged(RESPONSE_CONTENT_PROPERTY, old, responseContent);
	}

	protected abstract String getHttpResponseStatusValue();

	protected abstract void storeHttpResponseStatus(String status);

	/**
	 * 200 unless a status is configured; a status that is not a number also counts as 200.
	 */
	public int getResponseHttpStatus() {
		String status = getHttpResponseStatusValue();
		// Examples: "404 " trims to 404, while "" and "abc" both give 200.
		if (status == null || status.trim().isEmpty()) {
			return 200;
		}
		try {
			return Integer.parseInt(status.trim());
		} catch (NumberFormatException e) {
			return 200;
		}
	}

	public void setResponseHttpStatus(int httpStatus) {
		int old = getResponseHttpStatus();
		storeHttpResponseStatus(String.valueOf(httpStatus));
		notifyPropertyChanged(HTTP_STATUS_PROPERTY, old, httpStatus);
	}

	/**
	 * The header elements of the response config, as name/value properties.
	 */
	protected abstract List<PropertyConfig> getHeaderConfigs();

	protected abstract PropertyConfig addNewHeaderConfig();

	protected abstract void removeHeaderConfig(int index);

	public StringToStringsMap getResponseHeaders() {
		StringToStringsMap headers = new StringToStringsMap();
		for (PropertyConfig header : getHeaderConfigs()) {
			// Header entries with the same name are grouped under one key in config order; for
			// example, two Set-Cookie entries give one key with two values.
			List<String> values = headers.get(header.getName());
			if (values == null) {
				values = new ArrayList<>();
				headers.put(header.getName(), values);
			}
			values.add(header.getValue());
		}
		return headers;
	}

	public void setResponseHeaders(StringToStringsMap headers) {
		// Removes from the last index down, so removing one entry does not shift the indexes still
		// to be removed. All entries are then rebuilt from the map, so the call replaces the
		// headers rather than merging them.
		for (int i = getHeaderConfigs().size() - 1; i >= 0; i--) {
			removeHeaderConfig(i);
		}
		for (String name : headers.keySet()) {
			for (String value : headers.get(name)) {
				PropertyConfig header = addNewHeaderConfig();
				header.setName(name);
				header.setValue(value);
			}
		}
	}

	public String getEncoding() {
		return getConfig().getEncoding();
	}

	public void setEncoding(String encoding) {
		getConfig().setEncoding(encoding);
	}

	public String getScript() {
		return getConfig().isSetScript() ? getConfig().getScript().getStringValue() : null;
	}

	public void setScript(String script) {
		(getConfig().isSetScript() ? getConfig().getScript() : getConfig().addNewScript()).setStringValue(script);
	}

	public String getDataSourceName() {
		// Null when no data source has been named.
		return getSettings().getString(DATA_SOURCE_NAME, null);
	}

	public void setDataSourceName(String name) {
		getSettings().setString(DATA_SOURCE_NAME, name);
	}

	/**
	 * Values a data source adds to the context of one response; a plain response has none.
	 */
	public StringToStringMap getAdditionalContextProperties(MockRunContext context) {
		return new StringToStringMap();
	}

	public MockResult getMockResult() {
		return mockResult;
	}

	public abstract String getContentType();

	public Attachment[] getAttachments() {
		return new Attachment[0];
	}

	public int getAttachmentCount() {
		return getAttachments().length;
	}

	public String getScriptHelpUrl() {
		return SCRIPT_HELP_URL;
	}

	// properties

	public String[] getPropertyNames() {
		return propertyHolder.getPropertyNames();
	}

	public void setPropertyValue(String name, String value) {
		propertyHolder.setPropertyValue(name, value);
	}

	public String getPropertyValue(String name) {
		return propertyHolder.getPropertyValue(name);
	}

	public TestProperty getProperty(String name) {
		return propertyHolder.getProperty(name);
	}

	public Map<String, TestProperty> getProperties() {
		return propertyHolder.getProperties();
	}

	public void addTestPropertyListener(TestPropertyListener listener) {
		propertyHolder.addTestPropertyListener(listener);
	}

	public void removeTestPropertyListener(TestPropertyListener listener) {
		propertyHolder.removeTestPropertyListener(listener);
	}

	public boolean hasProperty(String name) {
		return propertyHolder.hasProperty(name);
	}

	public ModelItem getModelItem() {
		return this;
	}

	public int getPropertyCount() {
		return propertyHolder.getPropertyCount();
	}

	public List<TestProperty> getPropertyList() {
		return propertyHolder.getPropertyList();
	}

	public TestProperty getPropertyAt(int index) {
		return propertyHolder.getPropertyAt(index);
	}

	public String getPropertiesLabel() {
		return propertyHolder.getPropertiesLabel();
	}

	public TestProperty addProperty(String name) {
		return propertyHolder.addProperty(name);
	}

	public TestProperty removeProperty(String name) {
		return propertyHolder.removeProperty(name);
	}

	public boolean isMtomEnabled() {
		return false;
	}

	/**
	 * The body as it is sent for a request; the base returns the expanded response content.
	 */
	protected String buildResponseContent(String expandedContent, AbstractMockRequest request) {
		return expandedContent;
	}

	/**
	 * Sends this response for the request: runs the response script, expands the body and header
	 * values, then writes status, content type, headers and body.
	 */
	public MockResult execute(MockRequest request, MockResult result) throws DispatchException {
		// execute only works with an AbstractMockRequest and a BaseMockResult; any other kind
		// fails the cast and ends up as a DispatchException.
		AbstractMockRequest mockRequest = (AbstractMockRequest) request;
		BaseMockResult<?, ?> mockResult = (BaseMockResult<?, ?>) result;
		WsdlMockRunContext context = mockRequest.getRequestContext();
		try {
			// The response is bound into the request's context before the script and the expansion
			// run, so both can see which response is being sent.
			context.setMockResponse(this);
			StringToStringMap additional = getAdditionalContextProperties(context);
			// Data-source values go into the context before the script and the expansion, so both
			// can read them.
			if (additional != null && !additional.isEmpty()) {
				context.putAll(additional);
			}
			evaluateScript(mockRequest);

			// The script runs before the expansion, so ${...} references to values the script put
			// into the context resolve in the body; buildResponseContent then gets the expanded
			// text.
			String content = buildResponseContent(isPropertyExpansionOn() ? PropertyExpander.expandProperties(context, getResponseContent())
					: getResponseContent(), mockRequest);

			mockResult.setStatusCode(getResponseHttpStatus());
			String contentType = getContentType();
			Charset charset = getCharset();
			if (contentType != null) {
				// A charset is appended unless the type already names one or is binary. Example:
				// "application/json" with encoding UTF-8 becomes "application/json;charset=UTF-8",
				// while "image/png" stays as it is. A null content type leaves the result's type
				// unset.
				mockResult.setContentType(contentType.contains("charset=") || isBinaryContentType(contentType) ? contentType
						: contentType + ";charset=" + charset.name());
			}
			StringToStringsMap headers = getResponseHeaders();
			for (String name : headers.keySet()) {
				for (String value : headers.get(name)) {
					// Header values are always expanded, whatever isPropertyExpansionOn says about
					// the body.
					mockResult.addHeader(name, PropertyExpander.expandProperties(context, value));
				}
			}
			mockResult.setResponseContent(content);
			mockResult.setMockResponse((MockResponse) this);
			// The body is encoded with the same charset that the content type announces.
			mockResult.writeRawResponseData(content.getBytes(charset));
			this.mockResult = mockResult;
			return mockResult;
		} catch (IOException e) {
			throw new DispatchException(e);
		} catch (DispatchException e) {
			throw e;
		} catch (Exception e) {
			throw new DispatchException("Failed to create response [" + getName() + "]; " + e);
		}
	}

	/**
	 * Response bodies are expanded unless the mock service switched response property expansion
	 * off.
	 */
	private boolean isPropertyExpansionOn() {
		ModelItem operation = getParent();
		ModelItem service = operation == null ? null : operation.getParent();
		// The parent's parent is the mock service. When that item is not an AbstractMockService,
		// including when there is no parent, expansion stays on.
		return !(service instanceof AbstractMockService) || ((AbstractMockService<?, ?, ?>) service).isResponsePropertyExpansion();
	}

	/**
	 * Runs the response script with mockRequest, mockResponse, context (the request's context)
	 * and log; values it puts in the context can be used in the body.
	 */
	public void evaluateScript(MockRequest request) throws Exception {
		String script = getScript();
		// A blank script skips creating an engine at all.
		if (script == null || script.trim().isEmpty()) {
			return;
		}
		AbstractMockRequest mockRequest = (AbstractMockRequest) request;
		SoapUIScriptEngine engine = SoapUIScriptEngineRegistry.create(this);
		try {
			engine.setScript(script);
			// context and requestContext are the same per-request object, while mockContext is the
			// service's context, which is shared across requests.
			engine.setVariable("context", mockRequest.getRequestContext());
			engine.setVariable("requestContext", mockRequest.getRequestContext());
			engine.setVariable("mockContext", mockRequest.getContext());
			engine.setVariable("mockRequest", mockRequest);
			engine.setVariable("mockResponse", this);
			engine.setVariable("log", log);
			engine.run();
		} finally {
			// The engine is released even when the script throws; the exception still reaches
			// execute, which wraps it.
			engine.release();
		}
	}

	private Charset getCharset() {
		String encoding = getEncoding();
		try {
			// A null, empty or unknown encoding falls back to UTF-8; an illegal or unsupported
			// name makes Charset.forName throw a RuntimeException, which is caught.
			return encoding == null || encoding.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(encoding);
		} catch (RuntimeException e) {
			return StandardCharsets.UTF_8;
		}
	}

	private static boolean isBinaryContentType(String contentType) {
		// Matches by prefix only: "image/png" and "application/octet-stream" count as binary,
		// while "application/pdf" does not.
		return contentType.startsWith("image/") || contentType.startsWith("application/octet-stream");
	}
}
