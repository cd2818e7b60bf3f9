/*
 * Collects one mock exchange while it is being answered: the request it holds, the chosen
 * operation and response, and the status, content type, headers and body. The status, content type
 * and header setters write through to the request's servlet response until the first body write or
 * finish sets committed; after that, changes are only recorded here. writeRawResponseData sends
 * bytes and keeps a copy, and finish stamps the elapsed time, flushes, and can build a full raw
 * HTTP response from the recorded values.
 */
package com.eviware.soapui.impl.support;

import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResponse;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.DefaultActionList;
import com.eviware.soapui.support.types.StringToStringsMap;

import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Outcome of one HTTP mock request: the chosen operation and response, the status, headers and
 * body sent back, and timing. The body is written to the servlet response through
 * writeRawResponseData; status and headers go out with the first write.
 */
public class BaseMockResult<MockRequestType extends AbstractMockRequest, MockOperationType extends MockOperation> implements MockResult {
	private static final Logger log = LoggerFactory.getLogger(BaseMockResult.class);

	/**
	 * May be null; every servlet access goes through getHttpResponse, which then yields null, so
	 * values are still recorded but nothing is sent.
	 */
	private final MockRequestType mockRequest;
	private MockResponse mockResponse;
	private MockOperationType mockOperation;
	private String responseContent;
	private String routedResponseContent;
	private String contentType;
	/**
	 * Starts at 200, so a result whose status is never set reports OK, and the rebuilt response
	 * says OK too.
	 */
	private int statusCode = HttpServletResponse.SC_OK;
	/**
	 * Keeps every value for each name in call order; the servlet sees only those added before
	 * commit.
	 */
	private final StringToStringsMap responseHeaders = new StringToStringsMap();
	/**
	 * Set at construction, so the time finish computes runs from the moment this result was
	 * created.
	 */
	private long timestamp;
	private long timeTaken;
	/**
	 * Once true, the setters stop touching the servlet response; writeRawResponseData and finish
	 * set it, and nothing resets it.
	 */
	private boolean committed;
	/**
	 * Accumulates every body write, so the bytes stay available once the servlet stream is gone.
	 */
	private final ByteArrayOutputStream rawResponseBody = new ByteArrayOutputStream();
	/**
	 * Null until finish(true); once set, it replaces the bare body in getRawResponseData.
	 */
	private byte[] fullRawResponse;
	private MessageExchange messageExchange;
	private final List<VirtAssertionResult> assertionResults = new ArrayList<>();

	public BaseMockResult(MockRequestType mockRequest) {
		this.mockRequest = mockRequest;
		this.timestamp = System.currentTimeMillis();
	}

	public MockRequestType getMockRequest() {
		return mockRequest;
	}

	public MockResponse getMockResponse() {
		return mockResponse;
	}

	public void setMockResponse(MockResponse mockResponse) {
		this.mockResponse = mockResponse;
	}

	public MockOperationType getMockOperation() {
		return mockOperation;
	}

	public void setMockOperation(MockOperationType mockOperation) {
		this.mockOperation = mockOperation;
	}

	public String getResponseContent() {
		return responseContent;
	}

	public void setResponseContent(String responseContent) {
		this.responseContent = responseContent;
	}

	public String getRoutedResponseContent() {
		return routedResponseContent;
	}

	public void setRoutedResponseContent(String routedResponseContent) {
		this.routedResponseContent = routedResponseContent;
	}

	public StringToStringsMap getResponseHeaders() {
		return responseHeaders;
	}

	public void addHeader(String headerName, String value) {
		// Adds rather than replaces, so two calls with one name give two values both here and on
		// the servlet response.
		List<String> values = responseHeaders.get(headerName);
		if (values == null) {
			values = new ArrayList<>();
			responseHeaders.put(headerName, values);
		}
		values.add(value);
		HttpServletResponse response = getHttpResponse();
		if (response != null && !committed) {
			response.addHeader(headerName, value);
		}
	}

	public String getResponseContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
		HttpServletResponse response = getHttpResponse();
		// A null type is recorded but not passed on, so any content type already on the servlet
		// response stays in place.
		if (response != null && !committed && contentType != null) {
			response.setContentType(contentType);
		}
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
		HttpServletResponse response = getHttpResponse();
		if (response != null && !committed) {
			response.setStatus(statusCode);
		}
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimeTaken() {
		return timeTaken;
	}

