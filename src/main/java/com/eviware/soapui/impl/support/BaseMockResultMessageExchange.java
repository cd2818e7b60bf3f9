/*
 * Presents a request received by a mock service, the mock result made for it and the mock response
 * chosen for it through the message-exchange interface. Request data is read through the result's
 * mock request, and response content, headers, status and timing come from the result itself. The
 * mock response may be null. In that case the getters fall back to the mock operation, return
 * empty arrays or return null. The metadata methods render the request line, the status and the
 * headers as plain text. getResponse builds a Response view that calls back into this exchange on
 * each call.
 */
package com.eviware.soapui.impl.support;

import com.eviware.soapui.impl.rest.panels.mock.MockResultMessageExchange;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResponse;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.support.types.StringToStringMap;
import com.eviware.soapui.support.types.StringToStringsMap;

import java.nio.charset.StandardCharsets;

/**
 * The request a mock service received and the response it sent, seen as a message exchange (for
 * the transaction log, HAR files and event listeners).
 */
public class BaseMockResultMessageExchange implements MockResultMessageExchange {
	/**
	 * Supplies the timestamp, timing, status code, response content, response headers and raw
	 * response data, and holds the mock request.
	 */
	private final MockResult mockResult;
	/**
	 * May be null. Then getModelItem returns the mock operation and getResponseAttachments returns
	 * an empty array.
	 */
	private final MockResponse mockResponse;
	/**
	 * Starts empty and belongs to this exchange alone. getProperties returns the map itself, so
	 * callers fill it in place.
	 */
	private final StringToStringMap properties = new StringToStringMap();

	public BaseMockResultMessageExchange(MockResult mockResult, MockResponse mockResponse) {
		this.mockResult = mockResult;
		this.mockResponse = mockResponse;
	}

	public MockResult getMockResult() {
		return mockResult;
	}

	public MockResponse getMockResponse() {
		return mockResponse;
	}

	private MockRequest getMockRequest() {
		// The cast assumes the result's request is a MockRequest. It may be null, and every caller
		// checks for that.
		return (MockRequest) mockResult.getMockRequest();
	}

	public long getTimestamp() {
		return mockResult.getTimestamp();
	}

	public ModelItem getModelItem() {
		// The response is the more specific item, so it wins when present.
		if (mockResponse != null) {
			return mockResponse;
		}
		return mockResult.getMockOperation();
	}

	public Operation getOperation() {
		MockOperation operation = mockResult.getMockOperation();
		// A result without a mock operation yields null rather than throwing.
		return operation == null ? null : operation.getOperation();
	}

	public long getTimeTaken() {
		return mockResult.getTimeTaken();
	}

	/**
	 * The URL the client called.
	 */
	public String getEndpoint() {
		MockRequest request = getMockRequest();
		// Without the servlet request no URL can be built, so the endpoint is null.
		if (request == null || request.getHttpRequest() == null) {
			return null;
		}
		String query = request.getQueryString();
		return request.getHttpRequest().getRequestURL() + (query == null ? "" : "?" + query);
	}

