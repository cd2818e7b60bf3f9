/*
 * Makes the XFire WsGen action. It runs the WsGen class on a classpath built from the configured
 * XFIRE_LOCATION folder, writing into the temporary output folder.
 */
package com.eviware.soapui.impl.wsdl.actions.iface.tools.xfire;

import com.eviware.soapui.impl.wsdl.actions.iface.tools.support.AbstractToolsAction;
import com.eviware.soapui.settings.ToolsSettings;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Generates XFire 1.x client code for this API with WsGen
 */
public class XFireAction extends AbstractToolsAction {
    public XFireAction() {
        super("XFire WsGen", ToolsSettings.XFIRE_LOCATION, "XFire 1.x Artifacts", "Generates XFire 1.x client code for this API with WsGen");
    }

    @Override
    protected List<String> buildCommand(File toolHome, String definition, File output) throws IOException {
        return List.of("java", "-cp", new File(toolHome, "lib").getPath() + File.separator + "*" + File.pathSeparator
                + new File(toolHome, "xfire-all.jar").getPath(), "org.codehaus.xfire.gen.WsGen", "-wsdl", definition, "-o", output.getPath());
    }
}
