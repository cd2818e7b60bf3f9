package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import com.eviware.soapui.impl.support.AbstractMockOperation;
import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatchRegistry;
import com.google.inject.AbstractModule;

/**
 * Makes the conditional-match dispatch style (QUERY_MATCH) available to the mock operations of
 * the application that installs it.
 */
public class ConditionalMatchModule extends AbstractModule {
	@Override
	protected void configure() {
		MockOperationDispatchRegistry.putFactory(MockOperationDispatchRegistry.QUERY_MATCH,
				operation -> new ConditionalMatchMockOperationDispatcher((AbstractMockOperation<?, ?>) operation));
	}
}
