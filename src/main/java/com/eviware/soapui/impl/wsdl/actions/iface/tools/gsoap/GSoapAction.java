/*
 * Makes the gSOAP wsdl2h action. The shared tool action supplies the GSOAP_LOCATION folder and a
 * temporary output folder, and runs the command built here.
 */
package com.eviware.soapui.impl.wsdl.actions.iface.tools.gsoap;

import com.eviware.soapui.impl.wsdl.actions.iface.tools.support.AbstractToolsAction;
import com.eviware.soapui.settings.ToolsSettings;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Generates a gSOAP header for this API with wsdl2h
 */
public class GSoapAction extends AbstractToolsAction {
    public GSoapAction() {
        super("gSOAP wsdl2h", ToolsSettings.GSOAP_LOCATION, "gSOAP Artifacts", "Generates a gSOAP header for this API with wsdl2h");
    }

    @Override
    protected List<String> buildCommand(File toolHome, String definition, File output) throws IOException {
        // wsdl2h is looked up by its bare name in bin, without the .bat or .sh choice that
        // script() makes. -o names a single file, service.h, in the output folder.
        return List.of(new File(new File(toolHome, "bin"), "wsdl2h").getPath(), "-o", new File(output, "service.h").getPath(), definition);
    }
}
