/*
 * Turns a definition file of one kind into a new project. The user picks the definition and the
 * project file. The project is created in the workspace, the definition's APIs are added to it and
 * the project is saved again. The Definition decides the dialog title, file type and how APIs are
 * added.
 */
package com.eviware.soapui.impl.actions;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.SoapUIAction;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.ui.project.definitions.Definition;

import java.io.File;

/**
 * Imports a definition file of one kind as a new project: asks for the definition and for the
 * project file, creates the project in the workspace and adds the definition's APIs to it.
 */
public class DefinitionImportMethod implements ImportMethod {
    private final Definition definition;

    public DefinitionImportMethod(Definition definition) {
        this.definition = definition;
    }

    @Override
    public String getLabel() {
        return "Import from " + definition.getDefinitionType().getName();
    }

    @Override
    public SoapUIAction<WorkspaceImpl> getImportAction() {
        return new AbstractSoapUIAction<WorkspaceImpl>(getLabel(), "Creates a project from " + definition.getSupportedDefinitions()) {
            @Override
            public void perform(WorkspaceImpl workspace, Object param) {
                // Only the first of the definition's open-dialog extensions is passed, so that
                // array must not be empty.
                File source = UISupport.getFileDialogs().open(this, definition.getOpenDialogTitle(),
                        definition.getOpenDialogExtensions()[0], definition.getOpenDialogFileType(), null);
                if (source == null) {
                    return;
                }
                // Drops the last extension only: "petstore.yaml" gives "petstore", "api.v2.json"
                // gives "api.v2", and a name with no dot stays as it is.
                String name = source.getName().replaceFirst("\\.[^.]*$", "");
                // Suggests a project file beside the source, e.g. "petstore-project.xml" in the
                // definition's folder.
                File projectFile = UISupport.getFileDialogs().saveAs(this, "Save project " + name, ".xml",
                        "XML Files (*.xml)", new File(source.getParentFile(), name + "-project.xml"));
                if (projectFile == null) {
                    return;
                }
                try {
                    WsdlProject project = workspace.createProject(name, projectFile);
                    ModelItem imported = definition.addApiToProject(project, source.getAbsolutePath());
                    // createProject already saved the empty project; this second save stores the
                    // APIs just added.
                    project.save();
                    UISupport.selectAndShow(imported);
                } catch (Exception e) {
                    UISupport.showErrorMessage(e);
                }
            }
        };
    }
}
