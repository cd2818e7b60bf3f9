package com.welvitro.ready.ui;

import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.submit.transports.jms.util.HermesUtils;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.messages.ReadyAPIStartedMessage;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once the desktop has started, warns about the APIs of open projects that still have a HermesJMS
 * endpoint ("jms://session::destination"); such endpoints need a direct JMS connection now.
 */
public class HermesPostProcessor {
    private static final String JMS_PREFIX = "jms://";
    private static final Logger log = LoggerFactory.getLogger(HermesPostProcessor.class);

    @Handler
    public void onStarted(ReadyAPIStartedMessage message) {
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        // With no workspace there are no projects to check.
        if (workspace == null) {
            return;
        }
        for (Project project : workspace.getProjectList()) {
            // Only WsdlProject is cast to for its interface list; other project kinds are skipped.
            if (!(project instanceof WsdlProject)) {
                continue;
            }
            for (AbstractInterface<?, ?> iface : ((WsdlProject) project).getInterfaceList()) {
                for (String endpoint : iface.getEndpoints()) {
                    if (endpoint.startsWith(JMS_PREFIX)) {
                        // The warning names the API, the project and the endpoint, followed by
                        // HermesUtils' not-supported text.
                        log.warn("API [{}] of project [{}] has the endpoint {}: {}", iface.getName(), project.getName(), endpoint,
                                HermesUtils.HERMES_NOT_SUPPORTED);
                    }
                }
            }
        }
    }
}
