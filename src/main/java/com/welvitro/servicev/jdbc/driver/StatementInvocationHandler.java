/*
 * Intercepts calls on a proxied Statement. Calls that carry SQL build a StatementKey from schema,
 * catalog and SQL, then pass it with a callable to the recorder, which decides whether the real
 * statement runs. Batch calls queue keys in a list that executeBatch drains, recording or
 * replaying one count per entry. getResultSet and getUpdateCount reuse the key of the latest SQL
 * call, so they rely on an earlier execute on the same handler. A fixed set of other methods are
 * forwarded to the real statement or answered with defaults, and subclasses reuse
 * makeResultSetKey, addBatch and getWrappedStatement.
 */
package com.welvitro.servicev.jdbc.driver;

import com.p6spy.engine.proxy.Delegate;
import com.p6spy.engine.proxy.GenericInvocationHandler;
import com.p6spy.engine.proxy.MethodNameAndParameterMatcher;
import com.p6spy.engine.proxy.MethodNameMatcher;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Proxy handler for plain statements. SQL-bearing calls go through the recorder; other listed
 * calls are forwarded, or answered with defaults when there is no real statement.
 */
public class StatementInvocationHandler<T extends Statement> extends GenericInvocationHandler<T>
{
    /**
     * Every routing and playback decision of this handler and its subclasses goes through this
     * recorder.
     */
    final JdbcRecorder recorder;
    /**
     * Last key built by makeResultSetKey, read by getResultSet and getUpdateCount. It is null
     * before any SQL call.
     */
    StatementKey lastStatementKey;
    /**
     * Keys queued by addBatch. clearBatch and executeBatch empty this list.
     */
    List<StatementKey> batchedSqlStatements = new ArrayList<>();
    /**
     * Schema and catalog are fixed at construction and become part of every key, so the same SQL
     * under another schema yields a different key.
     */
    private String schema;
    private String catalog;

    public StatementInvocationHandler(T statement, JdbcRecorder recorder, String schema, String catalog) throws SQLException {
        super( statement );

        this.schema = schema;
        this.catalog = catalog;
        this.recorder = recorder;
        // Matching on the String parameter limits these delegates to the overloads that take SQL
        // text.
        addDelegate(new MethodNameAndParameterMatcher("executeQuery", String.class), new ExecuteQueryDelegate());
        addDelegate(new MethodNameAndParameterMatcher("executeUpdate", String.class), new ExecuteUpdateDelegate());
        addDelegate(new MethodNameAndParameterMatcher("addBatch", String.class), new AddBatchDelegate());
        // executeBatch and clearBatch are matched by name alone, so every overload reaches these
        // delegates.
        addDelegate(new MethodNameMatcher("executeBatch"), new ExecuteBatchDelegate());
        addDelegate(new MethodNameMatcher("clearBatch"), new ClearBatchDelegate());
        addDelegate(new MethodNameAndParameterMatcher("execute", String.class), new ExecuteDelegate());
        addDelegate(new MethodNameAndParameterMatcher("getResultSet"), new GetResultSetDelegate());
        addDelegate(new MethodNameAndParameterMatcher("getUpdateCount"), new GetUpdateCountDelegate());
        // Forwarded to the real statement when one exists; otherwise the given default is
        // returned.
        registerPassthroughDelegate("close");
        registerPassthroughDelegate("cancel");
        registerPassthroughDelegate("closeOnCompletion");
        registerPassthroughDelegate("clearWarnings");
        registerPassthroughDelegate("getMaxRows");
        registerPassthroughDelegate("setMaxRows");
        registerPassthroughDelegate("getQueryTimeout");
        registerPassthroughDelegate("setQueryTimeout");
        registerPassthroughDelegate("setFetchDirection");
        registerPassthroughDelegate("getFetchDirection", ResultSet.FETCH_FORWARD);
        registerPassthroughDelegate("setFetchSize");
        // These fixed values are reported only when no real statement exists.
        registerPassthroughDelegate("getFetchSize", 100);
        registerPassthroughDelegate("setResultSetConcurrency");
        registerPassthroughDelegate("getResultSetConcurrency", ResultSet.CONCUR_READ_ONLY);
        registerPassthroughDelegate("getMoreResults", false);
        // The same empty result set instance is returned on every call made without a real
        // statement.
        registerPassthroughDelegate("getGeneratedKeys", new SerializableResultSet());
        registerPassthroughDelegate("setMaxFieldSize");
        registerPassthroughDelegate("getMaxFieldSize", 1024);
        registerPassthroughDelegate("getWarnings");
        registerPassthroughDelegate("setCursorName");
        registerPassthroughDelegate("setEscapeProcessing");
        registerPassthroughDelegate("setMaxRows");
        registerPassthroughDelegate("setLargeMaxRows");
        registerPassthroughDelegate("setPoolable");
    }

    /**
     * A null default makes ConditionalPassThroughDelegate fall back to a value chosen from the
     * method's return type.
     */
    private void registerPassthroughDelegate( String methodName, Object defaultReturnValue ) {
        addDelegate(new MethodNameMatcher(methodName), new ConditionalPassThroughDelegate( defaultReturnValue ) );
    }

    private void registerPassthroughDelegate( String methodName ) {
        registerPassthroughDelegate( methodName, null );
    }

    /**
     * Returns whatever the generic handler holds, which can be null;
     * ConditionalPassThroughDelegate checks for that.
     */
    T getWrappedStatement() {
        return getUnderlying();
    }

