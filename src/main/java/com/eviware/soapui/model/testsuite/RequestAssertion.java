package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;

/**
 * An assertion on a received request, such as the requests a virt's operation answers.
 */
public interface RequestAssertion extends TestAssertion {
	/**
	 * Checks the request of the exchange: FAILED, with the errors found in {@link #getErrors()},
	 * when it does not pass.
	 */
	Assertable.AssertionStatus assertRequest( MessageExchange messageExchange, PropertyExpansionContext context );

	AssertionError[] getErrors();
}
