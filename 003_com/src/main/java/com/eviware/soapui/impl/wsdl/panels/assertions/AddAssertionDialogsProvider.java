package com.eviware.soapui.impl.wsdl.panels.assertions;

import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.TestAssertion;

/**
 * The dialogs that add assertions to a test step, registered by the desktop in ApplicationEnvironment.
 */
public interface AddAssertionDialogsProvider
{
	/**
	 * Lets the user pick one of the registered assertions and adds it; null when cancelled.
	 */
	TestAssertion showAddAssertionDialog( Assertable assertable );
}
