/*
 * Proxies a JDBC CallableStatement for the recorder, adding to the prepared-statement handling.
 * Registering out parameters reaches the real statement only in route mode. Getters declared on
 * CallableStatement go through the recorder with a key built from the SQL with bound values, the
 * parameter argument and a callback to the real getter.
 */
package com.welvitro.servicev.jdbc.driver;

import com.p6spy.engine.common.CallableStatementInformation;
import com.p6spy.engine.common.ConnectionInformation;
import com.p6spy.engine.common.PreparedStatementInformation;
import com.p6spy.engine.proxy.Delegate;
import com.p6spy.engine.proxy.MethodNameMatcher;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.SQLException;

class CallableStatementInvocationHandler
    extends PreparedStatementInvocationHandler<CallableStatement> {
    private final CallableStatementInformation callableStatementInformation;

    CallableStatementInvocationHandler(CallableStatement statement, String sql,
                                       JdbcRecorder recorder,
                                       String schema, String catalog) throws SQLException {
        super(statement, recorder, makeStatementInformation(sql), schema, catalog);

        // The cast relies on the superclass keeping the object built by makeStatementInformation
        // in statementInformation.
        this.callableStatementInformation = (CallableStatementInformation) statementInformation;

        this.addDelegate(new MethodNameMatcher("registerOutParameter"),
            new RegisterOutputParameterDelegate());

        // Matches only methods declared on CallableStatement, so getters inherited from
        // PreparedStatement or Statement are not caught here.
        this.addDelegate(m -> m.getDeclaringClass().equals(CallableStatement.class)
                && m.getName().startsWith("get"),
            new GetValueDelegate());
    }

    private static PreparedStatementInformation makeStatementInformation(String sql) {
        // Uses a fresh ConnectionInformation, not one for the real connection.
        CallableStatementInformation statementInformation =
            new CallableStatementInformation(new ConnectionInformation());
        statementInformation.setStatementQuery(sql);
        return statementInformation;
    }

    private class RegisterOutputParameterDelegate implements Delegate {
        @Override
        public Object invoke(Object proxy, Object underlying, Method method, Object[] args) throws Throwable {
            // Outside route mode the registration is skipped.
            if (recorder.isRouteModeEnabled()) {
                method.invoke(getUnderlying(), args);
            }

            // Null is returned in both modes.
            return null;
        }
    }

    private class GetValueDelegate implements Delegate {

        @Override
        public Object invoke(Object proxy, Object underlying, Method method, Object[] args) throws Throwable {
            // The key reflects the bound values at the time of the call; args[0] is the parameter
            // index or name.
            return recorder.handleGetOutParameter(makeResultSetKey(statementInformation.getSqlWithValues()),
                args[0],
                () -> method.invoke(getUnderlying(), args));
        }
    }
}
