/*
 * Models a TCP virtual service whose settings (port, SSL, routing flags, target socket, delimiter
 * choices) live as named string properties in its config. At construction it rebuilds the request
 * and response decoders from those properties, then loads the routing script and hands it to a
 * script engine. beforeSave writes the decoders back, so a save-and-reload cycle restores them.
 * findOperation tries each mock operation in list order and returns the first whose bytes match
 * the incoming message, either exactly or through a routing script, depending on that operation's
 * settings. Messages of at least 10,000,000 bytes are matched by murmur3_32 hash rather than byte
 * by byte.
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
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.ArrayUtils;

/**
 * Binds the generic base to TCP-specific dispatcher and operation types; operations are backed by
 * CustomOperationConfig entries inside this service's CustomMockServiceConfig.
 */
public class TcpVirtMockService extends AbstractCustomMockService<TcpMockDispatcher, TcpMockOperation> implements TcpMockService {

  public static final String ICON_NAME = "/tcp_virt.png";
  public static final String SCRIPT_EXECUTION_ERROR_KEY = "TcpVirtMockService.ScriptException";

  /**
   * Content shorter than this is compared with Arrays.equals, so a 9,999,999-byte message is
   * compared byte by byte. Content of exactly 10,000,000 bytes or more is hashed and compared by
   * hash instead.
   */
  private static final int HASH_COMPARISION_THRESHOLD = 10_000_000; //10MB
  private static final String PORT = "tcpMockService.port";
  private static final String ROUTE_UNMATCHED_OPERATION = "tcpMockService.routeUnmatchedOperation";
  private static final String ROUTE_MODE_ENABLED = "tcpMockService.routeModeEnabled";
  private static final String ADD_UNMATCHED_OPERATION = "tcpMockService.addUnmatchedOperation";
  private static final String TARGET_SOCKET = "tcpMockService.targetSocket";
  private static final String USE_SSL = "tcpMockService.useSSL";
  /**
   * The four delimiter keys are written in beforeSave and read back in loadDelimitersFromConfig;
   * the TYPE value must be a name TcpDelimitersRegistry recognises.
   */
  private static final String REQUEST_DELIMITER_TYPE = "tcpMockService.requestDelimiterType";
  private static final String REQUEST_DELIMITER_PARAMS = "tcpMockService.requestDelimiterParams";
  private static final String RESPONSE_DELIMITER_TYPE = "tcpMockService.responseDelimiterType";
  private static final String RESPONSE_DELIMITER_PARAMS = "tcpMockService.responseDelimiterParams";
  /**
   * Returned unchanged by getHost; no property can override it.
   */
  private static final String HOST = "localhost";
  private static final MessageSupport messages = MessageSupport.getMessages(TcpVirtMockService.class);

  /**
   * Property name passed to notifyPropertyChanged when the routing script changes.
   */
  public static final String ROUTING_SCRIPT = "routingScript";

  private final RoutingScriptService routingScriptService;
  /**
   * Never null after construction, because loadDelimitersFromConfig falls back to
   * SegmentForwardingStrategy; beforeSave dereferences both strategies.
   */
  private TcpVirtDecoder requestDelimiterStrategy;
  private TcpVirtDecoder responseDelimiterStrategy;
  /**
   * Kept in sync with the config element and the engine by setRoutingScript; reset to an empty
   * string by release.
   */
  private String routingScript;
  private SoapUIScriptEngine routingScriptEngine;

  /**
   * Order matters: delimiters are loaded first, and the script text must be loaded before the
   * engine is created, because the engine is handed that text immediately.
   */
  public TcpVirtMockService(CustomMockServiceConfig customMockServiceConfig, ModelItem modelItem) {
    super(customMockServiceConfig, modelItem, ICON_NAME);
    loadDelimitersFromConfig();
    this.routingScript = loadRoutingScriptFromConfig();
    this.routingScriptEngine = SoapUIScriptEngineRegistry.create(this, true);
    this.routingScriptEngine.setScript(routingScript);
    this.routingScriptService = new BaseRoutingScriptService();
  }

  @Override
  public MockRunner start(WsdlTestRunContext wsdlTestRunContext) throws Exception {
    return getMockRunner();
  }

  @Override
  public String getHelpUrl() {
    return null;
  }

  @Override
  public String getMockServiceType() {
    return "TCP";
  }

  @Override
  public String getHost() {
    return HOST;
  }

  @Override
  public String getRoutingScript() {
    return routingScript;
  }