	public void setTimeTaken(long timeTaken) {
		this.timeTaken = timeTaken;
	}

	public boolean isCommitted() {
		return committed;
	}

	/**
	 * Sends the body to the client; status, content type and headers set earlier have already
	 * been applied to the servlet response.
	 */
	public void writeRawResponseData(byte[] content) throws IOException {
		HttpServletResponse response = getHttpResponse();
		if (response != null) {
			// The content length is set to this call's byte count before the body goes out.
			response.setContentLength(content.length);
			OutputStream out = response.getOutputStream();
			out.write(content);
			out.flush();
		}
		// Copied even without a servlet response, so results built without HTTP still have raw
		// data.
		rawResponseBody.write(content);
		committed = true;
	}

	/**
	 * The raw response: status line, headers and body when finish was asked for the full form,
	 * otherwise the body alone.
	 */
	public byte[] getRawResponseData() {
		return fullRawResponse != null ? fullRawResponse : rawResponseBody.toByteArray();
	}

	/**
	 * Ends the request: takes the time, flushes what is still buffered and, when asked for, keeps
	 * the full raw response for the transaction log.
	 */
	public void finish(boolean buildFullRawResponse) {
		// Elapsed milliseconds since the timestamp; for example, created at 1000 and finished at
		// 1250 gives 250.
		timeTaken = System.currentTimeMillis() - timestamp;
		HttpServletResponse response = getHttpResponse();
		if (response != null) {
			try {
				response.flushBuffer();
			} catch (IOException e) {
				log.debug("Could not flush mock response", e);
			}
		}
		committed = true;
		if (buildFullRawResponse) {
			fullRawResponse = buildFullRawResponse();
		}
	}

	private byte[] buildFullRawResponse() {
		StringBuilder head = new StringBuilder();
		String protocol = mockRequest == null ? null : mockRequest.getProtocol();
		// Falls back to HTTP/1.1 when the request or its protocol is missing; for example, status
		// 404 gives "HTTP/1.1 404" with no reason phrase.
		head.append(protocol == null ? "HTTP/1.1" : protocol).append(' ').append(statusCode).append("\r\n");
		// The recorded content type is written only when no explicit Content-Type header exists,
		// so the same type does not appear twice.
		if (contentType != null && !responseHeaders.containsKey("Content-Type")) {
			head.append("Content-Type: ").append(contentType).append("\r\n");
		}
		for (String name : responseHeaders.keySet()) {
			for (String value : responseHeaders.get(name)) {
				head.append(name).append(": ").append(value).append("\r\n");
			}
		}
		head.append("\r\n");
		// Header text is encoded as ISO-8859-1, one byte per character, while a body taken from
		// responseContent uses UTF-8.
		byte[] headBytes = head.toString().getBytes(StandardCharsets.ISO_8859_1);
		// Written bytes take priority; responseContent is used only when nothing was written.
		byte[] body = rawResponseBody.size() > 0 ? rawResponseBody.toByteArray()
				: (responseContent == null ? new byte[0] : responseContent.getBytes(StandardCharsets.UTF_8));
		// Head and body are joined into one array; for example, a 40-byte head and a 10-byte body
		// give 50 bytes.
		byte[] result = new byte[headBytes.length + body.length];
		System.arraycopy(headBytes, 0, result, 0, headBytes.length);
		System.arraycopy(body, 0, result, headBytes.length, body.length);
		return result;
	}

	public MessageExchange getMessageExchange() {
		return messageExchange;
	}

	public void setMessageExchange(MessageExchange messageExchange) {
		this.messageExchange = messageExchange;
	}

	public List<VirtAssertionResult> getAssertionResults() {
		// Returns the live list, so callers also see results added later.
		return assertionResults;
	}

	public void addAssertionResult(VirtAssertionResult result) {
		assertionResults.add(result);
	}

	/**
	 * What the desktop offers for this result (none beyond the default ones).
	 */
	public ActionList getActions() {
		return new DefaultActionList("Mock Result");
	}

	protected HttpServletResponse getHttpResponse() {
		return mockRequest == null ? null : mockRequest.getHttpResponse();
	}
}
