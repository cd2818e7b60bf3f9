/*
 * Runs a routing script on one script engine and turns its result into a route or no-route
 * decision. Both entry points keep the same order: set the script text, bind the context
 * variables, then run. The request-level variant also binds a body template. Any Exception from
 * the run is wrapped in a ScriptException tagged with the model name, and a result that is not a
 * Boolean logs a localized warning and gives false. The engine is held by the instance, so it
 * keeps whatever script and variables the latest call set.
 */
package com.welvitro.servicev.core.model.impl.tcp;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.scripting.ScriptException;
import com.eviware.soapui.support.scripting.SoapUIScriptEngine;
import com.welvitro.ready.core.Logging;
import com.welvitro.servicev.core.model.editor.constants.GroovyRoutingScriptContextKeys;
import com.welvitro.servicev.core.model.impl.tcp.context.GlobalRoutingScriptContext;
import com.welvitro.servicev.core.model.impl.tcp.context.RequestRoutingScriptContext;
import com.welvitro.servicev.core.model.impl.tcp.interfaces.CheckedProducer;
import com.welvitro.servicev.core.model.impl.tcp.interfaces.RoutingScriptService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BaseRoutingScriptService implements RoutingScriptService {

  /**
   * Message-bundle key for the warning logged when a script returns something other than a
   * Boolean; the model name is formatted into it.
   */
  public static final String SCRIPT_EXECUTION_WRONG_RETURN_TYPE_KEY =
      "BaseRoutingScriptService.ScriptExecutionWrongReturnType";
  /**
   * Message-bundle key for the constructor error raised when no engine is supplied.
   */
  public static final String SCRIPT_ENGINE_NOT_PRESENT_KEY =
      "BaseRoutingScriptService.ScriptEngineNotPresent";

  private static final MessageSupport messages =
      MessageSupport.getMessages(BaseRoutingScriptService.class);

  /**
   * Logs under the shared application category rather than under this class's name.
   */
  private static final Logger log = LogManager.getLogger("com.eviware.soapui.SoapUI");

  /**
   * One engine is reused for every run; each call overwrites its script and variables.
   */
  private final SoapUIScriptEngine routingScriptEngine;

  public BaseRoutingScriptService(SoapUIScriptEngine routingScriptEngine) {
    // Rejecting null here means the run methods never need to check the engine.
    if (routingScriptEngine == null) {
      throw new IllegalArgumentException(messages.get(SCRIPT_ENGINE_NOT_PRESENT_KEY));
    }

    this.routingScriptEngine = routingScriptEngine;
  }

  @Override
  public boolean runRoutingScript(GlobalRoutingScriptContext globalRoutingScriptContext)
      throws ScriptException {
    // The script has to be set and the variables bound before handleScriptResult runs the engine.
    routingScriptEngine.setScript(globalRoutingScriptContext.script());
    initializeRoutingScriptContext(globalRoutingScriptContext);
    return handleScriptResult(globalRoutingScriptContext.modelName());
  }

  @Override
  public boolean runRoutingScriptWithContext(RequestRoutingScriptContext requestRoutingScriptContext)
          throws ScriptException {
    // Same order as runRoutingScript, but the request context also supplies a body template.
    routingScriptEngine.setScript(requestRoutingScriptContext.script());
    initializeRoutingScriptContext(requestRoutingScriptContext);
    return handleScriptResult(requestRoutingScriptContext.modelName());
  }

  private boolean handleScriptResult(String modelName) throws ScriptException {
    // The method reference defers run() into the wrapper, so any failure from it becomes a
    // ScriptException.
    Object scriptExecutionResult =
        wrapWithScriptExceptionHandlerAndApply(routingScriptEngine::run, modelName);

    // Only a Boolean decides routing. For example, a script returning true routes, while one
    // returning the string "true" or null falls through to the warning and gives false.
    if (scriptExecutionResult instanceof Boolean shouldRoute) {
      return shouldRoute;
    }

    String warningMessage =
        messages.get(SCRIPT_EXECUTION_WRONG_RETURN_TYPE_KEY, modelName);
    log.warn(warningMessage);
    return false;
  }

  /**
   * Binds the log, context, mock runner and request body under the names from
   * GroovyRoutingScriptContextKeys; no body template is bound by this variant.
   */
  private void initializeRoutingScriptContext(
      GlobalRoutingScriptContext globalRoutingScriptContext) {
    routingScriptEngine.setVariable(GroovyRoutingScriptContextKeys.LOG.getName(),
        Logging.ensureGroovyLog());
    routingScriptEngine.setVariable(GroovyRoutingScriptContextKeys.CONTEXT.getName(),
        globalRoutingScriptContext.context());
    routingScriptEngine.setVariable(GroovyRoutingScriptContextKeys.MOCK_RUNNER.getName(),
        globalRoutingScriptContext.mockRunner());
    routingScriptEngine.setVariable(GroovyRoutingScriptContextKeys.REQUEST_BODY.getName(),
        globalRoutingScriptContext.requestData());
  }

  /**
   * Binds the same four variables as the global variant, plus the body template under its own key.
   */
  private void initializeRoutingScriptContext(RequestRoutingScriptContext requestRoutingScriptContext) {
    routingScriptEngine.setVariable(GroovyRoutingScriptContextKeys.LOG.getName(),
            Logging.ensureGroovyLog());
    routingScriptEngine.setVariable(GroovyRoutingScriptContextKeys.CONTEXT.getName(),
            requestRoutingScriptContext.context());
    routingScriptEngine.setVariable(GroovyRoutingScriptContextKeys.MOCK_RUNNER.getName(),
            requestRoutingScriptContext.mockRunner());
    routingScriptEngine.setVariable(GroovyRoutingScriptContextKeys.REQUEST_BODY.getName(),
            requestRoutingScriptContext.requestData());
    routingScriptEngine.setVariable(GroovyRoutingScriptContextKeys.BODY_TEMPLATE.getName(),
            requestRoutingScriptContext.bodyTemplate());
  }

  private <T> T wrapWithScriptExceptionHandlerAndApply(CheckedProducer<T> producer,
      String modelName) throws ScriptException {
    try {
      // Checked and runtime exceptions are both caught. Errors are not subclasses of Exception, so
      // they pass through unwrapped.
      return producer.apply();
    } catch (Exception e) {
      // The original exception becomes the cause, so its message and stack stay available to
      // whoever handles the ScriptException.
      throw new ScriptException(modelName, "Routing Script", e);
    }
  }
}
