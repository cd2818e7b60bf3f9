/*
 * Makes the XmlBeans scomp action. The shared tool action supplies the XMLBEANS_LOCATION folder
 * and a temporary output folder, and runs the command built here.
 */
package com.eviware.soapui.impl.wsdl.actions.iface.tools.xmlbeans;

import com.eviware.soapui.impl.wsdl.actions.iface.tools.support.AbstractToolsAction;
import com.eviware.soapui.settings.ToolsSettings;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Compiles the schemas of this API into XmlBeans classes with scomp
 */
public class XmlBeans2Action extends AbstractToolsAction {
    public XmlBeans2Action() {
        super("XmlBeans scomp", ToolsSettings.XMLBEANS_LOCATION, "XmlBeans Classes", "Compiles the schemas of this API into XmlBeans classes with scomp");
    }

    @Override
    protected List<String> buildCommand(File toolHome, String definition, File output) throws IOException {
        // -out names a jar file, xmlbeans.jar, inside the output folder, not the folder itself.
        return List.of(script(toolHome, "scomp"), "-out", new File(output, "xmlbeans.jar").getPath(), definition);
    }
}
