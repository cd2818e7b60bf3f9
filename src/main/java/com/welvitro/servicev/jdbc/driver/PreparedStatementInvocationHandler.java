/*
 * Intercepts calls made on a proxied PreparedStatement and passes them through a JdbcRecorder,
 * which either forwards each call to the real statement or answers it from recorded data. The
 * constructor registers one delegate per method-name pattern. Setters write bound values into the
 * shared statementInformation. The execute methods then build a StatementKey from its
 * getSqlWithValues(), so parameters must be set before execution for the key to include them.
 */
package com.welvitro.servicev.jdbc.driver;

import com.p6spy.engine.common.ConnectionInformation;
import com.p6spy.engine.common.PreparedStatementInformation;
import com.p6spy.engine.proxy.Delegate;
import com.p6spy.engine.proxy.MethodNameAndParameterMatcher;
import com.p6spy.engine.proxy.MethodNameMatcher;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.SQLException;

class PreparedStatementInvocationHandler<T extends PreparedStatement> extends StatementInvocationHandler<T> {
    /**
     * Shared by all delegates. SetValueDelegate writes into it, and the execute, query, update and
     * batch delegates read the SQL with bound values from it.
     */
    final PreparedStatementInformation statementInformation;

    PreparedStatementInvocationHandler(T underlying, JdbcRecorder recorder, PreparedStatementInformation statementInformation, String schema, String catalog) throws SQLException {
        super(underlying, recorder, schema, catalog);
        this.statementInformation = statementInformation;
        // The wildcard pattern sends every setter, including setNull, to SetValueDelegate.
        addDelegate(new MethodNameMatcher("set*"), new SetValueDelegate());
        addDelegate(new MethodNameAndParameterMatcher("execute"), new ExecuteDelegate());
        addDelegate(new MethodNameAndParameterMatcher("addBatch"), new AddBatchDelegate());
        addDelegate(new MethodNameAndParameterMatcher("executeQuery"), new ExecuteQueryDelegate());
        addDelegate(new MethodNameAndParameterMatcher("executeUpdate"), new ExecuteUpdateDelegate());
    }

    /**
     * Used when only the SQL text is known. The statement information gets a fresh, empty
     * ConnectionInformation and the given query text.
     */
    PreparedStatementInvocationHandler(T underlying, String sql, JdbcRecorder recorder, String schema, String catalog) throws SQLException {
        this(underlying, recorder, makeStatementInformation(sql), schema, catalog);
    }

    private static PreparedStatementInformation makeStatementInformation(String sql) {
        PreparedStatementInformation statementInformation = new PreparedStatementInformation(new ConnectionInformation());
        statementInformation.setStatementQuery(sql);
        return statementInformation;
    }

    private class AddBatchDelegate implements Delegate {
        public Object invoke(final Object proxy, Object underlying, Method method, Object[] args) throws Throwable {
            // The real addBatch only runs when the recorder is routing, because
            // handleGenericJdbcCall skips the callable otherwise.
            recorder.handleGenericJdbcCall(() -> {
                getWrappedStatement().addBatch();
                return null;
            });
            // The inherited addBatch receives the SQL with the current bound values, whether
            // routing or not.
            addBatch(statementInformation.getSqlWithValues());
            return null;
        }
    }

    private class ExecuteQueryDelegate implements Delegate {
        public Object invoke(final Object proxy, Object underlying, Method method, Object[] args) throws Throwable {
            // A no-argument executeQuery() arrives with an empty array, never null, because the
            // proxy adapter replaces null args.
            if (args.length == 0) {
                StatementKey key = makeResultSetKey(statementInformation.getSqlWithValues());
                return recorder.handleReadQuery(key, () -> getWrappedStatement().executeQuery());
            } else {
                // This is the executeQuery(String) overload. Its key uses the raw SQL text, so
                // bound parameter values play no part in it.
                String sql = (String) args[0];
                StatementKey key = makeResultSetKey(sql);
                return recorder.handleReadQuery(key, () -> getWrappedStatement().executeQuery(sql));
            }
        }
    }

    private class ExecuteUpdateDelegate implements Delegate {
        public Object invoke(final Object proxy, Object underlying, Method method, Object[] args) throws Throwable {
            if (args.length == 0) {
                StatementKey key = makeResultSetKey(statementInformation.getSqlWithValues());
                // During playback the recorder returns the stored count without calling this
                // lambda.
                return recorder.handleWriteQuery(key, () -> getUnderlying().executeUpdate());
            } else {
                String sql = (String) args[0];
                StatementKey key = makeResultSetKey(sql);
                return recorder.handleWriteQuery(key, () -> getUnderlying().executeUpdate(sql));
            }
        }
    }

    private class SetValueDelegate implements Delegate {
        public Object invoke(final Object proxy, Object underlying, Method method, Object[] args) throws Throwable {
            // only indexed setters are recorded as parameter values; setNull records null
            if (args.length >= 2 && args[0] instanceof Integer) {
                // For example, setString(2, "abc") stores "abc" at index 2. setNull(3,
                // Types.VARCHAR) stores null at index 3, not the type code.
                statementInformation.setParameterValue((Integer) args[0], "setNull".equals(method.getName()) ? null : args[1]);
            }
            // During playback the real statement never receives setter calls. Null is returned
            // because JDBC setters are void.
            if (recorder.isRouteModeEnabled()) {
                method.invoke(getWrappedStatement(), args);
            }
            return null;
        }
    }

    private class ExecuteDelegate implements Delegate {
        public Object invoke(final Object proxy, Object underlying, Method method, Object[] args) throws Throwable {
            // The key is built from the current bound values, so the same SQL run with different
            // parameters gives different keys.
            return recorder.handleExecute(makeResultSetKey(statementInformation.getSqlWithValues()), () -> getWrappedStatement().execute());
        }
    }
}
