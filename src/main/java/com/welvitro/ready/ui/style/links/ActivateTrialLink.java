package com.welvitro.ready.ui.style.links;

import com.eviware.soapui.model.workspace.Workspace;
import com.welvitro.ready.license.action.StartTrialAction;

/**
 * "Start trial": starts the trial of the modules in the parameters.
 */
public class ActivateTrialLink extends LinkLabel {
    public ActivateTrialLink(StartTrialAction startTrialAction, Workspace workspace, StartTrialAction.Parameters parameters) {
        super("Start trial", () -> startTrialAction.perform(workspace, parameters));
    }
}
