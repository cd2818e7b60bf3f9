package com.eviware.soapui.impl.actions;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

import java.io.File;
import java.io.IOException;

/**
 * Creates an empty project in the workspace: asks for its name and for the file to save it in.
 * A parameter naming where it was started from (a {@link ReadyApiActions}) is tracked.
 */
@ActionConfiguration(targetType = WorkspaceImpl.class)
public class CreateEmptyProject extends AbstractSoapUIAction<WorkspaceImpl> {
    public CreateEmptyProject() {
        super("New Project", "Creates a new empty project");
    }

    @Override
    public void perform(WorkspaceImpl workspace, Object param) {
        String name = UISupport.prompt("Specify name of project", getName(), "Project 1");
        if (!StringUtils.hasContent(name)) {
            return;
        }
        File file = UISupport.getFileDialogs().saveAs(this, "Save project " + name, ".xml", "XML Files (*.xml)",
                new File(name.trim() + ".xml"));
        if (file == null) {
            return;
        }
        try {
            WsdlProject project = workspace.createProject(name.trim(), file);
            if (param instanceof ReadyApiActions) {
                Analytics.trackAction((ReadyApiActions) param);
            }
            UISupport.selectAndShow(project);
        } catch (IOException e) {
            UISupport.showErrorMessage(e);
        }
    }
}
