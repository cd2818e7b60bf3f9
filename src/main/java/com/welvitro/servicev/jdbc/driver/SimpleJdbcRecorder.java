/*
 * Keeps JDBC outcomes in memory while routing is on and replays them while it is off. Result sets,
 * update counts and out-parameters are stored in maps keyed by StatementKey. For each call, the
 * routing flag decides between two paths: run the supplied Callable against the real database and
 * store what it returns, or answer from the maps. In playback, a miss on a read or write throws
 * SQLException.
 */
package com.welvitro.servicev.jdbc.driver;

import java.io.Serializable;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class SimpleJdbcRecorder implements JdbcRecorder {
    private boolean routing;
    /**
     * This applies only when a routed read returns a null result set.
     */
    private NoResultPolicy stubbingPolicy = NoResultPolicy.RETURN_EMPTY_RESULT_SET;
    private Map<StatementKey, SerializableResultSet> cachedResultsBySql = new HashMap<>();
    private Map<StatementKey, Integer> recordedModificationCounts = new HashMap<>();
    private Map<StatementKey, Map<Object, Serializable>> cachedParametersBySql = new HashMap<>();
    private SerializableDatabaseMetaData metaData;

    /**
     * A non-null result passes through unchanged. For null, RETURN_EMPTY_RESULT_SET yields an
     * empty SerializableResultSet, RETURN_NULL yields null, and any other policy throws with the
     * SQL text.
     */
    private ResultSet handleResultSet(String sql, ResultSet resultSet) throws SQLException {
        if (resultSet != null) {
            return resultSet;
        }
        switch (stubbingPolicy) {
            case RETURN_EMPTY_RESULT_SET:
                return new SerializableResultSet();
            case RETURN_NULL:
                return null;
            default:
                throw new SQLException("No recorded result found for SQL: " + sql);
        }
    }

    private void addResultSet(StatementKey key, ResultSet result) throws SQLException {
        // Replaces any earlier entry for an equal key.
        cachedResultsBySql.put(key, new SerializableResultSet(result));
    }

    private ResultSet findResultSet(StatementKey statementKey) throws SQLException {
        ResultSet resultSet = cachedResultsBySql.get(statementKey);
        if (resultSet != null) {
            // Locking the cached instance keeps one caller's rewind and read from interleaving
            // with another's on the same entry.
            synchronized (resultSet) {
                // Rewinding ensures each new SerializableResultSet is built starting from the
                // first row.
                resultSet.beforeFirst();
                // deep cloning makes us safe to be exposed to multiple threads / users
                return new SerializableResultSet(resultSet);
            }
        } else {
            return null;
        }
    }

    public boolean isRouteModeEnabled() {
        return routing;
    }

    @Override
    public void setRouteModeEnabled(boolean routing) {
        this.routing = routing;
    }

    public void setActiveObjectId(int targetId) {
    }

    public void clearActiveObjectId() {

    }

    public ResultSet handleReadQuery(final StatementKey key, final Callable<ResultSet> readOperation) throws SQLException {
        ResultSet resultSet = findResultSet(key);

        // A cached hit wins even while routing, so a query already recorded under this key is not
        // run again.
        if ( resultSet != null ) {
            return resultSet;
        }

        if (!routing) {
            throw new SQLException("Query not matched: " + key);
        } else {
            try {
                resultSet = readOperation.call();

                if ( resultSet == null || !routing ) {
                    return handleResultSet( key.getSql(), resultSet );    // general stub-handling policy
                } else {
                    addResultSet(key, resultSet);
                    // This returns a fresh copy instead of the stored one, so the caller's cursor
                    // movement leaves the cache untouched.
                    return findResultSet(key);
                }
            } catch ( SQLException e ) {
                throw e;
            } catch (Exception e) {
                throw new SQLException("Error while processing read query", e);
            }
        }
    }

    public int handleWriteQuery(final StatementKey key, final Callable<Integer> writeOperation ) throws SQLException {
        if ( routing ) {
            try {
                Integer modificationCount = writeOperation.call();
                // Every routed write overwrites the stored count, so playback returns the last
                // count recorded for the key.
                recordedModificationCounts.put( key, modificationCount );

                return  modificationCount;
            } catch (Exception e) {
                throw new SQLException("Error", e);
            }
        }

        // Playback path: returns the stored count, or throws if this key was never recorded.
        Integer modificationCount = recordedModificationCounts.get( key );

        if ( modificationCount != null ) {
            return modificationCount;
        }

        throw new SQLException("Not virtualized: " + key );
    }

    @Override
    public Object handleGetOutParameter( StatementKey statementKey, Object parameterKey, Callable<Object> parameterGetter) throws SQLException {
        try {
            Map<Object, Serializable> parameters = cachedParametersBySql.get(statementKey);

            // While routing, a missing parameter map is created and stored so values can be
            // recorded into it.
            if ( parameters == null && routing ) {
                parameters = new HashMap<>();
                cachedParametersBySql.put( statementKey, parameters );
            }

            if ( parameters == null ) {
                throw new SQLException( "Query not matched: " + statementKey );
            } else {
                Serializable value = parameters.get(parameterKey);

                // A stored null counts as missing, so while routing it is fetched again. In
                // playback a missing value returns null rather than throwing.
                if (value == null && routing) {
                    // A non-Serializable value fails this cast, and that failure is wrapped in
                    // SQLException by the catch below.
                    value = (Serializable) parameterGetter.call();
                    parameters.put(parameterKey, value);
                }

                return value;
            }
        }
        catch ( SQLException e ) {
            throw e;
        }
        catch (Exception e) {
            throw new SQLException("Error while processing read query", e);
        }
    }

    @Override
    public boolean handleExecute(StatementKey statementKey, Callable<Boolean> executeOperation) throws SQLException {
        try {
            // In playback, execute reports false (no result set). Failures reach the caller.
            return routing ? executeOperation.call() : false;
        } catch (Exception e) {
            throw new SQLException("Error while executing statement", e);
        }
    }

    @Override
    public ResultSet getResultSet(StatementKey statementKey, Callable<ResultSet> getNextResultSetOperation) {
        return null;
    }

    @Override
    public Object handleGenericJdbcCall( Callable<Object> writeOperation) throws SQLException {
        // In playback the callable is skipped and null is returned.
        if (routing) {
            try {
                return writeOperation.call();
            } catch (Exception e) {
                throw new SQLException("Error", e);
            }
        }

        return null;
    }

    @Override
    public SerializableDatabaseMetaData getDatabaseMetaData(Callable<DatabaseMetaData> metaDataGetter) throws SQLException {
        if ( routing ) {
            try
            {
                // Each routed call replaces the captured metadata. Playback returns the last
                // capture, which is null if none was ever made.
                metaData = new SerializableDatabaseMetaData(metaDataGetter.call());
            } catch (Exception e) {
                // Only the exception's text is kept; the original is not attached as the cause.
                throw new SQLException( e.toString() );
            }
        }

        return metaData;
    }

    @Override
    public int getUpdateCount(StatementKey key, Callable<Integer> getUpdateCountOperation) {
        return 0;
    }

    @Override
    public void updateResultSet( SerializableResultSet resultSet) throws SQLException {

    }


    /**
     * Returns the live map itself, so changes made by callers affect what playback returns.
     */
    public Map<StatementKey, Integer> getRecordedModificationCounts() {
        return this.recordedModificationCounts;
    }
}
