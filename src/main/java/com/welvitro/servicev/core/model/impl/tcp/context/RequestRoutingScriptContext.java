package com.welvitro.servicev.core.model.impl.tcp.context;

import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.model.mock.MockRunner;

/**
 * What a run of an operation's routing script sees: as the global context, plus the body template
 * (the operation's stored request bytes) the request is matched against.
 */
public record RequestRoutingScriptContext(MockRunContext context, MockRunner mockRunner, byte[] requestData,
                                          byte[] bodyTemplate, String script, String modelName) {
}
