/*
 * Runs a routing script against a global or a per-request context, returning a boolean outcome and
 * possibly throwing ScriptException.
 */
package com.welvitro.servicev.core.model.impl.tcp.interfaces;

import com.eviware.soapui.support.scripting.ScriptException;
import com.welvitro.servicev.core.model.impl.tcp.context.GlobalRoutingScriptContext;
import com.welvitro.servicev.core.model.impl.tcp.context.RequestRoutingScriptContext;

public interface RoutingScriptService {

    boolean runRoutingScript(GlobalRoutingScriptContext scriptContext) throws ScriptException;

    /**
     * Same as the global variant, but the script sees request-specific routing context.
     */
    boolean runRoutingScriptWithContext(RequestRoutingScriptContext routingScriptContext) throws ScriptException;
}
