package com.eviware.soapui.impl.wsdl.teststeps.assertions;

import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.TestAssertion;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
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
	private static final Map<String, BiFunction<TestAssertionConfig, Assertable, WsdlMessageAssertion>> messageAssertionFactories = new LinkedHashMap<>();
	private static final Map<String, String> typesByLabel = new LinkedHashMap<>();

	static {
		addFactory( new DataAndMetadataAssertion.Factory() );
	}

	private TestAssertionRegistry() {
	}

	/**
	 * The type id kept in the assertion elements of the kind with that label; a name that is no
	 * registered label is taken as the type itself.
	 */
	public static synchronized String getAssertionTypeForName( String name ) {
		return typesByLabel.getOrDefault( name, name );
	}

	/**
	 * Registers an assertion kind both by its label (new assertions) and by its type id (assertions
	 * loaded from their elements).
	 */
	public static synchronized void addFactory( AbstractTestAssertionFactory factory ) {
		factories.put( factory.getAssertionLabel(), factory::buildAssertion );
		typesByLabel.put( factory.getAssertionLabel(), factory.getAssertionId() );
		messageAssertionFactories.put( factory.getAssertionId(), factory::buildAssertion );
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

	/**
	 * Registers the assertion kept in assertion elements of the given type.
	 */
	public static synchronized void addMessageAssertionFactory(String type,
			BiFunction<TestAssertionConfig, Assertable, WsdlMessageAssertion> factory) {
		messageAssertionFactories.put(type, factory);
	}

	/**
	 * The assertion of an assertion element, by its type; null for an unknown type.
	 */
	public static synchronized WsdlMessageAssertion buildWsdlAssertion(TestAssertionConfig config, Assertable assertable) {
		BiFunction<TestAssertionConfig, Assertable, WsdlMessageAssertion> factory = messageAssertionFactories.get(config.getType());
		return factory == null ? null : factory.apply(config, assertable);
	}
}
