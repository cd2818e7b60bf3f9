/*
 * Wizard step that puts a WsdlProject into the wizard context under GenerateVirtPanel.PROJECT,
 * where RestTestCaseGeneratorPanel reads it later. build fills a combo with the names of the
 * workspace's enabled projects, plus a final new-project entry. proceed then either looks the
 * chosen name up in the workspace or creates a project file beside the workspace file. build must
 * run (through doBuild in the constructor) before proceed, which reads the combo and the name
 * field.
 */
package com.eviware.soapui.ui.readydialog.wizardpanels;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.WizardStepPanel;
import com.welvitro.servicev.ui.GenerateVirtPanel;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Wizard step choosing the project the test goes into: an enabled project of the workspace, or a
 * new one saved beside the workspace file.
 */
public class SelectProjectPanel extends WizardStepPanel {
    /**
     * Combo entry standing for a new project; build always adds it last, after the existing
     * project names.
     */
    private static final String NEW_PROJECT = "<New project>";

    private JComboBox<String> projectCombo;
    private JTextField newProjectName;

    public SelectProjectPanel(String option) {
        super(null, null);
        doBuild();
    }

    @Override
    public String getStepName() {
        return "Project";
    }

    @Override
    protected Component build() {
        JPanel panel = new JPanel(new GridLayout(0, 2, 8, 8));
        projectCombo = new JComboBox<>();
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        if (workspace != null) {
            workspace.getProjectList().stream().filter(p -> !p.isDisabled()).forEach(p -> projectCombo.addItem(p.getName()));
        }
        projectCombo.addItem(NEW_PROJECT);
        newProjectName = new JTextField(20);
        panel.add(new JLabel("Project"));
        panel.add(projectCombo);
        panel.add(new JLabel("New project name"));
        panel.add(newProjectName);
        return panel;
    }

    @Override
    public boolean proceed() {
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        // An existing name is matched against the whole project list, and only a WsdlProject is
        // accepted; when none matches, proceed returns false without a message.
        if (!NEW_PROJECT.equals(projectCombo.getSelectedItem())) {
            for (Project project : workspace.getProjectList()) {
                if (project.getName().equals(projectCombo.getSelectedItem()) && project instanceof WsdlProject) {
                    getContext().put(GenerateVirtPanel.PROJECT, project);
                    return true;
                }
            }
            return false;
        }
        String name = newProjectName.getText().trim();
        if (name.isEmpty() || !(workspace instanceof WorkspaceImpl)) {
            UISupport.showErrorMessage("Enter a name for the new project");
            return false;
        }
        WorkspaceImpl workspaceImpl = (WorkspaceImpl) workspace;
        // The file goes into the folder of the workspace file, and each character other than a
        // letter, digit, underscore, dot or hyphen is replaced, so "My API" becomes
        // My_API-project.xml.
        File file = new File(new File(workspaceImpl.getPath()).getAbsoluteFile().getParentFile(), name.replaceAll("[^\\w.-]", "_") + "-project.xml");
        try {
            getContext().put(GenerateVirtPanel.PROJECT, workspaceImpl.createProject(name, file));
            return true;
        } catch (IOException e) {
            UISupport.showErrorMessage("Could not create the project: " + e.getMessage());
            return false;
        }
    }
}
