/*
 * Holds a JDBC virtual service's settings as typed getters and setters over named properties of
 * the mock service configuration, with fallbacks when a value is unset: port 10080, false for the
 * flags and null for the strings. New operations get a fresh custom operation entry in the config,
 * are registered, and are announced to listeners and on the event bus. Database metadata is cached
 * in a field and also persisted as a hex-serialized entry named metaData in the config's virtual
 * properties, so getMetaData can rebuild it on demand. Each run context gets its own
 * JdbcMockDispatcher.
 */
package com.welvitro.servicev.core.model.impl.jdbc;

import com.eviware.soapui.config.CustomMockServiceConfig;
import com.eviware.soapui.config.CustomOperationConfig;
import com.eviware.soapui.config.PropertiesTypeConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.events.mock.MockOperationAddedMessage;
import com.eviware.soapui.impl.support.TcpMockService;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.support.SoapUITools;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.servicev.core.model.impl.AbstractCustomMockService;
import com.welvitro.servicev.jdbc.driver.SerializableDatabaseMetaData;
import com.welvitro.servicev.jdbc.driver.StatementKey;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ReadyApiEventHandler
public class JdbcMockService extends AbstractCustomMockService<JdbcMockDispatcher, JdbcMockOperation> //
        implements TcpMockService {

    public static final Logger log = LoggerFactory.getLogger(JdbcMockService.class);
    public static final String ICON_NAME = "/virt.svg";

    /**
     * Key for the listening port; getPort returns 10080 when nothing is stored under it.
     */
    private static final String PORT = "jdbcMockService.port";

    /**
     * Property determines whether the mock service should route responses to the target service in unmatched cases or not.
     */
    private static final String ROUTE_UNMATCHED_OPERATION = "jdbcMockService.routeUnmatchedOperation";

    /**
     * Property determines the state of the ReadyAPI Virtualization mode: capture or generation
     */
    private static final String ROUTE_MODE_ENABLED = "jdbcMockService.routeModeEnabled";

    /**
     * Property determines if we add unmatched query operations to the mock service
     */
    private static final String ADD_UNMATCHED_OPERATION = "jdbcMockService.addUnmatchedOperation";

    /**
     * Key for the target database URL; the getter uses a null fallback, so an unset URL comes back
     * as null rather than an empty string.
     */
    private static final String TARGET_JDBC_URL = "jdbcMockService.targetJdbcUrl";

    /**
     * Unlike the prefixed keys above, this is the exact entry name searched for in the config's
     * virtual properties list by findMetaDataProperty.
     */
    private static final String META_DATA_PROPERTY = "metaData";

    /**
     * User name key, read with a null fallback like the other string settings.
     */
    private static final String USER_NAME = "jdbcMockService.userName";

    /**
     * Password key, read with a null fallback.
     */
    private static final String PASSWORD = "jdbcMockService.password";

    /**
     * Property determines if we add unmatched operations that is database write to the mock service
     */
    private static final String IGNORE_UNKNOWN_WRITES = "jdbcMockService.ignoringUnknownWrites";

    /**
     * False until the property has been set.
     */
    public boolean isRouteUnmatchedOperation() {
        return getBooleanProperty(ROUTE_UNMATCHED_OPERATION, false);
    }

    public void setRouteUnmatchedOperation(boolean routeUnmatchedOperation) {
        setBooleanProperty(ROUTE_UNMATCHED_OPERATION, routeUnmatchedOperation);
    }

    /**
     * <p>
     * Property determines if we add unmatched write statements.
     * <p>
     */
    public boolean isIgnoreUnknownWrites() {
        return getBooleanProperty(IGNORE_UNKNOWN_WRITES, false);
    }

    public void setIgnoreUnknownWrites(boolean ignoreUnknownWrites) {
        setBooleanProperty(IGNORE_UNKNOWN_WRITES, ignoreUnknownWrites);
    }

    /**
     * Kept only in memory, not in the property set, so each new instance starts at localhost; both
     * assertable content and assertable path report it.
     */
    private String host = "localhost";
    /**
     * In-memory copy of the metadata; null until setMetaData runs or getMetaData restores it from
     * the persisted hex string.
     */
    private SerializableDatabaseMetaData metaData;

    public JdbcMockService(CustomMockServiceConfig mockServiceConfig, ModelItem parent) {
        super(mockServiceConfig, parent, ICON_NAME);
    }

    @Override
    protected boolean canMockOperationBeAdded(JdbcMockOperation mockOperation) {
        // Returns true only when the operation's config object is already in this service's custom
        // operation list, which createNewMockOperation guarantees by appending the entry before
        // building the operation.
        return ((CustomMockServiceConfig) getConfig()).getCustomOperationList().contains(mockOperation.getConfig());
    }

    @Override
    public MockRunner start(WsdlTestRunContext context) throws Exception {
        // Ignores the context and hands back the runner already held by the base class.
        return getMockRunner();
    }

    @Override
    public String getIconName() {
        return ICON_NAME;
    }

    @Override
    public String getAssertableContent() {
        return getHost();
    }

    @Override
    protected JdbcMockOperation buildCustomMockOperation(CustomOperationConfig customOperationConfig) {
        return new JdbcMockOperation(customOperationConfig, this);
    }

    @Override
    public JdbcMockOperation createNewMockOperation(String queryNoSql) {
        // Wraps the bare query text in a StatementKey whose first two parts are empty and
        // delegates to the key overload.
        return createNewMockOperation(new StatementKey("", "", queryNoSql));
    }

    public JdbcMockOperation createNewMockOperation(StatementKey statementKey) {
        // Order matters: a new config entry is appended first so the operation wraps config
        // already in the list, then the operation is registered, listeners are told synchronously
        // and a message is posted asynchronously.
        JdbcMockOperation mockOperation = new JdbcMockOperation(((CustomMockServiceConfig) getConfig()).addNewCustomOperation(), statementKey,
                this);
        addMockOperation(mockOperation);
        fireMockOperationAdded(mockOperation);
        EventBus.getEventBus().postAsync(new MockOperationAddedMessage(this, mockOperation));
        return mockOperation;
    }

    @Override
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public JdbcMockDispatcher createDispatcher(WsdlMockRunContext mockContext) {
        // Builds a new dispatcher on every call, bound to the given run context.
        return new JdbcMockDispatcher(this, mockContext);
    }

    @Override
    public String getHelpUrl() {
        return "/en/virtualization/virtualization-tutorials/your-first-virtual-service/understanding-basic-concepts.html";
    }

    @Override
    public String getAssertablePath() {
        return getHost();
    }

    @Override
    public String getMockServiceType() {
        return "JDBC";
    }

    public void setPort(int port) {
        setIntProperty(PORT, port);
    }

    public int getPort() {
        return getIntProperty(PORT, 10080);
    }

    public String getTargetJdbcUrl() {
        return getStringProperty(TARGET_JDBC_URL, null);
    }

    public void setTargetJdbcUrl(String targetJdbcUrl) {
        setStringProperty(TARGET_JDBC_URL, targetJdbcUrl);
    }

    public String getUserName() {
        return getStringProperty(USER_NAME, null);
    }

    public void setUserName(String userName) {
        setStringProperty(USER_NAME, userName);
    }

    public String getPassword() {
        return getStringProperty(PASSWORD, null);
    }

    public void setPassword(String password) {
        setStringProperty(PASSWORD, password);
    }

    public boolean isRouteModeEnabled() {
        return getBooleanProperty(ROUTE_MODE_ENABLED, false);
    }

    public void setRouteModeEnabled(boolean routing) {
        setBooleanProperty(ROUTE_MODE_ENABLED, routing);
    }

    public boolean isAddUnmatchedOperation() {
        return getBooleanProperty(ADD_UNMATCHED_OPERATION, false);
    }

    public void setAddUnmatchedOperation(boolean addUnmatchedOperation) {
        setBooleanProperty(ADD_UNMATCHED_OPERATION, addUnmatchedOperation);
    }

    /**
     * Updates both the cache and the persisted form: the object is serialized to a hex string and
     * written into the existing metaData entry, or into a newly appended entry when none is found,
     * so repeated calls overwrite one entry instead of piling up duplicates.
     */
    public void setMetaData(SerializableDatabaseMetaData metaData) {
        this.metaData = metaData;
        String metaDataHexString = SoapUITools.serializeObjectToHexString(metaData);
        PropertiesTypeConfig virtProperties = ((CustomMockServiceConfig) getConfig()).getVirtProperties();
        Optional<PropertyConfig> metaDataProperty = findMetaDataProperty(virtProperties);
        if (metaDataProperty.isPresent()) {
            metaDataProperty.get().setValue(metaDataHexString);
        } else {
            PropertyConfig newProperty = virtProperties.addNewProperty();
            newProperty.setName(META_DATA_PROPERTY);
            newProperty.setValue(metaDataHexString);
        }
    }

    public SerializableDatabaseMetaData getMetaData() {
        // Lazy restore happens only while the cache is empty; a missing entry or a deserialization
        // failure leaves the field null, so a later call tries again.
        if (metaData == null) {
            Optional<PropertyConfig> metaDataProperty = findMetaDataProperty(((CustomMockServiceConfig) getConfig()).getVirtProperties());
            metaDataProperty.ifPresent(property -> {
                try {
                    metaData = (SerializableDatabaseMetaData) SoapUITools.deserializeObjectFromHexString(property.getValue());
                } catch (Exception e) {
                    log.warn("Couldn't deserialize DatabaseMetaData from property");
                }
            });
        }
        return metaData;
    }

    /**
     * Yields empty when the config has no virtual properties section; otherwise returns an entry
     * whose name equals metaData, with findAny picking any one if several match.
     */
    private Optional<PropertyConfig> findMetaDataProperty(PropertiesTypeConfig virtProperties) {
        if (virtProperties == null) {
            return Optional.empty();
        }
        return virtProperties.getPropertyList().stream().filter(property -> property.getName().equals(META_DATA_PROPERTY)).findAny();
    }

}
