package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.ModelItem;

/**
 * An assertion configured on an assertable item.
 */
public interface TestAssertion extends ModelItem {
	String CONFIGURATION_PROPERTY = "configuration";
	String DISABLED_PROPERTY = "disabled";

	/**
	 * Lets the user set the assertion up; false when it was not (canceled, or not allowed).
	 */
	boolean configure();
}
