/*
 * Holds a mock JDBC answer (result set, update count, execute flag and output parameters) in a
 * bindable object that is kept in step with this response's property holder. On construction and
 * on every config update, a CustomPropertiesSupport is built over the holder and that object. It
 * is given converters that store result sets and maps as hex-encoded serialized text and integers
 * as decimal text, and is then told to populate and watch the object. Readers get fresh result set
 * instances, null-safe parameter maps and the last JdbcMockResult that recorded this response.
 * Properties shown to callers leave out the bindable object's own keys.
 */
package com.welvitro.servicev.core.model.impl.jdbc;

import com.eviware.soapui.config.CustomResponseConfig;
import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestPropertyListener;
import com.eviware.soapui.ready.virt.HasIcons;
import com.eviware.soapui.ready.virt.MockResponseProHelper;
import com.eviware.soapui.ready.virt.mock.CustomMockOperation;
import com.eviware.soapui.ready.virt.mock.CustomMockResponse;
import com.eviware.soapui.support.SoapUITools;
import com.eviware.soapui.support.types.StringToStringMap;
import com.welvitro.ready.custom.CustomPropertiesSupport;
import com.welvitro.ready.custom.TypeConverter;
import com.welvitro.servicev.core.model.jdbc.BindableJdbcMockResponse;
import com.welvitro.servicev.jdbc.driver.SerializableResultSet;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcMockResponse extends CustomMockResponse implements TestPropertyListener, HasIcons, JdbcMockResponseView {
    /**
     * Replaced by initializeBindableResponse on every updateConfig; the previous instance is
     * released first, and release() frees the current one.
     */
    private CustomPropertiesSupport<BindableJdbcMockResponse> customPropertiesSupport;

    public static final String ICON_NAME = "/jms_response.png";
    public static final String ICON_NAME_OK = "/connection_ok.png";
    public static final String ICON_NAME_NOK = "/connection_nok.png";

    /**
     * Set only through setLatestMockResult, which JdbcMockResult's constructor calls. Volatile so
     * a result recorded on a request thread is visible to readers on other threads; it stays null
     * until a result names this response.
     */
    @Nullable
    private volatile JdbcMockResult latestMockResult;

    /**
     * Persists a result set as the hex string of its serialized form; the null default means an
     * absent property leaves no result set.
     */
    private class SerializableResultSetConverter extends TypeConverter<SerializableResultSet> {
        @Override
        public SerializableResultSet convert(String rowSetAsHexString) {
            return (SerializableResultSet) SoapUITools.deserializeObjectFromHexString(rowSetAsHexString);
        }

        @Override
        public String asString(SerializableResultSet value) {
            return SoapUITools.serializeObjectToHexString(value);
        }

        @Override
        public SerializableResultSet defaultValue() {
            return null;
        }
    }

    /**
     * Same hex serialization for maps, but an absent value becomes an empty map, so readers of map
     * fields need not check for null.
     */
    private class MapConverter extends TypeConverter<Map> {
        @Override
        public Map convert(String value) {
            return (Map) SoapUITools.deserializeObjectFromHexString(value);
        }

        @Override
        public String asString(Map value) {
            return SoapUITools.serializeObjectToHexString(value);
        }

        @Override
        public Map defaultValue() {
            return Collections.emptyMap();
        }
    }

    /**
     * Lenient integer conversion: "12" gives 12, while null or unparsable text gives null instead
     * of an exception. Since asString(null) yields "null", a stored null round-trips back to null
     * through the NumberFormatException branch.
     */
    private class IntegerConverter extends TypeConverter<Integer> {
        @Override
        public Integer convert(String value) {
            if (value == null) {
                return null;
            } else {
                try {
                    return Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }

        @Override
        public String asString(Integer value) {
            return String.valueOf(value);
        }

        @Override
        public Integer defaultValue() {
            return null;
        }
    }

    private static final Logger log = LoggerFactory.getLogger(JdbcMockResponse.class);
    /**
     * Created on first use by getHelper, not in the constructor.
     */
    private MockResponseProHelper helper;

    /**
     * Final and shared across config updates: updateConfig rebuilds only the support around it, so
     * references handed out by asBindable stay valid.
     */
    private final BindableJdbcMockResponse bindableMockResponse = new BindableJdbcMockResponse();

    public JdbcMockResponse(CustomResponseConfig config, CustomMockOperation customMockOperation) {
        super(config, customMockOperation, ICON_NAME);
        initializeBindableResponse();
    }

    /**
     * Converters are registered before populateAndWatchBindableObject, so the result set, map and
     * integer fields are read from the property holder through them.
     */
    private void initializeBindableResponse() {
        customPropertiesSupport = new CustomPropertiesSupport<BindableJdbcMockResponse>(this.propertyHolder, bindableMockResponse, false);
        addCustomTypeConverters();
        customPropertiesSupport.populateAndWatchBindableObject();
    }

    private void addCustomTypeConverters() {
        customPropertiesSupport.addTypeConverter(SerializableResultSet.class, new SerializableResultSetConverter());
        customPropertiesSupport.addTypeConverter(Map.class, new MapConverter());
        customPropertiesSupport.addTypeConverter(Integer.class, new IntegerConverter());
    }

    /**
     * Lazy creation is unsynchronized, so two threads that arrive together may each build a
     * helper.
     */
    private MockResponseProHelper getHelper() {
        if (helper == null) {
            helper = new MockResponseProHelper(this);
        }

        return helper;
    }

    public String getOkIcon() {
        return ICON_NAME_OK;
    }

    public String getFailIcon() {
        return ICON_NAME_NOK;
    }

    /**
     * The data source name comes only from the config (see getDataSourceName), so this setter has
     * no effect.
     */
    @Override
    public void setDataSourceName(String name) {
        // Ignored.
    }

    /**
     * Rewinds the stored set and returns a new SerializableResultSet built from it with its row
     * count, instead of the stored instance. Locking on the stored set keeps concurrent callers
     * from interleaving the rewind and the construction. Returns null when no result set is
     * stored.
     */
    @Override
    public SerializableResultSet getResultSet() throws SQLException {
        SerializableResultSet resultSet = bindableMockResponse.getResultSet();
        if (resultSet != null) {
            synchronized (resultSet) {
                resultSet.beforeFirst();
                return new SerializableResultSet(resultSet, resultSet.getNumberOfRows());
            }
        } else {
            return null;
        }

    }

    @Override
    @Nullable
    public JdbcMockResult getMockResult() {
        return latestMockResult;
    }

    public void evaluateScript(GenericMockRequest genericMockRequest) throws Exception {
        //not used in JDBC mocks
    }

    /**
     * Package-private: called from the JdbcMockResult constructor when a result is created for
     * this response.
     */
    void setLatestMockResult(JdbcMockResult mockResult) {
        latestMockResult = mockResult;
    }

    /**
     * Names come in the same order, and with the same filtering, as getExposedPropertiesList.
     */
    public String[] getPropertyNames() {
        List<TestProperty> properties = getExposedPropertiesList();
        String[] names = new String[properties.size()];
        for (int i = 0; i < properties.size(); i++) {
            names[i] = properties.get(i).getName();
        }
        return names;
    }

    public List<TestProperty> getPropertyList() {
        return getExposedPropertiesList();
    }

    /**
     * Drops every property whose name starts with the key prefix CustomPropertiesSupport derives
     * from the bindable class, because those back the bindable fields. Only the remaining
     * properties are exposed, as an unmodifiable list.
     */
    private List<TestProperty> getExposedPropertiesList() {
        String headerPropertyPrefix = CustomPropertiesSupport.propertyKey(bindableMockResponse.getClass());
        List<TestProperty> result = new ArrayList<TestProperty>();
        for (TestProperty testProperty : propertyHolder.getPropertyList()) {
            if (!testProperty.getName().startsWith(headerPropertyPrefix)) {
                result.add(testProperty);
            }
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * The content is whatever the bindable object's toString produces.
     */
    public String getResponseContent() {
        return bindableMockResponse.toString();
    }

    /**
     * Only prints the attempted value; the response content is not changed.
     */
    public void setResponseContent(String responseContent) {
        System.out.println("Attempt to set JDBC response content to " + responseContent);
    }

    /**
     * If this response is currently the operation's default, the default is repointed to the new
     * name. The check must run before super.setName, since getName afterwards returns the new name
     * and the match would be lost.
     */
    @Override
    public void setName(String name) {
        String defaultResponse = getMockOperation().getDefaultResponse();
        if (getName() != null && getName().equals(defaultResponse)) {
            getMockOperation().setDefaultResponse(name);
        }

        super.setName(name);
    }

    @Override
    public String getDataSourceName() {
        return getConfig().getDataSource();
    }

    /**
     * Each call asks the helper for the next data source row for this run context and returns it
     * as extra context properties.
     */
    public StringToStringMap getAdditionalContextProperties(MockRunContext context) {
        return getHelper().nextRowInDataSource(context);
    }

    public MockResult execute(GenericMockRequest genericMockRequest, MockResult mockResult) throws DispatchException {
        return null;
    }

    public BindableJdbcMockResponse asBindable() {
        return bindableMockResponse;
    }

    /**
     * Listener callback: adds a local property of the same name whose value is the expansion
     * ${name}; for example, customerId gets the value ${customerId}.
     */
    public void propertyAdded(String name) {
        TestProperty testProperty = propertyHolder.addProperty(name);
        testProperty.setValue(String.format("${%s}", name));
    }

    public void propertyRemoved(String name) {
        propertyHolder.removeProperty(name);
    }

    /**
     * After renaming, the value is reset to the new name's expansion, so a renamed orderId to
     * orderNo holds ${orderNo} rather than ${orderId}.
     */
    public void propertyRenamed(String oldName, String newName) {
        propertyHolder.renameProperty(oldName, newName);
        propertyHolder.getProperty(newName).setValue(String.format("${%s}", newName));
    }

    public void propertyValueChanged(String name, String oldValue, String newValue) {
    }

    public void propertyMoved(String name, int oldIndex, int newIndex) {
    }

    public void setResultSet(SerializableResultSet resultSet) {
        this.bindableMockResponse.setResultSet(resultSet);
    }

    /**
     * Sets the field and also writes the hex-serialized form into the resultSet property, so the
     * value is stored in the config and not only in memory.
     */
    public synchronized void saveResultSet(SerializableResultSet resultSet) {
        setResultSet(resultSet);
        this.customPropertiesSupport.setField("resultSet", resultSet, SoapUITools.serializeObjectToHexString(resultSet));
    }

    public void setModificationCount(Integer modificationCount) {
        bindableMockResponse.setUpdateCount(modificationCount);
    }

    @Override
    public Integer getModificationCount() {
        return bindableMockResponse.getUpdateCount();
    }

    /**
     * An invalid key type throws IllegalArgumentException before anything else. Values that are
     * not Serializable are silently ignored. Integer keys go to the indexed map and String keys to
     * the named map.
     */
    public void addOutputParameter(Object parameterKey, Object parameterValue) {
        checkValidParameterKey(parameterKey);
        if (parameterValue instanceof Serializable){
            if (parameterKey instanceof Integer){
                bindableMockResponse.addIndexedOutputParameter((Integer) parameterKey, (Serializable)parameterValue);
            } else {
                bindableMockResponse.addNamedOutputParameter((String)parameterKey, (Serializable) parameterValue);
            }
        }

    }

    /**
     * Dispatches on key type like addOutputParameter and returns null when the map has no entry
     * for the key.
     */
    @Override
    public Serializable getOutputParameter(Object parameterKey) {

        checkValidParameterKey(parameterKey);
        return parameterKey instanceof  Integer ?
                bindableMockResponse.getIndexedOutputParameters().get(((Integer) parameterKey).intValue()) :
                bindableMockResponse.getNamedOutputParameters().get((String)parameterKey);
    }

    private void checkValidParameterKey(Object parameterKey) {
        if (!(parameterKey instanceof Integer || parameterKey instanceof String)) {
            throw new IllegalArgumentException("Invalid parameter key - must be int or String");
        }
    }



    public void setExecuteResult(boolean result) {
        bindableMockResponse.setExecuteResult(result);
    }

    /**
     * Maps an unset flag to Optional.empty, so callers can tell "not set" apart from false.
     */
    @Override
    public Optional<Boolean> getExecuteResult() {
        if (bindableMockResponse.getExecuteResult() == null) {
            return Optional.empty();
        }
        return Optional.of(bindableMockResponse.getExecuteResult());
    }

    /**
     * Uses the null-safe getters, so missing maps count as empty.
     */
    @Override
    public boolean hasOutputParameters() {
        return !getNamedOutParameters().isEmpty() || !getIndexedOutParameters().isEmpty();
    }

    /**
     * A null map in the bindable object is reported as an empty map.
     */
    @Override
    public Map<Integer, Serializable> getIndexedOutParameters() {
        Map<Integer, Serializable> indexedOutputParameters = bindableMockResponse.getIndexedOutputParameters();
        return indexedOutputParameters ==  null
                ? Collections.<Integer, Serializable>emptyMap() : indexedOutputParameters;
    }

    /**
     * Null is stored as an empty map so the field is never null after this setter.
     */
    @Override
    public void setIndexedOutParameters(Map<Integer, Serializable> newParameters) {
        bindableMockResponse.setIndexedOutputParameters(newParameters == null
                ? Collections.<Integer, Serializable>emptyMap() : newParameters);
    }

    @Override
    public Map<String, Serializable> getNamedOutParameters() {
        Map<String, Serializable> namedOutputParameters = bindableMockResponse.getNamedOutputParameters();
        return namedOutputParameters == null
                ? Collections.<String, Serializable>emptyMap() : namedOutputParameters;
    }

    /**
     * Same null-to-empty rule as setIndexedOutParameters.
     */
    @Override
    public void setNamedOutParameters(Map<String, Serializable> newParameters) {
        bindableMockResponse.setNamedOutputParameters(newParameters == null
                ? Collections.<String, Serializable>emptyMap() : newParameters);
    }

    /**
     * Releases the property support as well, so the bindable object is no longer watched.
     */
    @Override
    public void release() {
        super.release();
        customPropertiesSupport.release();
    }

    /**
     * Copies each optional element from the new config into the current config object and unsets
     * any element the new one lacks, so the current object mirrors the new one without being
     * replaced. Then the old support is released, the holder is reset to the new response
     * properties, and a fresh support repopulates the bindable object from them.
     */
    public void updateConfig(CustomResponseConfig config) {
        CustomResponseConfig currentConfig = getConfig();
        currentConfig.setProperties(config.getProperties());

        if (config.isSetResponseProperties()) {
            currentConfig.setResponseProperties(config.getResponseProperties());
        } else if (currentConfig.isSetResponseProperties()) {
            currentConfig.unsetResponseProperties();
        }

        if (config.isSetDataSource()) {
            currentConfig.setDataSource(config.getDataSource());
        } else if (currentConfig.isSetDataSource()) {
            currentConfig.unsetDataSource();
        }

        if (config.isSetDescription()) {
            currentConfig.setDescription(config.getDescription());
        } else if (currentConfig.isSetDescription()) {
            currentConfig.unsetDescription();
        }

        if (config.isSetName()) {
            currentConfig.setName(config.getName());
        } else if (currentConfig.isSetName()) {
            currentConfig.unsetName();
        }

        if (config.isSetId()) {
            currentConfig.setId(config.getId());
        } else if (currentConfig.isSetId()) {
            currentConfig.unsetId();
        }

        if (config.isSetScript()) {
            currentConfig.setScript(config.getScript());
        } else if (currentConfig.isSetScript()) {
            currentConfig.unsetScript();
        }

        if (config.isSetEncoding()) {
            currentConfig.setEncoding(config.getEncoding());
        } else if (currentConfig.isSetEncoding()) {
            currentConfig.unsetEncoding();
        }

        if (config.isSetSettings()) {
            currentConfig.setSettings(config.getSettings());
        } else if (currentConfig.isSetSettings()) {
            currentConfig.unsetSettings();
        }

        if (config.isSetTimestamp()) {
            currentConfig.setTimestamp(config.getTimestamp());
        } else if (currentConfig.isSetTimestamp()) {
            currentConfig.unsetTimestamp();
        }

        if (config.isSetDisabled()) {
            currentConfig.setDisabled(config.getDisabled());
        } else if (currentConfig.isSetDisabled()) {
            currentConfig.unsetDisabled();
        }

        customPropertiesSupport.release();
        propertyHolder.resetPropertiesConfig(getConfig().getResponseProperties());
        initializeBindableResponse();

    }

    /**
     * Writes the in-memory result set back into its property so that saving persists the latest
     * rows.
     */
    public void beforeSave() {
        saveResultSet(bindableMockResponse.getResultSet());
    }


}
