package com.eviware.soapui.impl.wsdl.mock.dispatch;

import com.eviware.soapui.impl.support.AbstractMockOperation;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchMockOperationDispatcher;
import com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live.impl.RouteToLiveClientPoolImpl;
import com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live.impl.RouteToLiveRestResponseBuilder;
import com.eviware.soapui.model.mock.MockOperation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The dispatch styles by name (the values of the operation's dispatchStyle config). SEQUENCE is
 * the style of an operation that names none or an unknown one.
 */
public class MockOperationDispatchRegistry {
	public static final String SEQUENCE = "SEQUENCE";
	public static final String RANDOM = "RANDOM";
	public static final String SCRIPT = "SCRIPT";
	public static final String QUERY_MATCH = "QUERY_MATCH";
	public static final String PARAMETER = "PARAMETER";

	private static final Map<String, MockOperationDispatchFactory> factories = new LinkedHashMap<>();

	static {
		factories.put(SEQUENCE, SequenceMockOperationDispatcher::new);
		factories.put(RANDOM, RandomMockOperationDispatcher::new);
		factories.put(SCRIPT, ScriptMockOperationDispatcher::new);
		factories.put(PARAMETER, operation -> new RestParameterDispatcher(operation, RouteToLiveClientPoolImpl.singleton(),
				RouteToLiveRestResponseBuilder.singleton()));
		factories.put(QUERY_MATCH, operation -> new ConditionalMatchMockOperationDispatcher((AbstractMockOperation<?, ?>) operation));
	}

	private MockOperationDispatchRegistry() {
	}

	public static synchronized void putFactory(String style, MockOperationDispatchFactory factory) {
		factories.put(style, factory);
	}

	public static synchronized boolean hasFactory(String style) {
		return factories.containsKey(style);
	}

	public static synchronized String[] getDispatchStyles() {
		return factories.keySet().toArray(new String[0]);
	}

	/**
	 * The style as shown to the user: words in title case ("QUERY_MATCH" is "Query Match"); null
	 * is shown as SEQUENCE, the style such an operation runs with.
	 */
	public static String toDisplayName(String style) {
		String name = style == null ? SEQUENCE : style;
		StringBuilder displayName = new StringBuilder();
		for (String word : name.split("_")) {
			if (word.isEmpty()) {
				continue;
			}
			if (displayName.length() > 0) {
				displayName.append(' ');
			}
			displayName.append(word.substring(0, 1).toUpperCase()).append(word.substring(1).toLowerCase());
		}
		return displayName.toString();
	}

	public static synchronized MockOperationDispatcher buildDispatcher(String style, MockOperation mockOperation) {
		MockOperationDispatchFactory factory = style == null ? null : factories.get(style);
		if (factory == null) {
			factory = factories.get(SEQUENCE);
		}
		return factory.build(mockOperation);
	}
}