  @Override
  public void setRoutingScript(String routingScript) {
    String oldValue = this.routingScript;
    // A null script is stored as an empty string, so the config, the engine and release's isEmpty
    // check never see null.
    this.routingScript = Optional.ofNullable(routingScript).orElse("");

    // The routing script element is optional in the config, so it is created on first write before
    // its value is set.
    if (!((CustomMockServiceConfig) getConfig()).isSetRoutingScript()) {
      ((CustomMockServiceConfig) getConfig()).addNewRoutingScript();
    }
    ((CustomMockServiceConfig) getConfig()).getRoutingScript().setStringValue(
            this.routingScript);

    if (routingScriptEngine != null) {
      this.routingScriptEngine.setScript(this.routingScript);
    }

    // Listeners receive both the previous and the normalised new text.
    notifyPropertyChanged(ROUTING_SCRIPT, oldValue, this.routingScript);
  }

  @Override
  public TcpMockDispatcher createDispatcher(WsdlMockRunContext wsdlMockRunContext) {
    return null;
  }

  @Override
  public String getAssertablePath() {
    return null;
  }

  @Override
  public String getAssertableContent() {
    return null;
  }

  @Override
  public String getIconName() {
    return ICON_NAME;
  }

  @Override
  public void setPort(int port) {
    setIntProperty(PORT, port);
  }

  @Override
  public int getPort() {
    // Falls back to 9897 when no port property has been stored.
    return getIntProperty(PORT, 9897);
  }

  @Override
  public Optional<TcpMockOperation> findOperation(byte[] messageContent) {
    return getMockOperationList().stream()
            .filter(operation -> matchOperation(operation, messageContent))
            .findFirst();
  }

