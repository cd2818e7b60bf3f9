/*
 * Abstract base for the import tabs. It lays out a source field supplied by the subclass, a
 * protocol combo box filled from a DefinitionRegistry, and a collapsible Advanced Options panel
 * that shows the chosen definition's own options panel. buildComponent builds these panels and
 * then calls load, which picks the stored or the first definition and restores whether the options
 * were expanded; save writes both back. A change of definition goes through
 * updateDefinitionComboBox, which defers to the Swing event thread. addApi hands a URL to a
 * definition and turns its exceptions into dialogs and a boolean result.
 */
package com.welvitro.ready.ui.project.importapi;

import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.support.CancelException;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.ui.project.BaseTab;
import com.welvitro.ready.ui.project.definitions.Definition;
import com.welvitro.ready.ui.project.definitions.DefinitionRegistry;
import com.welvitro.soapui.ui.components.TogglePanel;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.annotation.Nonnull;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public abstract class BaseImportAPITab extends BaseTab {
    private static final String DEFINITION_TYPE_SETTING = "@definitionType";
    private static final String OPTIONS_EXPANDED_SETTING = "@optionsExpanded";
    private static final String SOURCE_LABEL = "Source";
    private static final String PROTOCOL_LABEL = "Protocol";
    protected static final String SUPPORTED_DEFINITIONS_HINT = "Supported Definitions: ";
    private static final String FAILED_TO_IMPORT_DEFINITION_ERROR = "Failed to import a definition";

    protected JComboBox<Definition> definitionComboBox;
    protected TogglePanel advancedOptionsPanel;

    /**
     * Created in buildDefinitionPanel; load returns early while this is still null.
     */
    protected DefinitionRegistry definitionRegistry;

    public BaseImportAPITab(
            WsdlProject project,
            Class dialogProvider,
            int tabIndex) {
        super(project, dialogProvider, tabIndex);
    }

    @Override
    protected JPanel buildComponent() {
        JPanel contentPanel = new JPanel(new MigLayout(
                "wrap", "0[grow, fill]0", "0[]10[]0"));
        contentPanel.add(buildDefinitionPanel());
        contentPanel.add(buildAdvancedPanel());
        // load must run after both panels are built, because it reads definitionRegistry, the
        // combo box and advancedOptionsPanel.
        load(getSettingsPrefix());
        return contentPanel;
    }

    protected Definition getSelectedDefinition() {
        // Returns null when the combo box has no selection.
        return (Definition)definitionComboBox.getSelectedItem();
    }

    protected JPanel buildDefinitionPanel() {
        JPanel panel = new JPanel(new MigLayout(
                "wrap", "0[]0", "0[]4[]20[]4[]10"));
        panel.add(buildLightLabel(SOURCE_LABEL));
        JComponent definitionTextField = getDefinitionTextField();
        // A preferred width of 0 lets "growx" decide the width instead of the field's content; the
        // height is fixed at 24 px.
        definitionTextField.setPreferredSize(new Dimension(0, 24));
        panel.add(definitionTextField, "pushx, growx");
        panel.add(buildLightLabel(PROTOCOL_LABEL));
        definitionComboBox = buildComboBox();
        definitionRegistry = new DefinitionRegistry();
        for (final Definition definition : definitionRegistry.getDefinitions()) {
            definitionComboBox.addItem(definition);
        }
        // The listener is registered after the items are added, so adding them does not trigger
        // updateDefinitionComboBox.
        definitionComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    Definition definition = (Definition) event.getItem();
                    updateDefinitionComboBox(definition);
                }
            }
        });
        registerComboboxEnterKeyAction(definitionComboBox);
        // "!" makes the width fixed: 245 px with a 4 px left gap on Mac, 225 px elsewhere.
        String constraints = UISupport.isMac() ? "w 245!, gapleft 4" : "w 225!";
        panel.add(definitionComboBox, constraints);

        return panel;
    }

    protected JPanel buildAdvancedPanel() {
        JPanel panel = new JPanel(new MigLayout("", "0[grow, fill]0", "0[grow, fill]0"));
        advancedOptionsPanel = new TogglePanel("Advanced Options");
        panel.add(advancedOptionsPanel);
        return panel;
    }

    public void load(String settingsPrefixKey) {

        if(definitionRegistry == null) {
            return;
        }

        Settings settings = ApplicationEnvironment.getSettings();

        Definition definition = null;
        // The stored value is a definition type name, written by save. A name the registry doesn't
        // know results in null here.
        String definitionTypeName = settings.getString(settingsPrefixKey + DEFINITION_TYPE_SETTING, null);
        if(definitionTypeName != null) {
            definition = definitionRegistry.getDefinition(definitionTypeName);
        }

        if(definition == null) {
            // Falls back to the first registered definition; an empty registry would throw
            // IndexOutOfBoundsException at this point.
            definition = definitionRegistry.getDefinitions().get(0);
        }

        // The combo box selection happens later on the event thread, while the options panel below
        // is set at once and then set again by that deferred update.
        updateDefinitionComboBox(definition);

        boolean optionsExpanded = settings.getBoolean(settingsPrefixKey + OPTIONS_EXPANDED_SETTING, false);
        advancedOptionsPanel.setExpanded(optionsExpanded);
        // The options panel is built with the tab's own getSettingsPrefix, not with the
        // settingsPrefixKey argument used for the other two settings.
        advancedOptionsPanel.setContentPanel(definition.getOptionsPanel(getSettingsPrefix()));
    }

    public void save(String settingsPrefixKey) {
        Definition definition = (Definition)definitionComboBox.getSelectedItem();
        if (definition == null) {
            return;
        }
        // The definition's own options are saved under getSettingsPrefix, while its type name and
        // the expanded flag go under the passed prefix.
        definition.save(getSettingsPrefix());
        Settings settings = ApplicationEnvironment.getSettings();
        settings.setString(settingsPrefixKey + DEFINITION_TYPE_SETTING, definition.getDefinitionType().getName());
        settings.setBoolean(settingsPrefixKey + OPTIONS_EXPANDED_SETTING, advancedOptionsPanel.isExpanded());
    }

    /**
     * Returns true on success and also when the definition raises CancelException. Returns false
     * after an error has been shown, either the definition's own message for
     * InvalidDefinitionException or a generic message for any other exception.
     */
    public boolean addApi(final Definition definition, @Nonnull final String definitionUrl) {
        try {
            ModelItem modelItem = definition.addApiToProject(getProject(), definitionUrl);
            if (modelItem != null) {
                // A null result means there is nothing to select, so no model item is shown.
                UISupport.selectAndShow(modelItem);
            }
        } catch (CancelException e) {
            return true;
        } catch (InvalidDefinitionException e) {
            e.show();
            return false;
        } catch (Exception e) {
            String message = FAILED_TO_IMPORT_DEFINITION_ERROR;
            // The user sees only the generic text; the exception and its message go to the log.
            UISupport.showErrorMessage(message);
            Logging.logError(e, e.getMessage());
            return false;
        }
        return true;
    }

    protected void updateDefinitionComboBox(final Definition definition) {
        // The three steps run later on the Swing event thread, in this order. The chosen
        // definition's options panel replaces whatever the advanced panel showed before.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                definitionComboBox.setSelectedItem(definition);
                updateDefinitionTextField(definition);
                advancedOptionsPanel.setContentPanel(definition.getOptionsPanel(getSettingsPrefix()));
            }
        });
    }

    /**
     * Called from the deferred update each time the selected definition changes.
     */
    protected abstract void updateDefinitionTextField(Definition definition);

    /**
     * Supplies the source input component; buildDefinitionPanel gives it a 24 px preferred height
     * and places it under the Source label.
     */
    protected abstract JComponent getDefinitionTextField();

}
