package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.iface.SubmitContext;

/**
 * An assertion on a received response, such as the response of a request step.
 */
public interface ResponseAssertion extends TestAssertion {
	/**
	 * Checks the response of the exchange: FAILED, with the errors found in {@link #getErrors()},
	 * when it does not pass.
	 */
	Assertable.AssertionStatus assertResponse( MessageExchange messageExchange, SubmitContext context );

	AssertionError[] getErrors();
}
