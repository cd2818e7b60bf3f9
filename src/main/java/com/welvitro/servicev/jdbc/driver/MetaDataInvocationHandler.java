package com.welvitro.servicev.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Answers {@link java.sql.DatabaseMetaData} calls on the client side from the values the virt sent in a
 * {@link SerializableDatabaseMetaData}: the simple getters and {@code supportsResultSetType}. Other calls need
 * arguments the snapshot does not hold and are not supported.
 */
class MetaDataInvocationHandler implements InvocationHandler {

    private final SerializableDatabaseMetaData metaData;

    MetaDataInvocationHandler(SerializableDatabaseMetaData metaData) {
        this.metaData = metaData;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (!method.getDeclaringClass().getName().startsWith("java.sql")) {
            if (method.getName().equals("equals") && method.getParameterCount() == 1) {
                return proxy == args[0];
            }
            return method.invoke(this, args);
        }
        if (method.getName().equals("supportsResultSetType")) {
            return metaData.supportsResultSetType((Integer) args[0]);
        }
        if (args != null && args.length > 0) {
            throw new SQLFeatureNotSupportedException(method.getName() + " is not supported by the virt driver");
        }
        Object value = metaData.getValue(method);
        if (value == null && method.getReturnType().isPrimitive()) {
            throw new SQLException("No value of " + method.getName() + " was received from the virt");
        }
        return value;
    }
}
