package com.eviware.soapui.ready.virt.mock;

import com.eviware.soapui.model.mock.GenericMockDispatcher;
import com.eviware.soapui.ready.virt.SvpMockService;

/**
 * A mock service of a kind registered through CustomMockServiceRegistry (JMS, JDBC, TCP), kept in
 * the project as a customMockService element.
 */
public interface CustomMockService<MockOp extends CustomMockOperation, Dispatcher extends GenericMockDispatcher>
        extends SvpMockService<MockOp, Dispatcher> {

    void fireMockOperationAdded(MockOp mockOperation);

    void fireMockResponseAdded(Object mockResponse);

    boolean isResponsePropertyExpansion();
}
