/*
 * A wizard step with a definition field, which can be typed into or filled by a Browse file
 * dialog, and a combo of the workspace's project names read once at build time. Proceeding is
 * enabled whenever the field holds non-blank text. proceed maps the chosen name back to a
 * WsdlProject and tries the OpenAPI 3 importer, then the Swagger 2 importer if that throws an
 * IOException; both use JSON as the media type. On success it stores the project and the services,
 * as a list, in the wizard context under GenerateVirtPanel keys. Each failure shows a message
 * dialog and returns false.
 */
package com.welvitro.ready.ui;

import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.servicev.ui.GenerateVirtPanel;
import com.welvitro.swagger.OpenAPI3Importer;
import com.welvitro.swagger.Swagger2Importer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Wizard step that imports an API definition (OpenAPI 3 or Swagger 2, from a file or a URL; no
 * GraphQL schemas) into a project of the workspace. On proceed the project and the imported REST
 * services go into the context for the next step.
 */
public class ImportDefinitionWithoutGraphQLPanel extends WizardStepPanel {
    private static final String STEP_NAME = "Import definition";
    private static final String DEFAULT_MEDIA_TYPE = "application/json";

    private final ModuleType moduleType;
    private JTextField definitionField;
    /**
     * Holds project names, not projects; selectedProject maps the chosen name back to a project.
     */
    private JComboBox<String> projectCombo;

    public ImportDefinitionWithoutGraphQLPanel(ModuleType moduleType) {
        super(null, null);
        this.moduleType = moduleType;
        setLayout(new BorderLayout());
        doBuild();
        // Not ready at first because the definition field starts empty.
        setReadyToProceed(false);
    }

    public ModuleType getModuleType() {
        return moduleType;
    }

    @Override
    public String getStepName() {
        return STEP_NAME;
    }

    @Override
    protected Component build() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        definitionField = new JTextField(30);
        definitionField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                setReadyToProceed(!StringUtils.isBlank(definitionField.getText()));
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                setReadyToProceed(!StringUtils.isBlank(definitionField.getText()));
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                setReadyToProceed(!StringUtils.isBlank(definitionField.getText()));
            }
        });
        JButton browse = new JButton("Browse...");
        browse.addActionListener(e -> {
            // The field's current text is passed as the last argument; a null result leaves the
            // field as it was.
            File file = UISupport.getFileDialogs().openFile(this, "Select API definition", null, "", definitionField.getText());
            if (file != null) {
                definitionField.setText(file.getAbsolutePath());
            }
        });
        projectCombo = new JComboBox<>();
        // The combo is filled only here, so projects opened after the step is built are not
        // listed.
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        if (workspace != null) {
            for (Project project : workspace.getProjectList()) {
                projectCombo.addItem(project.getName());
            }
        }

        // The same constraint object is reused for every add, so each change carries over to later
        // adds. That is why gridx goes back to 0 when gridy moves to the second row.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 4, 4, 8);
        panel.add(new JLabel("Definition (file or URL)"), c);
        c.gridx = 1;
        panel.add(definitionField, c);
        c.gridx = 2;
        panel.add(browse, c);
        c.gridy = 1;
        c.gridx = 0;
        panel.add(new JLabel("Project"), c);
        c.gridx = 1;
        panel.add(projectCombo, c);
        return panel;
    }

    /**
     * Returns the first WsdlProject whose name equals the combo selection; a project with that
     * name of another kind is passed over. Null means there is no workspace, no selection or no
     * match.
     */
    private WsdlProject selectedProject() {
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        if (workspace == null) {
            return null;
        }
        for (Project project : workspace.getProjectList()) {
            if (project.getName().equals(projectCombo.getSelectedItem()) && project instanceof WsdlProject) {
                return (WsdlProject) project;
            }
        }
        return null;
    }

    /**
     * Reads the definition as OpenAPI 3 and, when that fails, as Swagger 2.
     */
    @Override
    public boolean proceed() {
        // Trimmed so that spaces around a typed or pasted path or URL do not reach the importers.
        String definition = definitionField.getText().trim();
        WsdlProject project = selectedProject();
        // Checked before any import, so nothing is imported when no project resolves.
        if (project == null) {
            UISupport.showErrorMessage("Choose the project to import the definition into");
            return false;
        }
        RestServiceEx[] services;
        try {
            services = new OpenAPI3Importer(project, DEFAULT_MEDIA_TYPE, true).importDefinition(definition);
        } catch (IOException notOpenApi3) {
            try {
                services = new Swagger2Importer(project, DEFAULT_MEDIA_TYPE, true).importDefinition(definition);
            } catch (IOException e) {
                UISupport.showErrorMessage("Could not import the definition: " + e.getMessage());
                return false;
            }
        }
        // Both context entries are written only after an import has succeeded. Arrays.asList gives
        // a fixed-size list view of the array.
        getContext().put(GenerateVirtPanel.PROJECT, project);
        getContext().put(GenerateVirtPanel.DEFINITION_SERVICES, Arrays.asList(services));
        return true;
    }
}
