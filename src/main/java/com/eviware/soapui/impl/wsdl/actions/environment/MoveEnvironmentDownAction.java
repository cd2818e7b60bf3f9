/*
 * Toolbar action that moves the environment selected in the panel one place down in the project's
 * environment list. It finds the selection by exact name, asks the project to set its new index,
 * tells the panel that index and records a reorder analytics event marked as not using drag and
 * drop. It starts disabled and does nothing if the list is empty or nothing is selected.
 */
package com.eviware.soapui.impl.wsdl.actions.environment;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.panels.project.EnvironmentsPanelSelectionProvider;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

public class MoveEnvironmentDownAction extends AbstractAction {

    private static final MessageSupport messages = MessageSupport.getMessages(MoveEnvironmentDownAction.class);

    private final WsdlProjectPro project;
    private EnvironmentsPanelSelectionProvider selectionProvider;

    public MoveEnvironmentDownAction(WsdlProjectPro project, EnvironmentsPanelSelectionProvider selectionProvider) {
        putValue(SMALL_ICON, UISupport.createImageIcon("/move_down.svg"));
        putValue("rolloverIcon", UISupport.createImageIcon("/move_down_hovered.svg"));
        putValue("disabledIcon", UISupport.createImageIcon("/move_down_disabled.svg"));
        putValue(AbstractAction.SHORT_DESCRIPTION, messages.get("MoveEnvironmentDownAction.Tooltip"));
        this.project = project;
        this.selectionProvider = selectionProvider;
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<Environment> environmentList = project.getEnvironmentList();
        if (environmentList.isEmpty()) {
            return;
        }

        String currentEnv = selectionProvider.getSelectedEnvironmentRealName();
        if (StringUtils.isNullOrEmpty(currentEnv)) {
            return;
        }

        // index runs one ahead of the current element's position, so it is already the target
        // position. For example, in [A, B, C] with B selected, B is at position 1, so index is 2
        // and B is moved to 2.
        int index = 1;
        for (Environment environment : environmentList) {
            if (environment.getName().equals(currentEnv)) {
                // For the last environment, index equals the list size, so it cannot move down and
                // the action returns.
                if (index >= environmentList.size()) {
                    return;
                }

                // If the project refuses the new index, the panel is not updated and no analytics
                // event is sent.
                if (!project.setEnvironmentIndex(environment, index)) {
                    break;
                }

                // The panel gets the new position, so it can follow the moved environment.
                selectionProvider.updateList(index);
                Analytics.trackAction(ReadyApiActions.REORDER_ENVIRONMENTS,
                        "usedDragAndDrop", Boolean.FALSE.toString(),
                        "moveEnvironment", "down");
                break;
            }
            index++;
        }
    }
}
