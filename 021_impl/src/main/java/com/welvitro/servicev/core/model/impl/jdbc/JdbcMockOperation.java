/*
 * Models one virtualized JDBC statement as a mock operation whose identity is the SQL, catalog and
 * schema stored as operation properties; matchesResultSetKey compares an incoming StatementKey
 * against them. Construction wraps the config's custom responses, repairs the default response,
 * then sets up dispatch config, route script and dispatcher in that order. dispatchRequest asks
 * the dispatcher for a response and falls back to the default response by name, throwing
 * DispatchException when neither exists. createClone builds a fresh operation through the owning
 * JdbcMockService and copies responses and routing settings into it with updateFrom.
 * lastMockResult, set from outside, feeds getAssertableContent.
 */
package com.welvitro.servicev.core.model.impl.jdbc;

import com.eviware.soapui.config.CustomOperationConfig;
import com.eviware.soapui.config.CustomResponseConfig;
import com.eviware.soapui.events.mock.MockResponseAddedMessage;
import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.mock.CloneableMockOperation;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.ready.virt.HasIcons;
import com.eviware.soapui.ready.virt.mock.CustomMockOperation;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.servicev.jdbc.driver.StatementKey;

import java.util.List;

import javax.annotation.Nullable;

public class JdbcMockOperation extends CustomMockOperation<JdbcMockRequest, JdbcMockResponse>
        implements CloneableMockOperation<JdbcMockRequest, JdbcMockResponse>, HasIcons {

    private static final String STATEMENT_SQL_PROPERTY = "StatementSqlProperty";
    private static final String STATEMENT_CATALOG_PROPERTY = "StatementCatalogProperty";
    private static final String STATEMENT_SCHEMA_PROPERTY = "StatementSchemaProperty";

    public static final String ICON_NAME = "/jms_route.png";
    public static final String ICON_NAME_OK = "/connection_ok.png";
    public static final String ICON_NAME_NOK = "/connection_nok.png";

    /**
     * Stays null until setLastMockResult is called; getAssertableContent returns null while it is
     * null.
     */
    @Nullable
    private JdbcMockResult lastMockResult = null;

    public JdbcMockOperation(CustomOperationConfig operationConfig, GenericMockService mockService) {
        this(operationConfig, null, mockService);
    }

    /**
     * The one-argument constructor passes a null statementKey, which skips setting the name and
     * the three statement properties here.
     */
    public JdbcMockOperation(CustomOperationConfig operationConfig, StatementKey statementKey, GenericMockService mockService) {
        super(operationConfig, mockService, ICON_NAME);

        if (statementKey != null) {
            // The operation is named after its SQL text, so createClone later yields names such as
            // "Copy of SELECT 1".
            setName(statementKey.getSql());

            // Make sure getStatement*() methods return what they should.
            setStatementSql(statementKey.getSql());
            setStatementCatalog(statementKey.getCatalog());
            setStatementSchema(statementKey.getSchema());

        }

        // Runs after the statement properties are written, so response building and dispatcher
        // setup see them.
        applyConfig(operationConfig);
    }

    /**
     * Applies CustomOperationConfig to this JdbcMockOperation
     *
     * @param operationConfig the CustomOperationConfig to apply
     */
    private void applyConfig(CustomOperationConfig operationConfig) {

        // Existing response configs are wrapped as they are, not copied, unlike updateFrom.
        for (CustomResponseConfig c : operationConfig.getCustomResponseList()) {
            addMockResponse(buildCustomResponse(c));
        }

        // If no default is configured, or the named default is not among the responses, the first
        // response becomes default; with zero responses the default stays as it was. Example:
        // responses "A" and "B" with default "C" gives default "A".
        if (!operationConfig.isSetDefaultResponse() || getMockResponseByName(getDefaultResponse()) == null) {
            if (getMockResponseCount() > 0) {
                setDefaultResponse(getMockResponseAt(0).getName());
            }
        }

        // The dispatcher is initialized last, after the dispatch config and route script it is set
        // up alongside.
        initializeDispatchConfig(operationConfig);
        initializeRouteScript();
        initializeDispatcher();
    }

    /**
     * Updates the current MockOperation with values from a CustomOperationConfig
     *
     * @param operationConfig the CustomOperationConfig to copy values from
     */
    private void updateFrom(CustomOperationConfig operationConfig) {
        // Each source response config is copied into this operation's own config and the new
        // response gets fresh IDs, so the clone shares neither config objects nor IDs with the
        // source.
        for (CustomResponseConfig c : operationConfig.getCustomResponseList()) {
            CustomResponseConfig newConfig = getConfig().addNewCustomResponse();
            newConfig.set(c.copy());
            JdbcMockResponse response = buildCustomResponse(newConfig);
            ModelSupport.createNewIds(response);
            addMockResponse(response);
        }

        // A source without a dispatch style falls back to DEFAULT_DISPATCHER.
        if (operationConfig.isSetDispatchStyle()) {
            getConfig().setDispatchStyle(operationConfig.getDispatchStyle());
        } else {
            getConfig().setDispatchStyle(DEFAULT_DISPATCHER);
        }

        // Same default-response repair as applyConfig, now checked against the responses just
        // added plus any the operation already held.
        if (!operationConfig.isSetDefaultResponse() || getMockResponseByName(getDefaultResponse()) == null) {
            if (getMockResponseCount() > 0) {
                setDefaultResponse(getMockResponseAt(0).getName());
            }
        }

        if (!getConfig().isSetDispatchConfig()) {
            getConfig().addNewDispatchConfig();
        }

        // A null source route script still leaves the clone with a new route script element rather
        // than none.
        if (operationConfig.getRouteScript() == null) {
            getConfig().addNewRouteScript();
        } else {
            getConfig().setRouteScript(operationConfig.getRouteScript());
        }

        // The dispatcher is rebuilt only after dispatch style and route script are in place; the
        // routing flags are copied afterwards.
        initializeDispatcher();
        setSaveRoutedResponse(operationConfig.getSaveRoutedResponse());
        getConfig().setRouteEnabled(operationConfig.getRouteEnabled());
        getConfig().setConditionalRoutingEnabled(operationConfig.getConditionalRoutingEnabled());
    }

    @Override
    public String getOkIcon() {
        return ICON_NAME_OK;
    }

    @Override
    public String getFailIcon() {
        return ICON_NAME_NOK;
    }

    @Nullable
    @Override
    public JdbcMockResult getLastMockResult() {
        return lastMockResult;
    }

    /**
     * Overridden to ignore the result, so recorded JDBC results never become responses.
     */
    @Override
    public void addResponseFromResult(MockResult result) {
        // does nothing for JDBC operations
    }

    /**
     * Besides the mock service notification done in addMockResponse, this posts a
     * MockResponseAddedMessage asynchronously on the event bus.
     */
    @Override
    public JdbcMockResponse addNewMockResponse(String name) {
        JdbcMockResponse result = addMockResponse(name);

        ReadyApiCoreModule.getEventBus().postAsync(new MockResponseAddedMessage(getMockService(), result));

        return result;
    }

    /**
     * Adds a new custom response element to this operation's config, names it, wraps and registers
     * it, then notifies the mock service; the name is not checked for duplicates.
     */
    private JdbcMockResponse addMockResponse(String name) {
        CustomResponseConfig responseConfig = getConfig().addNewCustomResponse();
        responseConfig.setName(name);

        JdbcMockResponse result = buildCustomResponse(responseConfig);
        addMockResponse(result);
        getMockService().fireMockResponseAdded(result);

        return result;
    }

    /**
     * Returns the SQL of the last handled request, or null when no result has been recorded.
     */
    @Override
    public String getAssertableContent() {
        JdbcMockResult result = getLastMockResult();

        if (result == null) {
            return null;
        }

        return result.getMockRequest().getSql();
    }

    @Override
    protected JdbcMockResponse buildCustomResponse(CustomResponseConfig copy) {
        return new JdbcMockResponse(copy, this);
    }

    /**
     * Gets SQL statement associated with this {@link JdbcMockOperation}
     *
     * @return SQL string
     */
    public String getStatementSql() {
        return getOperationPropertyValue(STATEMENT_SQL_PROPERTY);
    }

    /**
     * Sets SQL statement for this {@link JdbcMockOperation}
     *
     * @param sql String containing SQL for this {@link JdbcMockOperation}
     */
    public void setStatementSql(String sql) {
        setOperationPropertyValue(STATEMENT_SQL_PROPERTY, sql);
    }

    /**
     * Gets SQL schema that will be used as a namespace for the resultset associated with this
     * {@link JdbcMockOperation}
     *
     * @return SQL schema
     */
    public String getStatementSchema() {
        return getOperationPropertyValue(STATEMENT_SCHEMA_PROPERTY);
    }

    /**
     * Sets SQL schema for the resultset associated with this {@link JdbcMockOperation}
     *
     * @param schema SQL schema
     */
    public void setStatementSchema(String schema) {
        setOperationPropertyValue(STATEMENT_SCHEMA_PROPERTY, schema);
    }

    /**
     * Gets SQL catalog that will be used as a namespace for the resultset associated with this
     * {@link JdbcMockOperation}
     *
     * @return SQL catalog
     */
    public String getStatementCatalog() {
        return getOperationPropertyValue(STATEMENT_CATALOG_PROPERTY);
    }

    /**
     * Sets SQL catalog for the resultset associated with this {@link JdbcMockOperation}
     *
     * @param catalog SQL catalog
     */
    public void setStatementCatalog(String catalog) {
        setOperationPropertyValue(STATEMENT_CATALOG_PROPERTY, catalog);
    }

    /**
     * True only when SQL, catalog and schema all match; equals is called on the key's values, so
     * the key's sql, catalog and schema must be non-null.
     */
    public boolean matchesResultSetKey(StatementKey statementKey) {
        if (statementKey.getSql().equals(getStatementSql()) &&
                statementKey.getCatalog().equals(getStatementCatalog()) &&
                statementKey.getSchema().equals(getStatementSchema())) {

            return true;
        }

        return false;
    }

    /**
     * Dispatches request to one of the responses of this {@link JdbcMockOperation}
     *
     * @param request JdbcMockRequest to dispatch
     * @return JdbcMockResponse of this mock operation
     */
    public JdbcMockResponse dispatchRequest(JdbcMockRequest request) throws DispatchException {

        JdbcMockResponse response =
                (JdbcMockResponse) getDispatcher().selectMockResponse(request, null);

        // A null pick from the dispatcher falls back to the response named as default.
        if (response == null) {
            String defaultResponse = getDefaultResponse();
            response = (JdbcMockResponse) this.getMockResponseByName(defaultResponse);
        }

        // Reached when neither the dispatcher nor the default name yields a response, for example
        // when the operation has no responses; the message lists catalog, schema and SQL of the
        // request.
        if (response == null) {
            throw new DispatchException(
                    "Dispatcher failed to find a response for statement: " +
                            "catalog = " + request.getCatalog() + ", " +
                            "schema = " + request.getSchema() + ", " +
                            "SQL = " + request.getSql());
        }

        return response;

    }

    /**
     * Always returns null, so callers must cope with a missing Operation.
     */
    @Override
    public Operation getOperation() {
        return null;
    }

    /**
     * Creates the new operation through the service from this statement's schema, catalog and SQL,
     * copies responses and settings via updateFrom on a config copy, assigns new IDs to the whole
     * clone, renames it, and posts a selection message asynchronously.
     */
    @Override
    public JdbcMockOperation createClone() {
        JdbcMockService service = (JdbcMockService) getMockService();
        JdbcMockOperation operation =
                service.createNewMockOperation(
                        new StatementKey(getStatementSchema(), getStatementCatalog(), getStatementSql()));
        operation.updateFrom(getConfig().copy());
        ModelSupport.createNewIds(operation);
        operation.setName("Copy of " + getName());

        ReadyApiCoreModule.getEventBus().postAsync(new ModelItemSelectionMessage(operation, this));
        return operation;
    }

    /**
     * Runs the base save preparation first, then lets each response prepare itself.
     */
    @Override
    public void beforeSave() {
        super.beforeSave();
        for (JdbcMockResponse jdbcMockResponse : getMockResponses()) {
            jdbcMockResponse.beforeSave();
        }
    }

    public void setLastMockResult(@Nullable JdbcMockResult lastMockResult) {
        this.lastMockResult = lastMockResult;
    }
}
