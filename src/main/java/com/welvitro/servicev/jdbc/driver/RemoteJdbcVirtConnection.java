/*
 * A Connection that forwards almost every JDBC call over a MINA socket session to a remote virt,
 * as serialized RemoteVirtRequest objects, and turns each RemoteVirtResponse back into a value or
 * a SQLException. Statements and LOBs created on the virt come back as dynamic proxies whose
 * RemoteInvocationHandler sends each later call with that object's remote id, while the
 * connection's own calls use id 0. ObjectClientHandler lets one request out at a time and blocks
 * the caller until the answer arrives, an error is caught or the network timeout passes. Returned
 * result sets get a callback for fetching more rows, and metadata is answered locally from a
 * snapshot.
 */
package com.welvitro.servicev.jdbc.driver;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.ClientInfoStatus;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationDecoder;
import org.apache.mina.filter.codec.serialization.ObjectSerializationEncoder;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("SuspiciousInvocationHandlerImplementation")
class RemoteJdbcVirtConnection implements Connection {

    private static final Logger log = LoggerFactory.getLogger(RemoteJdbcVirtConnection.class);
    /**
     * Target id for calls addressed to the virt itself rather than to a JDBC object;
     * invokeRemoteMethod sends getMoreResults to it.
     */
    static final int JDBC_VIRT_OBJECT_ID = -10;
    static final String GET_MORE_RESULTS_METHOD = "getMoreResults";
    /**
     * Every connection-level request (createStatement, commit, getMetaData and so on) is addressed
     * to this id.
     */
    private static final int CONNECTION_OBJECT_ID = 0;
    /**
     * With the limit at Integer.MAX_VALUE, the decoder never rejects an answer for its size, so
     * large result sets still decode.
     */
    private static final int DECODER_MAX_OBJECT_SIZE = Integer.MAX_VALUE;

    /**
     * Owned by this connection: it is disposed in close(), or in the constructor when the connect
     * fails.
     */
    private final NioSocketConnector connector = new NioSocketConnector();
    private final IoSession session;
    private final ObjectClientHandler clientHandler = new ObjectClientHandler();
    /**
     * Set only by close(); isClosed reports this local flag, not the state of the session.
     */
    private boolean closed;
    /**
     * Volatile because setNetworkTimeout may write it on an executor thread while sendRequest
     * reads it on the caller's thread. The value is in milliseconds, and any value of zero or
     * below makes sendRequest wait without limit.
     */
    private volatile int networkTimeout;
    /**
     * Remote JDBC objects like Clobs, Blobs etc. can be passed to PreparedStatement.set* methods
     * in both instances and wrapper objects. This map contains the mapping from instances to
     * remote object ids which then get wrapped into RemoteObjectWrapper instances.
     */
    private Map<Object, RemoteObjectWrapper> proxiesToWrappers = new WeakHashMap<Object, RemoteObjectWrapper>();

    /**
     * Connects synchronously: the constructor does not return until the socket is connected or the
     * attempt has failed.
     */
    RemoteJdbcVirtConnection(String host, int port) {
        connector.setHandler(clientHandler);
        ConnectFuture future = connector.connect(new InetSocketAddress(host, port));

        // Returns whether or not the connect succeeded; a failure only shows up when getSession is
        // called.
        future.awaitUninterruptibly();

        try {
            // getSession throws a RuntimeException when the connect failed. The connector is then
            // disposed so its I/O resources are released, and the exception is rethrown to the
            // caller.
            session = future.getSession();
        } catch (RuntimeException e) {
            connector.dispose();
            throw e;
        }
        // Incoming objects are resolved with this class's class loader, and only classes matching
        // the accept patterns below are decoded.
        ObjectSerializationDecoder decoder = new ObjectSerializationDecoder(getClass().getClassLoader());
        decoder.setMaxObjectSize(DECODER_MAX_OBJECT_SIZE);
        // accept the driver's own classes, the row set types it builds on and the JDBC value types
        // that answers carry
        decoder.accept(new String[]{"com.welvitro.servicev.jdbc.driver.*", "java.lang.*", "java.math.*",
                "java.sql.*", "javax.sql.rowset.*", "java.time.*", "java.util.*", "java.net.URL", "[*", "boolean",
                "byte", "char", "short", "int", "long", "float", "double", "void"});
        // The codec has to be in the filter chain before the first request is written; that first
        // write only happens after the constructor returns.
        session.getFilterChain().addLast(
                "encoder",
                new ProtocolCodecFilter(new ObjectSerializationEncoder(), decoder));

        closed = false;
    }

