/*
 * Selects a response by running the operation's script for each request on a freshly created
 * script engine. The request, operation, contexts and logger are bound as variables, and the
 * script's return value is used as a response name. The engine is released in finally, whether the
 * script succeeds or fails.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch;

import com.eviware.soapui.impl.support.AbstractMockRequest;
import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.support.scripting.SoapUIScriptEngine;
import com.eviware.soapui.support.scripting.SoapUIScriptEngineRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the operation's dispatch script (Groovy); the script returns the name of the response to
 * send. It sees mockRequest, mockOperation, context (the mock service's run context),
 * requestContext and log.
 */
public class ScriptMockOperationDispatcher extends AbstractMockOperationDispatcher {
	private static final Logger log = LoggerFactory.getLogger(ScriptMockOperationDispatcher.class);

	public ScriptMockOperationDispatcher(MockOperation mockOperation) {
		super(mockOperation);
	}

	public GenericMockResponse selectMockResponse(GenericMockRequest request, MockResult result) throws DispatchException {
		String script = getMockOperation().getScript();
		// A null or blank script returns null without creating an engine.
		if (script == null || script.trim().isEmpty()) {
			return null;
		}
		SoapUIScriptEngine engine = SoapUIScriptEngineRegistry.create(getMockOperation());
		try {
			engine.setScript(script);
			engine.setVariable("mockRequest", request);
			engine.setVariable("mockOperation", getMockOperation());
			engine.setVariable("requestContext", request.getRequestContext());
			// A request that is not an AbstractMockRequest has no run context, so "context" falls
			// back to the request context and scripts always find that variable bound.
			engine.setVariable("context", request instanceof AbstractMockRequest ? ((AbstractMockRequest) request).getContext()
					: request.getRequestContext());
			engine.setVariable("log", log);
			Object name = engine.run();
			// Any non-null return value is turned into text first, so a script returning the
			// number 2 looks up a response named "2".
			return name == null ? null : getMockOperation().getMockResponseByName(String.valueOf(name));
		} catch (Throwable e) {
			// Every failure, including script compile errors, surfaces as a DispatchException
			// carrying only the error's text.
			throw new DispatchException("Failed to dispatch using script; " + e);
		} finally {
			engine.release();
		}
	}
}
