/*
 * Models one mocked JDBC statement, identified by its SQL, catalog and schema, which are stored as
 * operation properties. It owns its JdbcMockResponse objects, built from the operation's config on
 * construction or added later, and keeps one of them as the default. dispatchRequest asks the
 * configured dispatcher for a response and falls back to that default. createClone copies the
 * whole config into a new operation registered with the same JdbcMockService. Callers record the
 * most recent result through setLastMockResult.
 */
package com.welvitro.servicev.core.model.impl.jdbc;

import com.eviware.soapui.config.CustomOperationConfig;
import com.eviware.soapui.config.CustomResponseConfig;
import com.eviware.soapui.config.MockOperationDispatchStyleConfig;
import com.eviware.soapui.events.mock.MockResponseAddedMessage;
import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.mock.CloneableMockOperation;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.ready.virt.HasIcons;
import com.eviware.soapui.ready.virt.mock.CustomMockOperation;
import com.eviware.soapui.support.ModelItemNamer;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.servicev.jdbc.driver.StatementKey;

import java.util.Set;

import javax.annotation.Nullable;

/**
 * JdbcMockOperation
 * <p>
 * soapUI representation of mock operations
 */
public class JdbcMockOperation extends CustomMockOperation<JdbcMockRequest, JdbcMockResponse> implements HasIcons,
  CloneableMockOperation<JdbcMockRequest, JdbcMockResponse> {
  /**
   * Keys under which the statement identity is stored among the operation properties, so it is
   * saved with the config and read back by the getters used in matchesResultSetKey.
   */
  private final static String STATEMENT_SQL_PROPERTY = "StatementSqlProperty";
  private final static String STATEMENT_CATALOG_PROPERTY = "StatementCatalogProperty";
  private final static String STATEMENT_SCHEMA_PROPERTY = "StatementSchemaProperty";

  public static final String ICON_NAME = "/jms_route.png";

  public static final String ICON_NAME_OK = "/connection_ok.png";
  public static final String ICON_NAME_NOK = "/connection_nok.png";

  /**
   * Stays null until a caller records a result, and getAssertableContent returns null in that
   * case.
   */
  @Nullable
  private JdbcMockResult lastMockResult = null;

  public JdbcMockOperation(CustomOperationConfig config, GenericMockService mockService) {
    this(config, null, mockService);
  }

  /**
   * When key is null, the name and statement properties already in the config are kept. The
   * properties are set before applyConfig so that they are in place when the responses and the
   * dispatcher are built.
   */
  public JdbcMockOperation(CustomOperationConfig config, StatementKey key, GenericMockService mockService) {
    super(config, mockService, ICON_NAME);
    if (key != null) {
      setName(key.getSql());
      setStatementSql(key.getSql());
      setStatementCatalog(key.getCatalog());
      setStatementSchema(key.getSchema());
    }
    applyConfig(config);
  }

  private void applyConfig(CustomOperationConfig config) {
    for (CustomResponseConfig responseConfig : config.getCustomResponseList()) {
      addMockResponse(buildCustomResponse(responseConfig));
    }

    // This repairs the default response. If none is set, or the named one does not exist, the
    // first response becomes the default; with zero responses the default is left as it was.
    if (!config.isSetDefaultResponse() || getMockResponseByName(getDefaultResponse()) == null) {
      if (getMockResponseCount() > 0) {
        setDefaultResponse(((JdbcMockResponse) getMockResponseAt(0)).getName());
      }
    }
    // The dispatch settings, route script and dispatcher are initialized only after the responses
    // exist, since the dispatcher chooses among them.
    initializeDispatchConfig(config);

    initializeRequestRouteScript();
    initializeDispatcher();

  }

  @Override
  protected void updateFrom(CustomOperationConfig newConfig) {
    // The superclass update runs first, then the saved-routed-response flag and both routing flags
    // are copied from the new config.
    super.updateFrom(newConfig);
    setSaveRoutedResponse(newConfig.getSaveRoutedResponse());
    getConfig().setRouteEnabled(newConfig.getRouteEnabled());
    getConfig().setConditionalRoutingEnabled(newConfig.getConditionalRoutingEnabled());
  }

  public String getOkIcon() {
    return ICON_NAME_OK;
  }

  public String getFailIcon() {
    return ICON_NAME_NOK;
  }

  @Override
  @Nullable
  public JdbcMockResult getLastMockResult() {
    return lastMockResult;
  }

  public void addResponseFromResult(MockResult mockResult) {

  }

  @Override
  public JdbcMockResponse addNewMockResponse(String name) {
    JdbcMockResponse response = addMockResponse(name);
    // Unlike the private overload, this also posts an asynchronous event on the event bus, after
    // the service's synchronous listeners have fired.
    EventBus.getEventBus().postAsync(new MockResponseAddedMessage(getMockService(), response));
    return response;
  }

  private JdbcMockResponse addMockResponse(String name) {
    // A config entry is created first so that the new response is backed by an element saved with
    // the operation.
    CustomResponseConfig config = getConfig().addNewCustomResponse();
    config.setName(name);
    JdbcMockResponse response = buildCustomResponse(config);
    addMockResponse(response);
    getMockService().fireMockResponseAdded(response);
    return response;
  }

  public String getAssertableContent() {
    JdbcMockResult mockResult = getLastMockResult();
    if (mockResult == null) {
      return null;
    }
    // Assertions run against the SQL of the last recorded request, not against any response
    // content.
    return mockResult.getMockRequest().getSql();
  }

  protected boolean isDispatcherSupported(MockOperationDispatchStyleConfig.Enum dispatcher) {
    // Only the sequence, random and script dispatch styles are accepted, and any other style
    // returns false.
    return getSupportedDispatchers().stream().anyMatch(dispatchStyle -> dispatchStyle.equals(dispatcher));
  }

  private Set<MockOperationDispatchStyleConfig.Enum> getSupportedDispatchers() {
    return Set.of(MockOperationDispatchStyleConfig.SEQUENCE,
      MockOperationDispatchStyleConfig.RANDOM,
      MockOperationDispatchStyleConfig.SCRIPT);
  }

  @Override
  protected JdbcMockResponse buildCustomResponse(CustomResponseConfig config) {
    return new JdbcMockResponse(config, this);
  }

  public String getStatementSql() {
    return getOperationPropertyValue(STATEMENT_SQL_PROPERTY);
  }

  public void setStatementSql(String statementSql) {
    setOperationPropertyValue(STATEMENT_SQL_PROPERTY, statementSql);
  }

  public String getStatementSchema() {
    return getOperationPropertyValue(STATEMENT_SCHEMA_PROPERTY);
  }

  public void setStatementSchema(String statementSchema) {
    setOperationPropertyValue(STATEMENT_SCHEMA_PROPERTY, statementSchema);
  }

  public String getStatementCatalog() {
    return getOperationPropertyValue(STATEMENT_CATALOG_PROPERTY);
  }

  public void setStatementCatalog(String statementSql) {
    setOperationPropertyValue(STATEMENT_CATALOG_PROPERTY, statementSql);
  }

  public boolean matchesResultSetKey(StatementKey key) {
    // All three parts must be equal. Each key part is the receiver of equals, so the key's parts
    // must be non-null, while an unset stored property simply compares unequal.
    return key.getSql().equals(getStatementSql())
      && key.getCatalog().equals(getStatementCatalog())
      && key.getSchema().equals(getStatementSchema());
  }

  public JdbcMockResponse dispatchRequest(JdbcMockRequest request) throws DispatchException {
    // The dispatcher gets no extra context, only the request. A null selection falls back to the
    // response named as default. If that is also missing, for example when the default name
    // matches no response, a DispatchException reports the catalog, schema and SQL.
    JdbcMockResponse response = (JdbcMockResponse) getDispatcher().selectMockResponse(request, null);

    response = (response == null) ? (JdbcMockResponse) getMockResponseByName(getDefaultResponse()) : response;

    if (response == null)
      throw new DispatchException("Dispatcher failed to find a response for"
        + " statement: catalog = " + request.getCatalog()
        + ", schema = " + request.getSchema()
        + ", SQL = " + request.getSql());

    return response;
  }

  public Operation getOperation() {
    return null;
  }


  @Override
  public JdbcMockOperation createClone() {

    JdbcMockService jdbcMockService = (JdbcMockService) getMockService();

    // The service builds the new operation from this operation's statement identity.
    JdbcMockOperation clone = jdbcMockService.createNewMockOperation(new StatementKey(
      getStatementSchema(),
      getStatementCatalog(),
      getStatementSql()
    ));

    // This operation's XML config is copied over the clone's config and retyped as a
    // CustomOperationConfig. The result is then installed and set up on the clone.
    CustomOperationConfig clonedConfig = (CustomOperationConfig) ((CustomOperationConfig) clone.getConfig()).set(getConfig()).changeType(CustomOperationConfig.type);

    clone.setConfig(clonedConfig);
    clone.setupConfig(clonedConfig);

    // Fresh ids keep the clone from sharing identifiers with this operation and its responses.
    ModelSupport.createNewIds(clone);

    // The clone refreshes itself from a copy of its own config, which also carries over the
    // routing flags handled in updateFrom.
    clone.updateFrom((CustomOperationConfig) clone.getConfig().copy());

    // The name gets a number suffix only if it conflicts with an existing operation in the
    // service.
    String uniqueName = ModelItemNamer.createName(getName()
      , jdbcMockService.getMockOperationList(),
      ModelItemNamer.NumberSuffixStrategy.SUFFIX_WHEN_CONFLICT_FOUND);
    clone.setName(uniqueName);

    // Listeners are told about the clone, and a selection message is posted, only once it is fully
    // configured and named.
    jdbcMockService.fireMockOperationAdded(clone);

    EventBus.getEventBus().postAsync(new ModelItemSelectionMessage(clone, this));

    return clone;
  }

  @Override
  public void beforeSave() {
    super.beforeSave();
    // Each response gets its own beforeSave call after the operation's, so their state is written
    // into the config before saving.
    for (JdbcMockResponse jdbcMockResponse : getMockResponses()) {
      jdbcMockResponse.beforeSave();
    }
  }

  public void setLastMockResult(@Nullable JdbcMockResult lastMockResult) {
    this.lastMockResult = lastMockResult;
  }
}
