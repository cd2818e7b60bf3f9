/*
 * Answers a JDBC driver's recorder callbacks (reads, writes, execute(), getResultSet(),
 * getUpdateCount(), out parameters, metadata) by matching each StatementKey against the mock
 * service's operations. A matched statement gets its answer from the on-request script's response
 * if there is one, or from the real database through the supplied Callable (optionally saving the
 * result as a new response), or from a stored response picked by the operation's dispatcher.
 * Unmatched statements are recorded as new operations, passed straight through, answered with a
 * default, or rejected with SQLException, depending on the service's flags. execute() and the
 * later getResultSet()/getUpdateCount() calls on the same statement share the chosen response
 * through pendingMockResponses, keyed by the thread-local id that callers set with
 * setActiveObjectId beforehand. Read, write and execute finish in afterRequest, which runs the
 * after-request script and posts a response event.
 */
package com.welvitro.servicev.core.engine.impl.jdbc;

import com.eviware.soapui.config.CustomOperationConfig;
import com.eviware.soapui.config.CustomResponseConfig;
import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.ready.virt.constraints.error.VirtError;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.ModelItemNamer;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.eviware.soapui.support.scripting.ScriptException;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.Logging;
import com.welvitro.servicev.core.VirtItemHelper;
import com.welvitro.servicev.core.engine.VirtContext;
import com.welvitro.servicev.core.engine.impl.AbstractVirt;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.TcpVirt;
import com.welvitro.servicev.core.model.VirtDispatchException;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockDispatcher;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockOperation;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockRequest;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockResponse;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockResult;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockService;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcVirtRequest;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcVirtResponse;
import com.welvitro.servicev.event.jdbc.SvpOnJdbcRequestMessage;
import com.welvitro.servicev.event.jdbc.SvpOnJdbcVirtResponseMessage;
import com.welvitro.servicev.jdbc.driver.JdbcRecorder;
import com.welvitro.servicev.jdbc.driver.SerializableDatabaseMetaData;
import com.welvitro.servicev.jdbc.driver.SerializableResultSet;
import com.welvitro.servicev.jdbc.driver.StatementKey;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a virtualized JDBC Service.
 */
public class JdbcVirt extends AbstractVirt<JdbcVirtRunner, JdbcMockService, JdbcVirtResponse, JdbcVirtRequest> implements JdbcRecorder, TcpVirt
{
	/**
	 * Value reported by getDefaultStartingPort; the port actually in use is stored on the mock
	 * service.
	 */
	public static final int DEFAULT_STARTING_PORT = 10080;

	/**
	 * "Facade" class to hide access to the instances
	 */
	private class JdbcMockRunner implements MockRunner<JdbcMockRequest, JdbcMockResponse>
	{
		/**
		 * start and stop do nothing on the facade; isRunning reports the enclosing JdbcVirt's
		 * state instead.
		 */
		public void start() throws Exception
		{

		}

		public void stop()
		{

		}

		public boolean isRunning()
		{
			return JdbcVirt.this.isRunning();
		}

		@Override
		public MockRunContext getMockContext()
		{
			// Same shared context that JdbcVirt.getMockRunContext returns, built once in the
			// constructor.
			return mockRunContext;
		}

		@Override
		public MockResult<JdbcMockRequest, JdbcMockResponse> dispatchRequest(JdbcMockRequest request, JdbcMockResponse response) throws DispatchException
		{
			// Requests never arrive through the facade; the JdbcRecorder callbacks call
			// dispatchRequest on the matched operation directly.
			return null;
		}

		public int getMockResultCount()
		{
			// The count comes from the runner's transaction log, not from the dispatcher.
			return virtRunner.getTransactionLog().getResultCount();
		}

		@Override
		public JdbcMockResult getMockResultAt(int index)
		{
			return null;
		}

		public void setLogEnabled(boolean logEnabled)
		{
			virtRunner.getTransactionLog().setEnabled(logEnabled);
		}

		public void clearResults()
		{
			// Both stores are cleared: the transaction log's results and the dispatcher's own
			// results.
			virtRunner.getTransactionLog().clearResults();
			dispatcher.clearResults();
		}

		public void setMaxResults(long maxNumberOfResults)
		{
			// Only the dispatcher gets the limit; the transaction log is not touched.
			dispatcher.setMaxResults(maxNumberOfResults);
		}

		public void release()
		{
			// Delegates to the empty stop, so releasing the facade has no effect of its own.
			stop();
		}
	}

	private static final Logger log = LoggerFactory.getLogger(JdbcVirt.class);
	private static final MessageSupport messages = MessageSupport.getMessages(JdbcVirt.class);

	/**
	 * Built on the generic mock service in the constructor and used by afterRequest and by
	 * execute's on-request script; makeJdbcRequest builds a separate context per request.
	 */
	private final WsdlMockRunContext mockRunContext;
	private final JdbcMockService mockService;
	/**
	 * Created from the service in the constructor; cleared through the facade and told when the
	 * virt stops.
	 */
	private JdbcMockDispatcher dispatcher;
	/**
	 * Registered with the service as its mock runner in the constructor.
	 */
	private final JdbcMockRunner facade = new JdbcMockRunner();
	// Responses holding recorded result sets, looked up again in updateResultSet()
	private Set<JdbcMockResponse> recordedResponses = ConcurrentHashMap.newKeySet();
	/**
	 * Per-thread id of the statement object being handled; it keys pendingMockResponses, and get()
	 * returns null after clearActiveObjectId or before any set on this thread.
	 */
	private final ThreadLocal<Integer> activeObjectId = new ThreadLocal<>();
	/**
	 * Response chosen by execute() for each statement id, consumed by getResultSet() or
	 * getUpdateCount(); synchronized because several driver threads share it.
	 */
	private final Map<Integer,JdbcMockResponse> pendingMockResponses = Collections.synchronizedMap( new HashMap<>() );

