package com.eviware.soapui.model.mock;

import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.model.Releasable;

/**
 * Runs a mock service: starts and stops it, dispatches requests to it and keeps the results.
 */
public interface MockRunner<Req extends GenericMockRequest, Resp extends GenericMockResponse> extends Releasable {
	void start() throws Exception;

	void stop();

	boolean isRunning();

	MockRunContext getMockContext();

	MockResult<Req, Resp> dispatchRequest( Req request, Resp response ) throws DispatchException;

	int getMockResultCount();

	MockResult<Req, Resp> getMockResultAt( int index );

	void setLogEnabled( boolean logEnabled );

	void clearResults();

	void setMaxResults( long maxNumberOfResults );
}