    /**
     * Every call also overwrites lastStatementKey.
     */
    StatementKey makeResultSetKey( String sql ) throws SQLException {
        lastStatementKey = new StatementKey( schema, catalog, sql  );
        return lastStatementKey;
    }

    void addBatch( String sql ) throws SQLException {
        // Going through makeResultSetKey also moves lastStatementKey to the queued entry, so a
        // getResultSet right after addBatch uses the batch SQL.
        batchedSqlStatements.add( makeResultSetKey(sql) );
    }

    private class ExecuteQueryDelegate implements Delegate {
        public Object invoke(final Object proxy, Object underlying, Method method, Object[] args) throws Throwable {
            // The matcher requires a String parameter, so args[0] is the SQL text.
            String sql = (String) args[0];
            StatementKey key = makeResultSetKey(sql);
            // The lambda runs only if the recorder calls it, so in playback no real query is
            // issued.
            return recorder.handleReadQuery(key, () -> getWrappedStatement().executeQuery(sql));
        }
    }

    private class ExecuteUpdateDelegate implements Delegate {
        public Object invoke(final Object proxy, Object underlying, Method method, Object[] args) throws Throwable {
            String sql = (String)args[0];
            StatementKey key = makeResultSetKey(sql);
            return recorder.handleWriteQuery(key, () -> getUnderlying().executeUpdate(sql));
        }
    }

    private class AddBatchDelegate implements Delegate {
        public Object invoke(final Object proxy, Object underlying, Method method, Object[] args) throws Throwable {
            String sql = (String)args[0];

            // The real addBatch happens only when the recorder runs the lambda, while the key
            // below is queued in every mode.
            recorder.handleGenericJdbcCall(() -> {
                getWrappedStatement().addBatch(sql);
                return null;
            });

            addBatch( sql );
            return null;
        }
    }

    private class ClearBatchDelegate implements Delegate {
        public Object invoke(final Object proxy, Object underlying, Method method, Object[] args) throws Throwable {
            recorder.handleGenericJdbcCall(() -> {
                getWrappedStatement().clearBatch();
                return null;
            });

            // The local queue is cleared even in playback, so the next executeBatch does not
            // replay stale entries.
            batchedSqlStatements.clear();
            return null;
        }
    }

    private class ExecuteBatchDelegate implements Delegate {
        public Object invoke(final Object proxy, Object underlying, Method method, Object[] args) throws Throwable {
            // The recorder may return null, as in playback. The array is then sized to the queued
            // statements.
            int[] modificationCounts = (int[]) recorder.handleGenericJdbcCall(() -> getWrappedStatement().executeBatch());

            if (modificationCounts == null) {
                // For example, three addBatch calls followed by executeBatch in playback give a
                // three-element array whose slots are filled by the loop below.
                modificationCounts = new int[batchedSqlStatements.size()];
            }

            // While routing, each entry is recorded with the driver's per-statement count. In
            // playback the recorded value is returned, and an unrecorded entry throws.
            final int[] driverCounts = modificationCounts;
            for (int i = 0; i < batchedSqlStatements.size(); i++) {
                final int index = i;
                // driverCounts and modificationCounts are the same array, and each slot is read by
                // its lambda before it is overwritten.
                modificationCounts[i] = recorder.handleWriteQuery(batchedSqlStatements.get(i), () -> driverCounts[index]);
            }

            // Emptying the queue here means a later executeBatch starts only from entries added
            // after this one.
            batchedSqlStatements.clear();
            return modificationCounts;
        }
    }

    private class ExecuteDelegate implements Delegate {
        public Object invoke(final Object proxy, Object underlying, Method method, Object[] args) throws Throwable {
            String sql = (String)args[0];
            lastStatementKey = makeResultSetKey(sql);
            return recorder.handleExecute(lastStatementKey, () -> getWrappedStatement().execute(sql));
        }
    }

    private class GetResultSetDelegate implements Delegate {
        public Object invoke(final Object proxy, Object underlying, Method method, Object[] args) throws Throwable {
            // If no SQL call has happened yet, the recorder receives a null key.
            return recorder.getResultSet(lastStatementKey, () -> getWrappedStatement().getResultSet());
        }
    }

    private class GetUpdateCountDelegate implements Delegate {
        public Object invoke(final Object proxy, Object underlying, Method method, Object[] args) throws Throwable {
            return recorder.getUpdateCount(lastStatementKey, () -> getWrappedStatement().getUpdateCount());
        }
    }

    private class ConditionalPassThroughDelegate implements Delegate {
        private final Object defaultReturnValue;

        /**
         * A null default means no fixed answer, and invoke then picks one from the return type.
         */
        ConditionalPassThroughDelegate(Object defaultReturnValue) {
            this.defaultReturnValue = defaultReturnValue;
        }

        public Object invoke(final Object proxy, Object underlying, Method method, Object[] args) throws Throwable {
            // There may be no underlying statement; defaults are used then.
            if ( getWrappedStatement() != null ) {
                // Failures thrown by the driver arrive wrapped in InvocationTargetException.
                return method.invoke(getWrappedStatement(), args);
            }

            // A fixed default takes precedence over the return type, so getFetchSize answers 100
            // and getResultSetConcurrency answers CONCUR_READ_ONLY.
            if (defaultReturnValue != null) {
                return defaultReturnValue;
            }

            Class<?> returnType = method.getReturnType();

            // A proxy method with a primitive return type cannot return null, so boolean and int
            // getters get false and 0.
            if ( returnType == boolean.class ) return false;
            if ( returnType == int.class || returnType == long.class ) return 0;

            // Setters, which return void, and object getters such as getWarnings end here with
            // null.
            return null;
        }
    }
}