	public JdbcVirt( final JdbcMockService service, final ListenerRegistry listenerRegistry )
	{
		super( service, listenerRegistry, log );
		this.mockService = service;

		// From here on, service-side calls to its runner reach this virt's transaction log and
		// dispatcher through the facade.
		service.setMockRunner( facade );

		// No request is attached to this context; it belongs to the virt rather than to one call.
		this.mockRunContext = new WsdlMockRunContext( getGenericMockService(), null );
		// The dispatcher gets the shared context created just above, so the context must exist
		// first.
		dispatcher = service.createDispatcher( mockRunContext );
	}

	@Override
	protected MockRunner getMockRunner()
	{
		return facade;
	}

	@Override
	protected WsdlMockRunContext getMockRunContext()
	{
		return mockRunContext;
	}

	@Override
	protected JdbcVirtResponse errorDispatch( final VirtContext context, final JdbcVirtRequest virtRequest ) throws Exception
	{
		// Error answers are not built here; the callbacks create them with createErrorResponse and
		// still report them through afterRequest.
		return null;
	}

	@Override
	public void setActiveObjectId( final int targetId )
	{
		// ThreadLocal, so the id must be set on the same thread that later calls execute,
		// getResultSet or getUpdateCount.
		activeObjectId.set( targetId );
	}

	@Override
	public void clearActiveObjectId()
	{
		// Removing the entry makes getPendingMockResponse return null on this thread until the
		// next set.
		activeObjectId.remove();
	}

	/**
	 * Tries, in order: a script-provided response, routing to the database, then dispatch to a
	 * stored response; unmatched keys may be added, passed through or rejected. Whenever a
	 * response was set, afterRequest runs in finally, including on the error paths.
	 */
	@Override
	public ResultSet handleReadQuery( final StatementKey key, final Callable<ResultSet> performRead ) throws SQLException
	{
		log.debug( "Handling read query {}", key );
		var operation = findOperation( key );
		// The request event is posted asynchronously, before any script runs or any routing
		// happens.
		EventBus.getEventBus().postAsync( new SvpOnJdbcRequestMessage( virtRunner, new JdbcVirtRequest( key ) ) );

		JdbcMockResponse response = null;
		try
		{
			if( operation.isPresent() )
			{
				log.debug( "Existing operation found for statement {}", key );
				var jdbcOperation = operation.get();
				var mockRequest = makeJdbcRequest( key );
				try
				{
					// A JdbcMockResult from the script wins and skips routing and dispatch; script
					// errors are only logged, and processing falls through to the normal path.
					var scriptResult = mockService.runOnRequestScript( ( WsdlMockRunContext ) mockRequest.getContext(), mockRequest );
					if( scriptResult instanceof JdbcMockResult )
					{
						response = ( ( JdbcMockResult ) scriptResult ).getMockResponse();
						// A script result without a response hands the caller a null ResultSet,
						// and afterRequest is skipped because response stays null.
						return response == null ? null : response.getResultSet();
					}
				}
				catch( ScriptException e )
				{
					Logging.logError( e.getCause(), e.getMessage() );
				}
				catch( Exception e )
				{
					log.info( "Error running Request script", e );
				}

				if( operationShouldRoute( jdbcOperation, mockRequest ) )
				{
					log.debug( "Routing read query {} to {}", key, getTargetJdbcUrl() );
					// The real query runs here and its rows are copied into a
					// SerializableResultSet.
					var resultSet = wrapResultSet( performRead.call() );
					// Saves only when the operation keeps routed responses and no existing
					// response has equal rows; two routed reads returning the same rows therefore
					// add just one response.
					if( jdbcOperation.isSaveRoutedResponse() && !resultSetAlreadyExists( jdbcOperation, resultSet ) )
					{
						// Save the routed result as a new response
						var responseName = ModelItemNamer.createName( "Response", jdbcOperation.getMockResponses() );
						response = jdbcOperation.addNewMockResponse( responseName );
						response.setResultSet( resultSet );

						// Tracked so updateResultSet can later swap in a newer wrapper for this
						// response.
						recordedResponses.add( response );
					}
					else
					{
						// Wrap result to make sure original resultSet is untouched
						response = createDetachedResponse( key, new SerializableResultSet( resultSet ) );
					}

					return response.getResultSet();
				}
				else
				{
					log.debug( "Returning virtualized response for statement {}", key );
					// Throws DispatchException when no stored response fits, which the handler
					// below turns into a ResponseNotFound SQLException.
					response = jdbcOperation.dispatchRequest( mockRequest );
					return response.getResultSet();
				}
			}
			else
			{
				// Both unmatched branches need route mode; when add-unmatched and route-unmatched
				// are both on, adding wins.
				if( isRouteModeEnabled() && isAddUnmatchedOperation() )
				{
					log.debug( "Routing statement {} to {} and adding unknown operation", key, getTargetJdbcUrl() );

					// The raw result is passed on; addReadOperation wraps it itself.
					var resultSet = performRead.call();
					var newOperation = addReadOperation( key, resultSet );
					// Note that the first response is always the right one
					response = ( JdbcMockResponse ) newOperation.getMockResponseAt( 0 );
					// Recorded so updateResultSet can find this response later.
					recordedResponses.add( response );

					return response.getResultSet();
				}
				else if( isRouteModeEnabled() && isRouteUnmatchedOperation() )
				{
					log.debug( "Routing unmatched call {} to {}", key, getTargetJdbcUrl() );
					var resultSet = wrapResultSet( performRead.call() );
					// Wrap result to make sure original resultSet is untouched
					response = createDetachedResponse( key, new SerializableResultSet( resultSet ) );

					return response.getResultSet();
				}

				// The error response exists only so afterRequest reports the failed call before
				// the SQLException reaches the caller.
				response = createErrorResponse( key, messages.get( "JdbcVirt.OperationNotFound", key ) );
				throw new SQLException( messages.get( "JdbcVirt.OperationNotFound", key ) );
			}
		}
		catch( DispatchException e )
		{
			// The message names a missing response, while the OperationNotFound case above names a
			// missing operation.
			response = createErrorResponse( key, messages.get( "JdbcVirt.ResponseNotFound" ) );
			throw new SQLException( messages.get( "JdbcVirt.ResponseNotFound" ) );
		}
		catch( SQLException e )
		{
			// SQLExceptions from the database or from the branches above propagate unchanged;
			// anything else is wrapped with its cause.
			throw e;
		}
		catch( Exception e )
		{
			throw new SQLException( "Unexpected error while processing read query", e );
		}
		finally
		{
			if( response != null )
			{
				afterRequest( key, response );
			}
		}
	}

