/*
 * Makes the Apache CXF wsdl2java action. The shared tool action reads the CXF_LOCATION folder,
 * makes a temporary output folder and runs the command built here in the background.
 */
package com.eviware.soapui.impl.wsdl.actions.iface.tools.cxf;

import com.eviware.soapui.impl.wsdl.actions.iface.tools.support.AbstractToolsAction;
import com.eviware.soapui.settings.ToolsSettings;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Generates Apache CXF code for this API with wsdl2java
 */
public class CXFAction extends AbstractToolsAction {
    public CXFAction() {
        super("Apache CXF wsdl2java", ToolsSettings.CXF_LOCATION, "Apache CXF", "Generates Apache CXF code for this API with wsdl2java");
    }

    @Override
    protected List<String> buildCommand(File toolHome, String definition, File output) throws IOException {
        // The wsdl2java script is picked from the tool's bin folder. The output folder follows -d,
        // and the definition goes last.
        return List.of(script(toolHome, "wsdl2java"), "-d", output.getPath(), definition);
    }
}
