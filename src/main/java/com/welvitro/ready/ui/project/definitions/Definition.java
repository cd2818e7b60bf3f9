package com.welvitro.ready.ui.project.definitions;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;

import javax.swing.JComponent;

/**
 * One kind of API definition in the Import API dialog: how its file is chosen, its advanced
 * options (kept in the settings under the dialog's prefix) and how it is added to a project.
 */
public abstract class Definition {
    private final DefinitionType definitionType;

    protected Definition(DefinitionType definitionType) {
        this.definitionType = definitionType;
    }

    public DefinitionType getDefinitionType() {
        return definitionType;
    }

    /**
     * Imports the definition at the path or URL into the project; returns the item to show (the
     * first API added).
     */
    public abstract ModelItem addApiToProject(WsdlProject project, String definitionUrl) throws Exception;

    /**
     * The advanced options of this kind, filled from the settings under the prefix.
     */
    public abstract JComponent getOptionsPanel(String settingsPrefix);

    /**
     * Keeps the options shown in the options panel in the settings under the prefix.
     */
    public abstract void save(String settingsPrefix);

    /**
     * The formats this kind reads, as the source field's hint names them.
     */
    public abstract String getSupportedDefinitions();

    public abstract String[] getOpenDialogExtensions();

    public String getOpenDialogTitle() {
        return "Select " + definitionType.getName() + " Definition";
    }

    public String getOpenDialogFileType() {
        return definitionType.getName() + " Definition (" + String.join(", ", getOpenDialogExtensions()) + ")";
    }

    @Override
    public String toString() {
        return definitionType.getName();
    }
}
