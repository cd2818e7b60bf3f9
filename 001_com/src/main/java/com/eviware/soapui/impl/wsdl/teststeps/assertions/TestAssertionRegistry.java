package com.eviware.soapui.impl.wsdl.teststeps.assertions;

import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.TestAssertion;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * The assertion kinds by label, each with the factory that builds one for an assertable item.
 */
public final class TestAssertionRegistry {
	/**
	 * What an assertable item's assertions look at.
	 */
	public enum AssertableType {
		REQUEST, RESPONSE, BOTH
	}

	private static final Map<String, Function<Assertable, TestAssertion>> factories = new LinkedHashMap<>();

	private TestAssertionRegistry() {
	}

	public static synchronized void addFactory(String label, Function<Assertable, TestAssertion> factory) {
		factories.put(label, factory);
	}

	public static synchronized String[] getAvailableAssertionNames() {
		return factories.keySet().toArray(new String[0]);
	}

	/**
	 * A new assertion of the kind with that label for the item; null when no such kind is
	 * registered.
	 */
	public static synchronized TestAssertion buildAssertion(String label, Assertable assertable) {
		Function<Assertable, TestAssertion> factory = factories.get(label);
		return factory == null ? null : factory.apply(assertable);
	}
}