  /**
   * Reports whether the operation already holds a response with these bytes. Below the threshold
   * it does a full byte comparison. At or above it, responses are first filtered by non-empty data
   * and equal length, and only then compared by stored hash. For example, 12,000,000-byte content
   * only matches a 12,000,000-byte response whose hash string equals hashBytes(content).
   */
  public boolean responseAlreadyExists(TcpMockOperation mockOperation, byte[] content) {
    if (content.length < HASH_COMPARISION_THRESHOLD) {
      return mockOperation.getMockResponses().stream()
              .anyMatch(mockResponse -> Arrays.equals(mockResponse.getBinaryData(), content));
    } else {
      String hash = hashBytes(content);
      for (TcpMockResponse mockResponse : mockOperation.getMockResponses()) {
        if (ArrayUtils.isNotEmpty(mockResponse.getBinaryData()) && mockResponse.getBinaryData().length == content.length) {
          if (mockResponse.getHash().equals(hash)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public boolean isRouteModeEnabled() {
    // Boolean settings in this class default to false when the property is absent.
    return getBooleanProperty(ROUTE_MODE_ENABLED, false);
  }

  @Override
  public void setRouteModeEnabled(boolean routeModeEnabled) {
    setBooleanProperty(ROUTE_MODE_ENABLED, routeModeEnabled);
  }

  @Override
  public boolean isAddUnmatchedOperation() {
    return getBooleanProperty(ADD_UNMATCHED_OPERATION, false);
  }

  @Override
  public void setAddUnmatchedOperation(boolean addUnmatchedOperation) {
    setBooleanProperty(ADD_UNMATCHED_OPERATION, addUnmatchedOperation);
  }

  @Override
  public boolean isUseSSL() {
    return getBooleanProperty(USE_SSL, false);
  }

  @Override
  public void setUseSSL(boolean useSSL) {
    setBooleanProperty(USE_SSL, useSSL);
  }

  @Override
  public boolean isRouteUnmatchedOperation() {
    return getBooleanProperty(ROUTE_UNMATCHED_OPERATION, false);
  }

  @Override
  public void setRouteUnmatchedOperation(boolean routeUnmatchedOperation) {
    setBooleanProperty(ROUTE_UNMATCHED_OPERATION, routeUnmatchedOperation);
  }

  @Override
  public String getTargetSocket() {
    // An empty string is returned when no target socket has been stored.
    return getStringProperty(TARGET_SOCKET, "");
  }

  @Override
  public void setTargetSocket(String targetSocket) {
    setStringProperty(TARGET_SOCKET, targetSocket);
  }

  @Override
  public void beforeSave() {
    super.beforeSave();
    setStringProperty(REQUEST_DELIMITER_TYPE, requestDelimiterStrategy.getName());
    setStringProperty(REQUEST_DELIMITER_PARAMS, requestDelimiterStrategy.getParamsAsString());
    setStringProperty(RESPONSE_DELIMITER_TYPE, responseDelimiterStrategy.getName());
    setStringProperty(RESPONSE_DELIMITER_PARAMS, responseDelimiterStrategy.getParamsAsString());
  }

  @Override
  public TcpVirtDecoder getRequestDelimiterStrategy() {
    return requestDelimiterStrategy;
  }

  /**
   * The new decoder only reaches the config when beforeSave runs.
   */
  public void setRequestDelimiterStrategy(TcpVirtDecoder requestDelimiterStrategy) {
    this.requestDelimiterStrategy = requestDelimiterStrategy;
  }

  @Override
  public TcpVirtDecoder getResponseDelimiterStrategy() {
    return responseDelimiterStrategy;
  }

  public void setResponseDelimiterStrategy(TcpVirtDecoder responseDelimiterStrategy) {
    this.responseDelimiterStrategy = responseDelimiterStrategy;
  }

  @Override
  public void release() {
    super.release();
    if (routingScriptEngine != null) {
      if (!routingScript.isEmpty()) {
        routingScriptEngine.kill();
      }
      routingScript = "";
      routingScriptEngine.release();
    }
  }

  @Override
  public TcpMockOperation createNewMockOperation(String name) {
    CustomOperationConfig customOperationConfig = ((CustomMockServiceConfig) getConfig()).addNewCustomOperation();
    TcpMockOperation mockOperation = new TcpMockOperation(customOperationConfig, name, this);
    addMockOperation(mockOperation);
    fireMockOperationAdded(mockOperation);
    EventBus.getEventBus().postAsync(new MockOperationAddedMessage(this, mockOperation));
    return mockOperation;
  }

  @Override
  public boolean runRoutingScript(byte[] data) throws ScriptException {
    MockRunner runner = getMockRunner();
    MockRunContext context = runner == null ? null : runner.getMockContext();
    GlobalRoutingScriptContext globalContext =
            new GlobalRoutingScriptContext(context, runner, data, getRoutingScript(), getName());

    return routingScriptService.runRoutingScript(routingScriptEngine, globalContext);
  }

  @Override
  public boolean runRoutingScriptWithContext(byte[] expectedRequest, TcpMockOperation operation, byte[] actualRequest) throws ScriptException {
    MockRunner runner = getMockRunner();
    MockRunContext context = runner == null ? null : runner.getMockContext();
    final RequestRoutingScriptContext requestContext =
            new RequestRoutingScriptContext(
                    context,
                    runner,
                    actualRequest,
                    expectedRequest,
                    operation.getRouteScript(),
                    operation.getName());

    return routingScriptService.runRoutingScriptWithContext(routingScriptEngine, requestContext);
  }

  @Override
  protected TcpMockOperation buildCustomMockOperation(CustomOperationConfig customOperationConfig) {
    String operationName = customOperationConfig.getName();
    if (operationName == null) {
      operationName = ModelItemNamer.createName("Request", getMockOperationList());
    }
    return new TcpMockOperation(customOperationConfig, operationName, this);
  }

  @Override
  protected boolean canMockOperationBeAdded(TcpMockOperation mockOperation) {
    return ((CustomMockServiceConfig) getConfig()).getCustomOperationList().contains(mockOperation.getConfig());
  }

  /**
   * Yields an empty string when the element is absent or its value is null.
   */
  private String loadRoutingScriptFromConfig() {
    String result = "";
    if (((CustomMockServiceConfig) getConfig()).isSetRoutingScript()) {
      result = Optional.ofNullable(((CustomMockServiceConfig) getConfig()).getRoutingScript().getStringValue())
                 .orElse("");
    }
    return result;
  }

  private void loadDelimitersFromConfig() {
    if (((CustomMockServiceConfig) getConfig()).isSetProperties()) {
      List<PropertyConfig> properties = ((CustomMockServiceConfig) getConfig()).getProperties().getPropertyList();

      // Strategies are created first so that their params can be applied in the second pass
      for (PropertyConfig property : properties) {
        // If a type appears more than once, the last entry wins; a type name with no registered
        // factory leaves the strategy unset, and the fallback below applies.
        if (property.getName().equals(REQUEST_DELIMITER_TYPE)) {
          TcpVirtStrategyFactory strategyFactory = TcpDelimitersRegistry.getFactoryForType(property.getValue());
          if (strategyFactory != null) {
            this.requestDelimiterStrategy = strategyFactory.createDecoder(this);
          }
        } else if (property.getName().equals(RESPONSE_DELIMITER_TYPE)) {
          TcpVirtStrategyFactory strategyFactory = TcpDelimitersRegistry.getFactoryForType(property.getValue());
          if (strategyFactory != null) {
            this.responseDelimiterStrategy = strategyFactory.createDecoder(this);
          }
        }
      }

      for (PropertyConfig property : properties) {
        // Parameters are ignored when their strategy could not be created.
        if (property.getName().equals(REQUEST_DELIMITER_PARAMS)) {
          if (this.requestDelimiterStrategy != null) {
            this.requestDelimiterStrategy.parseParamsFromString(property.getValue());
          }
        } else if (property.getName().equals(RESPONSE_DELIMITER_PARAMS)) {
          if (this.responseDelimiterStrategy != null) {
            this.responseDelimiterStrategy.parseParamsFromString(property.getValue());
          }
        }
      }
    }
    // A service without stored delimiter settings gets SegmentForwardingStrategy for both
    // directions.
    if (this.requestDelimiterStrategy == null) {
      this.requestDelimiterStrategy = new SegmentForwardingStrategy(this);
    }
    if (this.responseDelimiterStrategy == null) {
      this.responseDelimiterStrategy = new SegmentForwardingStrategy(this);
    }
  }

  private boolean matchOperation(TcpMockOperation operation, byte[] messageContent) {
    // Guards against null list entries, which simply never match.
    if (operation == null) {
      return false;
    }

    final MatchingStrategy strategy = getMatchingStrategy(operation);

    // Only the SCRIPT strategy uses a routing script; every other strategy value, including the
    // default, falls through to the exact comparison.
    if (MatchingStrategy.SCRIPT.equals(strategy)) {
      return matchOperationWithScript(operation, messageContent);
    }

    return matchOperationExactly(operation, messageContent);
  }

  private boolean matchOperationWithScript(TcpMockOperation operation, byte[] messageContent) {
    try {
      // The HexEditorUseGlobalRoutingScript setting switches between the service-wide script and
      // this operation's own script. The operation's stored bytes are passed as the expected
      // request.
      final String routeScript = shouldUseGlobalRoutingScript(operation) ? getRoutingScript() : operation.getRouteScript();
      final MockRunner runner = getMockRunner();
      final MockRunContext context = runner == null ? null : runner.getMockContext();
      final RequestRoutingScriptContext requestContext =
              new RequestRoutingScriptContext(
                      context,
                      runner,
                      messageContent,
                      operation.getBinaryData(),
                      routeScript,
                      operation.getName());

      return routingScriptService.runRoutingScriptWithContext(routingScriptEngine, requestContext);
    } catch (ScriptException ex) {
      Logging.logError(ex, messages.get(SCRIPT_EXECUTION_ERROR_KEY, operation.getName(), ex.getMessage()));
      return false;
    }
  }

  private boolean matchOperationExactly(TcpMockOperation operation, byte[] messageContent) {
    // Arrays.equals returns false when the operation has no binary data and the message is
    // non-null.
    if (messageContent.length < HASH_COMPARISION_THRESHOLD) {
      return Arrays.equals(messageContent, operation.getBinaryData());
    }

    // Large messages are compared by hash instead of byte by byte
    if (ArrayUtils.isNotEmpty(operation.getBinaryData())) {
      final String hash = hashBytes(messageContent);

      return hash.equals(operation.getHash());
    }

    return false;
  }

  private boolean shouldUseGlobalRoutingScript(TcpMockOperation operation) {
    // Read from the operation's settings; false when the key was never stored.
    return operation.getSettings().getBoolean("HexEditorUseGlobalRoutingScript", false);
  }

  /**
   * Compares the stored text with each constant's toString; a missing setting or an unrecognised
   * value resolves to EXACT.
   */
  private MatchingStrategy getMatchingStrategy(TcpMockOperation operation) {
    final String storedMatchingStrategy =
            operation
                    .getSettings()
                    .getString("HexEditorMatchingStrategy", MatchingStrategy.EXACT.toString());

    return EnumSet
            .allOf(MatchingStrategy.class)
            .stream()
            .filter(s -> s.toString().equals(storedMatchingStrategy))
            .findFirst()
            .orElse(MatchingStrategy.EXACT);
  }

  /**
   * Produces Guava's murmur3_32 hash as a lowercase hexadecimal string of 8 characters, matched
   * against the hashes stored on operations and responses.
   */
  private String hashBytes(byte[] bytes) {
    return Hashing.murmur3_32().hashBytes(bytes).toString();
  }
}