	/**
	 * Builds a response on a fresh operation that is never added to the service, so nothing gets
	 * saved. The result's type picks the field: SerializableResultSet sets rows, Integer a
	 * modification count, Boolean an execute result; null or any other type leaves the response
	 * empty. For example, createErrorResponse passes false and gets an execute result of false.
	 */
	protected JdbcMockResponse createDetachedResponse( final StatementKey key, final Object result )
	{
		var detachedMockOperation = new JdbcMockOperation( CustomOperationConfig.Factory.newInstance(), key, getGenericMockService() );
		var response = new JdbcMockResponse( CustomResponseConfig.Factory.newInstance(), detachedMockOperation );

		if( result instanceof SerializableResultSet )
		{
			response.setResultSet( ( SerializableResultSet ) result );
		}
		else if( result instanceof Integer )
		{
			response.setModificationCount( ( Integer ) result );
		}
		else if( result instanceof Boolean )
		{
			response.setExecuteResult( ( Boolean ) result );
		}
		return response;
	}

	private boolean resultSetAlreadyExists( final JdbcMockOperation jdbcOperation, final SerializableResultSet resultSet )
	{
		// Compares each existing response's rows with equals; a response whose getResultSet throws
		// counts as not equal.
		return jdbcOperation.getMockResponses().stream().anyMatch( res ->
		{
			try
			{
				// TODO This is expensive, cache all existing rows in memory?
				return resultSet.equals( res.getResultSet() );
			}
			catch( SQLException e )
			{
				return false;
			}
		} );
	}

	private void afterRequest( final StatementKey key, final JdbcMockResponse response )
	{
		var request = new JdbcVirtRequest( key );
		// A new request and result are built from the key alone, stamped with the current time, so
		// the script and event see the statement but not the per-request context.
		var mockResult = new JdbcMockResult( new JdbcMockRequest( request, mockRunContext ), response, System.currentTimeMillis(), 0 );
		try
		{
			// Script failures are only logged, so the response event below is still posted.
			mockService.runAfterRequestScript( mockRunContext, mockResult );
		}
		catch( ScriptException e )
		{
			Logging.logError( e.getCause(), e.getMessage() );
		}
		catch( Exception e )
		{
			log.info( "Error running After Request script", e );
		}
		// Posted synchronously, unlike the request event, which uses postAsync.
		EventBus.getEventBus().post( new SvpOnJdbcVirtResponseMessage( virtRunner, mockResult ) );
	}

