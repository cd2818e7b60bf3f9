/*
 * Holds the outcome of a mocked JDBC call (execute flag, update count, OUT parameters, result set
 * and a name) in a form that both Jackson and Java serialization can handle. The class-level
 * annotation makes Jackson read and write fields directly and ignore getters and setters. Each
 * non-string field is routed through ObjectSerializer and ObjectDeserializer, so it travels as a
 * Base64 blob of Java-serialized bytes. Instances are built either from a live JdbcMockResponse or
 * from explicit values, and are then read back through the JdbcMockResponseView methods.
 */
package com.welvitro.servicev.core.model.jdbc;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockResponse;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockResponseView;
import com.welvitro.servicev.jdbc.driver.SerializableResultSet;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Map;
import java.util.Optional;

/**
 * This facade provides standard serialization capabilities for JdbcMockResponse
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class JdbcMockResponseFacade implements Serializable, JdbcMockResponseView {

    /**
     * Each annotated field is written as {"object": base64} rather than as a JSON value, so its
     * runtime type survives a round trip, but whatever it holds must be Java-serializable.
     */
    @JsonSerialize(using = ObjectSerializer.class)
    @JsonDeserialize(using = ObjectDeserializer.class)
    private Boolean executeResult;

    @JsonSerialize(using = ObjectSerializer.class)
    @JsonDeserialize(using = ObjectDeserializer.class)
    private Integer modificationCount;

    @JsonSerialize(using = ObjectSerializer.class)
    @JsonDeserialize(using = ObjectDeserializer.class)
    private Map<String, Serializable> namedOutParameters;

    @JsonSerialize(using = ObjectSerializer.class)
    @JsonDeserialize(using = ObjectDeserializer.class)
    private Map<Integer, Serializable> indexedOutParameters;

    @JsonSerialize(using = ObjectSerializer.class)
    @JsonDeserialize(using = ObjectDeserializer.class)
    private SerializableResultSet resultSet;

    /**
     * Only the name is stored as a plain JSON string.
     */
    private String name;

    public JdbcMockResponseFacade() {
    }

    public JdbcMockResponseFacade(JdbcMockResponse mockResponse) {
        // An empty Optional is stored as null, and getExecuteResult turns null back into
        // Optional.empty().
        this.executeResult = mockResponse.getExecuteResult().orElse(null);
        this.modificationCount = mockResponse.getModificationCount();
        this.namedOutParameters = mockResponse.getNamedOutParameters();
        this.indexedOutParameters = mockResponse.getIndexedOutParameters();
        // A failure to obtain the result set is not propagated: the facade is still built, with a
        // null result set.
        try {
            this.resultSet = mockResponse.getResultSet();
        } catch (SQLException e) {
            this.resultSet = null;
        }
        this.name = mockResponse.getName();

    }

    public JdbcMockResponseFacade(Boolean executeResult,
                                  Integer modificationCount,
                                  Map<String, Serializable> namedOutParameters,
                                  Map<Integer, Serializable> indexedOutParameters,
                                  SerializableResultSet resultSet,
                                  String name) {
        this.executeResult = executeResult;
        this.modificationCount = modificationCount;
        this.namedOutParameters = namedOutParameters;
        this.indexedOutParameters = indexedOutParameters;
        this.resultSet = resultSet;
        this.name = name;
    }

    @Override
    public Optional<Boolean> getExecuteResult() {
        return executeResult == null ? Optional.empty() : Optional.of(executeResult);
    }

    @Override
    public boolean hasOutputParameters() {
        return false;
    }

    @Override
    public Integer getModificationCount() {
        return modificationCount;
    }

    @Override
    public Serializable getOutputParameter(Object parameterKey) {
        if (parameterKey == null) {
            return null;
        }
        // Integer keys look up the indexed map, and any other key is turned into a string and
        // looked up in the named map. For example, key 2 reads indexedOutParameters.get(2), while
        // key 2L reads namedOutParameters.get("2"). A null key returns null without touching
        // either map.
        return parameterKey instanceof Integer ? getIndexedOutParameters().get(parameterKey)
                : getNamedOutParameters().get(String.valueOf(parameterKey));
    }

    @Override
    public Map<String, Serializable> getNamedOutParameters() {
        return namedOutParameters;
    }

    @Override
    public void setNamedOutParameters(Map<String, Serializable> newParameters) {

    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Map<Integer, Serializable> getIndexedOutParameters() {
        return indexedOutParameters;
    }

    @Override
    public void setIndexedOutParameters(Map<Integer, Serializable> newParameters) {

    }

    @Override
    public SerializableResultSet getResultSet() {
        return resultSet;
    }

}
