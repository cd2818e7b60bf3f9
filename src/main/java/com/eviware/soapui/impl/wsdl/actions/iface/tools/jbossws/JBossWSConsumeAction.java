/*
 * Makes the JBossWS wsconsume action. It reads the same JBOSSWS_WSTOOLS_LOCATION setting as the
 * wstools action, so both run from one configured JBossWS folder.
 */
package com.eviware.soapui.impl.wsdl.actions.iface.tools.jbossws;

import com.eviware.soapui.impl.wsdl.actions.iface.tools.support.AbstractToolsAction;
import com.eviware.soapui.settings.ToolsSettings;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Generates JAX-WS client and server artifacts for this API with JBossWS wsconsume
 */
public class JBossWSConsumeAction extends AbstractToolsAction {
    public JBossWSConsumeAction() {
        super("JBossWS wsconsume", ToolsSettings.JBOSSWS_WSTOOLS_LOCATION, "JBossWS wsconsume", "Generates JAX-WS client and server artifacts for this API with JBossWS wsconsume");
    }

    @Override
    protected List<String> buildCommand(File toolHome, String definition, File output) throws IOException {
        // The script comes from the tool's bin folder. -k and -o, with the temporary output
        // folder, go before the definition, which is last.
        return List.of(script(toolHome, "wsconsume"), "-k", "-o", output.getPath(), definition);
    }
}
