/*
 * Import kind for OpenAPI 3 and Swagger 2 files. getOptionsPanel builds the media-type field and
 * the resolve-references check box from the settings, addApiToProject reads them, and save writes
 * them back; since all three share those two fields, an instance used without its panel imports
 * with the defaults and saves nothing. Import tries the OpenAPI 3 importer first and falls back to
 * the Swagger 2 importer.
 */
package com.welvitro.ready.ui.project.definitions;

import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.settings.Settings;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.swagger.OpenAPI3Importer;
import com.welvitro.swagger.Swagger2Importer;

import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * OpenAPI 3 and Swagger 2 definitions (JSON or YAML), imported as REST services. Options: the
 * media type of request bodies and whether references ($ref) are resolved.
 */
public class OpenApiDefinition extends Definition {
    /**
     * With prefix P the keys are "P@defaultMediaType" and "P@resolveReferences".
     */
    private static final String MEDIA_TYPE_SETTING = "@defaultMediaType";
    private static final String RESOLVE_REFERENCES_SETTING = "@resolveReferences";
    private static final String DEFAULT_MEDIA_TYPE = "application/json";

    private JTextField mediaTypeField;
    private JCheckBox resolveReferencesCheckBox;

    public OpenApiDefinition() {
        super(DefinitionType.OPENAPI);
    }

    /**
     * Reads the definition as OpenAPI 3 and, when that fails, as Swagger 2.
     */
    @Override
    public ModelItem addApiToProject(WsdlProject project, String definitionUrl) throws Exception {
        // Before getOptionsPanel has run both fields are null, giving application/json and
        // resolved references; a field left empty passes an empty media type.
        String mediaType = mediaTypeField != null ? mediaTypeField.getText().trim() : DEFAULT_MEDIA_TYPE;
        boolean resolveReferences = resolveReferencesCheckBox == null || resolveReferencesCheckBox.isSelected();
        RestServiceEx[] services;
        try {
            services = new OpenAPI3Importer(project, mediaType, resolveReferences).importDefinition(definitionUrl);
        } catch (IOException notOpenApi3) {
            try {
                services = new Swagger2Importer(project, mediaType, resolveReferences).importDefinition(definitionUrl);
            } catch (IOException e) {
                // When both readers fail, the message and cause carry the Swagger 2 error only,
                // with the definition's location added to the message.
                throw new InvalidDefinitionException("Could not read an OpenAPI or Swagger definition from "
                        + definitionUrl + ": " + e.getMessage(), e);
            }
        }
        // The first service read is the item the dialog selects and shows.
        return services[0];
    }

    @Override
    public JComponent getOptionsPanel(String settingsPrefix) {
        Settings settings = ApplicationEnvironment.getSettings();
        // Each call makes new components and replaces the fields, so addApiToProject and save use
        // the panel built last.
        mediaTypeField = new JTextField(settings.getString(settingsPrefix + MEDIA_TYPE_SETTING, DEFAULT_MEDIA_TYPE), 20);
        resolveReferencesCheckBox = new JCheckBox("Resolve references", settings.getBoolean(settingsPrefix + RESOLVE_REFERENCES_SETTING, true));
        JPanel panel = new JPanel(new MigLayout("wrap 2", "0[]8[grow, fill]0", "0[]6[]0"));
        panel.add(new JLabel("Default media type"));
        panel.add(mediaTypeField);
        panel.add(resolveReferencesCheckBox, "span 2");
        return panel;
    }

    @Override
    public void save(String settingsPrefix) {
        // Nothing to save when the panel was never built, which leaves the stored settings as they
        // were.
        if (mediaTypeField == null) {
            return;
        }
        Settings settings = ApplicationEnvironment.getSettings();
        settings.setString(settingsPrefix + MEDIA_TYPE_SETTING, mediaTypeField.getText().trim());
        settings.setBoolean(settingsPrefix + RESOLVE_REFERENCES_SETTING, resolveReferencesCheckBox.isSelected());
    }

    @Override
    public String getSupportedDefinitions() {
        return "OpenAPI 3, Swagger 2 (JSON, YAML)";
    }

    @Override
    public String[] getOpenDialogExtensions() {
        return new String[] {".json", ".yaml", ".yml"};
    }
}
