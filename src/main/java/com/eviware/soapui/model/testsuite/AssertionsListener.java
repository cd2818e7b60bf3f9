package com.eviware.soapui.model.testsuite;

/**
 * Told when assertions of an assertable item are added, inserted, moved or removed.
 */
public interface AssertionsListener {
	void assertionAdded( TestAssertion assertion );

	void assertionInserted( TestAssertion assertion, int index );

	void assertionMoved( TestAssertion assertion, int offset );

	void assertionRemoved( TestAssertion assertion );
}