	/**
	 * Mirrors handleReadQuery but answers with a modification count; a missing response or a null
	 * count becomes 0.
	 */
	@Override
	public int handleWriteQuery( final StatementKey key, final Callable<Integer> performUpdate ) throws SQLException
	{
		log.debug( "Handling database write {}", key );
		var matchingOperation = findOperation( key );
		JdbcMockResponse response = null;

		EventBus.getEventBus().postAsync( new SvpOnJdbcRequestMessage( virtRunner, new JdbcVirtRequest( key ) ) );

		try
		{
			if( matchingOperation.isPresent() )
			{
				log.debug( "Existing operation found for statement {}", key );
				var operation = matchingOperation.get();
				var mockRequest = makeJdbcRequest( key );
				try
				{
					var scriptResult = mockService.runOnRequestScript( ( WsdlMockRunContext ) mockRequest.getContext(), mockRequest );
					if( scriptResult instanceof JdbcMockResult )
					{
						response = ( ( JdbcMockResult ) scriptResult ).getMockResponse();
						// A script response with no count yields 0 rows modified.
						return response == null || response.getModificationCount() == null ? 0 : response.getModificationCount();
					}
				}
				catch( ScriptException e )
				{
					Logging.logError( e.getCause(), e.getMessage() );
				}
				catch( Exception e )
				{
					log.info( "Error running Request script", e );
				}

				if( operationShouldRoute( operation, mockRequest ) )
				{
					log.debug( "Routing database write {} to {}", key, getTargetJdbcUrl() );
					// The real update runs here; its count decides which response is recorded.
					int modificationCount = performUpdate.call();

					var existingResponses = operation.getMockResponses();
					// Reuses the first response with the same count. For example, if the database
					// reports 3 rows and Response 2 already holds 3, Response 2 is used; otherwise
					// a new response with a generated name gets the count.
					var existingResponse = existingResponses.stream().filter( res -> Integer.valueOf( modificationCount ).equals( res.getModificationCount() ) ).findFirst();
					if( existingResponse.isPresent() )
					{
						response = existingResponse.get();
					}
					else
					{
						// Add response if result has not been recorded yet
						var responseName = ModelItemNamer.createName( "Response", existingResponses );
						response = operation.addNewMockResponse( responseName );
						response.setModificationCount( modificationCount );
					}
				}
				else
				{
					log.debug( "Returning virtualized response to write {}", key );
					// Return virtualized response
					response = operation.dispatchRequest( mockRequest );
				}
				// Covers both the routed and the dispatched case; a null response or count gives
				// 0.
				return response == null || response.getModificationCount() == null ? 0 : response.getModificationCount();
			}
			else
			{
				if( isRouteModeEnabled() && isAddUnmatchedOperation() )
				{
					log.debug( "Routing statement {} to {} and adding unknown operation", key, getTargetJdbcUrl() );
					int modificationCount = performUpdate.call();
					// The new operation holds a single response carrying the routed count.
					var newOperation = addWriteOperation( key, modificationCount );
					// Note that the first response is always the right one
					response = ( JdbcMockResponse ) newOperation.getMockResponseAt( 0 );

					// Unboxes the Integer just stored from an int, so it cannot be null here.
					return response.getModificationCount();

				}
				else if( isRouteModeEnabled() && isRouteUnmatchedOperation() )
				{
					// Route query but pass it through to "database"
					log.debug( "Routing unmatched call {} to {}", key, getTargetJdbcUrl() );
					// Boxed, so createDetachedResponse takes its Integer branch and records the
					// count.
					Integer updateCount = performUpdate.call();
					response = createDetachedResponse( key, updateCount );

					return updateCount;
				}
				else if( !isRouteModeEnabled() && mockService.isIgnoreUnknownWrites() )
				{
					// Return virtualized response
					log.debug( "Ignoring unknown write {} - returning dummy request", key, getTargetJdbcUrl() );
					// Reached only with route mode off and ignore-unknown-writes on, for any
					// unmatched SQL. getMockedUpdateCount gives "DROP TABLE t" 0 and "INSERT INTO
					// t ..." 1.
					var updateCount = getMockedUpdateCount( key );
					response = createDetachedResponse( key, updateCount );

					return updateCount;
				}

				response = createErrorResponse( key, messages.get( "JdbcVirt.OperationNotFound", key ) );
				throw new SQLException( messages.get( "JdbcVirt.OperationNotFound", key ) );
			}
		}
		catch( DispatchException e )
		{
			response = createErrorResponse( key, messages.get( "JdbcVirt.ResponseNotFound" ) );
			throw new SQLException( messages.get( "JdbcVirt.ResponseNotFound" ) );
		}
		catch( SQLException e )
		{
			throw e;
		}
		catch( Throwable e )
		{
			// Catches Throwable, so Errors from the database call also reach the caller as
			// SQLException.
			throw new SQLException( "Unexpected error while executing write operation", e );
		}
		finally
		{
			if( response != null )
			{
				afterRequest( key, response );
			}
		}
	}

	/**
	 * Posts no events and runs no scripts. It returns null when no operation matches. In route
	 * mode it fetches the real value and stores it on the dispatched response; otherwise it reads
	 * the value stored there.
	 */
	@Override
	public Object handleGetOutParameter( final StatementKey key, final Object parameterKey, final Callable<Object> getParameter ) throws SQLException
	{
		try
		{
			var matchingOperation = findOperation( key );
			JdbcMockResponse mockResponse;
			Object parameterValue = null;
			if( matchingOperation.isPresent() )
			{
				var operation = matchingOperation.get();
				var mockRequest = makeJdbcRequest( key );
				// Dispatch runs even in route mode, to pick which stored response receives the
				// real value.
				mockResponse = operation.dispatchRequest( mockRequest );
				if( isRouteModeEnabled() )
				{
					// TODO check that this works right! Are parameters being properly updated?
					parameterValue = getParameter.call();

					if( mockResponse != null )
					{
						// Always update stored parameter!
						mockResponse.addOutputParameter( parameterKey, parameterValue );
					}
				}
				else
				{
					parameterValue = mockResponse == null ? null : mockResponse.getOutputParameter( parameterKey );
				}
			}

			return parameterValue;
		}
		catch( SQLException e )
		{
			throw e;
		}
		catch( Throwable e )
		{
			throw new SQLException( "Unexpected error while getting procedure output parameter", e );
		}
	}

	/**
	 * Both the service-wide route mode and the operation's own shouldRoute decision must agree
	 * before the database is called.
	 */
	private boolean operationShouldRoute( final JdbcMockOperation operation, final JdbcMockRequest request ) throws Exception
	{
		if( isRouteModeEnabled() && operation.shouldRoute( request ) )
		{
			return true;
		}
		// Default - return virtualized response
		return false;
	}