	public StringToStringMap getProperties() {
		return properties;
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public String getRequestContent() {
		MockRequest request = getMockRequest();
		return request == null ? null : request.getRequestContent();
	}

	public String getResponseContent() {
		return mockResult.getResponseContent();
	}

	/**
	 * Returns the content unchanged, with no conversion to XML. The same holds for the response
	 * below.
	 */
	public String getRequestContentAsXml() {
		return getRequestContent();
	}

	public String getResponseContentAsXml() {
		return getResponseContent();
	}

	public String getRequestMetadata() {
		MockRequest request = getMockRequest();
		// Returns an empty string, not null, when there is no request, unlike getRequestContent.
		if (request == null) {
			return "";
		}
		// Example: a GET of /svc with query a=1 and one header Accept: text/xml renders as "GET
		// /svc?a=1\nAccept: text/xml\n".
		return request.getMethod() + " " + request.getPath() + (request.getQueryString() == null ? "" : "?" + request.getQueryString())
				+ "\n" + headersAsText(request.getRequestHeaders());
	}

	public String getResponseMetadata() {
		// Example: status 200 with no headers gives "HTTP status: 200\n".
		return "HTTP status: " + mockResult.getStatusCode() + "\n" + headersAsText(mockResult.getResponseHeaders());
	}

	/**
	 * Writes one line per value, so a multi-valued header repeats its name. X with values a and b
	 * gives "X: a\nX: b\n". A null map gives "".
	 */
	private static String headersAsText(StringToStringsMap headers) {
		StringBuilder text = new StringBuilder();
		if (headers != null) {
			for (String name : headers.keySet()) {
				for (String value : headers.get(name)) {
					text.append(name).append(": ").append(value).append('\n');
				}
			}
		}
		return text.toString();
	}

	public StringToStringsMap getRequestHeaders() {
		MockRequest request = getMockRequest();
		// Returns a fresh empty map when there is no request, so callers can iterate without a
		// null check.
		return request == null ? new StringToStringsMap() : request.getRequestHeaders();
	}

	public StringToStringsMap getResponseHeaders() {
		return mockResult.getResponseHeaders();
	}

	public Attachment[] getRequestAttachments() {
		MockRequest request = getMockRequest();
		return request == null ? new Attachment[0] : request.getRequestAttachments();
	}

	public Attachment[] getResponseAttachments() {
		return mockResponse == null ? new Attachment[0] : mockResponse.getAttachments();
	}

	/**
	 * Attachments are never split by part here. Both part lookups return empty arrays.
	 */
	public Attachment[] getRequestAttachmentsForPart(String partName) {
		return new Attachment[0];
	}

	public Attachment[] getResponseAttachmentsForPart(String partName) {
		return new Attachment[0];
	}

	public String[] getMessages() {
		return new String[0];
	}

	public boolean isDiscarded() {
		return false;
	}

	public boolean hasRawData() {
		// Always reports raw data, even though getRawRequestData returns an empty array when there
		// is no request.
		return true;
	}

	public byte[] getRawRequestData() {
		MockRequest request = getMockRequest();
		return request == null ? new byte[0] : request.getRawRequestData();
	}

	public byte[] getRawResponseData() {
		return mockResult.getRawResponseData();
	}

	public boolean hasRequest(boolean ignoreEmpty) {
		String content = getRequestContent();
		// With ignoreEmpty false this is true even for null content. With true it needs non-empty
		// content.
		return !ignoreEmpty || (content != null && !content.isEmpty());
	}

	public boolean hasResponse() {
		// Decided by the response content alone, not by whether a mock response was chosen.
		return mockResult.getResponseContent() != null;
	}

	public Response getResponse() {
		// Each call builds a new view. Its methods read the exchange on every call, so they
		// reflect its current state.
		return new Response() {
			public Request getRequest() {
				return null;
			}

			public String getContentAsString() {
				return getResponseContent();
			}

			public String getContentType() {
				// Prefers the content type recorded on a BaseMockResult, then the mock response's
				// type. Null when neither is available.
				return mockResult instanceof BaseMockResult ? ((BaseMockResult<?, ?>) mockResult).getResponseContentType()
						: (mockResponse == null ? null : mockResponse.getContentType());
			}

			public long getContentLength() {
				String content = getResponseContent();
				// Counts UTF-8 bytes of the decoded text, not the raw response bytes. For example,
				// "é" counts 2.
				return content == null ? 0 : content.getBytes(StandardCharsets.UTF_8).length;
			}

			public com.eviware.soapui.model.iface.Attachment[] getAttachments() {
				return BaseMockResultMessageExchange.this.getResponseAttachments();
			}

			public long getTimeTaken() {
				return BaseMockResultMessageExchange.this.getTimeTaken();
			}

			public java.util.Map<String, java.util.List<String>> getResponseHeaders() {
				return BaseMockResultMessageExchange.this.getResponseHeaders();
			}
		};
	}
}
