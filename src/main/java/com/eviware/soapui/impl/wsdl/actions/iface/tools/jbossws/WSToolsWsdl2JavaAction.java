/*
 * Makes the JBossWS wstools action. wstools reads the definition from a config file, so the
 * command is built in two steps: write the config into the output folder, then point the tool at
 * it.
 */
package com.eviware.soapui.impl.wsdl.actions.iface.tools.jbossws;

import com.eviware.soapui.impl.wsdl.actions.iface.tools.support.AbstractToolsAction;
import com.eviware.soapui.settings.ToolsSettings;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Generates JBossWS artifacts for this API with wstools
 */
public class WSToolsWsdl2JavaAction extends AbstractToolsAction {
    public WSToolsWsdl2JavaAction() {
        super("JBossWS wstools", ToolsSettings.JBOSSWS_WSTOOLS_LOCATION, "JBossWS Artifacts", "Generates JBossWS artifacts for this API with wstools");
    }

    @Override
    protected List<String> buildCommand(File toolHome, String definition, File output) throws IOException {
        // The config must be written before the command is returned, because the command carries
        // only the config path, not the definition. It uses the same temporary folder the process
        // runs in.
        File config = writeConfig(output, "wstools-config.xml",
                "<configuration><wsdl-java file=\"" + xmlAttr(definition) + "\"/></configuration>");
        return List.of(script(toolHome, "wstools"), "-dest", output.getPath(), "-config", config.getPath());
    }

    /**
     * Escapes the five XML special characters so the value can sit in a double-quoted attribute. &
     * is replaced first so the entities added later are not escaped again: a&b"c becomes
     * a&amp;b&quot;c.
     */
    private static String xmlAttr(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
