/*
 * Exposes a JDBC Connection that either forwards to a real target database (route mode) or answers
 * locally when there is none, and serves remote clients by running their calls against itself or
 * against objects it has handed out. Statements are returned as proxies whose invocation handlers
 * receive the recorder and the current schema and catalog. processRemoteRequest maps a request's
 * object id to a target, invokes the named method by reflection, caches any statement, result set
 * or LOB it returns under a fresh id, and drops cached objects on close. Database metadata is
 * fetched through the recorder on a background thread started by the constructor. Real savepoints
 * are remembered by id or name so that savepoints sent back by callers can be matched to the
 * originals.
 */
package com.welvitro.servicev.jdbc.driver;

import com.eviware.soapui.support.StringUtils;
import com.welvitro.servicev.core.engine.impl.jdbc.JdbcVirt;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcVirtConnection implements Connection
{
	private static final Logger log = LoggerFactory.getLogger(JdbcVirtConnection.class);

	/**
	 * Object id 0 in a remote request addresses this connection itself; id 1 is the id sent back
	 * with metadata replies.
	 */
	private static final int THIS_ID = 0;
	private static final int META_DATA_ID = 1;

	private static final int DEFAULT_TRANSACTION_ISOLATION = Connection.TRANSACTION_READ_COMMITTED;
	/**
	 * Completed on a single-thread executor started in the constructor; processRemoteRequest
	 * blocks on it when a client asks for getMetaData.
	 */
	private Future<SerializableDatabaseMetaData> databaseMetaData;
	/**
	 * Passed to every statement invocation handler, and told which object id each remote call is
	 * working on.
	 */
	private JdbcRecorder recorder;
	/**
	 * Null when route mode is off; the methods below check it and fall back to a local answer, a
	 * local object or SQLFeatureNotSupportedException.
	 */
	private Connection wrappedConnection;
	/**
	 * Kept here so getSchema and getCatalog answer without a target and each new statement handler
	 * gets the values current at its creation.
	 */
	private String schema = "";
	private String catalog = "";
	/**
	 * Objects handed out to remote clients, keyed by the id returned in the response that created
	 * them.
	 */
	private Map<Integer, Object> objectCache = new ConcurrentHashMap<>();
	// for each cached object, the id of the object that gave it (0 for this connection), so a
	// closed statement takes its result sets with it
	private Map<Integer, Integer> ownerIds = new ConcurrentHashMap<>();
	/**
	 * Real savepoints from the target, keyed by their numeric id, or by their name when the id
	 * cannot be read.
	 */
	private Map<Object, Savepoint> savepoints = new HashMap<>();
	/**
	 * Starts at 2 and is incremented before use, so the first cached object gets id 3 and never
	 * clashes with the reserved ids 0 and 1.
	 */
	private AtomicInteger nextObjectId = new AtomicInteger(META_DATA_ID + 1);

	public JdbcVirtConnection( JdbcVirt jdbcVirt )
			throws SQLException
	{
		// Opens the target connection only in route mode; otherwise the connection runs without a
		// database.
		this( jdbcVirt.isRouteModeEnabled() ? createJdbcConnection( jdbcVirt ) : null, jdbcVirt );
		this.recorder = jdbcVirt;

	}

	private static Connection createJdbcConnection( JdbcVirt jdbcVirt )
			throws SQLException
	{
		// With no user name only the URL is used, so any credentials must be carried in the URL
		// itself.
		if( StringUtils.isNullOrEmpty( jdbcVirt.getUserName() ) )
		{
			return DriverManager.getConnection( jdbcVirt.getTargetJdbcUrl() );
		}
		else
		{
			return DriverManager.getConnection( jdbcVirt.getTargetJdbcUrl(), jdbcVirt.getUserName(), jdbcVirt.getPassword() );
		}
	}

	/**
	 * Takes the target connection (possibly null) and recorder directly, and starts the metadata
	 * lookup at once.
	 */
	JdbcVirtConnection( Connection connection, JdbcRecorder recorder )
	{
		this.wrappedConnection = connection;
		this.recorder = recorder;

		ExecutorService metaDataExecutor = Executors.newSingleThreadExecutor();
		// The recorder receives a supplier that reads the target's metadata, so the recorder
		// decides whether the real metadata is read.
		this.databaseMetaData = metaDataExecutor
				.submit( () -> recorder.getDatabaseMetaData( () -> this.wrappedConnection
						.getMetaData() ) );
		// Lets the executor's thread end once its single task is done, without waiting for it
		// here.
		metaDataExecutor.shutdown();
	}

	void setRecorder( JdbcRecorder recorder )
	{
		this.recorder = recorder;
	}

	@Override
	public void abort( Executor executor ) throws SQLException
	{
		if( wrappedConnection != null )
		{
			wrappedConnection.abort( executor );
		}
	}

	@Override
	public void clearWarnings() throws SQLException
	{
		if( wrappedConnection != null )
		{
			wrappedConnection.clearWarnings();
		}
	}

	@Override
	public void close() throws SQLException

	{
		if( wrappedConnection != null )
		{
			wrappedConnection.close();
		}
	}

	@Override
	public void commit() throws SQLException
	{
		if( wrappedConnection != null )
		{
			wrappedConnection.commit();
		}
	}

	@Override
	public Array createArrayOf( String typeName, Object[] elements ) throws SQLException
	{
		assertWrappedConnectionExists( "createArrayOf" );
		return wrappedConnection.createArrayOf( typeName, elements );
	}

	/**
	 * Used by the methods that have no local substitute when there is no target.
	 */
	private void assertWrappedConnectionExists( String featureName )
			throws SQLFeatureNotSupportedException
	{
		if( wrappedConnection == null )
		{
			throw new SQLFeatureNotSupportedException(
					String.format( "Feature '%s' not supported by ServiceV JDBC Virt", featureName ) );
		}
	}

	@Override
	public Blob createBlob() throws SQLException
	{
		if( wrappedConnection == null )
		{
			// Without a target a LocalBlob stands in for the database's own object.
			return new LocalBlob();
		}

		return wrappedConnection.createBlob();
	}

	@Override
	public Clob createClob() throws SQLException

	{
		if( wrappedConnection == null )
		{
			return new LocalClob();
		}

		return wrappedConnection.createClob();
	}

	@Override
	public NClob createNClob() throws SQLException
	{
		if( wrappedConnection == null )
		{
			// NClob requests are also served by LocalClob when there is no target.
			return new LocalClob();
		}

		return wrappedConnection.createNClob();
	}

	@Override
	public SQLXML createSQLXML() throws SQLException
	{
		assertWrappedConnectionExists( "createSQLXML" );
		return wrappedConnection.createSQLXML();
	}

	@Override
	public Statement createStatement() throws SQLException
	{
		// A null supplier is enough here because createStatementProxy calls the supplier only in
		// route mode.
		JdbcObjectSupplier<Statement> createStatement = wrappedConnection == null ? null
				: wrappedConnection::createStatement;

		return createStatementProxy( createStatement,
				statement -> new StatementInvocationHandler<>( statement, recorder, schema, catalog ), Statement.class );
	}

	@Override
	public Statement createStatement( int resultSetType, int resultSetConcurrency )
			throws SQLException
	{
		return createStatementProxy( () -> wrappedConnection.createStatement( resultSetType, resultSetConcurrency ),
				statement -> new StatementInvocationHandler<>( statement, recorder, schema, catalog ), Statement.class );
	}

	@Override
	public Statement createStatement( int resultSetType, int resultSetConcurrency, int resultSetHoldability )
			throws SQLException
	{
		return createStatementProxy(
				() -> wrappedConnection.createStatement( resultSetType, resultSetConcurrency, resultSetHoldability ),
				statement -> new StatementInvocationHandler<>( statement, recorder, schema, catalog ), Statement.class );
	}

	@Override
	public Struct createStruct( String typeName, Object[] attributes ) throws SQLException

	{
		assertWrappedConnectionExists( "createStruct" );
		return wrappedConnection.createStruct( typeName, attributes );
	}

	@Override
	public boolean getAutoCommit() throws SQLException

	{
		// Reports auto-commit as on unless a target says it is off.
		if( wrappedConnection != null && !wrappedConnection.getAutoCommit() )
		{
			return false;
		}

		return true;
	}

	@Override
	public String getCatalog() throws SQLException
	{

		return catalog;
	}

	@Override
	public Properties getClientInfo() throws SQLException
	{
		return wrappedConnection != null ? wrappedConnection.getClientInfo() : new Properties();
	}

	@Override
	public String getClientInfo( String name ) throws SQLException
	{
		return wrappedConnection != null ? wrappedConnection.getClientInfo( name ) : "";
	}

	@Override
	public int getHoldability() throws SQLException
	{
		return wrappedConnection != null ? wrappedConnection.getHoldability() : 0;
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException
	{
		// Without a target this returns null; remote clients get metadata from the recorder
		// through processRemoteRequest instead.
		return wrappedConnection != null ? wrappedConnection.getMetaData() : null;
	}

	@Override
	public int getNetworkTimeout() throws SQLException
	{
		return wrappedConnection != null ? wrappedConnection.getNetworkTimeout() : 0;
	}

	@Override
	public String getSchema() throws SQLException
	{

		return schema;
	}

	@Override
	public int getTransactionIsolation() throws SQLException
	{
		// Without a target the default READ_COMMITTED level is reported.
		return wrappedConnection == null ? DEFAULT_TRANSACTION_ISOLATION : wrappedConnection.getTransactionIsolation();
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException
	{
		return wrappedConnection == null ? Collections.emptyMap() : wrappedConnection.getTypeMap();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException

	{
		return wrappedConnection == null ? null : wrappedConnection.getWarnings();
	}

	@Override
	public boolean isClosed() throws SQLException
	{
		if( wrappedConnection != null && wrappedConnection.isClosed() )
		{
			return true;
		}

		return false;
	}

	@Override
	public boolean isReadOnly() throws SQLException
	{
		if( wrappedConnection != null && wrappedConnection.isReadOnly() )
		{
			return true;
		}

		return false;
	}

	@Override
	public boolean isValid( int timeout ) throws SQLException
	{
		if( wrappedConnection != null && wrappedConnection.isValid( timeout ) )
		{
			return true;
		}

		return false;
	}

	@Override
	public String nativeSQL( String sql ) throws SQLException

	{
		// Without a target the SQL text comes back unchanged.
		return wrappedConnection == null ? sql : wrappedConnection.nativeSQL( sql );
	}

	@Override
	public CallableStatement prepareCall( String sql ) throws SQLException

	{
		// Callable and prepared statement handlers also receive the SQL text, unlike plain
		// statements.
		return createStatementProxy( () -> wrappedConnection.prepareCall( sql ),
				statement -> new CallableStatementInvocationHandler( statement, sql, recorder, schema, catalog ),
				CallableStatement.class );
	}

	@Override
	public CallableStatement prepareCall( String sql, int resultSetType, int resultSetConcurrency )
			throws SQLException

	{
		return createStatementProxy( () -> wrappedConnection.prepareCall( sql, resultSetType, resultSetConcurrency ),
				statement -> new CallableStatementInvocationHandler( statement, sql, recorder, schema, catalog ),
				CallableStatement.class );
	}

	@Override
	public CallableStatement prepareCall( String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability )
			throws SQLException
	{
		return createStatementProxy(
				() -> wrappedConnection.prepareCall( sql, resultSetType, resultSetConcurrency, resultSetHoldability ),
				statement -> new CallableStatementInvocationHandler( statement, sql, recorder, schema, catalog ),
				CallableStatement.class );
	}

	@Override
	public PreparedStatement prepareStatement( String sql ) throws SQLException

	{
		return createStatementProxy( () -> wrappedConnection.prepareStatement( sql ),
				statement -> new PreparedStatementInvocationHandler<>( statement, sql, recorder, schema, catalog ),
				PreparedStatement.class );
	}

	@Override
	public PreparedStatement prepareStatement( String sql, int autoGeneratedKeys ) throws SQLException

	{
		return createStatementProxy( () -> wrappedConnection.prepareStatement( sql, autoGeneratedKeys ),
				statement -> new PreparedStatementInvocationHandler<>( statement, sql, recorder, schema, catalog ),
				PreparedStatement.class );
	}

	@Override
	public PreparedStatement prepareStatement( String sql, int[] columnIndexes ) throws SQLException

	{
		return createStatementProxy( () -> wrappedConnection.prepareStatement( sql, columnIndexes ),
				statement -> new PreparedStatementInvocationHandler<>( statement, sql, recorder, schema, catalog ),
				PreparedStatement.class );
	}

	@Override
	public PreparedStatement prepareStatement( String sql, String[] columnNames ) throws SQLException

	{
		return createStatementProxy( () -> wrappedConnection.prepareStatement( sql, columnNames ),
				statement -> new PreparedStatementInvocationHandler<>( statement, sql, recorder, schema, catalog ),
				PreparedStatement.class );
	}

	@Override
	public PreparedStatement prepareStatement( String sql, int resultSetType, int resultSetConcurrency )
			throws SQLException

	{
		return createStatementProxy( () -> wrappedConnection.prepareStatement( sql, resultSetType, resultSetConcurrency ),
				statement -> new PreparedStatementInvocationHandler<>( statement, sql, recorder, schema, catalog ),
				PreparedStatement.class );
	}

	@Override
	public PreparedStatement prepareStatement( String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability )
			throws SQLException

	{
		return createStatementProxy(
				() -> wrappedConnection.prepareStatement( sql, resultSetType, resultSetConcurrency, resultSetHoldability ),
				statement -> new PreparedStatementInvocationHandler<>( statement, sql, recorder, schema, catalog ),
				PreparedStatement.class );
	}

	@Override
	public void releaseSavepoint( Savepoint savepoint ) throws SQLException

	{
		if( wrappedConnection != null )
		{
			// The caller's savepoint may be a different object, such as the SerializableSavepoint
			// sent to a remote client, so it is matched to the real one by id or name; an unknown
			// savepoint is ignored.
			Optional<Savepoint> realSavepoint = findRealSavepoint( savepoint );
			if( realSavepoint.isPresent() )
			{
				wrappedConnection.releaseSavepoint( realSavepoint.get() );
			}
		}
	}

	@Override
	public void rollback() throws SQLException

	{
		if( wrappedConnection != null )
		{
			wrappedConnection.rollback();
		}
	}

	@Override
	public void rollback( Savepoint savepoint ) throws SQLException

	{
		if( wrappedConnection != null )
		{
			Optional<Savepoint> realSavepoint = findRealSavepoint( savepoint );
			if( realSavepoint.isPresent() )
			{
				wrappedConnection.rollback( realSavepoint.get() );
			}
		}
	}

	/**
	 * Tries each stored key against the id first; JDBC makes getSavepointId throw for named
	 * savepoints, and then the name is compared instead.
	 */
	private Optional<Savepoint> findRealSavepoint( Savepoint received )
	{
		for( Map.Entry<Object, Savepoint> entry : savepoints.entrySet() )
		{
			Object savepointKey = entry.getKey();

			try
			{
				if( savepointKey.equals( received.getSavepointId() ) )
				{
					return Optional.of( entry.getValue() );
				}
			}
			catch( SQLException e )
			{
				try
				{
					if( savepointKey.equals( received.getSavepointName() ) )
					{
						return Optional.of( entry.getValue() );
					}
				}
				catch( SQLException e1 )
				{
				}
			}
		}

		return Optional.empty();
	}

	@Override
	public void setAutoCommit( boolean autoCommit ) throws SQLException

	{
		if( wrappedConnection != null )
		{
			wrappedConnection.setAutoCommit( autoCommit );
		}
	}

	@Override
	public void setCatalog( String catalog ) throws SQLException

	{
		if( wrappedConnection != null )
		{
			wrappedConnection.setCatalog( catalog );
		}

		// Stored only after the target accepted it, so a failing target leaves the old value in
		// place.
		this.catalog = catalog;
	}

	@Override
	public void setClientInfo( String name, String value ) throws SQLClientInfoException

	{
		if( wrappedConnection != null )
		{
			wrappedConnection.setClientInfo( name, value );
		}
	}

	@Override
	public void setClientInfo( Properties properties ) throws SQLClientInfoException

	{
		if( wrappedConnection != null )
		{
			wrappedConnection.setClientInfo( properties );
		}
	}

	@Override
	public void setHoldability( int holdability ) throws SQLException

	{
		if( wrappedConnection != null )
		{
			wrappedConnection.setHoldability( holdability );
		}
	}

	@Override
	public void setNetworkTimeout( Executor executor, int milliseconds ) throws SQLException

	{
		if( wrappedConnection != null )
		{
			wrappedConnection.setNetworkTimeout( executor, milliseconds );
		}
	}

	@Override
	public void setReadOnly( boolean readOnly ) throws SQLException

	{
		if( wrappedConnection != null )
		{
			wrappedConnection.setReadOnly( readOnly );
		}
	}

	@Override
	public Savepoint setSavepoint() throws SQLException

	{
		if( wrappedConnection != null )
		{
			Savepoint savepoint = wrappedConnection.setSavepoint();
			rememberSavepoint( savepoint );
			return savepoint;
		}
		else
		{
			// Without a target a SerializableSavepoint is returned and not remembered; rollback
			// and release ignore savepoints when there is no target.
			return SerializableSavepoint.newSavePoint();
		}
	}

	/**
	 * Keys the savepoint the same way findRealSavepoint looks it up; if neither id nor name can be
	 * read it is only logged, and a later rollback to it does nothing.
	 */
	private void rememberSavepoint( Savepoint savepoint )
	{
		try
		{
			savepoints.put( savepoint.getSavepointId(), savepoint );
		}
		catch( SQLException e )
		{
			try
			{
				savepoints.put( savepoint.getSavepointName(), savepoint );
			}
			catch( SQLException e1 )
			{
				log.warn( "Not able to store savepoint", e1 );
			}
		}
	}

	@Override
	public Savepoint setSavepoint( String name ) throws SQLException

	{
		if( wrappedConnection != null )
		{
			Savepoint savepoint = wrappedConnection.setSavepoint( name );
			rememberSavepoint( savepoint );
			return savepoint;
		}
		else
		{
			return SerializableSavepoint.namedSavePoint( name );
		}
	}

	@Override
	public void setSchema( String schema ) throws SQLException

	{
		if( wrappedConnection != null )
		{
			wrappedConnection.setSchema( schema );
		}

		this.schema = schema;
	}

	@Override
	public void setTransactionIsolation( int level ) throws SQLException

	{
		if( wrappedConnection != null )
		{
			wrappedConnection.setTransactionIsolation( level );
		}
	}

	@Override
	public void setTypeMap( Map<String, Class<?>> map ) throws SQLException

	{
		if( wrappedConnection != null )
		{
			wrappedConnection.setTypeMap( map );
		}
	}

	@Override
	public boolean isWrapperFor( Class<?> iface ) throws SQLException
	{
		// True only when a target exists and either is an instance of iface or reports that it
		// wraps it.
		if( wrappedConnection != null && ( iface.isAssignableFrom( wrappedConnection.getClass() )
				|| wrappedConnection.isWrapperFor( iface ) ) )
		{
			return true;
		}

		return false;
	}

	@Override
	public <T> T unwrap( Class<T> iface ) throws SQLException
	{
		assertWrappedConnectionExists( "unwrap" );
		// An exact class match returns the target itself; anything else is delegated to the
		// target's own unwrap.
		if( iface.equals( wrappedConnection.getClass() ) )
		{
			return (T) wrappedConnection;
		}

		return wrappedConnection.unwrap( iface );
	}

	/**
	 * Runs one remote call and always returns a response: an error response on any failure, and
	 * the active object id on the recorder is cleared in the finally block in every case.
	 */
	RemoteVirtResponse processRemoteRequest( RemoteVirtRequest request )
	{
		int targetId = request.getObjectId();
		try
		{
			// Object id -10 with getMoreResults is handled apart from reflection: the first
			// argument names a cached result set that receives further rows.
			if( targetId == -10
					&& request.getMethodName().equals( "getMoreResults" ) )
			{
				// perform the append!
				int resultSetId = (Integer) request.getArguments().get( 0 );
				SerializableResultSet resultSet = (SerializableResultSet) objectCache.get( resultSetId );
				// The rows are read from the underlying source result set while it is still open,
				// appended to the cached set, and the recorder is given the updated set; a closed
				// or missing source yields null additional rows.
				resultSet = resultSet.unwrap();
				ResultSet sourceResultSet = resultSet.getSourceResultSet();
				SerializableResultSet additionalRows;
				if( sourceResultSet != null && !sourceResultSet.isClosed() )
				{
					additionalRows = new SerializableResultSet( sourceResultSet );
					resultSet.append( additionalRows );
					recorder.updateResultSet( resultSet );
				}
				else
				{
					additionalRows = null;
				}

				return new RemoteVirtResponse( resultSetId, additionalRows, null );
			}

			// An id not in the cache gives a null target, which fails at getMethod and comes back
			// as an error response through the Throwable handler.
			Object target = targetId == THIS_ID ? this : objectCache.get( targetId );
			recorder.setActiveObjectId( targetId );

			// Metadata is taken from the background lookup, waiting for it if it is not yet done,
			// and sent with id 1.
			if( target == this && request.getMethodName().equals( "getMetaData" ) )
			{
				return new RemoteVirtResponse( META_DATA_ID, (Serializable) databaseMetaData.get(), null );
			}

			List<Class> argumentClasses = request.getArgumentClasses();
			// The method is looked up on the target's runtime class with the exact argument
			// classes sent by the client, so the overload chosen follows those classes.
			Method method = target.getClass().getMethod( request.getMethodName(),
					argumentClasses.toArray( new Class[argumentClasses.size()] ) );

			// Savepoints are replaced by SerializableSavepoint wrappers so they can be sent back
			// to the client.
			Object returnValue = wrapInSerializable( method.invoke( target, getRealArguments( request ) ) );
			// Closing a cached object also drops what it produced: if statement 3 returned result
			// set 4 (owner 3), closing 3 removes both 3 and 4. Closing the connection itself
			// clears nothing.
			if( target != this && request.getMethodName().equals( "close" ) )
			{
				objectCache.remove( targetId );
				ownerIds.remove( targetId );
				// ConcurrentHashMap allows removing entries while forEach iterates over it.
				ownerIds.forEach( ( id, ownerId ) -> {
					if( ownerId == targetId )
					{
						objectCache.remove( id );
						ownerIds.remove( id );
					}
				} );
			}

			if( isCacheableObject( returnValue ) )
			{
				// Each new object gets the next id, and the id of the object that returned it is
				// recorded as its owner.
				int objectId = nextObjectId.incrementAndGet();
				objectCache.put( objectId, returnValue );
				ownerIds.put( objectId, targetId );
				// Only result sets travel back with their data; for statements and LOBs the client
				// gets just the id and calls back with it.
				Object clientReturnValue = returnValue instanceof SerializableResultSet ? returnValue : null;

				return new RemoteVirtResponse( objectId, (Serializable) clientReturnValue, null );
			}
			else
			{
				// Id -1 marks a value sent by value and not cached.
				return new RemoteVirtResponse( -1, (Serializable) returnValue, null );
			}
		}
		catch( InvocationTargetException e )
		{
			// The reflection wrapper is removed so the client sees the exception thrown by the
			// invoked method itself.
			return makeErrorResponse( e.getCause(), request.getMethodName() );
		}
		catch( Throwable e )
		{
			return makeErrorResponse( e, request.getMethodName() );
		}
		finally
		{
			recorder.clearActiveObjectId();
		}
	}

	/**
	 * Statements, serializable result sets, Clobs and Blobs stay on this side and are referred to
	 * by id.
	 */
	private boolean isCacheableObject( Object returnValue )
	{
		if( returnValue instanceof Statement )
		{
			return true;
		}

		if( returnValue instanceof SerializableResultSet )
		{
			return true;
		}

		if( returnValue instanceof Clob )
		{
			return true;
		}

		if( returnValue instanceof Blob )
		{
			return true;
		}

		return false;
	}

	/**
	 * RemoteObjectWrapper arguments are swapped for the cached object with that id; every other
	 * argument is passed as received.
	 */
	private Object[] getRealArguments( RemoteVirtRequest request )
	{
		List<Serializable> arguments = request.getArguments();
		Object[] realArguments = new Object[arguments.size()];
		for( int i = 0; i < arguments.size(); i++ )
		{
			Serializable argument = arguments.get( i );
			realArguments[i] = argument instanceof RemoteObjectWrapper
					? objectCache.get( ( (RemoteObjectWrapper) argument ).getObjectId() ) : argument;
		}

		return realArguments;
	}

	private Object wrapInSerializable( Object value ) throws SQLException
	{
		if( value == null )
		{
			return null;
		}

		if( value instanceof Savepoint )
		{
			return SerializableSavepoint.wrap( (Savepoint) value );
		}
		else
		{
			return value;
		}
	}

	/**
	 * Non-SQL exceptions are logged as unexpected, while SQLExceptions are only returned; the
	 * client gets the exception's toString prefixed by "Exception: ".
	 */
	private RemoteVirtResponse makeErrorResponse( Throwable e, String methodName )
	{
		if( !( e instanceof SQLException ) )
		{
			log.error( String.format( "Couldn't process JDBC request due to unexpected error calling %s", methodName ),
					e );
		}

		return new RemoteVirtResponse( -1, null, new ErrorDetails( "Exception: " + e ) );
	}

	/**
	 * In route mode the real statement is built first and handed to the new handler; otherwise the
	 * handler gets null. The proxy implements only the requested interface, so callers see a plain
	 * Statement, PreparedStatement or CallableStatement.
	 */
	private <T extends Statement> T createStatementProxy( JdbcObjectSupplier<T> statementConstruction,
			InvocationHandlerSupplier<T> invocationHandlerConstruction, Class<? extends Statement> statementClass )
			throws SQLException
	{
		T statement = recorder.isRouteModeEnabled() ? statementConstruction.get() : null;
		StatementInvocationHandler<T> invocationHandler = invocationHandlerConstruction
				.get( statement );
		return ProxyFactory.createProxy( invocationHandler, new Class[] { statementClass } );
	}

	/**
	 * Like a Supplier, but allowed to throw SQLException, so JDBC factory calls fit as lambdas and
	 * method references.
	 */
	interface JdbcObjectSupplier<T>
	{
		T get() throws SQLException;
	}

	/**
	 * Builds the invocation handler for a statement, which is null when route mode is off.
	 */
	interface InvocationHandlerSupplier<T extends Statement>
	{
		StatementInvocationHandler<T> get( T statement ) throws SQLException;
	}

}