    public Statement createStatement() throws SQLException {
        return getRemoteStatementProxy("createStatement", Collections.<Serializable>emptyList(), Statement.class);
    }

    /**
     * Creates a remote Statement object via the remoting layer and then wraps it into a proxy.
     *
     * @param creatorMethod    the name of the creating method
     * @param arguments        the arguments of the creator method
     * @param statementClass   the type of statement
     * @param <T>              must be either Statement, PreparedStatement or CallableStatement
     * @return proxy for the created Statement instance
     * @throws SQLException in case of communication failure.
     */
    private <T extends Statement> T getRemoteStatementProxy(String creatorMethod,
            List<Serializable> arguments, Class<T> statementClass) throws SQLException {
        // Any failure reaches the caller wrapped in a SQLException with the message "Error
        // creating proxy", including an error the virt reported, which becomes its cause.
        try {
            // The virt replies with the id of the new statement, and the proxy below sends every
            // later call on the statement with that id.
            RemoteVirtRequest request = new RemoteVirtRequest(CONNECTION_OBJECT_ID, creatorMethod, arguments, getArgumentTypes(arguments));
            RemoteVirtResponse response = clientHandler.sendRequest(request);
            if (response.getErrorDetails() != null) {
                throw new SQLException(response.getErrorDetails().getMessage());
            }

            // The cast holds because the proxy implements exactly statementClass.
            return (T) Proxy.newProxyInstance(
                    getClass().getClassLoader(),
                    new Class[]{statementClass},
                    new RemoteInvocationHandler(response.getObjectId(), this));
        } catch (Exception e) {
            throw new SQLException("Error creating proxy", e);
        }
    }

    /**
     * Produces one type per argument, in order; a null argument makes getTypeOf throw
     * NullPointerException.
     */
    private List<Class> getArgumentTypes(List<?> arguments) {
        List<Class> returnValue = new ArrayList<Class>();
        for (Object argument : arguments) {
            returnValue.add(getTypeOf(argument));
        }
        return returnValue;
    }

    /**
     * Maps boxed numbers and Boolean to their primitive types through the static TYPE field, so
     * the virt can match signatures such as createStatement(int, int). For example,
     * prepareStatement(sql, 1) sends the types [String, int]. A Number subclass without a TYPE
     * field, such as BigDecimal, ends in a RuntimeException. Arrays keep their own class, so int[]
     * and String[] match the prepareStatement overloads.
     */
    private Class getTypeOf(Object argument) {
        Class argumentClass = argument.getClass();
        if (Number.class.isAssignableFrom(argumentClass) || argumentClass.equals(Boolean.class)) {
            try {
                // TYPE is static, so the argument passed to get is ignored.
                return (Class) argumentClass.getField("TYPE").get(argumentClass);
            } catch (Exception e) {
                throw new RuntimeException("Couldn't get TYPE field of class");
            }
        }
        // Reported as Savepoint so the virt can find rollback(Savepoint) and
        // releaseSavepoint(Savepoint) by their declared parameter types.
        if (argumentClass.equals(SerializableSavepoint.class)) {
            return Savepoint.class;
        } else {
            return argumentClass;
        }

    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return getRemoteStatementProxy("prepareStatement", Collections.<Serializable>singletonList(sql), PreparedStatement.class);
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return getRemoteStatementProxy("prepareCall", Collections.<Serializable>singletonList(sql), CallableStatement.class);
    }

    public String nativeSQL(String sql) throws SQLException {
        return (String) invokeRemoteConnectionMethod("nativeSQL", sql);
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        invokeRemoteConnectionMethod("setAutoCommit", autoCommit);
    }

    public boolean getAutoCommit() throws SQLException {
        return (Boolean) invokeRemoteConnectionMethod("getAutoCommit");
    }

    public void commit() throws SQLException {
        invokeRemoteConnectionMethod("commit");
    }

    public void rollback() throws SQLException {
        invokeRemoteConnectionMethod("rollback");
    }

