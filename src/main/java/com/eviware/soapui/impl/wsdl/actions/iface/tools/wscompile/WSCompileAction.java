/*
 * Makes the JWSDP wscompile action. Like wstools, it gets the definition through a config file
 * written into the output folder before the command runs.
 */
package com.eviware.soapui.impl.wsdl.actions.iface.tools.wscompile;

import com.eviware.soapui.impl.wsdl.actions.iface.tools.support.AbstractToolsAction;
import com.eviware.soapui.settings.ToolsSettings;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Generates JAX-RPC client artifacts for this API with wscompile
 */
public class WSCompileAction extends AbstractToolsAction {
    public WSCompileAction() {
        super("JWSDP wscompile", ToolsSettings.JWSDP_WSCOMPILE_LOCATION, "JAX-RPC Artifacts", "Generates JAX-RPC client artifacts for this API with wscompile");
    }

    @Override
    protected List<String> buildCommand(File toolHome, String definition, File output) throws IOException {
        // The config uses the JAX-RPC config namespace and puts generated classes in the package
        // "generated". The definition is escaped because it is placed inside a double-quoted
        // attribute.
        File config = writeConfig(output, "wscompile-config.xml",
                "<configuration xmlns=\"http://java.sun.com/xml/ns/jax-rpc/ri/config\"><wsdl location=\"" + escapeAttr(definition)
                        + "\" packageName=\"generated\"/></configuration>");
        // The config path goes last, as the tool's input, instead of the definition. -gen:client
        // and -keep come before the output folder.
        return List.of(script(toolHome, "wscompile"), "-gen:client", "-keep", "-d", output.getPath(), config.getPath());
    }

    /**
     * Does the same as xmlAttr in the wstools action. & is replaced first, so "<" becomes &lt; and
     * not &amp;lt;.
     */
    private static String escapeAttr(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
