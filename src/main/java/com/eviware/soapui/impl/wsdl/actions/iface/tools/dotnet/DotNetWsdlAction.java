/*
 * Makes the .NET wsdl.exe action. The shared tool action supplies the DOTNET_WSDL_LOCATION folder
 * and a fresh temporary output folder, and runs the command built here in the background.
 */
package com.eviware.soapui.impl.wsdl.actions.iface.tools.dotnet;

import com.eviware.soapui.impl.wsdl.actions.iface.tools.support.AbstractToolsAction;
import com.eviware.soapui.settings.ToolsSettings;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Generates a .NET client proxy for this API with wsdl.exe
 */
public class DotNetWsdlAction extends AbstractToolsAction {
    public DotNetWsdlAction() {
        super(".NET wsdl.exe", ToolsSettings.DOTNET_WSDL_LOCATION, ".NET 2.0 Artifacts", "Generates a .NET client proxy for this API with wsdl.exe");
    }

    @Override
    protected List<String> buildCommand(File toolHome, String definition, File output) throws IOException {
        // wsdl.exe is taken straight from the configured folder, not from a bin subfolder. /out
        // names a single file, Proxy.cs, inside the output folder.
        return List.of(new File(toolHome, "wsdl.exe").getPath(), "/nologo", "/out:" + new File(output, "Proxy.cs").getPath(), definition);
    }
}
