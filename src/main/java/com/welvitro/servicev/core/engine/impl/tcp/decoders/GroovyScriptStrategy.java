/*
 * Delegates message framing to a user-supplied Groovy script. Each decode sets the script on a
 * lazily created script engine, binds the input buffer as "buff", the decoder output as "out" and
 * a logger as "log", then runs it and returns its Boolean result. Any failure, including a result
 * that is not a Boolean, is logged and rethrown wrapped in a ScriptException. The sample script is
 * loaded once from the classpath and cached, and a script equal to it apart from whitespace is
 * saved as an empty string.
 */
package com.welvitro.servicev.core.engine.impl.tcp.decoders;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.scripting.ScriptException;
import com.eviware.soapui.support.scripting.SoapUIScriptEngine;
import com.eviware.soapui.support.scripting.SoapUIScriptEngineRegistry;
import com.google.common.io.CharStreams;
import com.welvitro.ready.core.Logging;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class GroovyScriptStrategy extends TcpVirtDecoder {


    private static final MessageSupport messages = MessageSupport.getMessages(GroovyScriptStrategy.class);

    private String script;

    /**
     * Created on the first decode that has a script, and reused after that.
     */
    private SoapUIScriptEngine scriptEngine;

    private static String defaultScript;

    public GroovyScriptStrategy(TcpVirtMockService tcpVirtMockService) {
        super("Groovy Script", tcpVirtMockService);
    }

    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        if (StringUtils.isBlank(script)) {
            return forwardSegment(in, out);
        }

        if (scriptEngine == null) {
            scriptEngine = SoapUIScriptEngineRegistry.create(tcpVirtMockService);
        }
        // Set again on every run so that a changed script takes effect.
        scriptEngine.setScript(script);
        try {
            scriptEngine.setVariable("buff", in);
            scriptEngine.setVariable("out", out);
            scriptEngine.setVariable("log", Logging.ensureGroovyLog());
            Object result = scriptEngine.run();

            // A null result fails at getClass below and is reported through the catch like any
            // other error.
            if (result instanceof Boolean) {
                return (Boolean) result;
            }

            throw new ScriptException(tcpVirtMockService.getName(), getName(),
                    new Exception(messages.get("GroovyScriptStrategy.InvalidReturnType", new Object[]{result.getClass().getSimpleName()})));
        } catch (Throwable e) {
            Logging.logError(e);
            throw new ScriptException(tcpVirtMockService.getName(), getName(), e);
        } finally {
            // Runs even on failure, so the engine does not keep this call's buffer and output
            // bound.
            scriptEngine.clearVariables();
        }
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    @Override
    public String getParamsAsString() {
        return clearSampleScriptIfNeeded();
    }

    @Override
    public void parseParamsFromString(String params) {
        setScript(params);
    }

    // Returns an empty string when the script is only the default sample script
    private String clearSampleScriptIfNeeded() {
        if (script != null) {
            String sampleScript = getDefaultScript();
            // Example: the sample script re-indented still counts as the sample and is stored as
            // "", but any edit to its code keeps the script.
            if (sampleScript != null && script.startsWith("/*") && script.replaceAll("\\s+", "")
                    .equals(sampleScript.replaceAll("\\s+", ""))) {
                return "";
            }
        }
        return script;
    }

    public static String getDefaultScript() {
        // Loaded at most once on success; if the resource can't be read, the error is logged, null
        // is returned and the next call tries again.
        if (defaultScript == null) {
            try {
                String groovyScriptName = "com/eviware/soapui/impl/tcp/groovy-delimiter-script-sample.groovy";
                try (InputStream groovyStream = GroovyScriptStrategy.class.getClassLoader().getResourceAsStream(groovyScriptName);
                        InputStreamReader groovyReader = new InputStreamReader(groovyStream)) {
                    defaultScript = CharStreams.toString(groovyReader);
                }
            } catch (Exception e) {
                Logging.logError(e);
            }
        }
        return defaultScript;
    }
}
