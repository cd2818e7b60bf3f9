package com.welvitro.servicev.jdbc.driver;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * Decides what the statements of a JDBC virt answer. Each call gets the key of the statement and
 * the call on the real database as a {@link Callable}; the recorder runs it only in route mode
 * (recording what it returns) and otherwise answers from what was recorded or configured.
 */
public interface JdbcRecorder {

    boolean isRouteModeEnabled();

    void setRouteModeEnabled(boolean routing);

    /**
     * The id of the remote object (statement, result set) the calls on this thread are made on,
     * until {@link #clearActiveObjectId()}.
     */
    void setActiveObjectId(int targetId);

    void clearActiveObjectId();

    ResultSet handleReadQuery(StatementKey key, Callable<ResultSet> performRead) throws SQLException;

    int handleWriteQuery(StatementKey key, Callable<Integer> performUpdate) throws SQLException;

    /**
     * @param parameterKey index (Integer) or name (String) of an output parameter of a callable statement
     */
    Object handleGetOutParameter(StatementKey key, Object parameterKey, Callable<Object> getParameter) throws SQLException;

    boolean handleExecute(StatementKey key, Callable<Boolean> performExecute) throws SQLException;

    /**
     * The result set of the statement last run with execute().
     */
    ResultSet getResultSet(StatementKey key, Callable<ResultSet> getResultSet) throws SQLException;

    /**
     * The update count of the statement last run with execute().
     */
    int getUpdateCount(StatementKey key, Callable<Integer> getUpdateCount) throws SQLException;

    /**
     * A call that carries no SQL of its own (addBatch, clearBatch, executeBatch).
     */
    Object handleGenericJdbcCall(Callable<Object> performCall) throws SQLException;

    SerializableDatabaseMetaData getDatabaseMetaData(Callable<DatabaseMetaData> getMetaData) throws SQLException;

    /**
     * Called when more rows of a routed result set were fetched from the real database, so the
     * recorded copy holds them too.
     */
    void updateResultSet(SerializableResultSet resultSet) throws SQLException;
}