    /**
     * close(true) closes the session at once without flushing pending writes; the connector is
     * disposed afterwards.
     */
    public void close() throws SQLException {
        closed = true;
        session.close(true);
        connector.dispose();
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    /**
     * Takes one round trip. The proxy it returns answers every later metadata call from the
     * received snapshot, without further network traffic.
     */
    public DatabaseMetaData getMetaData() throws SQLException {
        try {
            RemoteVirtResponse response = clientHandler.sendRequest(
                    new RemoteVirtRequest(CONNECTION_OBJECT_ID, "getMetaData"));
            // This exception is thrown inside the try, so it reaches the caller wrapped as
            // "Communication failure", with the virt's error as its cause.
            if (response.getErrorDetails() != null) {
                throw response.getErrorDetails().toSQLException();
            }
            return (DatabaseMetaData) Proxy.newProxyInstance(
                    getClass().getClassLoader(),
                    new Class[]{DatabaseMetaData.class},
                    new MetaDataInvocationHandler((SerializableDatabaseMetaData) response.getReturnValue()));
        } catch (Exception e) {
            throw new SQLException("Communication failure", e);
        }
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        invokeRemoteConnectionMethod("setReadOnly", readOnly);
    }

    public boolean isReadOnly() throws SQLException {
        return (Boolean) invokeRemoteConnectionMethod("isReadOnly");
    }

    public void setCatalog(String catalog) throws SQLException {
        invokeRemoteConnectionMethod("setCatalog", catalog);
    }

    public String getCatalog() throws SQLException {
        return (String) invokeRemoteConnectionMethod("getCatalog");
    }

    public void setTransactionIsolation(int level) throws SQLException {
        invokeRemoteConnectionMethod("setTransactionIsolation", level);
    }

    public int getTransactionIsolation() throws SQLException {
        return (Integer) invokeRemoteConnectionMethod("getTransactionIsolation");
    }

    public SQLWarning getWarnings() throws SQLException {
        return (SQLWarning) invokeRemoteConnectionMethod("getWarnings");
    }

    public void clearWarnings() throws SQLException {
        invokeRemoteConnectionMethod("clearWarnings");
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return getRemoteStatementProxy("createStatement",
                Arrays.<Serializable>asList(resultSetType, resultSetConcurrency), Statement.class);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return getRemoteStatementProxy("prepareStatement", Arrays.<Serializable>asList(sql, resultSetType, resultSetConcurrency), PreparedStatement.class);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return getRemoteStatementProxy("prepareCall",
                Arrays.<Serializable>asList(sql, resultSetType, resultSetConcurrency), CallableStatement.class);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return (Map<String, Class<?>>) invokeRemoteConnectionMethod("getTypeMap");
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        invokeRemoteConnectionMethod("setTypeMap", (Serializable) map);
    }

    public void setHoldability(int holdability) throws SQLException {
        invokeRemoteConnectionMethod("setHoldability", holdability);
    }

    public int getHoldability() throws SQLException {
        return (Integer) invokeRemoteConnectionMethod("getHoldability");
    }

    public Savepoint setSavepoint() throws SQLException {
        return SerializableSavepoint.wrap(
                (Savepoint) invokeRemoteConnectionMethod("setSavepoint"));
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        return (Savepoint) invokeRemoteConnectionMethod("setSavepoint", name);
    }

    /**
     * Wrapping makes the argument serializable, and getTypeOf then reports it as Savepoint.
     */
    public void rollback(Savepoint savepoint) throws SQLException {
        invokeRemoteConnectionMethod("rollback", SerializableSavepoint.wrap(savepoint));
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        invokeRemoteConnectionMethod("releaseSavepoint", SerializableSavepoint.wrap(savepoint));
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        return getRemoteStatementProxy("createStatement", Arrays.<Serializable>asList(resultSetType,
                resultSetConcurrency, resultSetHoldability), Statement.class);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        return getRemoteStatementProxy("prepareStatement",
                Arrays.<Serializable>asList(sql, resultSetType, resultSetConcurrency, resultSetHoldability),
                PreparedStatement.class);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        return getRemoteStatementProxy("prepareCall",
                Arrays.<Serializable>asList(sql, resultSetType, resultSetConcurrency, resultSetHoldability),
                CallableStatement.class);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return getRemoteStatementProxy("prepareStatement", Arrays.<Serializable>asList(sql, autoGeneratedKeys), PreparedStatement.class);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return getRemoteStatementProxy("prepareStatement", Arrays.<Serializable>asList(sql, columnIndexes), PreparedStatement.class);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return getRemoteStatementProxy("prepareStatement", Arrays.<Serializable>asList(sql, columnNames), PreparedStatement.class);
    }

    public Clob createClob() throws SQLException {
        return getRemoteObjectProxy("createClob", Clob.class);
    }

    /**
     * Creates a LOB on the virt, wraps its id in a proxy and records proxy to wrapper. When the
     * proxy is later passed to a set* method, toSerializable sends the wrapper with the remote id
     * instead of the proxy. The map holds keys weakly, so an entry disappears once the application
     * drops the proxy. Lookups are by identity, because the proxy's equals compares references and
     * its hashCode runs on the handler.
     */
    private <T> T getRemoteObjectProxy(String methodName, Class<T> proxyClass) throws SQLException {
        RemoteVirtResponse response = callRemoteConnectionMethod(methodName);
        if (response.getErrorDetails() != null) {
            throw new SQLException(response.getErrorDetails().getMessage());
        }
        T clob = (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{proxyClass},
                new RemoteInvocationHandler(response.getObjectId(), this));
        proxiesToWrappers.put(clob, new RemoteObjectWrapper(response.getObjectId()));
        return clob;
    }

    /**
     * Only transport failures are wrapped here. An error the virt reports comes back inside the
     * response, and the caller checks it.
     */
    private RemoteVirtResponse callRemoteConnectionMethod(String methodName) throws SQLException {
        try {
            return clientHandler.sendRequest(
                    new RemoteVirtRequest(CONNECTION_OBJECT_ID, methodName));
        } catch (Exception e) {
            throw new SQLException("Communication failure", e);
        }
    }

    public Blob createBlob() throws SQLException {
        return getRemoteObjectProxy("createBlob", Blob.class);
    }

    public NClob createNClob() throws SQLException {
        return getRemoteObjectProxy("createNClob", NClob.class);
    }

    public SQLXML createSQLXML() throws SQLException {
        throw new SQLFeatureNotSupportedException("The SQLXML type is not supported");
    }

    /**
     * Always reports false, without contacting the virt.
     */
    public boolean isValid(int timeout) throws SQLException {
        return false;
    }

    /**
     * All four client-info methods throw with an empty status map; nothing is sent to the virt.
     */
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        throw new SQLClientInfoException("ClientInfo not supported", Collections.<String, ClientInfoStatus>emptyMap());
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new SQLClientInfoException("ClientInfo not supported", Collections.<String, ClientInfoStatus>emptyMap());
    }

