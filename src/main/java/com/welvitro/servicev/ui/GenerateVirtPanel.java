/*
 * Collects a name, a port and a target project, and in proceed checks them in that order, adding a
 * REST mock service to the project only after all three pass. The name and port fields start from
 * fixed defaults. The read-only project field starts with the first workspace project and changes
 * only through the chooser dialog, which also sets projectChosen. That flag decides whether
 * findProject takes the project from the context or looks one up by the field's text. The switch
 * on previousStep then decides how the new service is filled before it goes into the context.
 */
package com.welvitro.servicev.ui;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.WizardStepPanel;
import com.welvitro.servicev.view.virt.ProjectSearchSelectorDialog;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Last step of the quick-create wizard: names the virtual API, its port and the project it goes
 * into, and on Finish creates it as a REST virt from what the step before left in the context:
 * the methods of an imported definition, the REST resources typed in, or the real API to record
 * (then every request goes to that API and comes back as a new operation of the virt).
 */
public class GenerateVirtPanel extends WizardStepPanel {

    /**
     * Picks the branch of proceed that fills the new virt: Routing points it at the real API,
     * Scratch adds one GET action per typed path, and Definition copies every method of the
     * imported services.
     */
    public enum PreviousStep {
        Definition, Scratch, Routing
    }

    /**
     * Context keys the earlier steps may fill: the project to add the virt to (a WsdlProject), the
     * REST services of an imported definition (a List of AbstractRestService) and the resource paths
     * typed in (a List of String). The created virt is put under GENERATED_VIRT.
     */
    public static final String PROJECT = "_PROJECT_";
    public static final String DEFINITION_SERVICES = "_DEFINITION_SERVICES_";
    public static final String REST_RESOURCE_PATHS = "_REST_RESOURCE_PATHS_";
    /**
     * Written only by a proceed call that returns true; a failed check returns before any put, so
     * the context keeps whatever it held.
     */
    public static final String GENERATED_VIRT = "_GENERATED_VIRT_";

    private static final String STEP_NAME = "Generate Virtual API";
    private static final String DEFAULT_NAME = "Virtual API";
    /**
     * Only prefills the port field; proceed still checks whatever text is there against 1 to
     * 65535.
     */
    private static final int DEFAULT_PORT = 8080;

    /**
     * Read only in build, to add the note on row 3; the routing setup in proceed follows
     * previousStep, not this flag.
     */
    private final boolean recording;
    private final PreviousStep previousStep;
    private JTextField nameField;
    private JTextField portField;
    private JTextField projectField;
    /**
     * Becomes true only when the chooser is approved with a selection and is never reset. From
     * then on findProject ignores the context project and matches the field's text instead.
     */
    private boolean projectChosen;

    public GenerateVirtPanel(boolean recording, PreviousStep previousStep) {
        // The same step with null help text and help link.
        this(recording, null, null, previousStep);
    }

    public GenerateVirtPanel(boolean recording, String helpText, String helpUrl, PreviousStep previousStep) {
        super(helpText, helpUrl);
        this.recording = recording;
        this.previousStep = previousStep;
        setLayout(new java.awt.BorderLayout());
        doBuild();
    }

    @Override
    public String getStepName() {
        return STEP_NAME;
    }

    @Override
    protected Component build() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        nameField = new JTextField(DEFAULT_NAME, 25);
        portField = new JTextField(String.valueOf(DEFAULT_PORT), 6);
        List<String> projects = projectNames();
        // With no workspace or no projects the field starts empty. Unless the context holds a
        // WsdlProject, proceed then fails with the choose-a-project message.
        projectField = new JTextField(projects.isEmpty() ? "" : projects.get(0), 25);
        projectField.setEditable(false);
        JButton chooseProject = new JButton("Choose...");
        chooseProject.addActionListener(e -> chooseProject());

