/*
 * Models a virtual TCP service: it keeps its settings (port, SSL, routing flags, target socket) as
 * properties in the service config, builds request and response delimiter decoders from config
 * when constructed, and writes them back in beforeSave. Incoming bytes go through findOperation,
 * which asks each operation in turn whether it matches, either by comparing bytes exactly or by
 * running a routing script. Every script run shares one script engine, wrapped by a
 * BaseRoutingScriptService, and the routingScript field, which each run overwrites with the script
 * it loads. release stops and frees that engine.
 */
package com.welvitro.servicev.core.model.impl.tcp;

import com.eviware.soapui.config.CustomMockServiceConfig;
import com.eviware.soapui.config.CustomOperationConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.events.mock.MockOperationAddedMessage;
import com.eviware.soapui.impl.support.TcpMockService;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.ModelItemNamer;
import com.eviware.soapui.support.scripting.ScriptException;
import com.eviware.soapui.support.scripting.SoapUIScriptEngine;
import com.eviware.soapui.support.scripting.SoapUIScriptEngineRegistry;
import com.google.common.hash.Hashing;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.Logging;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.SegmentForwardingStrategy;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.TcpDelimitersRegistry;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.TcpVirtDecoder;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.factories.TcpVirtStrategyFactory;
import com.welvitro.servicev.core.model.impl.AbstractCustomMockService;
import com.welvitro.servicev.core.model.impl.tcp.context.GlobalRoutingScriptContext;
import com.welvitro.servicev.core.model.impl.tcp.context.RequestRoutingScriptContext;
import com.welvitro.servicev.core.model.impl.tcp.interfaces.RoutingScriptService;
import com.welvitro.servicev.core.ui.enums.MatchingStrategy;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.ArrayUtils;

