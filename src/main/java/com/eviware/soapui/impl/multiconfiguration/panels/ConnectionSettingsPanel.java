/*
 * Builds and drives a Swing editor for Kafka connection settings, with an optional schema registry
 * section and sections for publish settings, subscribe settings or both. populate builds the
 * widgets once from a settings holder and fills them with its values, and reloadSettings later
 * refreshes those widgets from a holder. isUserMadeChanges compares the widgets with a holder, and
 * saveSettings validates the widgets and then writes them back into it. The property tables edit
 * parsed copies of the holder's XML property lists, so table edits reach the settings only when
 * saveSettings rewrites those lists. validateSettings, saveSettings and isUserMadeChanges read
 * widgets without null checks, so populate must run first with a holder of the same settings type.
 */
package com.eviware.soapui.impl.multiconfiguration.panels;

import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.config.KafkaSubscribeCloseConditionTypeConfig;
import com.eviware.soapui.config.PropertiesTypeConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.impl.AuthRepository.AuthOptionsProvider;
import com.eviware.soapui.impl.multiconfiguration.ConnectionSettingTools;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaCommonConnectionSettings;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaPublishConnectionSettings;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaSubscribeConnectionSettings;
import com.eviware.soapui.impl.support.AuthProfilesComboBoxModel;
import com.eviware.soapui.impl.wsdl.MutableTestPropertyHolder;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.PropertyHolderTable;
import com.eviware.soapui.impl.wsdl.support.MapTestPropertyHolder;
import com.eviware.soapui.impl.wsdl.support.XmlBeansPropertiesTestPropertyHolder;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.components.JUndoableTextField;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.common.GridBagConstraintsHelper;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.LabelFactory;
import com.welvitro.soapui.ui.components.PropertiesTable;
import com.welvitro.soapui.ui.components.combobox.ComboBox;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;
import com.welvitro.soapui.ui.components.textfield.TextField;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.table.JTableHeader;

import net.miginfocom.swing.MigLayout;

import org.apache.xmlbeans.XmlException;

public class ConnectionSettingsPanel extends JPanel {

    private static final String CONFLUENT_SETTINGS_LABEL = "Confluent Settings";

    private static final String SCHEMA_REGISTRY_URL_LABEL = "Schema Registry URL";
    private static final String SCHEMA_REGISTRY_AUTH_LABEL = "Registry Authorization";

    private static final String SUBSCRIBE_SETTINGS_LABEL = "Subscribe Settings";
    private static final String PUBLISH_SETTINGS_LABEL = "Publish Settings";

    private static final String CLOSE_SUBSCRIPTION_WHEN_LABEL = "Close Subscription When";
    private static final String ANY_CONDITION_RADIO_BUTTON_TEXT = "Any of the following is true";
    private static final String ALL_CONDITIONS_RADIO_BUTTON_TEXT = "All of the following are true";

    private static final String IDLE_TIME_LABEL = "Idle Time";
    private static final String MESSAGES_RECEIVED_LABEL = "Messages Received";
    private static final String MAX_MESSAGES_RECEIVED_LABEL = "max 500";

    private static final String RUN_TIME_LABEL = "Run Time";
    private static final String SECONDS_LABEL = "sec";

    /**
     * Feeds the auth profile list to the registry authorization combo box model built in
     * buildConfluentSettingsPanel.
     */
    private final AuthOptionsProvider authOptionsProvider;

    /**
     * Holder edited by the subscribe table; it is a map-backed holder when the settings had no
     * properties element, and null when copying the XML failed.
     */
    private MutableTestPropertyHolder subscribePropertiesHolder;
    /**
     * Either a PropertyHolderTable or an empty JPanel from createPropertyTableComponent;
     * reloadSettings refreshes it only in the first case.
     */
    private JComponent subscribePropertiesTable;

    private MutableTestPropertyHolder publishPropertiesHolder;
    private JComponent publishPropertiesTable;

