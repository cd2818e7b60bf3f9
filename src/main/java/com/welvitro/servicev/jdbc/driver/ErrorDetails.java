/*
 * Carries the error text a remote JDBC call reported, so it can cross the wire and be raised again
 * as a SQLException.
 */
package com.welvitro.servicev.jdbc.driver;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Error information of a failed method call in remote JDBC protocol.
 */
public class ErrorDetails implements Serializable {
    private static final long serialVersionUID = 249238480L;

    private final String message;

    public ErrorDetails(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only the message survives; no cause, SQL state or vendor code is carried over.
     */
    public SQLException toSQLException() {
        return new SQLException(message);
    }

    @Override
    public String toString() {
        return "ErrorDetails{message='" + message + "'}";
    }
}
