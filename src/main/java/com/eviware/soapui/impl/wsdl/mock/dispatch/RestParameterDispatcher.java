/*
 * Keeps its own ParameterRuleEngine, which the constructor fills from the operation's XML config.
 * saveRules writes the engine back into the same rule/condition layout, so the two methods must
 * agree on element and attribute names. For each request, selectMockResponse asks the engine for a
 * rule matching a ParameterDispatcherContext built from the request, then looks up that rule's
 * response by name. If no response is found, it forwards the request to the live endpoint through
 * clientPool and converts the answer with responseBuilder, or it falls back to the default
 * response.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch;

import com.eviware.soapui.config.BaseMockOperationConfig;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockRequest;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.support.AbstractMockOperation;
import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live.RouteToLiveClientPool;
import com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live.impl.RouteToLiveRestResponseBuilder;
import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.ready.LicenseCheckUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Dispatch style PARAMETER of REST actions: ordered rules on query parameters, headers and body
 * pick the response. When no rule matches and the service routes to the live operation (a
 * ServiceV feature), the live service answers; otherwise the action's default response does.
 * The rules are kept in the action's dispatchConfig.
 */
public class RestParameterDispatcher extends AbstractMockOperationDispatcher implements AbstractMockOperation.ParameterRuleEngineHolder {
	/**
	 * Unqualified element names shared by saveRules and loadRules; renaming one side stops saved
	 * rules from loading.
	 */
	private static final QName RULE = new QName("rule");
	private static final QName CONDITION = new QName("condition");
	/**
	 * Compared against lowercased header names, so the entries must stay lowercase. These headers
	 * describe the incoming connection or body framing, and the HTTP client sets them again for
	 * the new target.
	 */
	private static final Set<String> NOT_FORWARDED = new HashSet<>(Arrays.asList("host", "content-length", "transfer-encoding",
			"connection", "keep-alive"));

	private final RouteToLiveClientPool clientPool;
	private final RouteToLiveRestResponseBuilder responseBuilder;
	/**
	 * Rules live only in this engine until saveRules copies them into a config.
	 */
	private final ParameterRuleEngine ruleEngine = new ParameterRuleEngine();

	public RestParameterDispatcher(MockOperation mockOperation, RouteToLiveClientPool clientPool, RouteToLiveRestResponseBuilder responseBuilder) {
		super(mockOperation);
		this.clientPool = clientPool;
		this.responseBuilder = responseBuilder;
		// Only AbstractMockOperation exposes a config; any other operation starts with an empty
		// rule engine.
		if (mockOperation instanceof AbstractMockOperation) {
			loadRules(((AbstractMockOperation<?, ?>) mockOperation).getConfig());
		}
	}

	public ParameterRuleEngine getParameterRuleEngine() {
		return ruleEngine;
	}

	public ParameterRule addRule(String name) {
		return ruleEngine.addRule(name);
	}

	/**
	 * Whether the user may use ServiceV features (here: routing to the live service).
	 */
	protected boolean hasServiceVAccess() {
		return LicenseCheckUtils.userHasAccessToServiceV();
	}

	public GenericMockResponse selectMockResponse(GenericMockRequest request, MockResult result) throws DispatchException {
		ParameterRule rule = ruleEngine.findMatchingRule(new ParameterDispatcherContext(request));
		// A rule without a response name, or naming a response that no longer exists, does not
		// return null; it falls through to routing or the default response.
		if (rule != null && rule.getReturnResponseName() != null) {
			GenericMockResponse response = getMockOperation().getMockResponseByName(rule.getReturnResponseName());
			if (response != null) {
				return response;
			}
		}
		// Routing needs the REST service's route settings and the REST request's path, method,
		// headers and raw body.
		if (getMockOperation() instanceof RestMockAction && request instanceof RestMockRequest) {
			RestMockAction action = (RestMockAction) getMockOperation();
			RestMockService service = action.getMockService();
			// The endpoint is checked for null here because routeToLive dereferences it without a
			// check.
			if (service.isRouteToLiveOperation() && service.getRouteEndpoint() != null && hasServiceVAccess()) {
				return routeToLive(action, service, (RestMockRequest) request);
			}
		}
		return getDefaultResponse();
	}

