package com.eviware.soapui.impl.wsdl.mock.dispatch;

import com.eviware.soapui.model.mock.MockOperation;

/**
 * Builds the dispatcher of one dispatch style for a mock operation.
 */
public interface MockOperationDispatchFactory {
	MockOperationDispatcher build(MockOperation mockOperation);
}
