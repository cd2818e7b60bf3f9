package com.eviware.soapui.model.support;

import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.mock.GenericMockDispatcher;
import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the dispatchers that keep the results of the requests they answered, up to a maximum
 * count (the oldest are dropped first).
 */
public abstract class HasMockResultsMockDispatcher<Req extends GenericMockRequest, Resp extends GenericMockResponse, Result extends MockResult<Req, Resp>>
		implements GenericMockDispatcher {
	private final List<Result> mockResults = new ArrayList<>();
	private long maxResults = 100;

	public abstract Result dispatchRequest( Req request, Resp response ) throws DispatchException;

	/**
	 * Runs the mock service's OnRequest script first; a result of the expected class returned by it
	 * answers the request, otherwise the given dispatch does. The AfterRequest script then sees the
	 * result, which is kept and passed to the service's result listeners.
	 */
	protected MockResult<Req, Resp> doDispatch( Req request, GenericMockService mockService, WsdlMockRunContext context,
			Callable<Result> dispatch, Class<Result> resultClass ) throws Exception {
		Object scriptResult = mockService.runOnRequestScript( context, request );
		Result result = resultClass.isInstance( scriptResult ) ? resultClass.cast( scriptResult ) : dispatch.call();

		mockService.runAfterRequestScript( context, result );
		addMockResult( result );
		mockService.fireOnMockResult( result );
		return result;
	}

	protected synchronized void addMockResult( Result result ) {
		if( result == null || maxResults <= 0 ) {
			return;
		}
		mockResults.add( result );
		while( mockResults.size() > maxResults ) {
			mockResults.remove( 0 );
		}
	}

	public synchronized int getMockResultCount() {
		return mockResults.size();
	}

	public synchronized Result getMockResultAt( int index ) {
		return mockResults.get( index );
	}

	@Override
	public synchronized void clearResults() {
		mockResults.clear();
	}

	public synchronized void setMaxResults( long maxResults ) {
		this.maxResults = maxResults;
		while( mockResults.size() > Math.max( maxResults, 0 ) ) {
			mockResults.remove( 0 );
		}
	}
}