    /**
     * These widgets stay null until the matching build method runs, which is why reloadSettings
     * checks each one before use.
     */
    private TextField schemaRegistryUrlTextField;
    private ComboBox<?> schemaRegistryAuthProfileField;
    private JRadioButton anyConditionRadioButton;
    private JRadioButton allConditionsRadioButton;

    private TextField idleTimeTextField;
    private TextField messagesReceivedTextField;
    private TextField runTimeTextField;

    public ConnectionSettingsPanel( AuthOptionsProvider authOptionsProvider)
    {
        // populate adds its sections with GridBagConstraints, so the panel needs a GridBagLayout
        // before any section is added.
        this.setLayout(new GridBagLayout());
        this.authOptionsProvider = authOptionsProvider;
    }

    /**
     * Lays out label and field pairs in two columns ("wrap 2") and fills them from the holder,
     * then puts the grid under a semibold heading.
     */
    private JPanel buildConfluentSettingsPanel(KafkaCommonConnectionSettings settingsHolder) {

        JPanel confluentSettingsPanel = new JPanel(new MigLayout("wrap 2", "0[]12[fill]0", "0[]12[]12"));

        confluentSettingsPanel.add(LabelFactory.createDefaultLabel(SCHEMA_REGISTRY_URL_LABEL));
        schemaRegistryUrlTextField = TextFieldFactory.createTextField().withWidth(437);
        confluentSettingsPanel.add(schemaRegistryUrlTextField);
        // The registry URL is stored in a field so that saveSettings and isUserMadeChanges can
        // read it later.
        schemaRegistryUrlTextField.setText(settingsHolder.getSchemaRegistryUrl());

        confluentSettingsPanel.add(LabelFactory.createDefaultLabel(SCHEMA_REGISTRY_AUTH_LABEL));
        schemaRegistryAuthProfileField = ComboBoxFactory.createAuthComboBox(new AuthProfilesComboBoxModel(authOptionsProvider),
                SCHEMA_REGISTRY_AUTH_LABEL).withXSSize();
        // The cast expects ComboBoxFactory to install a StyledComboBoxUIRenderer; any other
        // renderer type would throw a ClassCastException here.
        ComboBox.StyledComboBoxUIRenderer renderer = (ComboBox.StyledComboBoxUIRenderer)schemaRegistryAuthProfileField.getRenderer();
        renderer.setEmptyBorder(ConnectionSettingsStyle.REGISTRY_AUTH_COMBOBOX_BORDER);
        // A GridLayout with one child stretches that child over the container's whole area, so the
        // combo box fills the cell it is placed in.
        JPanel container = new JPanel(new GridLayout());
        container.add(schemaRegistryAuthProfileField);
        confluentSettingsPanel.add(container);
        // This must follow the assignment of schemaRegistryAuthProfileField, because
        // setSelectedAuthProfile selects the item on that field directly.
        setSelectedAuthProfile((settingsHolder.getSchemaRegistryAuthProfile()));

        JPanel result = new JPanel(new MigLayout("wrap", "0[]0", "4[]10[]0"));
        result.add(LabelFactory.createSemiboldLabel(CONFLUENT_SETTINGS_LABEL));
        result.add(confluentSettingsPanel);

        return result;
    }

    /**
     * Builds the subscribe property table under its heading and keeps both the holder and the
     * table in fields for reload, save and change checks.
     */
    private JPanel buildSubscribeSettingTablePanel(KafkaSubscribeConnectionSettings settingsHolder) {

        JPanel result = new JPanel(new MigLayout("wrap", "0[grow, fill]0", "0[]8[]12"));

        result.add(LabelFactory.createSemiboldLabel(SUBSCRIBE_SETTINGS_LABEL));

        subscribePropertiesHolder = createPropertyHolder(settingsHolder.getSubscribeConnectionProperties());
        subscribePropertiesTable = createPropertyTableComponent(subscribePropertiesHolder);
        // The trailing "!" in MigLayout fixes the table's height, setting minimum, preferred and
        // maximum all to 100 pixels.
        result.add(subscribePropertiesTable, String.format("height %d!", 100));
        return result;
    }

