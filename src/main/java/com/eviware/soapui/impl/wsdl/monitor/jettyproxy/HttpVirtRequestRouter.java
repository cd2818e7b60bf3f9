/*
 * Forwards one virt request to the live service and fills the given mock result with the answer.
 * routeMockRequest builds the target with buildTargetUrl and copies the method, end-to-end headers
 * and body into an HttpClient request. It fires beforeProxy, sends the request with the shared
 * client from HttpClientSupport, and writes status, content type, headers and body into the
 * BaseMockResult. Finally it attaches a JProxyServletWsdlMonitorMessageExchange and fires
 * afterProxy. The route endpoint and virt path may be replaced through the setters while requests
 * are being routed.
 */
package com.eviware.soapui.impl.wsdl.monitor.jettyproxy;

import com.eviware.soapui.impl.support.BaseMockResult;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.impl.wsdl.monitor.JProxyServletWsdlMonitorMessageExchange;
import com.eviware.soapui.impl.wsdl.monitor.SoapMonitorListenerCallBack;
import com.eviware.soapui.impl.wsdl.support.http.HttpClientSupport;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.support.types.StringToStringsMap;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

/**
 * Routes a request a virt received to the live service: the route endpoint plus the request path
 * below the virt's path, with the query, method, headers and body of the original request. The
 * live answer (status, headers, body) goes back to the client and into the mock result.
 */
public class HttpVirtRequestRouter implements RequestRouter {
	/**
	 * These lowercase names are matched against lowercased header names. They are valid for one
	 * connection only, or, like host and content-length, are set by the client for the new target.
	 * They are dropped from the forwarded request and from the headers copied into the result.
	 */
	private static final Set<String> HOP_BY_HOP_HEADERS = new HashSet<>(Arrays.asList("host", "content-length", "transfer-encoding",
			"connection", "keep-alive", "proxy-connection", "proxy-authenticate", "proxy-authorization", "te", "trailer", "upgrade"));

	private final SoapMonitorListenerCallBack callback;
	private final WsdlProject project;
	private final MockRunContext mockRunContext;
	/**
	 * Volatile, so a value set from another thread is seen by the next request routed.
	 */
	private volatile String routeEndpoint;
	private volatile String virtPath;

	public HttpVirtRequestRouter(SoapMonitorListenerCallBack callback, WsdlProject project, String routeEndpoint, String virtPath,
			MockRunContext mockRunContext) {
		this.callback = callback;
		this.project = project;
		this.routeEndpoint = routeEndpoint;
		this.virtPath = virtPath;
		this.mockRunContext = mockRunContext;
	}

	public void setRouteEndpoint(String routeEndpoint) {
		this.routeEndpoint = routeEndpoint;
	}

	public void setVirtPath(String virtPath) {
		this.virtPath = virtPath;
	}

	public MockRunContext getMockRunContext() {
		return mockRunContext;
	}

	/**
	 * The live URL for a request: route endpoint + path below the virt path + query.
	 */
	String buildTargetUrl(MockRequest mockRequest) {
		String endpoint = routeEndpoint.endsWith("/") ? routeEndpoint.substring(0, routeEndpoint.length() - 1) : routeEndpoint;
		String path = mockRequest.getPath() == null ? "" : mockRequest.getPath();
		// The virt path is stripped only at a segment boundary. With virtPath "/shop",
		// "/shop/items" becomes "/items" and "/shop" becomes "", but "/shopping" stays whole
		// because the next character is 'p'. A virt path that is null, empty or "/" strips
		// nothing.
		if (virtPath != null && !virtPath.isEmpty() && !virtPath.equals("/") && path.startsWith(virtPath)
				&& (path.length() == virtPath.length() || virtPath.endsWith("/") || path.charAt(virtPath.length()) == '/')) {
			path = path.substring(virtPath.length());
		}
		// A virt path ending in "/" leaves a relative remainder: with "/shop/", "/shop/items"
		// gives "items", which becomes "/items" here.
		if (!path.isEmpty() && !path.startsWith("/")) {
			path = "/" + path;
		}
		String query = mockRequest.getQueryString();
		// An endpoint ".../api/" is trimmed to ".../api", giving ".../api/items?id=3". An empty or
		// null query adds no "?".
		return endpoint + path + (query == null || query.isEmpty() ? "" : "?" + query);
	}

