/*
 * A bean of the values a JDBC virt returns for a statement: a result set, an update count, an
 * execute result and output parameters by index or by name. Listeners added through the add and
 * remove methods get a property change from every setter except the result set's. The
 * add-parameter methods build a copied map and pass it through the setters, so they fire as well.
 * toString lists only the parts that are set.
 */
package com.welvitro.servicev.core.model.jdbc;

import com.welvitro.servicev.jdbc.driver.SerializableResultSet;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The values of a JDBC mock response, bound to the response's properties: each setter fires a
 * property change named after the field, which is how the values reach the saved project. The
 * result set is the exception: it is written to its property only when the project is saved
 * (JdbcMockResponse.saveResultSet), as serializing it is costly.
 */
public class BindableJdbcMockResponse {

    /**
     * The support object names this bean as the source of every event; the transient modifier
     * keeps it out of any serialized form of the bean.
     */
    private transient final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * A null field means the response has no such part, and toString then leaves that part out.
     */
    private SerializableResultSet resultSet;
    private Integer updateCount;
    private Boolean executeResult;
    private Map<Integer, Serializable> indexedOutputParameters;
    private Map<String, Serializable> namedOutputParameters;

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public SerializableResultSet getResultSet() {
        return resultSet;
    }

    /**
     * Unlike the other setters, this fires no event, so bound listeners see no change here.
     */
    public void setResultSet(SerializableResultSet resultSet) {
        this.resultSet = resultSet;
    }

    public Integer getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(Integer updateCount) {
        Integer oldValue = this.updateCount;
        this.updateCount = updateCount;
        // PropertyChangeSupport skips the event when the old and new values are equal and not
        // null, so calling setUpdateCount(5) while the count is already 5 notifies nobody.
        propertyChangeSupport.firePropertyChange("updateCount", oldValue, updateCount);
    }

    public Boolean getExecuteResult() {
        return executeResult;
    }

    public void setExecuteResult(Boolean executeResult) {
        Boolean oldValue = this.executeResult;
        this.executeResult = executeResult;
        propertyChangeSupport.firePropertyChange("executeResult", oldValue, executeResult);
    }

    public Map<Integer, Serializable> getIndexedOutputParameters() {
        return indexedOutputParameters;
    }

    public void setIndexedOutputParameters(Map<Integer, Serializable> indexedOutputParameters) {
        // Maps are compared by content, so setting a map equal to the current one fires nothing.
        Map<Integer, Serializable> oldValue = this.indexedOutputParameters;
        this.indexedOutputParameters = indexedOutputParameters;
        propertyChangeSupport.firePropertyChange("indexedOutputParameters", oldValue, indexedOutputParameters);
    }

    public Map<String, Serializable> getNamedOutputParameters() {
        return namedOutputParameters;
    }

    public void setNamedOutputParameters(Map<String, Serializable> namedOutputParameters) {
        Map<String, Serializable> oldValue = this.namedOutputParameters;
        this.namedOutputParameters = namedOutputParameters;
        propertyChangeSupport.firePropertyChange("namedOutputParameters", oldValue, namedOutputParameters);
    }

    /**
     * Sets a new map, so the change is fired and saved (the map read from the properties may be
     * unmodifiable).
     */
    public void addIndexedOutputParameter(Integer index, Serializable value) {
        // The map is copied rather than changed in place. If the held map were changed in place,
        // the old and new values would be the same object, and no event would fire. Example: with
        // {1=a}, adding (2, b) builds {1=a, 2=b}, which differs from the old map, so one event
        // fires. Putting (1, a) again gives an equal map and no event.
        Map<Integer, Serializable> parameters = indexedOutputParameters == null ? new HashMap<>() : new HashMap<>(indexedOutputParameters);
        parameters.put(index, value);
        setIndexedOutputParameters(parameters);
    }

    public void addNamedOutputParameter(String name, Serializable value) {
        // This follows the same copy-then-set route, keyed by name. A null field starts from an
        // empty map, so the first add yields a one-entry map.
        Map<String, Serializable> parameters = namedOutputParameters == null ? new HashMap<>() : new HashMap<>(namedOutputParameters);
        parameters.put(name, value);
        setNamedOutputParameters(parameters);
    }

    /**
     * The content shown for the response: the parts it holds.
     */
    @Override
    public String toString() {
        // Each part that is set adds one line ending in a newline, in this fixed order.
        StringBuilder content = new StringBuilder();
        if (resultSet != null) {
            content.append("Result set: ").append(resultSet.getNumberOfRows()).append(" row(s)\n");
        }
        if (updateCount != null) {
            content.append("Update count: ").append(updateCount).append('\n');
        }
        if (executeResult != null) {
            content.append("Execute result: ").append(executeResult).append('\n');
        }
        // Empty maps are skipped as well as null ones, so a response whose parameter map is empty
        // shows no parameter line.
        if (indexedOutputParameters != null && !indexedOutputParameters.isEmpty()) {
            content.append("Output parameters: ").append(indexedOutputParameters).append('\n');
        }
        if (namedOutputParameters != null && !namedOutputParameters.isEmpty()) {
            content.append("Named output parameters: ").append(namedOutputParameters).append('\n');
        }
        return content.toString();
    }
}
