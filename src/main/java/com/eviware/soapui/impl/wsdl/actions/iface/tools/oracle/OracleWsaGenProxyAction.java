/*
 * Makes the Oracle wsa genProxy action. The shared tool action supplies the ORACLE_WSA_LOCATION
 * folder and a temporary output folder, and runs the command built here.
 */
package com.eviware.soapui.impl.wsdl.actions.iface.tools.oracle;

import com.eviware.soapui.impl.wsdl.actions.iface.tools.support.AbstractToolsAction;
import com.eviware.soapui.settings.ToolsSettings;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Generates an Oracle web service proxy for this API with wsa genProxy
 */
public class OracleWsaGenProxyAction extends AbstractToolsAction {
    public OracleWsaGenProxyAction() {
        super("Oracle wsa", ToolsSettings.ORACLE_WSA_LOCATION, "Oracle Proxy Artifacts", "Generates an Oracle web service proxy for this API with wsa genProxy");
    }

    @Override
    protected List<String> buildCommand(File toolHome, String definition, File output) throws IOException {
        // A bare "java" is resolved on the PATH when the process starts. wsa.jar is expected under
        // webservices/lib in the tool folder, and the definition and the output folder follow
        // -wsdl and -output.
        return List.of("java", "-jar", new File(toolHome, "webservices" + File.separator + "lib" + File.separator + "wsa.jar").getPath(),
                "-genProxy", "-wsdl", definition, "-output", output.getPath());
    }
}