	/**
	 * Same decision order as handleReadQuery, but the chosen response is also stored in
	 * pendingMockResponses under the thread's active id. That lets the next getResultSet or
	 * getUpdateCount on the same statement reuse it.
	 */
	@Override
	public boolean handleExecute( final StatementKey key, final Callable<Boolean> performExecute ) throws SQLException
	{
		log.debug( "Handling execute() call for {}", key );
		EventBus.getEventBus().postAsync( new SvpOnJdbcRequestMessage( virtRunner, new JdbcVirtRequest( key ) ) );
		var matchingOperation = findOperation( key );
		JdbcMockResponse response = null;

		try
		{
			if( matchingOperation.isPresent() )
			{
				log.debug( "Existing operation found for statement {}", key );
				var operation = matchingOperation.get();

				var mockRequest = makeJdbcRequest( key );
				try
				{
					// Unlike the read and write handlers, the script runs with the shared
					// mockRunContext rather than the request's own context.
					var scriptResult = mockService.runOnRequestScript( mockRunContext, mockRequest );
					if( scriptResult instanceof JdbcMockResult )
					{
						response = ( ( JdbcMockResult ) scriptResult ).getMockResponse();
						// An empty execute result on the script's response counts as false.
						return response == null ? false : response.getExecuteResult().orElse( false );
					}
				}
				catch( ScriptException e )
				{
					Logging.logError( e.getCause(), e.getMessage() );
				}
				catch( Exception e )
				{
					log.info( "Error running Request script", e );
				}

				if( operationShouldRoute( operation, mockRequest ) )
				{
					log.debug( "Routing execute() call for {} to {}", key, getTargetJdbcUrl() );
					// The real execute runs here; its boolean says whether a result set follows.
					boolean result = performExecute.call();
					// Without saving, nothing becomes pending, so a later getResultSet finds no
					// response to record rows on.
					if( operation.isSaveRoutedResponse() )
					{
						// Remember a response for the actual result, reusing a saved one if present
						var matching = operation.getMockResponses().stream().filter( ( existing ) -> Boolean.valueOf( result ).equals( existing.getExecuteResult().orElse( null ) ) ).findAny();
						if( matching.isPresent() )
						{
							// Current result is already saved
							response = matching.get();
							// Make sure we return the right response in the end
							pendingMockResponses.put( activeObjectId.get(), response );
						}
						else
						{
							// Save actual response
							var newResponse = operation.addNewMockResponse( ModelItemNamer.createName( "Response", operation.getMockResponses() ) );
							// The new response starts with only the execute result; getResultSet
							// or getUpdateCount fills in its rows or count.
							newResponse.setExecuteResult( result );
							response = newResponse;

							// Pending, so the following getResultSet can attach the routed rows to
							// this new response.
							pendingMockResponses.put( activeObjectId.get(), newResponse );
						}
					}

					return result;
				}
				else
				{
					// Dispatch response on saved responses for this statement
					response = operation.dispatchRequest( mockRequest );
					if( response != null )
					{
						// Kept pending so the matching getResultSet or getUpdateCount returns this
						// response's rows or count.
						pendingMockResponses.put( activeObjectId.get(), response );
						return response.getExecuteResult().orElse( false );
					}
					// No stored response was chosen, so execute reports false and nothing is left
					// pending.
					return false;
				}
			}
			else
			{
				if( isRouteModeEnabled() && isAddUnmatchedOperation() )
				{
					// The real execute runs, and its result becomes the new operation's single
					// response.
					boolean executeResult = performExecute.call();
					var operation = addExecuteOperation( key, executeResult );

					// Note that the first response is always the right one
					response = ( JdbcMockResponse ) operation.getMockResponseAt( 0 );

					// Pending as well, so the rows fetched next are attached to the newly added
					// operation.
					pendingMockResponses.put( activeObjectId.get(), response );

					return response.getExecuteResult().orElse( false );
				}
				else if( isRouteModeEnabled() && isRouteUnmatchedOperation() )
				{
					// Route query but pass it through to "database"
					Boolean executeResult = performExecute.call();
					// Detached and not pending; the follow-up getResultSet takes its own unmatched
					// route path.
					response = createDetachedResponse( key, executeResult );

					return executeResult;
				}
				else if( !isRouteModeEnabled() && mockService.isIgnoreUnknownWrites() && seemsToBeDatabaseWrite( key ) )
				{
					// Return virtualized response
					response = createDetachedResponse( key, false );
					// Only SQL that starts with a write or DDL keyword gets here; false tells the
					// caller no result set follows.
					return false;
				}

				response = createErrorResponse( key, messages.get( "JdbcVirt.OperationNotFound", key ) );

				throw new SQLException( messages.get( "JdbcVirt.OperationNotFound", key ) );
			}
		}
		catch( DispatchException e )
		{
			response = createErrorResponse( key, messages.get( "JdbcVirt.ResponseNotFound" ) );

			throw new SQLException( messages.get( "JdbcVirt.ResponseNotFound" ) );
		}
		catch( SQLException e )
		{
			throw e;
		}
		catch( Throwable e )
		{
			throw new SQLException( "Unexpected error while executing statement", e );
		}
		finally
		{
			if( response != null )
			{
				afterRequest( key, response );
			}
		}
	}