        // Rows 0 to 2 put the label in column 0 and the field in column 1; only the project row
        // has a button, in column 2.
        addRow(panel, 0, "Virtual API name", nameField, null);
        addRow(panel, 1, "Port", portField, null);
        addRow(panel, 2, "Project", projectField, chooseProject);
        if (recording) {
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = 3;
            // Spans the three columns of the rows above, with a larger top inset to set the note
            // apart.
            c.gridwidth = 3;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(12, 4, 4, 4);
            panel.add(new JLabel("Requests to the virtual API go to the real API and are recorded as its operations."), c);
        }
        return panel;
    }

    private static void addRow(JPanel panel, int row, String label, JTextField field, JButton button) {
        // One constraints object serves the whole row: GridBagLayout copies the constraints when a
        // component is added, so setting gridx afterwards moves only the next component. The label
        // keeps the default relative column, which on an empty row is column 0.
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 4, 4, 8);
        panel.add(new JLabel(label), c);
        c.gridx = 1;
        panel.add(field, c);
        if (button != null) {
            c.gridx = 2;
            panel.add(button, c);
        }
    }

    private void chooseProject() {
        ProjectSearchSelectorDialog dialog = new ProjectSearchSelectorDialog(projectNames(), projectField.getText());
        dialog.setVisible(true);
        // A cancelled dialog, or one approved without a selection, leaves both the field and
        // projectChosen unchanged.
        if (dialog.isApproved() && dialog.getSelectedProject() != null) {
            projectField.setText(dialog.getSelectedProject());
            projectChosen = true;
        }
    }

    private static List<String> projectNames() {
        // Built anew on each call, so the chooser lists the workspace's projects as they are when
        // it opens; empty when there is no workspace.
        List<String> names = new ArrayList<>();
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        if (workspace != null) {
            for (Project project : workspace.getProjectList()) {
                names.add(project.getName());
            }
        }
        return names;
    }

    private WsdlProject findProject() {
        // the project an earlier step left is used unless one was chosen here
        Object fromContext = getContext().get(PROJECT);
        // A context value that is not a WsdlProject is ignored, and so is any context value once
        // projectChosen is set.
        if (!projectChosen && fromContext instanceof WsdlProject) {
            return (WsdlProject) fromContext;
        }
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        if (workspace != null) {
            for (Project project : workspace.getProjectList()) {
                // The first project whose name equals the field text and which is a WsdlProject
                // wins; a same-named project of another type is skipped and the search goes on.
                if (project.getName().equals(projectField.getText()) && project instanceof WsdlProject) {
                    return (WsdlProject) project;
                }
            }
        }
        return null;
    }

    @Override
    public boolean proceed() {
        // Each failed check shows one message and returns false before addNewRestMockService runs,
        // so a rejected Finish adds nothing to the project. The name is trimmed, so a name of only
        // spaces counts as blank.
        String name = nameField.getText().trim();
        if (StringUtils.isBlank(name)) {
            UISupport.showErrorMessage("Enter a name for the virtual API");
            return false;
        }
        int port;
        try {
            port = Integer.parseInt(portField.getText().trim());
        } catch (NumberFormatException e) {
            // A non-number, including an empty field, maps to -1 so the one range check below
            // rejects it too: "80a" gives -1 and fails, "0" fails, and "8080" and "65535" pass.
            port = -1;
        }
        if (port < 1 || port > 65535) {
            UISupport.showErrorMessage("The port must be a number from 1 to 65535");
            return false;
        }
        WsdlProject project = findProject();
        if (project == null) {
            UISupport.showErrorMessage("Choose the project to add the virtual API to");
            return false;
        }

        // Added to the project under the checked name before any actions exist; its path starts as
        // "/" and only the Routing branch may replace it.
        RestMockService virt = project.addNewRestMockService(name);
        virt.setPort(port);
        virt.setPath("/");
        switch (previousStep) {
            case Routing -> {
                String path = (String) getContext().get(SelectRoutingUrlPanel.RECORDING_TARGET_PATH);
                String endpoint = (String) getContext().get(SelectRoutingUrlPanel.RECORDING_TARGET_ENDPOINT);
                if (!StringUtils.isBlank(path)) {
                    virt.setPath(path);
                    // the router drops the virt's path from a request: the endpoint keeps it, so
                    // the request reaches the URL the user typed
                    endpoint += path;
                }
                // Route mode and both unmatched-operation flags are turned on only in this branch;
                // Scratch and Definition leave them as the new service has them.
                virt.setRouteEndpoint(endpoint);
                virt.setRouteModeEnabled(true);
                virt.setRouteUnmatchedOperation(true);
                virt.setAddUnmatchedOperation(true);
            }
            case Scratch -> {
                // Every typed path becomes an empty GET action. A missing or non-list context
                // value leaves the virt with no actions.
                for (Object path : listFromContext(REST_RESOURCE_PATHS)) {
                    virt.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, (String) path);
                }
            }
            case Definition -> {
                // Walks each service, then each resource, then each of its methods, adding an
                // empty action with that method's own HTTP method and path.
                for (Object service : listFromContext(DEFINITION_SERVICES)) {
                    for (RestResource resource : ((AbstractRestService) service).getOperationList()) {
                        for (RestMethod method : resource.getRestMethodList()) {
                            virt.addEmptyMockAction(method.getMethod(), method.getPath());
                        }
                    }
                }
            }
        }
        // Reached only after every check passed and the chosen branch ran.
        getContext().put(GENERATED_VIRT, virt);
        return true;
    }

    private List<?> listFromContext(String key) {
        // Gives an empty immutable list when the key is absent or holds something that is not a
        // List, so the loops in proceed run zero times. The elements are not checked here; the
        // callers cast them.
        Object value = getContext().get(key);
        return value instanceof List ? (List<?>) value : List.of();
    }
}
