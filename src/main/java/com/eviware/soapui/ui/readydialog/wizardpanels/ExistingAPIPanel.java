/*
 * A wizard step that lists every REST API of the workspace's enabled WsdlProjects as "project /
 * API". On proceed it stores the chosen API's project and a one-element service list in the wizard
 * context under the GenerateVirtPanel keys, which the generator step then reads. The shown names
 * and the apis list are filled in the same loop, so a list index maps straight to its service.
 */
package com.eviware.soapui.ui.readydialog.wizardpanels;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.WizardStepPanel;
import com.welvitro.servicev.ui.GenerateVirtPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Wizard step choosing an existing REST API of an enabled project; the test goes into that project.
 */
public class ExistingAPIPanel extends WizardStepPanel {
    /**
     * Runs parallel to the list's entries: index i of both refers to the same API.
     */
    private final List<AbstractRestService> apis = new ArrayList<>();
    private JList<String> apiList;

    public ExistingAPIPanel() {
        super(null, null);
        doBuild();
        // Proceeding is blocked until a row is chosen; the selection listener lifts the block.
        setReadyToProceed(false);
    }

    @Override
    public String getStepName() {
        return "API";
    }

    @Override
    protected Component build() {
        // Cleared first so that a rebuild does not leave old entries out of step with the new
        // names.
        apis.clear();
        List<String> names = new ArrayList<>();
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        // With no workspace the list stays empty and the step can never proceed.
        if (workspace != null) {
            for (Project project : workspace.getProjectList()) {
                if (project.isDisabled() || !(project instanceof WsdlProject)) {
                    continue;
                }
                for (AbstractInterface<?, ?> iface : ((WsdlProject) project).getInterfaceList()) {
                    if (iface instanceof AbstractRestService) {
                        apis.add((AbstractRestService) iface);
                        names.add(project.getName() + " / " + iface.getName());
                    }
                }
            }
        }
        apiList = new JList<>(names.toArray(new String[0]));
        apiList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Clearing the selection gives index -1, which blocks proceeding again.
        apiList.addListSelectionListener(e -> setReadyToProceed(apiList.getSelectedIndex() >= 0));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel("API"), BorderLayout.NORTH);
        panel.add(new JScrollPane(apiList), BorderLayout.CENTER);
        return panel;
    }

    @Override
    public boolean proceed() {
        // This relies on readiness being granted only while an index of 0 or more is selected; an
        // index of -1 would throw here.
        AbstractRestService api = apis.get(apiList.getSelectedIndex());
        getContext().put(GenerateVirtPanel.PROJECT, api.getProject());
        getContext().put(GenerateVirtPanel.DEFINITION_SERVICES, Collections.singletonList(api));
        return true;
    }
}
