/*
 * Makes the JAX-WS wsimport action. The shared tool action supplies the JAXWS_WSIMPORT_LOCATION
 * folder and a temporary output folder, and runs the command built here.
 */
package com.eviware.soapui.impl.wsdl.actions.iface.tools.wsimport;

import com.eviware.soapui.impl.wsdl.actions.iface.tools.support.AbstractToolsAction;
import com.eviware.soapui.settings.ToolsSettings;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Generates JAX-WS artifacts for this API with wsimport
 */
public class WSImportAction extends AbstractToolsAction {
    public WSImportAction() {
        super("JAX-WS wsimport", ToolsSettings.JAXWS_WSIMPORT_LOCATION, "JAX-WS Artifacts", "Generates JAX-WS artifacts for this API with wsimport");
    }

    @Override
    protected List<String> buildCommand(File toolHome, String definition, File output) throws IOException {
        // The script comes from the tool's bin folder. -keep and -d with the output folder go
        // before the definition, which is last.
        return List.of(script(toolHome, "wsimport"), "-keep", "-d", output.getPath(), definition);
    }
}
