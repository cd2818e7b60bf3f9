/*
 * Makes the TcpMon launcher. Unlike the code generators, it starts a monitor that ignores the
 * API's definition, so it turns the definition check off.
 */
package com.eviware.soapui.impl.wsdl.actions.iface.tools.tcpmon;

import com.eviware.soapui.impl.wsdl.actions.iface.tools.support.AbstractToolsAction;
import com.eviware.soapui.settings.ToolsSettings;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Launches Apache TcpMon to watch the TCP traffic of this API
 */
public class TcpMonAction extends AbstractToolsAction {
    public TcpMonAction() {
        super("Apache TcpMon", ToolsSettings.TCPMON_LOCATION, "Launch TcpMon", "Launches Apache TcpMon to watch the TCP traffic of this API");
    }

    /**
     * Returning false lets perform go on when the API has no definition. The definition may then
     * be null and is never used.
     */
    @Override
    protected boolean needsDefinition() {
        return false;
    }

    @Override
    protected List<String> buildCommand(File toolHome, String definition, File output) throws IOException {
        return List.of("java", "-cp", new File(toolHome, "build").getPath() + File.separator + "*",
                "org.apache.ws.commons.tcpmon.TCPMon");
    }
}