public class TcpVirtMockService extends AbstractCustomMockService<TcpMockDispatcher, TcpMockOperation>
        implements TcpMockService {

    public static final String ICON_NAME = "/virt.svg";
    public static final String ROUTING_SCRIPT = "routingScript";
    public static final String SCRIPT_EXECUTION_ERROR_KEY = "TcpVirtMockService.ScriptException";

    /**
     * Payloads shorter than 10,000,000 bytes are compared byte by byte. Larger ones are compared
     * by murmur3 hash, so a 12,000,000-byte payload is hashed once instead of being scanned
     * against every stored array.
     */
    private static final int HASH_COMPARISION_THRESHOLD = 10 * 1000000; // 10 MB

    /**
     * Keys for settings stored through the inherited property accessors. The four delimiter keys
     * are also read straight from the raw config property list in loadDelimitersFromConfig.
     */
    private static final String PORT = "tcpMockService.port";
    private static final String ROUTE_UNMATCHED_OPERATION = "tcpMockService.routeUnmatchedOperation";
    private static final String ROUTE_MODE_ENABLED = "tcpMockService.routeModeEnabled";
    private static final String ADD_UNMATCHED_OPERATION = "tcpMockService.addUnmatchedOperation";
    private static final String TARGET_SOCKET = "tcpMockService.targetSocket";
    private static final String USE_SSL = "tcpMockService.useSSL";
    private static final String REQUEST_DELIMITER_TYPE = "tcpMockService.requestDelimiterType";
    private static final String REQUEST_DELIMITER_PARAMS = "tcpMockService.requestDelimiterParams";
    private static final String RESPONSE_DELIMITER_TYPE = "tcpMockService.responseDelimiterType";
    private static final String RESPONSE_DELIMITER_PARAMS = "tcpMockService.responseDelimiterParams";
    /**
     * getHost returns this value whatever the configuration says.
     */
    private static final String HOST = "localhost";

    /**
     * Marks that no script is loaded. release kills the engine only when routingScript differs
     * from this value.
     */
    private static final String EMPTY_SCRIPT = "";

    private static final MessageSupport messages = MessageSupport.getMessages(TcpVirtMockService.class);

    /**
     * Created once in the constructor, both are shared by every script run and freed in release.
     */
    private final RoutingScriptService routingScriptService;
    private final SoapUIScriptEngine routingScriptEngine;

    /**
     * Both decoders are non-null once the constructor finishes, because loadDelimitersFromConfig
     * falls back to SegmentForwardingStrategy.
     */
    private TcpVirtDecoder requestDelimiterStrategy;
    private TcpVirtDecoder responseDelimiterStrategy;
    /**
     * The script most recently passed to loadRoutingScriptIntoEngine. getRoutingScript returns it,
     * and matchOperationWithScript copies it into the script context.
     */
    private String routingScript = EMPTY_SCRIPT;

    public TcpVirtMockService(final CustomMockServiceConfig mockServiceConfig, final ModelItem parent) {
        super(mockServiceConfig, parent, ICON_NAME);

        // Runs after super so that getConfig is available, and before the engine exists, since
        // decoders do not need it.
        loadDelimitersFromConfig();
        routingScriptEngine = SoapUIScriptEngineRegistry.create(this, true);
        routingScriptService = new BaseRoutingScriptService(routingScriptEngine);
    }

    /**
     * Ignores the given run context and returns whatever runner getMockRunner currently holds.
     */
    public MockRunner start(WsdlTestRunContext runContext) throws Exception {
        return getMockRunner();
    }

    @Override
    public TcpMockOperation createNewMockOperation(String name) {
        // A new operation element is added to this service's config, so the operation is stored
        // with the service and passes the membership check in canMockOperationBeAdded.
        TcpMockOperation operation = new TcpMockOperation(((CustomMockServiceConfig) getConfig()).addNewCustomOperation(), name, this);
        addMockOperation(operation);
        // Local listeners are notified synchronously first, then the same addition is posted on
        // the event bus asynchronously.
        fireMockOperationAdded(operation);

        EventBus.getEventBus().postAsync(new MockOperationAddedMessage(this, operation));

        return operation;
    }

    @Override
    public void beforeSave() {
        super.beforeSave();

        // Stores each decoder's name and parameter string so that loadDelimitersFromConfig can
        // rebuild it on the next load: the name selects the factory and the string is parsed back
        // into parameters.
        setStringProperty(REQUEST_DELIMITER_TYPE, requestDelimiterStrategy.getName());
        setStringProperty(REQUEST_DELIMITER_PARAMS, requestDelimiterStrategy.getParamsAsString());
        setStringProperty(RESPONSE_DELIMITER_TYPE, responseDelimiterStrategy.getName());
        setStringProperty(RESPONSE_DELIMITER_PARAMS, responseDelimiterStrategy.getParamsAsString());
    }

    @Override
    public void release() {
        super.release();

        // The engine is killed only when a non-empty script has been loaded, but it is released in
        // every case.
        if (!EMPTY_SCRIPT.equals(routingScript)) {
            routingScriptEngine.kill();
        }
        routingScript = EMPTY_SCRIPT;

        routingScriptEngine.release();
    }

    @Override
    public String getMockServiceType() {
        return "TCP";
    }

    public String getHelpUrl() {
        return null;
    }

    @Override
    public String getHost() {
        return HOST;
    }

    public String getRoutingScript() {
        return routingScript;
    }

    public void persistRoutingScript(String routingScript) {
        // Creates the routing script element when it is absent, so the getRoutingScript call on
        // the config below has an element to write into.
        if (!((CustomMockServiceConfig) getConfig()).isSetRoutingScript()) {
            ((CustomMockServiceConfig) getConfig()).addNewRoutingScript();
        }

        String oldRoutingScript = this.routingScript;
        // A null argument is stored in the field as the empty script. Listeners receive the
        // previous and the new field values.
        this.routingScript = Optional.ofNullable(routingScript).orElse(EMPTY_SCRIPT);
        ((CustomMockServiceConfig) getConfig()).getRoutingScript().setStringValue(routingScript);

        notifyPropertyChanged(ROUTING_SCRIPT, oldRoutingScript, this.routingScript);
    }

    /**
     * Updates only the field: the config is not touched and no property change event is fired.
     */
    public void saveRoutingScript(String routingScript) {
        this.routingScript = Optional.ofNullable(routingScript).orElse(EMPTY_SCRIPT);
    }

    /**
     * With updateModel true the script is written to the config and a ROUTING_SCRIPT change is
     * fired. With false only the field changes. Neither branch hands the script to the engine; it
     * reaches the engine through the context built afterward.
     */
    public void loadRoutingScriptIntoEngine(String routingScript, boolean updateModel) {
        if (updateModel) {
            persistRoutingScript(routingScript);
        } else {
            saveRoutingScript(routingScript);
        }
    }

    @Override
    public TcpMockDispatcher createDispatcher(WsdlMockRunContext runContext) {
        return new TcpMockDispatcher(this, runContext);
    }

    public String getAssertablePath() {
        return null;
    }

    public String getAssertableContent() {
        return null;
    }

    public String getIconName() {
        return ICON_NAME;
    }

    public void setPort(int newPort) {
        setIntProperty(PORT, newPort);
    }

    public int getPort() {
        // Falls back to port 9897 when no port property is set.
        return getIntProperty(PORT, 9897);
    }

    /**
     * Operations are tried in list order and the stream stops at the first match, so later
     * operations, and any scripts they would run, are not evaluated. An empty Optional means no
     * operation matched.
     */
    public Optional<TcpMockOperation> findOperation(byte[] content) {
        return getMockOperationList().stream()
                .filter(operation -> matchOperation(operation, content))
                .findFirst();
    }

    /**
     * For a 4,000-byte response, every stored response is compared with Arrays.equals. For a
     * 20,000,000-byte response, the content is hashed once and a stored response counts as a
     * duplicate only if its data is non-empty, has the same length and has an equal stored hash.
     */
    public boolean responseAlreadyExists(TcpMockOperation mockOperation, byte[] responseContent) {
        if (responseContent.length < HASH_COMPARISION_THRESHOLD) {
            return mockOperation.getMockResponses().stream().anyMatch(res -> Arrays.equals(res.getBinaryData(), responseContent));
        } else {
            final String hash = hashBytes(responseContent);

            for (TcpMockResponse response : mockOperation.getMockResponses()) {
                if (ArrayUtils.isNotEmpty(response.getBinaryData())) {
                    if (response.getBinaryData().length == responseContent.length && response.getHash().equals(hash)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public boolean isRouteModeEnabled() {
        // Every routing and SSL flag defaults to false when its property is unset.
        return getBooleanProperty(ROUTE_MODE_ENABLED, false);
    }

    public void setRouteModeEnabled(boolean isRouting) {
        setBooleanProperty(ROUTE_MODE_ENABLED, isRouting);
    }

    public boolean isAddUnmatchedOperation() {
        return getBooleanProperty(ADD_UNMATCHED_OPERATION, false);
    }

    public void setAddUnmatchedOperation(boolean addUnmatchedOperation) {
        setBooleanProperty(ADD_UNMATCHED_OPERATION, addUnmatchedOperation);
    }

    public boolean isUseSSL() {
        return getBooleanProperty(USE_SSL, false);
    }

    public void setUseSSL(boolean useSSL) {
        setBooleanProperty(USE_SSL, useSSL);
    }

    public boolean isRouteUnmatchedOperation() {
        return getBooleanProperty(ROUTE_UNMATCHED_OPERATION, false);
    }

    public void setRouteUnmatchedOperation(boolean routeUnmatchedOperation) {
        setBooleanProperty(ROUTE_UNMATCHED_OPERATION, routeUnmatchedOperation);
    }

    public String getTargetSocket() {
        return getStringProperty(TARGET_SOCKET, "");
    }

    public void setTargetSocket(String targetSocket) {
        setStringProperty(TARGET_SOCKET, targetSocket);
    }

    public TcpVirtDecoder getRequestDelimiterStrategy() {
        return requestDelimiterStrategy;
    }

    public void setRequestDelimiterStrategy(TcpVirtDecoder requestDelimiterStrategy) {
        this.requestDelimiterStrategy = requestDelimiterStrategy;
    }

    public TcpVirtDecoder getResponseDelimiterStrategy() {
        return responseDelimiterStrategy;
    }

    public void setResponseDelimiterStrategy(TcpVirtDecoder responseDelimiterStrategy) {
        this.responseDelimiterStrategy = responseDelimiterStrategy;
    }

    /**
     * Reads the service-wide script from config and loads it with updateModel true, which writes
     * the same text back to config and fires a ROUTING_SCRIPT change. It then runs the script with
     * the content and the service name. Without a runner, both the runner and the run context
     * passed on are null.
     */
    public boolean runRoutingScript(final byte[] content) throws ScriptException {
        MockRunner mockRunner = getMockRunner();
        MockRunContext mockRunContext = mockRunner == null ? null : mockRunner.getMockContext();

        String scriptToExecute = loadRoutingScriptFromConfig();
        loadRoutingScriptIntoEngine(scriptToExecute, true);

        GlobalRoutingScriptContext context = new GlobalRoutingScriptContext(mockRunContext, mockRunner, content, getRoutingScript(), getName());

        return routingScriptService.runRoutingScript(context);
    }

    /**
     * Runs the operation's own route script without touching the config. The context receives
     * requestContent and then content, along with the operation's name.
     */
    public boolean runRoutingScriptWithContext(byte[] content, TcpMockOperation operation, byte[] requestContent) throws ScriptException {
        MockRunner mockRunner = getMockRunner();
        MockRunContext mockRunContext = mockRunner == null ? null : mockRunner.getMockContext();

        String scriptToExecute = operation.getRequestRouteScript();
        loadRoutingScriptIntoEngine(scriptToExecute, false);

        RequestRoutingScriptContext context = new RequestRoutingScriptContext(mockRunContext, mockRunner,
                requestContent, content, scriptToExecute, operation.getName());

        return routingScriptService.runRoutingScriptWithContext(context);
    }

    @Override
    protected TcpMockOperation buildCustomMockOperation(CustomOperationConfig operationConfig) {
        String operationName = operationConfig.getName();
        // A config without a name gets one generated from the base "Request", distinct from the
        // names of existing operations.
        if (operationName == null) {
            operationName = ModelItemNamer.createName("Request", getMockOperationList());
        }

        return new TcpMockOperation(operationConfig, operationName, this);
    }

    @Override
    protected boolean canMockOperationBeAdded(TcpMockOperation mockOperation) {
        // Accepts only operations whose config element is already in this service's custom
        // operation list.
        return ((CustomMockServiceConfig) getConfig()).getCustomOperationList().contains(mockOperation.getConfig());
    }

    /**
     * Returns the empty script when the element is missing or its value is null.
     */
    private String loadRoutingScriptFromConfig() {
        if (((CustomMockServiceConfig) getConfig()).isSetRoutingScript()) {
            return Optional.ofNullable(((CustomMockServiceConfig) getConfig()).getRoutingScript().getStringValue()).orElse(EMPTY_SCRIPT);
        } else {
            return EMPTY_SCRIPT;
        }
    }

    /**
     * Uses two passes so that parameters are applied only after both decoders exist, whatever
     * order the properties appear in. A type with no registered factory leaves its field null. The
     * second pass then skips that side's parameters, and the fallback below installs a
     * SegmentForwardingStrategy with default settings.
     */
    private void loadDelimitersFromConfig() {
        if (((CustomMockServiceConfig) getConfig()).isSetProperties()) {
            List<PropertyConfig> propertyConfigList = ((CustomMockServiceConfig) getConfig()).getProperties().getPropertyList();

            for (PropertyConfig propertyConfig : propertyConfigList) {
                if (propertyConfig.getName().equals(REQUEST_DELIMITER_TYPE)) {
                    TcpVirtStrategyFactory delimiterFactory = TcpDelimitersRegistry.getFactoryForType(propertyConfig.getValue());
                    if (delimiterFactory != null) {
                        requestDelimiterStrategy = delimiterFactory.createDecoder(this);
                    }
                } else if (propertyConfig.getName().equals(RESPONSE_DELIMITER_TYPE)) {
                    TcpVirtStrategyFactory delimiterFactory = TcpDelimitersRegistry.getFactoryForType(propertyConfig.getValue());
                    if (delimiterFactory != null) {
                        responseDelimiterStrategy = delimiterFactory.createDecoder(this);
                    }
                }
            }

            for (PropertyConfig propertyConfig : propertyConfigList) {
                if (propertyConfig.getName().equals(REQUEST_DELIMITER_PARAMS)) {
                    if (requestDelimiterStrategy != null) {
                        requestDelimiterStrategy.parseParamsFromString(propertyConfig.getValue());
                    }
                } else if (propertyConfig.getName().equals(RESPONSE_DELIMITER_PARAMS)) {
                    if (responseDelimiterStrategy != null) {
                        responseDelimiterStrategy.parseParamsFromString(propertyConfig.getValue());
                    }
                }
            }
        }

        // Covers config that has no properties or no recognised delimiter type.
        if (requestDelimiterStrategy == null) {
            requestDelimiterStrategy = new SegmentForwardingStrategy(this);
        }

        if (responseDelimiterStrategy == null) {
            responseDelimiterStrategy = new SegmentForwardingStrategy(this);
        }
    }

    private boolean matchOperation(TcpMockOperation operation, byte[] content) {
        if (operation == null) {
            return false;
        }

        // SCRIPT selects script matching; every other strategy, including the EXACT fallback,
        // compares bytes.
        MatchingStrategy operationMatchingStrategy = getMatchingStrategy(operation);

        if (MatchingStrategy.SCRIPT.equals(operationMatchingStrategy)) {
            return matchOperationWithScript(operation, content);
        } else {
            return matchOperationExactly(operation, content);
        }
    }

    /**
     * A ScriptException is logged with the operation name and treated as no match, so
     * findOperation moves on to the next operation instead of failing.
     */
    private boolean matchOperationWithScript(TcpMockOperation operation, byte[] content) {
        try {
            boolean globalScript = shouldUseGlobalRoutingScript(operation);

            // The chosen script, global or per-operation, is loaded for this run only; the service
            // config keeps the routing script as written.
            String scriptToExecute = globalScript ? loadRoutingScriptFromConfig() : operation.getRequestRouteScript();
            loadRoutingScriptIntoEngine(scriptToExecute, false);

            MockRunner mockRunner = getMockRunner();
            MockRunContext mockRunContext = mockRunner == null ? null : mockRunner.getMockContext();

            // The context carries the incoming content, the operation's stored bytes and the
            // script that was just loaded into the field.
            RequestRoutingScriptContext context = new RequestRoutingScriptContext(mockRunContext, mockRunner, content, operation.getBinaryData(), getRoutingScript(), operation.getName());

            return routingScriptService.runRoutingScriptWithContext(context);
        } catch (ScriptException e) {
            String errorMessage = messages.get(SCRIPT_EXECUTION_ERROR_KEY, operation.getName(), e.getMessage());
            Logging.logError(e, errorMessage);
        }

        return false;
    }

    private boolean matchOperationExactly(TcpMockOperation operation, byte[] content) {
        // Below the threshold the bytes are compared directly. At or above it, the content's hash
        // is compared with the operation's stored hash, without a length check. If the operation
        // holds no data, large content never matches.
        if (content.length < HASH_COMPARISION_THRESHOLD) {
            return Arrays.equals(content, operation.getBinaryData());
        } else if (ArrayUtils.isNotEmpty(operation.getBinaryData())) {
            final String requestHash = hashBytes(content);
            return requestHash.equals(operation.getHash());
        }

        return false;
    }

    private boolean shouldUseGlobalRoutingScript(TcpMockOperation operation) {
        // Per-operation setting that defaults to false, in which case the operation's own route
        // script is used.
        return operation.getSettings().getBoolean("HexEditorUseGlobalRoutingScript", false);
    }

    private MatchingStrategy getMatchingStrategy(TcpMockOperation operation) {
        // The persisted text is matched against each MatchingStrategy's toString. A missing or
        // unknown value resolves to EXACT.
        String persistedMatchingStrategy = operation.getSettings().getString("HexEditorMatchingStrategy", MatchingStrategy.EXACT.toString());

        return EnumSet.allOf(MatchingStrategy.class).stream()
                .filter(strategy -> strategy.toString().equals(persistedMatchingStrategy))
                .findFirst()
                .orElse(MatchingStrategy.EXACT);
    }

    private String hashBytes(byte[] content) {
        // Returns the 32-bit murmur3 hash of the whole array as a hex string, the form compared
        // against stored operation and response hashes.
        return Hashing.murmur3_32().hashBytes(content).toString();
    }
}
