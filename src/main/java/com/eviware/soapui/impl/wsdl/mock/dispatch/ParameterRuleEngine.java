/*
 * Holds rules in insertion order and returns the first one that matches, or null when none does.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of rules; the first rule that matches a request decides its response.
 */
public class ParameterRuleEngine {
	private final List<ParameterRule> rules = new ArrayList<>();

	public ParameterRule addRule(String name) {
		ParameterRule rule = new ParameterRule(name);
		rules.add(rule);
		return rule;
	}

	public void addRule(ParameterRule rule) {
		rules.add(rule);
	}

	public boolean removeRule(String name) {
		// Removes every rule carrying that name, not just the first.
		return rules.removeIf(rule -> rule.getName().equals(name));
	}

	public List<ParameterRule> getRules() {
		return rules;
	}

	public ParameterRule findMatchingRule(ParameterDispatcherContext context) {
		for (ParameterRule rule : rules) {
			if (rule.matches(context)) {
				return rule;
			}
		}
		return null;
	}
}
