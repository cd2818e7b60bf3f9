package com.eviware.soapui.model.mock;

import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.testsuite.TestAssertion;

import java.util.List;
import java.util.Set;

/**
 * A SOAP or REST mock service, served over HTTP on a port and path.
 */
public interface MockService<MockOp extends MockOperation, Dispatcher extends HttpMockDispatcher>
		extends GenericMockService<MockOp, Dispatcher> {
	int getPort();

	void setPort( int port );

	String getPath();

	MockRunListener[] getMockRunListeners();

	Set<Interface> getUsedInterfaces();

	List<TestAssertion> getAssertionList();
}