	/**
	 * Prefix test on the trimmed, lower-cased SQL. "  UPDATE t SET a=1" gives true, while "select
	 * ..." or "with ... insert" gives false.
	 */
	private boolean seemsToBeDatabaseWrite( final StatementKey key )
	{
		// TODO Use generated PreparedStatement subclasses instead of workaround!
		var normalizedSql = key.getSql().trim().toLowerCase();
		return normalizedSql.startsWith( "insert" ) ||
						normalizedSql.startsWith( "update" ) ||
						normalizedSql.startsWith( "delete" ) ||
						normalizedSql.startsWith( "create" ) ||
						normalizedSql.startsWith( "alter" ) ||
						normalizedSql.startsWith( "drop" );
	}

	/**
	 * A detached response carrying execute result false, named after the error message so the
	 * after-request script and event can show why the call failed.
	 */
	private JdbcMockResponse createErrorResponse( final StatementKey key, final String name )
	{
		var response = createDetachedResponse( key, false );
		response.setName( name );

		return response;
	}

	/**
	 * Follows execute(). Routed calls may record the real rows on the pending response, while
	 * dispatched calls return the pending response's stored rows. Unmatched keys are passed
	 * through, answered with null for ignored writes, or rejected.
	 */
	@Override
	public ResultSet getResultSet( final StatementKey key, final Callable<ResultSet> getResultSet ) throws SQLException
	{
		try
		{
			log.debug( "Getting ResultSet for statement {}", key );
			var matchingOperation = findOperation( key );
			if( matchingOperation.isPresent() )
			{
				log.debug( "Existing operation found for statement {}", key );
				var operation = matchingOperation.get();
				var mockRequest = makeJdbcRequest( key );
				if( operationShouldRoute( operation, mockRequest ) )
				{
					// Route get result
					var routedResultSet = getResultSet.call();
					// A null result set is passed back as is, and nothing is recorded.
					if( routedResultSet == null )
					{
						return null;
					}
					var realResultSet = new SerializableResultSet( routedResultSet );
					if( operation.isSaveRoutedResponse() )
					{
						// The response execute() left pending for this thread's statement, or null
						// if none.
						var mockResponse = getPendingMockResponse();
						if( mockResponse != null )
						{
							// Record the routed result on the response pending from execute()
							if( operation.getMockResponses().stream().anyMatch( response -> response != mockResponse && realResultSet.equals( getResultSet( response ) ) ) )
							{
								// Remove obsolete response as it matches another existing response
								operation.removeMockResponse( mockResponse );
							}
							// If another response already had these rows, the pending one was just
							// removed from the operation. It still gets the rows when empty; when
							// it held different rows, a new response takes them. For example,
							// pending rows A with routed rows B leaves A in place and adds a
							// response with B.
							if( mockResponse.getResultSet() == null )
								mockResponse.setResultSet( realResultSet );
							else if( !mockResponse.getResultSet().equals( realResultSet ) )
							{
								// Make sure previous response is not lost
								var newResponse = operation.addNewMockResponse( ModelItemNamer.createName( "Response", operation.getMockResponses() ) );
								newResponse.setResultSet( realResultSet );
							}
							// The pending response is tracked for updateResultSet even when the
							// rows went to a new response.
							recordedResponses.add( mockResponse );

							// Consumed, so a second getResultSet for the same id no longer sees
							// this response.
							removePendingMockResponse();

							return realResultSet;
						}
					}

					// Nothing pending, or not saving: the routed copy is returned without being
					// recorded.
					return realResultSet;
				}
				else
				{
					// Use stored result set from previous step either from routing or from saved response
					var mockResponse = getPendingMockResponse();
					if( mockResponse != null )
					{
						// A pending response without rows stays pending and null is returned. For
						// example, a response dispatched for a write holds only a count, which
						// getUpdateCount can still consume.
						SerializableResultSet resultSet = mockResponse.getResultSet();

						if( resultSet != null )
						{
							removePendingMockResponse();
						}

						return resultSet;
					}
					else
					{
						// With no pending response, an empty result set is returned instead of
						// null.
						return new SerializableResultSet();
					}
				}
			}
			else
			{
				if( isRouteModeEnabled() && isRouteUnmatchedOperation() )
				{
					var routedResultSet = getResultSet.call();
					// Pass-through for unmatched keys; the copy is not recorded anywhere.
					return ( routedResultSet == null ? null : new SerializableResultSet( routedResultSet ) );
				}
				else if( mockService.isIgnoreUnknownWrites() && seemsToBeDatabaseWrite( key ) )
				{
					// Null here means no result set for an ignored write, matching the false that
					// execute returned.
					return null;
				}
				throw new SQLException( "No virtualized result found for " + key );
			}
		}
		catch( SQLException e )
		{
			throw e;
		}
		catch( Exception e )
		{
			throw new SQLException( "Unexpected error while executing getResultSet()", e );
		}
	}

	/**
	 * Uses the current thread's id; if none is set, the lookup key is null.
	 */
	private void removePendingMockResponse()
	{
		pendingMockResponses.remove( activeObjectId.get() );
	}

	/**
	 * Wraps getResultSet for use inside a lambda; a failure becomes null, which never equals a
	 * real result set.
	 */
	private SerializableResultSet getResultSet( final JdbcMockResponse response )
	{
		try
		{
			return response.getResultSet();
		}
		catch( SQLException e )
		{
			return null;
		}
	}