    /**
     * Builds the any/all choice for closing a subscription and selects the button that matches the
     * holder's close condition type.
     */
    private JPanel buildSubscribeCloseWhenPanel(KafkaSubscribeConnectionSettings settingsHolder) {

        JPanel result = new JPanel(new MigLayout("wrap", "0[]0","0[]11[]8[]11"));
        result.add(LabelFactory.createSemiboldLabel(CLOSE_SUBSCRIPTION_WHEN_LABEL));

        anyConditionRadioButton = ButtonFactory.createRadioButton(ANY_CONDITION_RADIO_BUTTON_TEXT);
        allConditionsRadioButton = ButtonFactory.createRadioButton(ALL_CONDITIONS_RADIO_BUTTON_TEXT);
        // Grouping the buttons makes them mutually exclusive, so saveSettings can infer "any"
        // whenever the "all" button is not selected.
        ButtonGroup conditionTypeButtonGroup = new ButtonGroup();
        conditionTypeButtonGroup.add(anyConditionRadioButton);
        conditionTypeButtonGroup.add(allConditionsRadioButton);

        result.add(anyConditionRadioButton);
        result.add(allConditionsRadioButton);

        // Only ALL_CONDITIONS selects "all"; any other value, null included, falls through to
        // "any".
        if (settingsHolder.getCloseConditionType() == KafkaSubscribeCloseConditionTypeConfig.ALL_CONDITIONS) {
            allConditionsRadioButton.setSelected(true);
        } else {
            anyConditionRadioButton.setSelected(true);
        }

        return result;
    }

    /**
     * Lays out three rows of label, field and unit or hint ("wrap 3"), each field showing one
     * integer limit from the holder as text.
     */
    private JPanel buildSubscribeConditionsPanel(KafkaSubscribeConnectionSettings settingsHolder)
    {
        JPanel conditionsPanel = new JPanel(new MigLayout("wrap 3", "0[]21[]0", "0[]12[]10[]0"));

        conditionsPanel.add(LabelFactory.createDefaultLabel(IDLE_TIME_LABEL));
        idleTimeTextField = createConditionTextField();
        conditionsPanel.add(idleTimeTextField);
        conditionsPanel.add(LabelFactory.createDefaultLabel(SECONDS_LABEL));
        idleTimeTextField.setText(String.valueOf(settingsHolder.getMaxIdleTime()));

        conditionsPanel.add(LabelFactory.createDefaultLabel(MESSAGES_RECEIVED_LABEL));
        messagesReceivedTextField = createConditionTextField();
        conditionsPanel.add(messagesReceivedTextField);
        // The "max 500" hint matches the upper bound of 500 that validateSettings passes for this
        // field.
        conditionsPanel.add(LabelFactory.createHintLabel(MAX_MESSAGES_RECEIVED_LABEL));
        messagesReceivedTextField.setText(String.valueOf(settingsHolder.getMaxMessagesReceived()));

        conditionsPanel.add(LabelFactory.createDefaultLabel(RUN_TIME_LABEL));
        runTimeTextField = createConditionTextField();
        conditionsPanel.add(runTimeTextField);
        conditionsPanel.add(LabelFactory.createDefaultLabel(SECONDS_LABEL));
        runTimeTextField.setText(String.valueOf(settingsHolder.getMaxRunTime()));

        return conditionsPanel;
    }