    public String getClientInfo(String name) throws SQLException {
        throw new SQLClientInfoException("ClientInfo not supported", Collections.<String, ClientInfoStatus>emptyMap());
    }

    public Properties getClientInfo() throws SQLException {
        throw new SQLClientInfoException("ClientInfo not supported", Collections.<String, ClientInfoStatus>emptyMap());
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Array type is not supported");
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Struct type is not supported");
    }

    public void setSchema(String schema) throws SQLException {
        invokeRemoteConnectionMethod("setSchema", schema);
    }

    public String getSchema() throws SQLException {
        return (String) invokeRemoteConnectionMethod("getSchema");
    }

    public void abort(Executor executor) throws SQLException {
        throw new SQLFeatureNotSupportedException("abort is not supported");
    }

    /**
     * With an executor, the new value takes effect only when the executor runs the task, so a
     * request sent before then still uses the old timeout.
     */
    public void setNetworkTimeout(Executor executor, final int milliseconds) throws SQLException {
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    networkTimeout = milliseconds;
                }
            });
        } else {
            log.debug("Null Executor passed to setNetworkTimeout - setting it synchronously");
            networkTimeout = milliseconds;
        }
    }

    public int getNetworkTimeout() throws SQLException {
        return networkTimeout;
    }

    /**
     * Only Connection itself unwraps to this object; any other interface throws.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface == Connection.class) {
            return (T) this;
        }
        throw new SQLException("The connection is not a wrapper for " + iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        if (iface == Connection.class) {
            return true;
        }
        return false;
    }

    /**
     * Hands answers from the MINA I/O thread to the calling thread. requestLock keeps at most one
     * request in flight, and the handler's own monitor guards the response and error fields
     * between messageReceived or exceptionCaught and the waiting caller.
     */
    public class ObjectClientHandler extends IoHandlerAdapter {
        // the session carries one request at a time: an answer holds no request id
        private final Object requestLock = new Object();
        /**
         * Written by the I/O thread in messageReceived and read by the caller, both under the
         * handler's monitor.
         */
        private RemoteVirtResponse response;
        /**
         * Set by exceptionCaught; sendRequest checks it before the response.
         */
        private Throwable communicationError;

        public RemoteVirtResponse sendRequest(RemoteVirtRequest request) throws Exception {
            synchronized (requestLock) {
                // Both are cleared before the write, so an answer or error left over from the
                // previous request is not taken for this one.
                response = null;
                communicationError = null;
                WriteFuture writeFuture = session.write(request);
                // Blocks until the request has been written to the socket.
                writeFuture.awaitUninterruptibly();
                log.debug("Request {} sent on thread {} ", request, Thread.currentThread().getName());
                synchronized (this) {
                    // The answer may have arrived between the write and this point; checking first
                    // avoids waiting for a notify that has already happened.
                    if (response == null) {
                        // Waits once, for at most networkTimeout milliseconds. If no response is
                        // set when the wait returns, the call fails below as a timeout.
                        if (networkTimeout > 0) {
                            this.wait(networkTimeout);
                        } else {
                            this.wait();
                        }
                    }
                    // A caught error wins over any response, so a failure during the wait is
                    // reported as a communication failure rather than a timeout.
                    if (communicationError != null) {
                        throw new SQLException("Unexpected communication layer failure", communicationError);
                    }
                    if (response == null) {
                        throw new SQLException("Timeout expired");
                    }
                    log.debug("Response {} for request {} received on thread {} ",
                            response, request, Thread.currentThread().getName());
                    return response;
                }
            }
        }

        /**
         * Runs on the MINA I/O thread. It stores the decoded answer and wakes the caller blocked
         * in sendRequest.
         */
        public void messageReceived(IoSession session, Object message) throws Exception {
            synchronized (this) {
                response = (RemoteVirtResponse) message;
                this.notifyAll();
            }
        }

        /**
         * Records the error and wakes the waiting caller. The notify is in a finally block, so the
         * caller wakes even if logging throws.
         */
        @Override
        public void exceptionCaught(IoSession session, Throwable e) throws Exception {
            try {
                log.error("Unexpected communication failure in network code", e);
                communicationError = e;
            } finally {
                synchronized (this) {
                    this.notifyAll();
                }
            }
        }

    }

    /**
     * Packs varargs into a list for the connection object. For example, setAutoCommit(true) sends
     * the method "setAutoCommit" with the arguments [true] and the types [boolean].
     */
    private Object invokeRemoteConnectionMethod(String methodName, Serializable... arguments)
            throws SQLException {
        List<Serializable> argumentList = Arrays.asList(arguments);
        return invokeRemoteMethod(
                CONNECTION_OBJECT_ID,
                methodName,
                argumentList,
                getArgumentTypes(argumentList));
    }

    /**
     * The shared path for connection calls and proxy calls. Transport failures become "Error
     * executing <method>" with the cause attached, and an error the virt reports becomes a
     * SQLException carrying its message. Otherwise the decoded return value is returned as is.
     */
    private Object invokeRemoteMethod(int objectId, String methodName, List<Serializable> argumentList,
            List<Class> argumentTypes) throws SQLException {
        final RemoteVirtResponse response;
        try {
            RemoteVirtRequest request = new RemoteVirtRequest(objectId, methodName, argumentList, argumentTypes);
            response = clientHandler.sendRequest(request);
        } catch (Exception e) {
            throw new SQLException("Error executing " + methodName, e);
        }
        if (response.getErrorDetails() != null) {
            throw new SQLException(response.getErrorDetails().getMessage());
        }
        final Serializable returnValue = response.getReturnValue();
        // A result set gets a callback it uses when it needs more rows. The callback calls
        // getMoreResults on the virt object, passing the id named in this response. That answer
        // comes through this same method, so the next result set gets its own callback in turn.
        if (returnValue instanceof SerializableResultSet) {
            Callable<ResultSet> resultSetGetter = new Callable<ResultSet>() {
                @Override
                public ResultSet call() throws Exception {
                    return (SerializableResultSet) invokeRemoteMethod(JDBC_VIRT_OBJECT_ID, GET_MORE_RESULTS_METHOD,
                            Collections.<Serializable>singletonList(response.getObjectId()),
                            Collections.<Class>singletonList(int.class));
                }
            };
            ((SerializableResultSet) returnValue).setResultSetProvider(resultSetGetter);
        }
        return returnValue;
    }

    /**
     * Invocation handler of every remote statement and LOB proxy; each instance is bound to one
     * remote object id.
     */
    private class RemoteInvocationHandler implements InvocationHandler {

        private final int objectId;
        private final RemoteJdbcVirtConnection connection;

        RemoteInvocationHandler(int objectId, RemoteJdbcVirtConnection connection) {
            this.objectId = objectId;
            this.connection = connection;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String targetClass = method.getDeclaringClass().getName();
            // Methods not declared by a java.sql type, such as hashCode, toString and equals from
            // Object, run locally on the handler. equals is answered by reference comparison of
            // the proxies.
            if (!targetClass.startsWith("java.sql")) {
                if (method.getName().equals("equals") && method.getParameterCount() == 1) {
                    return proxy == args[0];
                }
                return method.invoke(this, args);
            }
            String methodName = method.getName();
            // Answered locally with this connection, without a round trip.
            if (methodName.equals("getConnection")) {
                return connection;
            }
            // Types come from the interface method's declared signature rather than from the
            // runtime classes, so setInt sends int and setBlob sends Blob whatever the argument's
            // class.
            List<Class> argumentTypes = Arrays.asList(method.getParameterTypes());
            final List<Serializable> argumentList;
            if (args != null) {
                argumentList = new ArrayList<Serializable>();
                for (Object arg : args) {
                    argumentList.add(toSerializable(arg));
                }
            } else {
                argumentList = Collections.emptyList();
            }
            return invokeRemoteMethod(objectId, methodName, argumentList, argumentTypes);
        }

        /**
         * The map lookup must come first. Proxy classes extend java.lang.reflect.Proxy, which is
         * Serializable, so a remote LOB proxy would otherwise fall through to the final cast.
         * Non-serializable LOBs and streams are copied into serializable holders.
         */
        private Serializable toSerializable(Object o) {
            if (proxiesToWrappers.containsKey(o)) {
                return proxiesToWrappers.get(o);
            } else if (isNonSerializableInstance(o, Blob.class)) {
                return Lobs.convertToSerialBlob((Blob) o);
            } else if (isNonSerializableInstance(o, Clob.class)) {
                return Lobs.convertToSerialClob((Clob) o);
            } else if (isNonSerializableInstance(o, InputStream.class)) {
                InputStream input = (InputStream) o;
                try {
                    // The length passed is whatever available() reports at this moment.
                    return new SerializableInputStream(Lobs.toByteArray(input, input.available()));
                } catch (IOException e) {
                    throw new RuntimeException("Couldn't read from input stream", e);
                }
            } else if (isNonSerializableInstance(o, Reader.class)) {
                // Reads the whole Reader, up to 1024 chars per read, until read returns -1. A
                // 2500-char source might arrive as 1024, 1024 and 452.
                Reader input = (Reader) o;
                try {
                    StringBuilder builder = new StringBuilder();
                    char[] buffer = new char[1024];
                    int charsRead;
                    while ((charsRead = input.read(buffer)) != -1) {
                        builder.append(buffer, 0, charsRead);
                    }
                    return new SerializableReader(builder.toString());
                } catch (IOException e) {
                    throw new RuntimeException("Couldn't read from input stream", e);
                }
            } else {
                // Everything else is cast as is, including null. An object of another type that is
                // not Serializable throws ClassCastException here.
                return (Serializable) o;
            }
        }

        /**
         * True only for a non-null object of the given type whose class is not Serializable.
         * SerialBlob, LocalBlob and similar Serializable LOBs are sent as they are.
         */
        private boolean isNonSerializableInstance(Object o, Class<?> classToCheck) {
            if (o == null) {
                return false;
            }
            Class<?> currentClass = o.getClass();
            if (classToCheck.isAssignableFrom(currentClass) && !Serializable.class.isAssignableFrom(currentClass)) {
                return true;
            } else {
                return false;
            }

        }
    }
}
