/*
 * Makes the JAXB xjc action. The shared tool action supplies the JAXB_LOCATION folder and a
 * temporary output folder, and runs the command built here in the background.
 */
package com.eviware.soapui.impl.wsdl.actions.iface.tools.jaxb;

import com.eviware.soapui.impl.wsdl.actions.iface.tools.support.AbstractToolsAction;
import com.eviware.soapui.settings.ToolsSettings;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Generates JAXB 2.0 classes for the schemas of this API with xjc
 */
public class JaxbXjcAction extends AbstractToolsAction {
    public JaxbXjcAction() {
        super("JAXB xjc", ToolsSettings.JAXB_LOCATION, "JAXB 2.0 Artifacts", "Generates JAXB 2.0 classes for the schemas of this API with xjc");
    }

    @Override
    protected List<String> buildCommand(File toolHome, String definition, File output) throws IOException {
        // The -wsdl flag marks the definition as a WSDL rather than a plain schema. The output
        // folder follows -d.
        return List.of(script(toolHome, "xjc"), "-wsdl", "-d", output.getPath(), definition);
    }
}
