package com.eviware.soapui.impl.support;

import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.support.types.StringToStringsMap;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * An HTTP request received by a mock service. The body is read once, when the request is
 * created, so it can be inspected as often as needed afterwards.
 */
public abstract class AbstractMockRequest implements MockRequest {
	private final HttpServletRequestSnapshot request;
	private final HttpServletResponse response;
	private final WsdlMockRunContext context;
	private final WsdlMockRunContext requestContext;
	private final StringToStringsMap requestHeaders;
	private final RestRequestInterface.HttpMethod method;
	private byte[] rawRequestData;
	private String requestContent;

	protected AbstractMockRequest(HttpServletRequest request, HttpServletResponse response, WsdlMockRunContext context) {
		this.request = request instanceof HttpServletRequestSnapshot ? (HttpServletRequestSnapshot) request
				: new HttpServletRequestSnapshot(request);
		this.response = response;
		this.context = context;
		// A request's own context starts as a copy of the mock service's, so scripts and property
		// expansion of this request see the service's values and may add their own.
		this.requestContext = new WsdlMockRunContext(context == null ? null : context.getModelItem(),
				context == null ? null : context.getTestRunContext());
		if (context != null) {
			requestContext.putAll(context.getProperties());
		}
		this.requestHeaders = readHeaders(this.request);
		this.method = parseMethod(this.request.getMethod());
		this.rawRequestData = this.request.getBody();
		this.requestContent = new String(rawRequestData, getCharset());
	}

	private static StringToStringsMap readHeaders(HttpServletRequest request) {
		StringToStringsMap headers = new StringToStringsMap();
		if (request.getHeaderNames() != null) {
			for (String name : Collections.list(request.getHeaderNames())) {
				List<String> values = new ArrayList<>(Collections.list(request.getHeaders(name)));
				headers.put(name, values);
			}
		}
		return headers;
	}

	private static RestRequestInterface.HttpMethod parseMethod(String method) {
		try {
			return method == null ? null : RestRequestInterface.HttpMethod.valueOf(method.toUpperCase());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	protected Charset getCharset() {
		String encoding = request.getCharacterEncoding();
		try {
			return encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
		} catch (RuntimeException e) {
			return StandardCharsets.UTF_8;
		}
	}

	/**
	 * A snapshot of the received request, readable after the request has been answered.
	 */
	public HttpServletRequestSnapshot getHttpRequest() {
		return request;
	}

	public HttpServletResponse getHttpResponse() {
		return response;
	}

	public StringToStringsMap getRequestHeaders() {
		return requestHeaders;
	}

	/**
	 * The path below the servlet, or the whole request URI when the servlet has no path info.
	 */
	public String getPath() {
		String pathInfo = request.getPathInfo();
		return pathInfo != null ? pathInfo : request.getRequestURI();
	}

	public String getQueryString() {
		return request.getQueryString();
	}

	public String getRequestContent() {
		return requestContent;
	}

	public void setRequestContent(String requestContent) {
		this.requestContent = requestContent;
		this.rawRequestData = requestContent == null ? new byte[0] : requestContent.getBytes(getCharset());
	}

	public byte[] getRawRequestData() {
		return rawRequestData;
	}

	public WsdlMockRunContext getContext() {
		return context;
	}

	public WsdlMockRunContext getRequestContext() {
		return requestContext;
	}

	public RestRequestInterface.HttpMethod getMethod() {
		return method;
	}

	public String getProtocol() {
		return request.getProtocol();
	}

	public String getScheme() {
		return request.getScheme();
	}

	public String getContentType() {
		return request.getContentType();
	}

	public Attachment[] getRequestAttachments() {
		return new Attachment[0];
	}

	/**
	 * The body parsed as XML; fails for a body that is not XML.
	 */
	public XmlObject getRequestXmlObject() throws XmlException {
		return XmlObject.Factory.parse(requestContent);
	}

	/**
	 * The element the request is about: the root element of an XML body (SOAP requests answer the
	 * first element inside the Body); null for an empty body.
	 */
	public XmlObject getContentElement() throws XmlException {
		if (requestContent == null || requestContent.trim().isEmpty()) {
			return null;
		}
		XmlObject document = getRequestXmlObject();
		XmlObject[] children = document.selectPath("*");
		return children.length == 0 ? null : children[0];
	}

	public String getParameter(String name) {
		return request.getParameter(name);
	}
}