	/**
	 * Null when this thread has no active id, so callbacks without setActiveObjectId never see a
	 * pending response.
	 */
	private synchronized JdbcMockResponse getPendingMockResponse()
	{
		var key = activeObjectId.get();
		if( key == null )
		{
			return null;
		}
		return pendingMockResponses.get( key );
	}

	@Override
	public Object handleGenericJdbcCall( final Callable<Object> performCall ) throws SQLException
	{
		try
		{
			// Outside route mode, every generic call answers null, whatever its expected type.
			return isRouteModeEnabled() ? performCall.call() : null;
		}
		catch( SQLException e )
		{
			throw e;
		}
		catch( Exception e )
		{
			// The original exception is reduced to its text; it is not attached as the cause.
			throw new SQLException( "Error executing operation: " + e.toString() );
		}
	}

	@Override
	public SerializableDatabaseMetaData getDatabaseMetaData( final Callable<DatabaseMetaData> getMetaData ) throws SQLException
	{
		if( isRouteModeEnabled() )
		{
			try
			{
				// The real metadata is copied and stored on the service, so later calls with route
				// mode off return the most recently captured copy.
				var metaData = new SerializableDatabaseMetaData( getMetaData.call() );
				mockService.setMetaData( metaData );

				return metaData;
			}
			catch( SQLException e )
			{
				throw e;
			}
			catch( Exception e )
			{
				throw new SQLException( "Error getting meta data: " + e );
			}

		}
		else
		{
			return mockService.getMetaData();
		}
	}

	/**
	 * Counterpart of getResultSet for update counts. It consumes the pending response from
	 * execute() and returns 0 when nothing is known.
	 */
	@Override
	public int getUpdateCount( final StatementKey key, final Callable<Integer> getUpdateCount ) throws SQLException
	{
		try
		{
			log.debug( "Getting update count for statement {}", key );
			var matchingOperation = findOperation( key );
			if( matchingOperation.isPresent() )
			{

				log.debug( "Existing operation found for statement {}", key );
				var operation = matchingOperation.get();
				var mockRequest = makeJdbcRequest( key );
				if( operationShouldRoute( operation, mockRequest ) )
				{
					int modificationCount = getUpdateCount.call();
					if( operation.isSaveRoutedResponse() )
					{
						var mockResponse = getPendingMockResponse();
						// Fills the count only on a response that has none; an existing count is
						// never overwritten.
						if( mockResponse != null && mockResponse.getModificationCount() == null )
						{
							mockResponse.setModificationCount( modificationCount );
						}
						// Always remove as the modification count might not be correct anymore later
						removePendingMockResponse();
					}

					return modificationCount;
				}
				else
				{
					var mockResponse = getPendingMockResponse();
					if( mockResponse != null )
					{
						removePendingMockResponse();

						// A pending response with no count, such as one holding only rows, yields
						// 0.
						return mockResponse.getModificationCount() == null ? 0 : mockResponse.getModificationCount();
					}
					else
					{
						return 0;
					}
				}
			}
			else
			{
				if( isRouteModeEnabled() && isRouteUnmatchedOperation() )
				{
					// Unlike the earlier handlers, this path checks route-unmatched only;
					// add-unmatched is not consulted.
					return getUpdateCount.call();
				}
				else if( mockService.isIgnoreUnknownWrites() && seemsToBeDatabaseWrite( key ) )
				{
					// Only reached for SQL starting with a write or DDL keyword.
					return getMockedUpdateCount( key );
				}
				throw new SQLException( "No virtualized result found for " + key );
			}
		}
		catch( SQLException e )
		{
			throw e;
		}
		catch( Exception e )
		{
			throw new SQLException( "Unexpected error while executing getUpdateCount()", e );
		}

	}

	/**
	 * Shared by handleWriteQuery and getUpdateCount; "CREATE TABLE t" gives 0 and "delete from t"
	 * gives 1.
	 */
	private int getMockedUpdateCount( final StatementKey key )
	{
		// DDL statements report no modified rows, everything else one
		String trimmedStatement = key.getSql().toLowerCase().trim();
		return ( trimmedStatement.startsWith( "create" ) || trimmedStatement.startsWith( "drop" ) || trimmedStatement.startsWith( "alter" ) ) ?
						0 : 1;
	}

	/**
	 * Scans the tracked responses for one whose stored wrapper's unwrap() is this exact object
	 * (identity, not equals) and replaces the first match. With no match nothing changes, and a
	 * failing getResultSet propagates.
	 */
	@Override
	public void updateResultSet( final SerializableResultSet resultSet ) throws SQLException
	{
		// Replace the recorded result set that wraps the given one
		for( JdbcMockResponse response : recordedResponses )
		{
			var savedResultSet = response.getResultSet();
			if( savedResultSet != null && savedResultSet.unwrap() == resultSet )
			{
				response.setResultSet( resultSet );
				break;
			}
		}
	}

	/**
	 * Each request gets a fresh context on the mock service with no request attached, so scripts
	 * don't share per-request state.
	 */
	private JdbcMockRequest makeJdbcRequest( final StatementKey key )
	{
		var context = new WsdlMockRunContext( mockService, null );
		return new JdbcMockRequest( new JdbcVirtRequest( key ), context );
	}