	public void routeMockRequest(MockRequest mockRequest, MockResult mockResult) throws DispatchException {
		// This is checked first, so a missing endpoint fails before any request is built or any
		// listener is fired.
		if (routeEndpoint == null || routeEndpoint.trim().isEmpty()) {
			throw new DispatchException("No route endpoint is set for routing " + mockRequest.getPath());
		}
		String target = buildTargetUrl(mockRequest);
		HttpServletRequest servletRequest = mockRequest.getHttpRequest();
		HttpServletResponse servletResponse = mockRequest.getHttpResponse();
		byte[] requestBody = mockRequest.getRawRequestData();

		// If the mock request has no parsed method, the raw servlet method string is used instead.
		String method = mockRequest.getMethod() == null ? servletRequest.getMethod() : mockRequest.getMethod().name();
		RequestBuilder builder = RequestBuilder.create(method).setUri(target);
		StringToStringsMap requestHeaders = mockRequest.getRequestHeaders();
		for (String name : requestHeaders.keySet()) {
			if (!HOP_BY_HOP_HEADERS.contains(name.toLowerCase())) {
				for (String value : requestHeaders.get(name)) {
					builder.addHeader(name, value);
				}
			}
		}
		// A null or empty body sends no entity.
		if (requestBody != null && requestBody.length > 0) {
			builder.setEntity(new ByteArrayEntity(requestBody));
		}
		HttpUriRequest httpRequest = builder.build();

		// Fired before the clock starts and before sending, so listener time is not counted in
		// timeTaken, and listeners may still modify httpRequest.
		callback.fireBeforeProxy(project, servletRequest, servletResponse, httpRequest);
		long start = System.currentTimeMillis();
		try (CloseableHttpResponse response = HttpClientSupport.getHttpClient().execute(httpRequest)) {
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// The whole body is read into memory inside the try, before the response is closed.
			byte[] content = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
			String contentType = entity == null || entity.getContentType() == null ? null : entity.getContentType().getValue();

			StringToStringsMap responseHeaders = new StringToStringsMap();
			// The mock result must be a BaseMockResult; any other type fails here with a
			// ClassCastException.
			BaseMockResult<?, ?> result = (BaseMockResult<?, ?>) mockResult;
			result.setStatusCode(status);
			if (contentType != null) {
				result.setContentType(contentType);
			}
			// The exchange's header map keeps every header, including hop-by-hop and Content-Type,
			// for logging. The result only gets end-to-end headers other than Content-Type, which
			// goes through setContentType instead.
			for (Header header : response.getAllHeaders()) {
				List<String> values = responseHeaders.computeIfAbsent(header.getName(), key -> new ArrayList<>());
				values.add(header.getValue());
				String lower = header.getName().toLowerCase();
				if (!HOP_BY_HOP_HEADERS.contains(lower) && !lower.equals("content-type")) {
					result.addHeader(header.getName(), header.getValue());
				}
			}
			// Covers the send and the full body read, but not the before-proxy listeners.
			long timeTaken = System.currentTimeMillis() - start;
			// The project serves as the fallback model item, and the send start time becomes the
			// exchange's timestamp.
			JProxyServletWsdlMonitorMessageExchange exchange = new JProxyServletWsdlMonitorMessageExchange((ModelItem) project, mockResult,
					target, requestHeaders, requestBody, responseHeaders, content, contentType, status, start, timeTaken);
			// Decoding through the exchange gives the result the same text as the logged exchange,
			// using the Content-Type charset or UTF-8.
			String text = exchange.getResponseContent();
			result.setRoutedResponseContent(text);
			result.setResponseContent(text);
			// The raw bytes are written as well as the decoded text, so a binary body is not
			// limited to its text form.
			result.writeRawResponseData(content);
			result.setMessageExchange(exchange);
			// Reached only on success; an I/O failure skips afterProxy even though beforeProxy
			// already ran.
			callback.fireAfterProxy(project, servletRequest, servletResponse, httpRequest, exchange);
		} catch (IOException e) {
			// This wraps connect, send and body-read failures alike, keeping the cause.
			throw new DispatchException("Failed to route request to " + target + ": " + e.getMessage(), e);
		}
	}
}
