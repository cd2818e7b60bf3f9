/*
 * Runs the script stored as a JMS mock response's message text, either to produce an object or to
 * fill in a supplied JMS Message. Both public methods go through runScript, which expands
 * properties against the run context when one is given, borrows an engine from a pool tied to the
 * response, binds variables through a VariableSetter, runs the script and then always clears and
 * returns the engine.
 */
package com.welvitro.servicev.core.engine.impl.jms;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.support.scripting.ScriptEnginePool;
import com.eviware.soapui.support.scripting.SoapUIScriptEngine;
import com.eviware.soapui.support.types.StringToStringMap;
import com.welvitro.ready.core.Logging;
import com.welvitro.servicev.core.model.impl.jms.JmsMockResponse;

import jakarta.jms.JMSException;
import jakarta.jms.Message;

import org.apache.commons.lang3.StringUtils;

public class MockResponseGroovyScriptExecutor {

	private final JmsMockResponse mockResponse;
	private final ScriptEnginePool scriptEnginePool;

	public MockResponseGroovyScriptExecutor(JmsMockResponse mockResponse) {
		this.mockResponse = mockResponse;
		this.scriptEnginePool = new ScriptEnginePool(mockResponse);
	}

	private void setBasicScriptVariables(GenericMockRequest request, SoapUIScriptEngine scriptEngine) {
		GenericMockService genericMockService = mockResponse.getMockOperation().getMockService();
		MockRunner mockRunner = genericMockService.getMockRunner();
		// Without a mock runner on the service, a fresh context is built on each call, so values
		// scripts store in context do not carry over.
		MockRunContext mockContext = mockRunner == null ?
				new WsdlMockRunContext(genericMockService, null) : mockRunner.getMockContext();

		scriptEngine.setVariable("context", mockContext);
		scriptEngine.setVariable("requestContext", request == null ? null : request.getRequestContext());
		scriptEngine.setVariable("mockRequest", request);
		scriptEngine.setVariable("mockOperation", mockResponse.getMockOperation());
		scriptEngine.setVariable("log", Logging.ensureGroovyLog());
	}

	private Object runScript(VariableSetter variableSetter, WsdlMockRunContext mockRunContext) throws JMSException {
		String script = mockResponse.asBindable().getMessageAsString();
		// With no run context the script runs unexpanded.
		if (mockRunContext != null) {
			script = expandDataSource(script, mockRunContext);
		}
		// A blank script, checked after expansion, returns null without taking an engine.
		if (StringUtils.isNotBlank(script)) {
			SoapUIScriptEngine scriptEngine = scriptEnginePool.getScriptEngine();
			try {
				variableSetter.setWith(scriptEngine);
				try {
					scriptEngine.setScript(script);
					return scriptEngine.run();
				} catch (Throwable scriptError) {
					// Any failure, including Errors, becomes a JMSException carrying only the
					// throwable's string form, with no chained cause.
					throw new JMSException(scriptError.toString());
				}
			} finally {
				// Runs even when the script throws, so a pooled engine never keeps the previous
				// call's bindings.
				scriptEngine.clearVariables();
				scriptEnginePool.returnScriptEngine(scriptEngine);
			}
		}
		return null;
	}

	public Object createObjectFromScript(final GenericMockRequest request, WsdlMockRunContext mockRunContext) throws JMSException {
		return runScript(new VariableSetter() {
			@Override
			public void setWith(SoapUIScriptEngine engine) {
				setBasicScriptVariables(request, engine);
			}
		}, mockRunContext);
	}

	public void writeMessageUsingScript(final GenericMockRequest request, final Message message, WsdlMockRunContext mockRunContext) throws JMSException {
		runScript(new VariableSetter() {
			@Override
			public void setWith(SoapUIScriptEngine engine) {
				setBasicScriptVariables(request, engine);
				// Scripts reach the target message through this extra variable; the script's
				// return value is discarded.
				engine.setVariable("message", message);
			}
		}, mockRunContext);
	}

	private String expandDataSource(String script, WsdlMockRunContext mockRunContext) {
		// The context receives this response and its additional properties before expansion so
		// property expressions can see them; they remain in the context afterwards.
		mockRunContext.setMockResponse(mockResponse);
		StringToStringMap values = mockResponse.getAdditionalContextProperties(mockRunContext);
		if (values != null && !values.isEmpty()) {
			mockRunContext.putAll(values);
		}
		script = PropertyExpander.expandProperties(mockRunContext, script);
		return script;
	}

	/**
	 * Lets each public method add its own bindings while runScript owns engine borrowing and
	 * cleanup.
	 */
	private static interface VariableSetter {
		public void setWith(SoapUIScriptEngine engine);
	}
}
