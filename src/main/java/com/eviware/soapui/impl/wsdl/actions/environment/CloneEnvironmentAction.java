/*
 * Toolbar action that copies the environment selected in the environments panel under a name the
 * user types, using EnvironmentImpl.clone. It starts disabled, so code outside this class has to
 * enable it. It asks until the name is free in the project or the user gives up.
 */
package com.eviware.soapui.impl.wsdl.actions.environment;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.panels.project.EnvironmentsPanelSelectionProvider;
import com.eviware.soapui.model.environment.EnvironmentImpl;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;

import java.awt.event.ActionEvent;

import javax.annotation.CheckForNull;
import javax.swing.AbstractAction;

public class CloneEnvironmentAction extends AbstractAction {

    @CheckForNull
    WsdlProjectPro project;
    EnvironmentsPanelSelectionProvider selectionProvider;

    public CloneEnvironmentAction(WsdlProjectPro project, EnvironmentsPanelSelectionProvider selectionProvider) {
        putValue(SMALL_ICON, UISupport.createImageIcon("/clone.svg"));
        putValue("rolloverIcon", UISupport.createImageIcon("/clone_hovered.svg"));
        putValue("disabledIcon", UISupport.createImageIcon("/clone_disabled.svg"));
        putValue(AbstractAction.SHORT_DESCRIPTION, "Clones selected Environment");
        this.project = project;
        this.selectionProvider = selectionProvider;
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // If the first prompt returns null or an empty string, the action ends with no change.
        String newName = UISupport.prompt("Specify name of Environment", "Clone Environment", "");
        if (StringUtils.isNullOrEmpty(newName)) {
            return;
        }

        if (project != null) {
            // Asks again until the name is unused in the project, each time prefilled with the
            // rejected name. For example, if "QA" already exists, the user is asked again with
            // "QA" shown. Clearing or cancelling the prompt ends the loop.
            while (!StringUtils.isNullOrEmpty(newName) && (project.getEnvironmentByName(newName) != null)) {
                newName = UISupport.prompt("Specify unique name of Environment", "Rename Environment", newName);
            }
            if (StringUtils.isNullOrEmpty(newName)) {
                return;
            }

            // The selection is read only after a name has been settled on. If nothing is selected
            // at that point, the name is dropped and nothing is cloned.
            EnvironmentImpl selectedEnvironment = selectionProvider.getEnvironmentImpl();
            if (selectedEnvironment == null) {
                return;
            }
            selectedEnvironment.clone(newName);
        }
    }
}
