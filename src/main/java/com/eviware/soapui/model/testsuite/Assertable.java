/*
 * Declares what an item carrying assertions offers: its assertions, listed by index and name and
 * added, cloned, moved, inserted or removed, the listeners told of those changes, and the content
 * and metadata the assertions check, with one overall status.
 */
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;

import java.util.List;
import java.util.Map;

/**
 * Something that assertions can be added to and run against: its content, the assertions and
 * their overall status.
 */
public interface Assertable {
	/**
	 * The same status type is returned by request and response assertions and held by the
	 * multiple-message statistics.
	 */
	enum AssertionStatus {
		UNKNOWN, VALID, FAILED
	}

	TestAssertion addAssertion( String label );

	/**
	 * Listeners are told of additions, insertions, moves and removals, as AssertionsListener's
	 * methods show.
	 */
	void addAssertionsListener( AssertionsListener listener );

	void removeAssertionsListener( AssertionsListener listener );

	int getAssertionCount();

	TestAssertion getAssertionAt( int index );

	TestAssertion getAssertionByName( String name );

	List<TestAssertion> getAssertionList();

	Map<String, TestAssertion> getAssertions();

	void removeAssertion( TestAssertion assertion );

	TestAssertion cloneAssertion( TestAssertion source, String name );

	TestAssertion moveAssertion( int index, int offset );

	TestAssertion insertAssertion( TestAssertion assertion, int index );

	AssertionStatus getAssertionStatus();

	String getAssertableContentAsXml();

	String getAssertableContent();

	String getDefaultAssertableContent();

	/**
	 * Conditional assertables return null here by default.
	 */
	String getAssertableMetadata();

	TestAssertionRegistry.AssertableType getAssertableType();

	ModelItem getModelItem();

	TestStep getTestStep();

	Interface getInterface();
}
