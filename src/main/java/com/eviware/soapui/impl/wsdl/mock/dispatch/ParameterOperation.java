package com.eviware.soapui.impl.wsdl.mock.dispatch;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * How a request value is compared with a condition's expected value. A missing value (null)
 * satisfies only NOT_EXISTS, NOT_EQUALS and NOT_CONTAINS.
 */
public enum ParameterOperation {
	EQUALS, NOT_EQUALS, CONTAINS, NOT_CONTAINS, REGEX, EXISTS, NOT_EXISTS;

	public boolean test(String actual, String expected) {
		String exp = expected == null ? "" : expected;
		switch (this) {
			case EQUALS:
				return actual != null && actual.equals(exp);
			case NOT_EQUALS:
				return actual == null || !actual.equals(exp);
			case CONTAINS:
				return actual != null && actual.contains(exp);
			case NOT_CONTAINS:
				return actual == null || !actual.contains(exp);
			case REGEX:
				try {
					return actual != null && Pattern.compile(exp).matcher(actual).matches();
				} catch (PatternSyntaxException e) {
					return false;
				}
			case EXISTS:
				return actual != null;
			case NOT_EXISTS:
				return actual == null;
			default:
				return false;
		}
	}
}