	private GenericMockResponse routeToLive(RestMockAction action, RestMockService service, RestMockRequest request) throws DispatchException {
		String endpoint = service.getRouteEndpoint();
		// A trailing slash is trimmed so that a relative path starting with "/" is not joined with
		// a double slash: ".../api/" plus "/items" gives ".../api/items".
		if (endpoint.endsWith("/")) {
			endpoint = endpoint.substring(0, endpoint.length() - 1);
		}
		// The query string is appended as received, without re-encoding.
		String target = endpoint + service.getRelativePath(request.getPath())
				+ (request.getQueryString() == null ? "" : "?" + request.getQueryString());
		RequestBuilder builder = RequestBuilder.create(request.getMethod().name()).setUri(target);
		// Each value of a multi-valued header is added as its own header line.
		for (String name : request.getRequestHeaders().keySet()) {
			if (!NOT_FORWARDED.contains(name.toLowerCase())) {
				for (String value : request.getRequestHeaders().get(name)) {
					builder.addHeader(name, value);
				}
			}
		}
		// Bodyless requests such as a plain GET get no entity at all.
		if (request.getRawRequestData().length > 0) {
			builder.setEntity(new ByteArrayEntity(request.getRawRequestData()));
		}
		// try-with-resources closes the live response only after responseBuilder has read its
		// body. The build call must therefore consume the entity inside this block.
		try (CloseableHttpResponse liveResponse = clientPool.getHttpClient().execute(builder.build())) {
			return responseBuilder.build(action, liveResponse);
		} catch (IOException e) {
			// Any I/O failure, from connecting through reading the body, becomes a
			// DispatchException that keeps the cause.
			throw new DispatchException("Failed to route " + request.getPath() + " to " + target + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Writes the rules into the operation's dispatchConfig element.
	 */
	public void saveRules(BaseMockOperationConfig config) {
		XmlObject dispatchConfig = config.isSetDispatchConfig() ? config.getDispatchConfig() : config.addNewDispatchConfig();
		XmlCursor cursor = dispatchConfig.newCursor();
		try {
			// The old content is cleared first, so rules deleted from the engine also disappear
			// from the saved config.
			cursor.removeXmlContents();
			// This moves the cursor inside the now-empty element. Each beginElement then inserts a
			// child and leaves the cursor inside it, so the attributes that follow land on that
			// child.
			cursor.toEndToken();
			for (ParameterRule rule : ruleEngine.getRules()) {
				cursor.beginElement(RULE);
				cursor.insertAttributeWithValue("name", rule.getName());
				if (rule.getReturnResponseName() != null) {
					cursor.insertAttributeWithValue("response", rule.getReturnResponseName());
				}
				for (ParameterRule.Condition condition : rule.getConditions()) {
					cursor.beginElement(CONDITION);
					cursor.insertAttributeWithValue("type", condition.getType().name());
					// Null name or value is stored as "", so after a reload these conditions carry
					// "" rather than null.
					cursor.insertAttributeWithValue("name", condition.getParameterName() == null ? "" : condition.getParameterName());
					cursor.insertAttributeWithValue("value", condition.getValue() == null ? "" : condition.getValue());
					cursor.insertAttributeWithValue("operation", condition.getOperation().name());
					// This steps past the condition's end token, back inside the enclosing rule,
					// so the next condition becomes a sibling.
					cursor.toNextToken();
				}
				// This steps past the rule's end token, back inside dispatchConfig, ready for the
				// next rule.
				cursor.toNextToken();
			}
		} finally {
			cursor.dispose();
		}
	}

	private void loadRules(BaseMockOperationConfig config) {
		if (!config.isSetDispatchConfig()) {
			return;
		}
		for (XmlObject ruleXml : config.getDispatchConfig().selectChildren(RULE)) {
			XmlCursor ruleCursor = ruleXml.newCursor();
			// Rules are added in document order, which keeps the order used by matching.
			ParameterRule rule = ruleEngine.addRule(ruleCursor.getAttributeText(new QName("name")));
			// A rule saved without a response attribute gets a null response name back.
			rule.setReturnResponseName(ruleCursor.getAttributeText(new QName("response")));
			ruleCursor.dispose();
			for (XmlObject conditionXml : ruleXml.selectChildren(CONDITION)) {
				XmlCursor c = conditionXml.newCursor();
				// Enum valueOf throws for a missing or unknown type or operation text, and the
				// exception propagates out of the constructor.
				rule.addCondition(ParameterType.valueOf(c.getAttributeText(new QName("type"))), c.getAttributeText(new QName("name")),
						c.getAttributeText(new QName("value")), ParameterOperation.valueOf(c.getAttributeText(new QName("operation"))));
				c.dispose();
			}
		}
	}
}
