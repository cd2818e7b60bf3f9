/*
 * Reads the query string, headers, path and body of a request once at construction; only an
 * AbstractMockRequest provides the first three, other requests expose just the body. Body values
 * are computed on demand: the body is parsed as XML or JSON the first time an expression is
 * evaluated and the parsed tree is cached for later lookups. Lookups that find nothing or fail
 * return null.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch;

import com.eviware.soapui.impl.support.AbstractMockRequest;
import com.eviware.soapui.model.mock.GenericMockRequest;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The values of one request that dispatch conditions can test: query parameters, headers (names
 * ignore case), the path and the body. A body value is the whole body for an empty name, the
 * text an XPath selects in an XML body (element steps match local names, e.g.
 * "//Body/getUser/id"), or the field a path selects in a JSON body ("$.user.id", "user.id" or
 * "/user/id").
 */
public class ParameterDispatcherContext {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final GenericMockRequest request;
	private final Map<String, String> queryParameters = new LinkedHashMap<>();
	private final Map<String, String> headers = new LinkedHashMap<>();
	private final String path;
	private final String body;
	/**
	 * Parsed body trees, filled on the first body lookup that needs them.
	 */
	private Document xmlBody;
	private JsonNode jsonBody;

	public ParameterDispatcherContext(GenericMockRequest request) {
		this.request = request;
		String queryString = null;
		String requestPath = null;
		// For other request types query parameters, headers and path stay empty and read as null.
		if (request instanceof AbstractMockRequest) {
			AbstractMockRequest httpRequest = (AbstractMockRequest) request;
			queryString = httpRequest.getQueryString();
			requestPath = httpRequest.getPath();
			for (String name : httpRequest.getRequestHeaders().keySet()) {
				List<String> values = httpRequest.getRequestHeaders().get(name);
				// Only the first value of a header is kept; a header listed with no values reads
				// as "".
				headers.put(name.toLowerCase(), values == null || values.isEmpty() ? "" : values.get(0));
			}
			body = httpRequest.getRequestContent();
		} else {
			body = request.getRequestContent();
		}
		this.path = requestPath;
		parseQuery(queryString);
	}

	private void parseQuery(String queryString) {
		if (queryString == null || queryString.isEmpty()) {
			return;
		}
		for (String pair : queryString.split("&")) {
			int ix = pair.indexOf('=');
			// A pair without '=' gets an empty value and the first occurrence of a name wins:
			// "a=1&a=2&b" gives a=1 and b="".
			String name = URLDecoder.decode(ix < 0 ? pair : pair.substring(0, ix), StandardCharsets.UTF_8);
			String value = ix < 0 ? "" : URLDecoder.decode(pair.substring(ix + 1), StandardCharsets.UTF_8);
			queryParameters.putIfAbsent(name, value);
		}
	}

	public GenericMockRequest getRequest() {
		return request;
	}

	public String getValue(ParameterType type, String name) {
		switch (type) {
			case QUERY:
				return queryParameters.get(name);
			case HEADER:
				return name == null ? null : headers.get(name.toLowerCase());
			case PATH:
				return path;
			case BODY:
				return getBodyValue(name);
			default:
				return null;
		}
	}

	private String getBodyValue(String expression) {
		// A blank expression returns the raw body, including null.
		if (expression == null || expression.trim().isEmpty()) {
			return body;
		}
		if (body == null) {
			return null;
		}
		String trimmed = body.trim();
		try {
			// The body's first non-blank character picks the format; a body starting with neither
			// '<', '{' nor '[' yields null.
			if (trimmed.startsWith("<")) {
				if (xmlBody == null) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setNamespaceAware(true);
					xmlBody = factory.newDocumentBuilder().parse(new InputSource(new StringReader(trimmed)));
				}
				// Only the first selected node is used, and its text content includes the text of
				// all its descendants.
				Node node = (Node) XPathFactory.newInstance().newXPath().evaluate(toLocalNameXPath(expression), xmlBody, XPathConstants.NODE);
				return node == null ? null : node.getTextContent();
			}
			if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
				if (jsonBody == null) {
					jsonBody = MAPPER.readTree(trimmed);
				}
				JsonNode node = jsonBody.at(toJsonPointer(expression.trim()));
				if (node == null || node.isMissingNode()) {
					return null;
				}
				// Scalars come back as their text, objects and arrays as JSON text.
				return node.isValueNode() ? node.asText() : node.toString();
			}
		} catch (Exception e) {
			// Parse or evaluation errors read as a missing value, so only NOT_EXISTS, NOT_EQUALS
			// and NOT_CONTAINS conditions can hold.
			return null;
		}
		return null;
	}

	/**
	 * Element steps are matched on local names, so "//soap:Body/getUser" and "//Body/getUser"
	 * select the same nodes whatever the namespaces.
	 */
	private static String toLocalNameXPath(String xpath) {
		return xpath.replaceAll("(^|/)(?:[\\w-]+:)?([A-Za-z_][\\w.-]*)(?=$|/|\\[)", "$1*[local-name()='$2']");
	}

	private static String toJsonPointer(String path) {
		// A path starting with '/' is taken as a JSON Pointer unchanged.
		if (path.startsWith("/")) {
			return path;
		}
		String p = path.startsWith("$") ? path.substring(1) : path;
		if (p.startsWith(".")) {
			p = p.substring(1);
		}
		StringBuilder pointer = new StringBuilder();
		// Example: "$.items[0].name" becomes "/items/0/name"; empty segments from ".." are
		// skipped.
		for (String part : p.split("\\.")) {
			if (part.isEmpty()) {
				continue;
			}
			String name = part;
			String index = null;
			int bracket = part.indexOf('[');
			if (bracket >= 0 && part.endsWith("]")) {
				name = part.substring(0, bracket);
				index = part.substring(bracket + 1, part.length() - 1);
			}
			if (!name.isEmpty()) {
				// '~' and '/' in a name are escaped as JSON Pointer requires, '~' first so the '~'
				// added for '/' is not escaped again.
				pointer.append('/').append(name.replace("~", "~0").replace("/", "~1"));
			}
			if (index != null) {
				pointer.append('/').append(index);
			}
		}
		return pointer.toString();
	}
}