	/**
	 * Creates an operation for the key with routing and saving switched on and one response,
	 * "Response 1", holding a copy of the rows. The callers therefore take response index 0.
	 */
	private JdbcMockOperation addReadOperation( final StatementKey key, final ResultSet result ) throws SQLException
	{
		var newOperation = mockService.createNewMockOperation( key );
		newOperation.setRouteEnabled( true );
		newOperation.setSaveRoutedResponse( true );
		var response = newOperation.addNewMockResponse( "Response 1" );
		SerializableResultSet cachedRowSet = wrapResultSet( result );
		response.setResultSet( cachedRowSet );

		return newOperation;
	}

	/**
	 * Same shape as addReadOperation, with the single response carrying the routed modification
	 * count.
	 */
	private JdbcMockOperation addWriteOperation( final StatementKey key, final int modificationCount ) throws SQLException
	{
		var newOperation = mockService.createNewMockOperation( key );
		newOperation.setRouteEnabled( true );
		newOperation.setSaveRoutedResponse( true );
		var response = newOperation.addNewMockResponse( "Response 1" );
		response.setModificationCount( modificationCount );

		return newOperation;
	}

	/**
	 * Same shape again, with the single response carrying the routed execute result.
	 */
	private JdbcMockOperation addExecuteOperation( final StatementKey key, final boolean result ) throws SQLException
	{
		var newOperation = mockService.createNewMockOperation( key );
		newOperation.setRouteEnabled( true );
		newOperation.setSaveRoutedResponse( true );
		var response = newOperation.addNewMockResponse( "Response 1" );
		response.setExecuteResult( result );
		return newOperation;
	}

	private SerializableResultSet wrapResultSet( final ResultSet result ) throws SQLException
	{
		return new SerializableResultSet( result );
	}

	/**
	 * Operations are tried in list order; when several accept the key, the first one wins.
	 */
	private Optional<JdbcMockOperation> findOperation( final StatementKey statementKey )
	{
		return mockService.getMockOperationList().stream()
						.filter( operation -> operation.matchesResultSetKey( statementKey ) ).findFirst();
	}

	@Override
	protected JdbcVirtResponse regularDispatch( final JdbcVirtRequest virtRequest ) throws VirtDispatchException
	{
		// Responses are created directly in the JdbcRecorder callbacks
		simulateDelay();
		return null;
	}

	@Override
	public void synchTo( final RemoteVirtState virtItem )
	{
		virtItem.setTitle( getName() );
		virtItem.setVirtType( getClass().getSimpleName() );
		virtItem.setDescription( getDescription() );
		// Reported as running only when a runner exists and is running.
		virtItem.setRunningAndResetTimerAndCounter( getVirtRunner() != null && getVirtRunner().isRunning() );

		VirtItemHelper.setAutoStartVirt( virtItem, getAutoStart() );
		VirtItemHelper.setPortOn( virtItem, getPort() );
		VirtItemHelper.setRouteModeEnabledOn( virtItem, isRouteModeEnabled() );
		VirtItemHelper.setTargetJdbcUrlOn( virtItem, getTargetJdbcUrl() );
	}

	@Override
	protected boolean shouldCheckVirtError( final VirtError virtError )
	{
		// Virt errors are never checked for this virt type.
		return false;
	}

	@Override
	public void onStop()
	{
		// The base class stops first; the dispatcher is told afterwards.
		super.onStop();

		dispatcher.onVirtStop();
	}

	@Override
	public void setPort( final int port )
	{
		// The port lives on the mock service; this class keeps no copy.
		mockService.setPort( port );
	}

	@Override
	public int getPort()
	{
		return mockService.getPort();
	}

	@Override
	public int getDefaultStartingPort()
	{
		return DEFAULT_STARTING_PORT;
	}

	/**
	 * These connection settings and the routing flags below are read from the mock service on
	 * every callback, so changes apply to the next statement.
	 */
	public String getTargetJdbcUrl()
	{
		return mockService.getTargetJdbcUrl();
	}

	public void setTargetJdbcUrl( final String jdbcUrl )
	{
		mockService.setTargetJdbcUrl( jdbcUrl );
	}

	public String getUserName()
	{
		return mockService.getUserName();
	}

	public void setUserName( final String userName )
	{
		mockService.setUserName( userName );
	}

	public String getPassword()
	{
		return mockService.getPassword();
	}

	public void setPassword( final String password )
	{
		mockService.setPassword( password );
	}

	@Override
	public boolean isRouteModeEnabled()
	{
		// Gates every routing path above; with it off, unmatched statements are handled by
		// ignore-unknown-writes or rejected.
		return mockService.isRouteModeEnabled();
	}

	@Override
	public void setRouteModeEnabled( final boolean routing )
	{
		mockService.setRouteModeEnabled( routing );
	}

	public boolean isRouteUnmatchedOperation()
	{
		// Used only for statements no operation matches. In reads, writes and execute,
		// add-unmatched takes precedence over it.
		return mockService.isRouteUnmatchedOperation();
	}

	public void setRouteUnmatchedOperation( final boolean routeUnmatched )
	{
		mockService.setRouteUnmatchedOperation( routeUnmatched );
	}

	public boolean isAddUnmatchedOperation()
	{
		// Checked before route-unmatched in reads, writes and execute; getResultSet and
		// getUpdateCount never consult it.
		return mockService.isAddUnmatchedOperation();
	}

	public void setAddUnmatchedOperation( final boolean addUnmatchedOperation )
	{
		mockService.setAddUnmatchedOperation( addUnmatchedOperation );
	}
}
