/*
 * Holds a rule's name, the name of the response it returns and an ordered list of conditions; a
 * rule matches only when every condition holds, tested in list order and stopping at the first
 * failure. Each condition fetches one request value from the context and compares it with its
 * expected value.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch;

import java.util.ArrayList;
import java.util.List;

/**
 * A named rule: when all its conditions hold for a request, the response it names is sent.
 */
public class ParameterRule {
	private String name;
	private String returnResponseName;
	private final List<Condition> conditions = new ArrayList<>();

	public ParameterRule(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReturnResponseName() {
		return returnResponseName;
	}

	public void setReturnResponseName(String returnResponseName) {
		this.returnResponseName = returnResponseName;
	}

	public Condition addCondition(ParameterType type, String parameterName, String value, ParameterOperation operation) {
		Condition condition = new Condition(type, parameterName, value, operation);
		conditions.add(condition);
		return condition;
	}

	public List<Condition> getConditions() {
		// Returns the live list, so edits through it change the rule.
		return conditions;
	}

	/**
	 * A rule without conditions matches every request.
	 */
	public boolean matches(ParameterDispatcherContext context) {
		for (Condition condition : conditions) {
			if (!condition.matches(context)) {
				return false;
			}
		}
		return true;
	}

	public static class Condition {
		private final ParameterType type;
		private final String parameterName;
		private final String value;
		private final ParameterOperation operation;

		public Condition(ParameterType type, String parameterName, String value, ParameterOperation operation) {
			this.type = type;
			this.parameterName = parameterName;
			this.value = value;
			// A null operation defaults to EQUALS.
			this.operation = operation == null ? ParameterOperation.EQUALS : operation;
		}

		public ParameterType getType() {
			return type;
		}

		public String getParameterName() {
			return parameterName;
		}

		public String getValue() {
			return value;
		}

		public ParameterOperation getOperation() {
			return operation;
		}

		public boolean matches(ParameterDispatcherContext context) {
			// Example: a QUERY condition on "id" with EQUALS "7" holds for "?id=7" and fails when
			// id is absent.
			return operation.test(context.getValue(type, parameterName), value);
		}
	}
}
