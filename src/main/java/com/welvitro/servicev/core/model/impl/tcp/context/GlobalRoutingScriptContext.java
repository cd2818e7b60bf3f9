package com.welvitro.servicev.core.model.impl.tcp.context;

import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.model.mock.MockRunner;

/**
 * What a run of the service-wide routing script sees: the run context and runner of the virt (both
 * null when it does not run), the request bytes, the script text and the name of the model item it
 * belongs to (used in error messages).
 */
public record GlobalRoutingScriptContext(MockRunContext context, MockRunner mockRunner, byte[] requestData,
                                         String script, String modelName) {
}
