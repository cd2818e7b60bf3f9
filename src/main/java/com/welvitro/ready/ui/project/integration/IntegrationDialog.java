/*
 * Shows a fixed-size dialog with an IntegrationPanel and closes it once an integration has
 * produced a project with an API. A workspace listener reacts to each added project. If the
 * project already has interfaces, the dialog closes at once. Otherwise a project listener waits
 * for the project's first interface and then closes the dialog. dispose detaches both listeners
 * before closing.
 */
package com.welvitro.ready.ui.project.integration;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.actions.project.SimpleDialog;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.support.ProjectListenerAdapter;
import com.eviware.soapui.model.support.WorkspaceListenerAdapter;
import com.welvitro.ready.ui.help.HelpUrl;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JButton;

public class IntegrationDialog extends SimpleDialog {

    private static final String TITLE = "Create Project via Integration";
    private static final int INTEGRATION_DIALOG_WIDTH = 720;
    private static final int INTEGRATION_DIALOG_HEIGHT = 670;
    private static final String INTEGRATIONS_HELP_LINK = "Learn about integrations";
    private static final String INTEGRATIONS_HELP_URL = "https://support.welvitro.com/readyapi/docs/integrations/index.html";

    private final WorkspaceImpl workspace;

    /**
     * Registered in the constructor through initListeners and removed in dispose.
     */
    private WorkspaceListenerAdapter workspaceListener = null;
    private ProjectListenerAdapter projectListener;

    /**
     * The most recently added project that had no interfaces when it arrived. Its listener is the
     * one removeProjectListener detaches.
     */
    private Project addedProject = null;

    public IntegrationDialog(WorkspaceImpl workspace) {
        super(TITLE, null, null, true);
        this.workspace = workspace;
        setHelpUrlObject(new HelpUrl(INTEGRATIONS_HELP_URL, INTEGRATIONS_HELP_LINK));
        initListeners();
    }

    @Override
    protected Component buildContent() {
        setPreferredSize(new Dimension(INTEGRATION_DIALOG_WIDTH, INTEGRATION_DIALOG_HEIGHT));
        return new IntegrationPanel(workspace);
    }

    protected boolean handleOk() {
        return true;
    }

    /**
     * Removes only the button bound to an OKAction, leaving the other dialog buttons, because the
     * dialog is meant to close through the listeners rather than through OK.
     */
    protected void modifyButtons() {
        for (Component component : buttons.getComponents()) {
            if (component instanceof JButton) {
                JButton button = (JButton) component;
                if (button.getAction() instanceof OKAction) {
                    buttons.remove(button);
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Both listeners are removed first. Otherwise a later project or interface addition would
        // call dispose again on a closed dialog.
        workspace.removeWorkspaceListener(workspaceListener);
        removeProjectListener();

        super.dispose();
    }

    private void initListeners() {
        workspaceListener = new WorkspaceListenerAdapter() {
            public void projectAdded(Project project) {
                if (project.getInterfaceCount() > 0) {
                    dispose();
                } else {
                    // Detaches the listener from any earlier empty project before watching the new
                    // one, so only the latest project can close the dialog.
                    removeProjectListener();

                    addedProject = project;
                    projectListener = new ProjectListenerAdapter() {
                        @Override
                        public void interfaceAdded(Interface iface) {
                            dispose();
                        }
                    };
                    addedProject.addProjectListener(projectListener);
                }
            }
        };
        workspace.addWorkspaceListener(workspaceListener);
    }

    private void removeProjectListener() {
        // Nothing is attached until an empty project arrives, so a null addedProject means there
        // is nothing to remove.
        if (addedProject != null) {
            addedProject.removeProjectListener(projectListener);
        }
    }
}
