/*
 * Runs a routing script on a given script engine and reduces its outcome to a boolean. Both public
 * entry points follow the same order: reject a null engine, load the script text, bind the context
 * variables, then run and check the result. The request variant binds one more variable, the body
 * template, on top of the four that the global variant binds. An exception thrown while the script
 * runs is rethrown as a ScriptException naming the component, while a result that is not a Boolean
 * is logged as a warning and treated as false.
 */
package com.welvitro.servicev.core.model.impl.tcp;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.scripting.ScriptException;
import com.eviware.soapui.support.scripting.SoapUIScriptEngine;
import com.welvitro.ready.core.Logging;
import com.welvitro.servicev.core.model.impl.tcp.context.GlobalRoutingScriptContext;
import com.welvitro.servicev.core.model.impl.tcp.context.RequestRoutingScriptContext;
import com.welvitro.servicev.core.model.impl.tcp.exceptions.ScriptEngineNotFoundException;
import com.welvitro.servicev.core.model.impl.tcp.interfaces.CheckedProducer;
import com.welvitro.servicev.core.model.impl.tcp.interfaces.RoutingScriptService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static com.welvitro.servicev.core.model.editor.constants.GroovyRoutingScriptContextKeys.BODY_TEMPLATE;
import static com.welvitro.servicev.core.model.editor.constants.GroovyRoutingScriptContextKeys.CONTEXT;
import static com.welvitro.servicev.core.model.editor.constants.GroovyRoutingScriptContextKeys.LOG;
import static com.welvitro.servicev.core.model.editor.constants.GroovyRoutingScriptContextKeys.MOCK_RUNNER;
import static com.welvitro.servicev.core.model.editor.constants.GroovyRoutingScriptContextKeys.REQUEST_BODY;

public class BaseRoutingScriptService implements RoutingScriptService
{
    private static final MessageSupport messages = MessageSupport.getMessages( BaseRoutingScriptService.class );
    public static final String SCRIPT_EXECUTION_WRONG_RETURN_TYPE_KEY = "BaseRoutingScriptService.ScriptExecutionWrongReturnType";
    /**
     * Logs under a fixed logger name rather than this class's own.
     */
    private static final Logger log = LogManager.getLogger("com.eviware.soapui.SoapUI" );

    @Override
    public boolean runRoutingScript( SoapUIScriptEngine engine, GlobalRoutingScriptContext script ) throws ScriptException
    {
        if( engine == null )
        {
            // Thrown before the engine is touched. The model name identifies the component in the
            // error.
            throw new ScriptEngineNotFoundException( script.modelName(), "Routing Script" );
        }

        // Script text and variables are set first, and run comes last so the script sees every
        // binding.
        engine.setScript( script.script() );
        initializeRoutingScriptContext( engine, script );
        return handleScriptResult( engine, script.modelName() );
    }

    @Override
    public boolean runRoutingScriptWithContext(SoapUIScriptEngine engine, RequestRoutingScriptContext script) throws ScriptException
    {
        if( engine == null )
        {
            throw new ScriptEngineNotFoundException( script.modelName(), "Routing Script" );
        }

        engine.setScript( script.script() );
        initializeRoutingScriptContext( engine, script );
        return handleScriptResult( engine, script.modelName() );
    }


    private boolean handleScriptResult( SoapUIScriptEngine engine, String componentTitle ) throws ScriptException
    {
        // engine::run is adapted as a CheckedProducer, so any exception from the script is wrapped
        // with this component's title.
        Object result = wrapWithScriptExceptionHandlerAndApply( engine::run, componentTitle );
        // A null result also fails this check. For example, a script returning the string "true"
        // yields false plus a warning.
        if( !( result instanceof Boolean ) )
        {
            String message = messages.get( SCRIPT_EXECUTION_WRONG_RETURN_TYPE_KEY, componentTitle );
            log.warn( message );
            return false;
        }
        return (Boolean)result;
    }

    private void initializeRoutingScriptContext( SoapUIScriptEngine scriptEngine, GlobalRoutingScriptContext scriptContext )
    {
        scriptEngine.setVariable( LOG.getName(), Logging.ensureGroovyLog() );
        scriptEngine.setVariable( CONTEXT.getName(), scriptContext.context());
        scriptEngine.setVariable( MOCK_RUNNER.getName(), scriptContext.mockRunner() );
        scriptEngine.setVariable( REQUEST_BODY.getName(), scriptContext.requestData());
    }

    /**
     * Overload chosen by the argument's static type. It repeats the four global bindings and adds
     * the body template.
     */
    private void initializeRoutingScriptContext( SoapUIScriptEngine scriptEngine, RequestRoutingScriptContext scriptContext )
    {
        scriptEngine.setVariable( LOG.getName(), Logging.ensureGroovyLog() );
        scriptEngine.setVariable( CONTEXT.getName(), scriptContext.context());
        scriptEngine.setVariable( MOCK_RUNNER.getName(), scriptContext.mockRunner() );
        scriptEngine.setVariable( REQUEST_BODY.getName(), scriptContext.requestData());
        scriptEngine.setVariable( BODY_TEMPLATE.getName(), scriptContext.bodyTemplate());
    }

    private <T> T wrapWithScriptExceptionHandlerAndApply( CheckedProducer<T> producer, String componentTitle ) throws ScriptException
    {
        try
        {
            return producer.apply();
        }
        catch( Exception e )
        {
            // Catches every Exception, including a ScriptException raised by the engine itself,
            // which then gets wrapped in a new one.
            throw new ScriptException( componentTitle, "Routing Script", e );
        }
    }
}
