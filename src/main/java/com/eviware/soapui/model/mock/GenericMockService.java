package com.eviware.soapui.model.mock;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;

import java.util.List;

/**
 * A mock service (virtual service) of any protocol: its operations, the runner and dispatcher that
 * serve it, its scripts, its properties and the QoS constraints it runs under.
 */
public interface GenericMockService<MockOp extends MockOperation, Dispatcher extends GenericMockDispatcher> extends ModelItem, TestPropertyHolder {
	WsdlProject getProject();

	String getMockServiceType();

	List<MockOp> getMockOperationList();

	Dispatcher createDispatcher( WsdlMockRunContext mockContext );

	MockRunner getMockRunner();

	void setMockRunner( MockRunner mockRunner );

	boolean getAutoStart();

	void setAutoStart( boolean autoStart );

	VirtConstraints getConstraints();

	String[] getCompleteAnalyticsStrings();

	void setRunning();

	void resetExecutionState();

	Object runStartScript( WsdlMockRunContext runContext, MockRunner runner ) throws Exception;

	Object runStopScript( WsdlMockRunContext runContext, MockRunner runner ) throws Exception;

	Object runOnRequestScript( WsdlMockRunContext runContext, GenericMockRequest mockRequest ) throws Exception;

	Object runAfterRequestScript( WsdlMockRunContext runContext, MockResult mockResult ) throws Exception;

	void fireOnMockResult( Object result );
}
