/*
 * Toolbar action that removes the environment selected in the panel after the user confirms. The
 * selected name goes through EnvironmentsPanel.removeEnvironmentSuffix both before it is compared
 * with the active environment and before removal. Removing the active environment is refused while
 * tests are running. The action starts disabled and does nothing when the project is null.
 */
package com.eviware.soapui.impl.wsdl.actions.environment;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.panels.project.EnvironmentsPanel;
import com.eviware.soapui.impl.wsdl.panels.project.EnvironmentsPanelSelectionProvider;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.awt.event.ActionEvent;

import javax.annotation.CheckForNull;
import javax.swing.AbstractAction;

public class RemoveEnvironmentAction extends AbstractAction {

    @CheckForNull
    WsdlProjectPro project;
    EnvironmentsPanelSelectionProvider selectionProvider;
    private static final MessageSupport messages = MessageSupport.getMessages(RemoveEnvironmentAction.class);

    public RemoveEnvironmentAction(WsdlProjectPro project, EnvironmentsPanelSelectionProvider selectionProvider) {
        putValue(SMALL_ICON, UISupport.createImageIcon("/remove.svg"));
        putValue("rolloverIcon", UISupport.createImageIcon("/remove_hovered.svg"));
        putValue("disabledIcon", UISupport.createImageIcon("/remove_disabled.svg"));
        putValue(AbstractAction.SHORT_DESCRIPTION, messages.get("RemoveEnvironmentAction.Button.Delete.Hint"));
        this.project = project;
        this.selectionProvider = selectionProvider;
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (project != null) {
            String environmentName = selectionProvider.getSelectedEnvironment();
            // Only the active environment is protected during a test run; another environment can
            // still be removed while tests run. The error message names the project.
            if (ApplicationEnvironment.getTestMonitor().hasRunningTests()
                    && EnvironmentsPanel.removeEnvironmentSuffix(environmentName).equals(project.getActiveEnvironment().getName())) {
                UISupport.showErrorMessage(String.format(messages.get("RemoveEnvironmentAction.ErrorMessage.CurrentlyInTest"), project.getName()));
                return;
            }

            // The environment is removed only if the user confirms, and it is removed by its name
            // with the suffix stripped.
            if (UISupport.confirm(messages.get("RemoveEnvironmentAction.DialogWindow.Label"), messages.get("RemoveEnvironmentAction.DialogWindow.Title"))) {
                project.removeEnvironmentByName(EnvironmentsPanel.removeEnvironmentSuffix(environmentName));
            }
        }
    }
}
