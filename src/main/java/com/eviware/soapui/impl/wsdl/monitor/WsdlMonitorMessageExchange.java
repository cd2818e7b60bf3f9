/*
 * Holds one captured request/response pair in final fields and serves it through MessageExchange.
 * Bodies are kept as bytes and decoded on each call, using the charset named in the matching
 * Content-Type. Headers are rendered as "name: value" lines, and getResponse builds a Response
 * view over the same fields. The constructor turns null bodies into empty arrays, so the
 * byte-based accessors can use length without null checks. Attachments and messages are always
 * empty.
 */
package com.eviware.soapui.impl.wsdl.monitor;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.support.types.StringToStringMap;
import com.eviware.soapui.support.types.StringToStringsMap;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A request and response captured while proxying a request to a live service: the target URL,
 * both sets of headers, both bodies as bytes, status and time taken.
 */
public class WsdlMonitorMessageExchange implements MessageExchange {
	private final ModelItem modelItem;
	private final String endpoint;
	private final StringToStringsMap requestHeaders;
	private final byte[] rawRequest;
	private final StringToStringsMap responseHeaders;
	private final byte[] rawResponse;
	/**
	 * Kept apart from the response headers; decoding and getResponseContentType use only this
	 * value.
	 */
	private final String responseContentType;
	private final int responseStatus;
	/**
	 * Milliseconds as given by the caller. HttpVirtRequestRouter passes the send start time here
	 * and the elapsed milliseconds as timeTaken.
	 */
	private final long timestamp;
	private final long timeTaken;
	/**
	 * Starts empty and is writable through getProperties; nothing in this class fills it.
	 */
	private final StringToStringMap properties = new StringToStringMap();

	public WsdlMonitorMessageExchange(ModelItem modelItem, String endpoint, StringToStringsMap requestHeaders, byte[] rawRequest,
			StringToStringsMap responseHeaders, byte[] rawResponse, String responseContentType, int responseStatus, long timestamp,
			long timeTaken) {
		this.modelItem = modelItem;
		this.endpoint = endpoint;
		this.requestHeaders = requestHeaders;
		// Null becomes an empty array, so hasRequest(true) reports no request and
		// getRequestContent returns "".
		this.rawRequest = rawRequest == null ? new byte[0] : rawRequest;
		this.responseHeaders = responseHeaders;
		this.rawResponse = rawResponse == null ? new byte[0] : rawResponse;
		this.responseContentType = responseContentType;
		this.responseStatus = responseStatus;
		this.timestamp = timestamp;
		this.timeTaken = timeTaken;
	}

	/**
	 * Finds "charset=" case-insensitively and takes the text up to the next ';', trimmed and with
	 * quotes removed. For example, "text/xml; Charset=\"UTF-16\"; x=1" gives UTF-16. A missing
	 * Content-Type, a missing charset, or a name Charset.forName rejects (for example "bogus")
	 * gives UTF-8.
	 */
	private static Charset charsetOf(String contentType) {
		if (contentType != null) {
			int ix = contentType.toLowerCase().indexOf("charset=");
			if (ix >= 0) {
				// The offset of 8 skips the length of "charset=".
				String name = contentType.substring(ix + 8).split(";")[0].trim().replace("\"", "");
				try {
					return Charset.forName(name);
				} catch (RuntimeException e) {
					return StandardCharsets.UTF_8;
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public ModelItem getModelItem() {
		return modelItem;
	}

	/**
	 * The plain capture has no operation; JProxyServletWsdlMonitorMessageExchange overrides this.
	 */
	public Operation getOperation() {
		return null;
	}

	public long getTimeTaken() {
		return timeTaken;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public StringToStringMap getProperties() {
		return properties;
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public int getResponseStatus() {
		return responseStatus;
	}

	public String getRequestContent() {
		// The request Content-Type is looked up case-insensitively in the request headers. When
		// headers or that header are absent, the body decodes as UTF-8.
		return new String(rawRequest, charsetOf(requestHeaders == null ? null : requestHeaders.getCaseInsensitive("Content-Type", null)));
	}

	public String getResponseContent() {
		// The response side decodes with the separately passed content type, not with the response
		// headers.
		return new String(rawResponse, charsetOf(responseContentType));
	}

	/**
	 * No XML processing happens; both XML getters return the same decoded text as the plain
	 * getters.
	 */
	public String getRequestContentAsXml() {
		return getRequestContent();
	}

	public String getResponseContentAsXml() {
		return getResponseContent();
	}

	public String getResponseContentType() {
		return responseContentType;
	}

	/**
	 * Counts raw bytes, not decoded characters: a two-byte UTF-8 character counts as 2.
	 */
	public long getResponseContentLength() {
		return rawResponse.length;
	}

	public String getRequestMetadata() {
		return headersAsText(requestHeaders);
	}

	public String getResponseMetadata() {
		// The status comes first, then the headers, for example "HTTP status: 200\nContent-Type:
		// text/xml\n".
		return "HTTP status: " + responseStatus + "\n" + headersAsText(responseHeaders);
	}

	/**
	 * Each value gets its own line, so a header with two values appears twice. A null map yields
	 * "".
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
		return requestHeaders;
	}

	public StringToStringsMap getResponseHeaders() {
		return responseHeaders;
	}

	public Attachment[] getRequestAttachments() {
		return new Attachment[0];
	}

	public Attachment[] getResponseAttachments() {
		return new Attachment[0];
	}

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
		return true;
	}

	public byte[] getRawRequestData() {
		return rawRequest;
	}

	public byte[] getRawResponseData() {
		return rawResponse;
	}

	/**
	 * With ignoreEmpty false, this is always true; with true, it holds only when request bytes
	 * were captured.
	 */
	public boolean hasRequest(boolean ignoreEmpty) {
		return !ignoreEmpty || rawRequest.length > 0;
	}

	/**
	 * Always true, because the constructor guarantees a response array, possibly empty.
	 */
	public boolean hasResponse() {
		return true;
	}

	/**
	 * Each call creates a new view that reads the enclosing exchange's fields. It has no
	 * originating Request, so getRequest returns null.
	 */
	public Response getResponse() {
		return new Response() {
			public Request getRequest() {
				return null;
			}

			public String getContentAsString() {
				return getResponseContent();
			}

			public String getContentType() {
				return responseContentType;
			}

			public long getContentLength() {
				return rawResponse.length;
			}

			public com.eviware.soapui.model.iface.Attachment[] getAttachments() {
				return WsdlMonitorMessageExchange.this.getResponseAttachments();
			}

			public long getTimeTaken() {
				return WsdlMonitorMessageExchange.this.getTimeTaken();
			}

			// Returns the same map object as the exchange, or null if the constructor received
			// none.
			public java.util.Map<String, java.util.List<String>> getResponseHeaders() {
				return WsdlMonitorMessageExchange.this.getResponseHeaders();
			}
		};
	}
}
