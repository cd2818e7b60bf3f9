package com.welvitro.servicev.core.model.impl.jdbc;

import com.welvitro.servicev.jdbc.driver.SerializableResultSet;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Map;
import java.util.Optional;

/**
 * What a response of a JDBC virt answers: a result set, an update count, the result of execute()
 * and the output parameters of a callable statement (by index or by name).
 */
public interface JdbcMockResponseView {

    String getName();

    void setName(String name);

    SerializableResultSet getResultSet() throws SQLException;

    Integer getModificationCount();

    /**
     * Empty when the response holds no execute() result.
     */
    Optional<Boolean> getExecuteResult();

    boolean hasOutputParameters();

    /**
     * @param parameterKey index (Integer) or name (String) of the output parameter
     */
    Serializable getOutputParameter(Object parameterKey);

    Map<Integer, Serializable> getIndexedOutParameters();

    void setIndexedOutParameters(Map<Integer, Serializable> newParameters);

    Map<String, Serializable> getNamedOutParameters();

    void setNamedOutParameters(Map<String, Serializable> newParameters);
}
