package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.PropertyConfig;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A text that is the same for two conditional matches exactly when they have the same signature,
 * the same conditions (in any order) and the same response; used to find duplicate matches.
 */
public final class MatchToStringGenerator {
	private MatchToStringGenerator() {
	}

	public static String hashForMatch(ConditionalMatchModelConfig match) {
		return "Signature_" + match.getSignature()
				+ "_Query_" + conditions(match.getQueryList())
				+ "_Headers_" + conditions(match.getHeaderList())
				+ "_Body_" + conditions(match.getBodyItemList())
				+ "_Response_" + match.getResponse();
	}

	private static String conditions(List<PropertyConfig> items) {
		return items.stream()
				.map(item -> item.getName() + "=" + item.getValue())
				.sorted()
				.collect(Collectors.joining("&"));
	}
}