    /**
     * Stacks the subscribe table, the close-condition choice and the limit fields in one column.
     */
    private JPanel buildSubscribeSettingsPanel(KafkaSubscribeConnectionSettings settingsHolder)
    {
        JPanel result = new JPanel(new MigLayout("wrap", "0[grow, fill]0", "2[]8[]8[]0"));

        result.add(buildSubscribeSettingTablePanel(settingsHolder));
        result.add(buildSubscribeCloseWhenPanel(settingsHolder));
        result.add(buildSubscribeConditionsPanel(settingsHolder));
        // The focus policy is installed on this panel, not on result, and names the any-condition
        // button as its default component.
        this.setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
            @Override
            public Component getDefaultComponent(Container aContainer) {
                return anyConditionRadioButton;
            }
        });

        return result;
    }

    /**
     * Builds the publish property table in the same way as the subscribe table, also at a fixed
     * height of 100 pixels.
     */
    private JPanel buildPublishSettingTablePanel(KafkaPublishConnectionSettings settingsHolder)
    {
        JPanel result = new JPanel(new MigLayout("wrap", "0[grow, fill]0", "0[]8[]10"));

        result.add(LabelFactory.createSemiboldLabel(PUBLISH_SETTINGS_LABEL));

        publishPropertiesHolder = createPropertyHolder(settingsHolder.getPublishConnectionProperties());
        publishPropertiesTable = createPropertyTableComponent(publishPropertiesHolder);
        result.add(publishPropertiesTable, String.format("height %d!", 100));

        return result;
    }

    /**
     * Adds the sections as rows from top to bottom: first the optional schema registry row, then
     * the publish and/or subscribe rows chosen by the settings type.
     */
    public void populate(KafkaCommonConnectionSettings settingsHolder) {

        GridBagConstraintsHelper gridBagConstraints = new GridBagConstraintsHelper();
        // A vertical weight of 0 keeps the schema registry row at its preferred height, so any
        // extra height goes to rows that are later given a weight of 1.
        gridBagConstraints.fillHorizontally().setAnchor(GridBagConstraints.PAGE_START).setWeights(1, 0);

        if (settingsHolder.showConfluentSettings()) {
            add(buildConfluentSettingsPanel(settingsHolder), gridBagConstraints);
            gridBagConstraints.nextRow();
        }

        // These insets are set after the schema registry row is added, so they apply only to the
        // publish and subscribe rows.
        gridBagConstraints.setInsets(ConnectionSettingsStyle.SCHEMA_REGISTRY_INSETS);

        KafkaCommonConnectionSettings.SettingsType settingsType = settingsHolder.getSettingsType();

        if (settingsType == KafkaCommonConnectionSettings.SettingsType.PUBLISH) {

            gridBagConstraints.setWeights(1, 1);

            // The cast requires a holder of PUBLISH type to actually be a
            // KafkaPublishConnectionSettings; otherwise it throws a ClassCastException.
            add(buildPublishSettingTablePanel((KafkaPublishConnectionSettings) settingsHolder), gridBagConstraints);

        } else if (settingsType == KafkaCommonConnectionSettings.SettingsType.SUBSCRIBE) {

            gridBagConstraints.setWeights(1, 1);

            add(buildSubscribeSettingsPanel((KafkaSubscribeConnectionSettings) settingsHolder), gridBagConstraints);

        } else if (settingsType == KafkaCommonConnectionSettings.SettingsType.BOTH) {

            // For BOTH, the publish row keeps a vertical weight of 0 and the subscribe row below
            // it gets weight 1, so extra height goes to the subscribe section. With any other
            // settings type, only the optional schema registry row is added.
            add(buildPublishSettingTablePanel((KafkaPublishConnectionSettings) settingsHolder), gridBagConstraints);
            gridBagConstraints.nextRow().setWeights(1, 1);

            add(buildSubscribeSettingsPanel((KafkaSubscribeConnectionSettings) settingsHolder), gridBagConstraints);
        }
    }

    /**
     * Pushes a holder's current values into widgets that already exist; each widget is
     * null-checked, so widgets that populate never built are skipped.
     */
    public void reloadSettings(KafkaCommonConnectionSettings settingsHolder) {

        if (schemaRegistryUrlTextField != null) {
            schemaRegistryUrlTextField.setText(settingsHolder.getSchemaRegistryUrl());
        }

        if (schemaRegistryAuthProfileField != null) {
            setSelectedAuthProfile(settingsHolder.getSchemaRegistryAuthProfile());
        }

        KafkaCommonConnectionSettings.SettingsType settingsType = settingsHolder.getSettingsType();

        if ((settingsType == KafkaCommonConnectionSettings.SettingsType.SUBSCRIBE) ||
                (settingsType == KafkaCommonConnectionSettings.SettingsType.BOTH)) {

            KafkaSubscribeConnectionSettings subscribeSettings = (KafkaSubscribeConnectionSettings)settingsHolder;

            // Tables are refreshed only when the holder is XML-backed; a map-backed holder,
            // created when the settings had no properties, keeps its rows unchanged.
            if (subscribePropertiesHolder instanceof XmlBeansPropertiesTestPropertyHolder &&
                    subscribePropertiesTable instanceof PropertyHolderTable) {
                ((XmlBeansPropertiesTestPropertyHolder)subscribePropertiesHolder).updatePropertiesConfig(subscribeSettings.getSubscribeConnectionProperties());
                ((PropertyHolderTable)subscribePropertiesTable).updateModel();
            }

            // Uses the same rule as buildSubscribeCloseWhenPanel: ALL_CONDITIONS selects "all",
            // and every other value selects "any".
            if (allConditionsRadioButton != null && anyConditionRadioButton != null) {
                if (subscribeSettings.getCloseConditionType() == KafkaSubscribeCloseConditionTypeConfig.ALL_CONDITIONS) {
                    allConditionsRadioButton.setSelected(true);
                } else {
                    anyConditionRadioButton.setSelected(true);
                }
            }

            if (idleTimeTextField != null) {
                idleTimeTextField.setText(String.valueOf(subscribeSettings.getMaxIdleTime()));
            }

            if (messagesReceivedTextField != null) {
                messagesReceivedTextField.setText(String.valueOf(subscribeSettings.getMaxMessagesReceived()));
            }

            if (runTimeTextField != null) {
                runTimeTextField.setText(String.valueOf(subscribeSettings.getMaxRunTime()));
            }
        }

        if ((settingsType == KafkaCommonConnectionSettings.SettingsType.PUBLISH) ||
                (settingsType == KafkaCommonConnectionSettings.SettingsType.BOTH)) {

            KafkaPublishConnectionSettings publishSettings = (KafkaPublishConnectionSettings)settingsHolder;

            if (publishPropertiesHolder instanceof XmlBeansPropertiesTestPropertyHolder &&
                    publishPropertiesTable instanceof PropertyHolderTable) {
                ((XmlBeansPropertiesTestPropertyHolder)publishPropertiesHolder).updatePropertiesConfig(publishSettings.getPublishConnectionProperties());
                ((PropertyHolderTable)publishPropertiesTable).updateModel();
            }
        }
    }

    /**
     * Maps a null or empty profile name to the NO_AUTHORIZATION entry, so the combo box always
     * shows an explicit choice; the combo box must already exist.
     */
    private void setSelectedAuthProfile(String authProfile) {

        String authProfileToSet = authProfile;
        if (StringUtils.isNullOrEmpty(authProfileToSet)) {
            authProfileToSet = AuthEntryTypeConfig.NO_AUTHORIZATION.toString();
        }

        schemaRegistryAuthProfileField.setSelectedItem(authProfileToSet);
    }

    /**
     * Falls back to an empty JPanel if no table is returned, so callers always get a component
     * they can add to the layout.
     */
    private JComponent createPropertyTableComponent(MutableTestPropertyHolder propertiesHolder) {
        PropertyHolderTable propertyHolderTable = createPropertyHolderTable(propertiesHolder);
        return propertyHolderTable != null ? propertyHolderTable : new JPanel();
    }

    /**
     * Wraps the holder in a PropertyHolderTable and styles it: a toolbar border, an undoable text
     * field as the editor for String cells, and a header background colour.
     */
    @Nullable
    private PropertyHolderTable createPropertyHolderTable(MutableTestPropertyHolder propertiesHolder) {

        PropertyHolderTable propertyHolderTable = new PropertyHolderTable(propertiesHolder);
        propertyHolderTable.getToolbar().setBorder(ConnectionSettingsStyle.TABLE_TOOLBAR_BORDER);
        propertyHolderTable.getPropertiesTable().setDefaultEditor(String.class, new DefaultCellEditor(new JUndoableTextField(true)));
        JTableHeader header = propertyHolderTable.getPropertiesTable().getTableHeader();
        // The cast expects PropertiesTable to install this header renderer; any other renderer
        // would throw a ClassCastException.
        PropertiesTable.PropertiesHeaderTableCellRenderer headerRenderer = (PropertiesTable.PropertiesHeaderTableCellRenderer)header.getDefaultRenderer();
        headerRenderer.setComponentBackgroundColor(GlobalStyles.Table.HEADER_BACKGROUND_COLOR);

        return propertyHolderTable;
    }

    /**
     * Returns an empty map-backed holder when the settings have no properties element; otherwise
     * it returns an XML-backed holder over a separate copy.
     */
    private MutableTestPropertyHolder createPropertyHolder(PropertiesTypeConfig connectionProperties) {

        if (connectionProperties == null) {
            return new MapTestPropertyHolder(null);
        }

        PropertiesTypeConfig connectionPropertiesCopy;
        try {
            // copy() makes a detached XmlBeans copy, and reading it back through newReader parses
            // it into a new document, so table edits cannot change the settings until saveSettings
            // writes them.
            connectionPropertiesCopy = PropertiesTypeConfig.Factory.parse(connectionProperties.copy().newReader());
        } catch (XmlException  | IOException e) {
            Logging.logError(e);
            // On a parse or IO failure the error is logged and null is returned, leaving no holder
            // for that table.
            return null;
        }
        return new XmlBeansPropertiesTestPropertyHolder(null, connectionPropertiesCopy);
    }

    private TextField createConditionTextField() {
        return TextFieldFactory.createTextField().withWidth(100);
    }

    /**
     * Returns false and writes nothing when validation fails; otherwise it writes the schema
     * registry values, then the subscribe values, then the publish values, and returns true.
     */
    public boolean saveSettings(KafkaCommonConnectionSettings settingsHolder) {
        KafkaCommonConnectionSettings.SettingsType settingsType = settingsHolder.getSettingsType();
        if (!validateSettings(settingsType)) {
            return false;
        }
        // Uses the same condition as populate, so the schema registry widgets are read only when
        // they were built.
        if (settingsHolder.showConfluentSettings()) {
            settingsHolder.setSchemaRegistryUrl(schemaRegistryUrlTextField.getText());
            settingsHolder.setSchemaRegistryAuthProfile(getSelectedAuthProfile());
        }

        if ((settingsType == KafkaCommonConnectionSettings.SettingsType.SUBSCRIBE) ||
                (settingsType == KafkaCommonConnectionSettings.SettingsType.BOTH)) {

            KafkaSubscribeConnectionSettings subscribeSettings = (KafkaSubscribeConnectionSettings)settingsHolder;

            // Replaces the stored subscribe property list with the table's rows, using
            // saveConnectionProperties.
            saveConnectionProperties(subscribePropertiesHolder, subscribeSettings.getSubscribeConnectionProperties());

            if (allConditionsRadioButton.isSelected()) {
                subscribeSettings.setCloseConditionType(KafkaSubscribeCloseConditionTypeConfig.ALL_CONDITIONS);
            } else {
                subscribeSettings.setCloseConditionType(KafkaSubscribeCloseConditionTypeConfig.ANY_CONDITION);
            }

            // Integer.parseInt throws NumberFormatException on non-integer text; validateSettings
            // runs on these fields before this point.
            subscribeSettings.setMaxIdleTime(Integer.parseInt(idleTimeTextField.getText()));
            subscribeSettings.setMaxMessagesReceived(Integer.parseInt(messagesReceivedTextField.getText()));
            subscribeSettings.setMaxRunTime(Integer.parseInt(runTimeTextField.getText()));
        }

        if ((settingsType == KafkaCommonConnectionSettings.SettingsType.PUBLISH) ||
                (settingsType == KafkaCommonConnectionSettings.SettingsType.BOTH)) {

            KafkaPublishConnectionSettings publishSettings = (KafkaPublishConnectionSettings)settingsHolder;

            saveConnectionProperties(publishPropertiesHolder, publishSettings.getPublishConnectionProperties());
        }
        return true;
    }

    /**
     * Only the subscribe limit fields are checked, and messages received is capped at 500, so a
     * PUBLISH type always passes. The || operators stop at the first field that fails.
     */
    public boolean validateSettings(KafkaCommonConnectionSettings.SettingsType settingsType) {
        if ((settingsType == KafkaCommonConnectionSettings.SettingsType.SUBSCRIBE) || (settingsType == KafkaCommonConnectionSettings.SettingsType.BOTH)) {
            if (!ConnectionSettingTools.validateIntSetting(IDLE_TIME_LABEL, idleTimeTextField.getText()) ||
                    !ConnectionSettingTools.validateIntSetting(MESSAGES_RECEIVED_LABEL, messagesReceivedTextField.getText(), 500) ||
                    !ConnectionSettingTools.validateIntSetting(RUN_TIME_LABEL, runTimeTextField.getText())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the selected profile name, treating the dash-only entry as NO_AUTHORIZATION.
     */
    @Nullable
    private String getSelectedAuthProfile() {

        // The cast assumes the combo box model holds strings; if nothing is selected, result is
        // null.
        String result = (String)schemaRegistryAuthProfileField.getSelectedItem();

        if (StringUtils.sameText(result, "------------------")) {
            result = AuthEntryTypeConfig.NO_AUTHORIZATION.toString();
            // Reading the selection has a side effect: when the dash-only entry is selected, the
            // combo box is switched to NO_AUTHORIZATION.
            setSelectedAuthProfile(result);
        }
        return result;
    }

    /**
     * Rewrites the XML property list in place so that it matches the holder exactly, in the
     * holder's row order. If the config is null, nothing is written and the edits of a map-backed
     * holder are not kept.
     */
    private void saveConnectionProperties(MutableTestPropertyHolder propertiesHolder, PropertiesTypeConfig connectionProperties) {
        if (connectionProperties == null) {
            return;
        }
        // clear old config first
        while (connectionProperties.sizeOfPropertyArray() > 0) {
            // Removing index 0 until the list is empty clears it. For example, a list of 3 old
            // entries saved from a holder with 2 rows ends with exactly those 2 entries.
            connectionProperties.removeProperty(0);
        }

        // update config
        for (int i = 0; i < propertiesHolder.getPropertyCount(); i++) {
            TestProperty testProperty = propertiesHolder.getPropertyAt(i);
            PropertyConfig propertyConfig = connectionProperties.addNewProperty();
            propertyConfig.setName(testProperty.getName());
            propertyConfig.setValue(testProperty.getValue());
        }
    }

    /**
     * Returns true at the first difference it finds, checking in this order: schema registry
     * fields, subscribe properties, close condition, the three limits, and finally publish
     * properties.
     */
    public boolean isUserMadeChanges(KafkaCommonConnectionSettings settingsHolder) {

        if (settingsHolder.showConfluentSettings()) {
            if (!StringUtils.sameString(settingsHolder.getSchemaRegistryUrl(), schemaRegistryUrlTextField.getText())) {
                return true;
            }
            // Calling getSelectedAuthProfile here may reset a dash-only selection to
            // NO_AUTHORIZATION as a side effect.
            if (!StringUtils.sameString(settingsHolder.getSchemaRegistryAuthProfile(), getSelectedAuthProfile())) {
                return true;
            }
        }

        KafkaCommonConnectionSettings.SettingsType settingsType = settingsHolder.getSettingsType();

        if ((settingsType == KafkaCommonConnectionSettings.SettingsType.SUBSCRIBE) ||
                (settingsType == KafkaCommonConnectionSettings.SettingsType.BOTH)) {

            KafkaSubscribeConnectionSettings subscribeSettings = (KafkaSubscribeConnectionSettings)settingsHolder;

            if (isUserChangedConnectionProperties(subscribePropertiesHolder, subscribeSettings.getSubscribeConnectionProperties())) {
                return true;
            }

            KafkaSubscribeCloseConditionTypeConfig.Enum closeConditionType;
            if (allConditionsRadioButton.isSelected()) {
                closeConditionType = KafkaSubscribeCloseConditionTypeConfig.ALL_CONDITIONS;
            } else {
                closeConditionType = KafkaSubscribeCloseConditionTypeConfig.ANY_CONDITION;
            }

            if (subscribeSettings.getCloseConditionType() != closeConditionType) {
                return true;
            }

            // Integer.parseInt throws NumberFormatException when a limit field holds non-integer
            // text, because this method does not validate first.
            if (subscribeSettings.getMaxIdleTime() != Integer.parseInt(idleTimeTextField.getText())) {
                return true;
            }

            if (subscribeSettings.getMaxMessagesReceived() != Integer.parseInt(messagesReceivedTextField.getText())) {
                return true;
            }

            if (subscribeSettings.getMaxRunTime() != Integer.parseInt(runTimeTextField.getText())) {
                return true;
            }
        }

        if ((settingsType == KafkaCommonConnectionSettings.SettingsType.PUBLISH) ||
                (settingsType == KafkaCommonConnectionSettings.SettingsType.BOTH)) {

            KafkaPublishConnectionSettings publishSettings = (KafkaPublishConnectionSettings)settingsHolder;

            // For PUBLISH or BOTH, the publish comparison is the last check, so its result is
            // returned directly.
            return isUserChangedConnectionProperties(publishPropertiesHolder, publishSettings.getPublishConnectionProperties());
        }
        return false;
    }

    /**
     * This ignores order. The lists count as equal when they have the same size and every old
     * entry has its own new entry with the same name and value.
     */
    private boolean isUserChangedConnectionProperties(MutableTestPropertyHolder propertiesHolder, PropertiesTypeConfig connectionProperties) {
        // Settings without a properties element have none, as createPropertyHolder shows them.
        if (connectionProperties == null) {
            return propertiesHolder.getPropertyCount() > 0;
        }

        // Different sizes mean a change. Equal sizes also let the match count below stand for a
        // full one-to-one match in both directions.
        if (propertiesHolder.getPropertyCount() != connectionProperties.sizeOfPropertyArray() ) {
            return true;
        }

        List<PropertyConfig> oldProperties = connectionProperties.getPropertyList();
        List<TestProperty> newProperties = propertiesHolder.getPropertyList();
        // Matches are one-to-one. For example, old [a=1, b=2] and new [b=2, a=1] give a count
        // of 2 and report no change. Old [a=1, a=1] against new [a=1, b=2] gives 1, because
        // each new entry can match only one old entry.
        List<TestProperty> unmatchedProperties = new ArrayList<>(newProperties);
        // findFirst locates a matching new entry, map removes it from unmatchedProperties and
        // yields true, and orElse(false) covers the case where no match is found. Only old entries
        // that found a partner are counted.
        long theSamePropertiesCount = oldProperties.stream().filter(oldProp->unmatchedProperties.stream().filter(newProp->newProp.getName().equals(oldProp.getName()) &&
                newProp.getValue().equals(oldProp.getValue())).findFirst().map(unmatchedProperties::remove).orElse(false)).count();

        // Since both lists have the same size, a count equal to that size means every new entry
        // was also used once, so the lists agree apart from order.
        if (theSamePropertiesCount != connectionProperties.sizeOfPropertyArray()) {
            return true;
        }
        return false;
    }
}
