/*
 * Runs Axis2's wsdl2java to generate code from an API definition into an output folder.
 */
package com.eviware.soapui.impl.wsdl.actions.iface.tools.axis2;

import com.eviware.soapui.impl.wsdl.actions.iface.tools.support.AbstractToolsAction;
import com.eviware.soapui.settings.ToolsSettings;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Generates Axis2 artifacts for this API with WSDL2Code
 */
public class Axis2WSDL2CodeAction extends AbstractToolsAction {
    public Axis2WSDL2CodeAction() {
        super("Axis2 WSDL2Code", ToolsSettings.AXIS_2_LOCATION, "Axis 2 Artifacts", "Generates Axis2 artifacts for this API with WSDL2Code");
    }

    @Override
    protected List<String> buildCommand(File toolHome, String definition, File output) throws IOException {
        // The definition is passed as -uri and the output directory as -o, and the command is
        // launched through the wsdl2java script that script locates under the tool home.
        return List.of(script(toolHome, "wsdl2java"), "-uri", definition, "-o", output.getPath());
    }
}
