/*
 * Shows an environment's custom properties in a table with a check-box column and adds toolbar
 * actions that copy or move the checked properties to another environment of the same project. A
 * table-model listener reacts to check-box edits by refreshing which toolbar actions are enabled,
 * and release unregisters it. Each action collects the checked property names, or the selected
 * row's name when none are checked. It then opens SelectEnvironmentDialog with the source
 * environment left out and writes each property's value into the chosen target. The move variant
 * also clears the source value, and the model's check-box selection is cleared afterwards.
 */
package com.eviware.soapui.impl.wsdl.panels.environment;

import com.eviware.soapui.impl.support.actions.ShowOnlineHelpAction;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.PropertyHolderTable;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.PropertyHolderTableWithEmptyState;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.environment.ConfigurableEnvironment;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.testsuite.RenameableTestProperty;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;
import com.eviware.soapui.ui.common.dialog.ReadyApiBaseDialog;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.FontFactory;
import com.welvitro.soapui.ui.components.PropertiesTable;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

public class EnvironmentPropertyHolderTable extends PropertyHolderTableWithEmptyState {

    private static final String COPY_TITLE = "Copy Properties";
    private static final String COPY_DESCRIPTION = "Copy selected custom project properties to...";
    private static final String COPY_BUTTON_TEXT = "Copy";
    private static final String COPY_TOOLTIP = "Copy the selected property to another environment";
    private static final String MOVE_TITLE = "Move Properties";
    private static final String MOVE_DESCRIPTION = "Move selected custom project properties to...";
    private static final String MOVE_BUTTON_TEXT = "Move";
    private static final String MOVE_TOOLTIP = "Move the selected property to another environment";
    private static final String ENVIRONMENT_LABEL_TEXT = "Environment";
    private static final String ENVIRONMENTS_HELP_URL = "/testing/environments/index.html";
    private static final String ENVIRONMENTS_COPY_HELP_URL = "/testing/environments/index.html";
    private static final String ENVIRONMENTS_MOVE_HELP_URL = "/testing/environments/index.html";
    private static final String TARGET_COMBOBOX_NAME = "targetEnvironmentCombobox";

    private CopyCustomPropertiesAction copyAction;
    private MoveCustomPropertiesAction moveAction;

    /**
     * Only updates that touch column 0, the check-box column, refresh the toolbar; inserts,
     * deletes and edits to other columns are ignored here.
     */
    private TableModelListener propertyTableListener = (TableModelEvent event) -> {

        if (event.getType() != TableModelEvent.UPDATE || event.getColumn() != 0) {
            return;
        }

        updateActionsToolbar(getPropertiesTable().getSelectedRow());
    };

    public EnvironmentPropertyHolderTable(
            TestPropertyHolder holder, CustomPropertiesTableModel propertiesModel, String description) {
        super(holder, propertiesModel, description);
        // release removes this listener again before the inherited release runs.
        propertiesModel.addTableModelListener(propertyTableListener);
    }

    @Override
    protected JXToolBar buildToolbar() {
        // The copy and move buttons are appended after the inherited toolbar buttons, separated by
        // a related gap.
        JXToolBar copyMoveToolBar = super.buildToolbar();
        copyMoveToolBar.addRelatedGap();

        CustomPropertiesTableModel propertiesModel = (CustomPropertiesTableModel) getPropertiesModel();

        // updateActionsToolbar dereferences copyAction and moveAction, so it relies on these
        // fields being set here first.
        copyAction = new CopyCustomPropertiesAction(propertiesModel);
        copyMoveToolBar.add(UISupport.createToolbarButton(copyAction));

        moveAction = new MoveCustomPropertiesAction(propertiesModel);
        copyMoveToolBar.add(UISupport.createToolbarButton(moveAction));

        return copyMoveToolBar;
    }

    /**
     * Receives the selected row index, where -1 means no row is selected.
     */
    @Override
    protected void updateActionsToolbar(int selRow) {
        super.updateActionsToolbar(selRow);
        // Copy and move stay disabled when no row is selected or the project reports zero
        // environments.
        int count = ((WsdlProjectPro) holder).getEnvironmentCount();
        CustomPropertiesTableModel propertiesModel = (CustomPropertiesTableModel) getPropertiesModel();
        // Reduced to 0 or 1 because the checks below only need to know whether any property is
        // checked.
        int selectedPropertiesCount = propertiesModel.getSelectedProperties().isEmpty() ? 0 : 1;
        copyAction.setEnabled(selRow != -1 && count > 0);
        moveAction.setEnabled(selRow != -1 && count > 0);

        // While properties are checked these actions are only disabled here, never re-enabled
        if (togglePropertyEncryptionAction != null && togglePropertyEncryptionAction.isEnabled()) {
            togglePropertyEncryptionAction.setEnabled(selectedPropertiesCount == 0);
        }
        if (movePropertyUpAction != null && movePropertyUpAction.isEnabled()) {
            movePropertyUpAction.setEnabled(selectedPropertiesCount == 0);
        }
        if (movePropertyDownAction != null && movePropertyDownAction.isEnabled()) {
            movePropertyDownAction.setEnabled(selectedPropertiesCount == 0);
        }
        if (removePropertyAction != null && removePropertyAction.isEnabled()) {
            removePropertyAction.setEnabled(selectedPropertiesCount == 0);
        }
    }

    /**
     * Column 0 holds Boolean check-box values and is capped at 24 px wide.
     */
    protected void initCheckBoxColumn() {
        TableColumn checkBoxColumn = propertiesTable.getColumnModel().getColumn(0);
        checkBoxColumn.setMaxWidth(24);
        checkBoxColumn.setCellRenderer(new PropertiesTable.PropertiesTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                    int column) {

                // A new panel and check box are built on every render call, with the same cell
                // border on both so the centered box lines up with the grid.
                JPanel panel = new JPanel(new BorderLayout());
                Border checkBoxCellBorder = PropertiesTable.getCustomCellBorder(row, column, hasFocus, GlobalStyles.Table.GRID_COLOR);
                panel.setBorder(checkBoxCellBorder);

                JCheckBox checkBox = ButtonFactory.createCheckBox(null);
                checkBox.setHorizontalAlignment(SwingConstants.CENTER);
                checkBox.setVerticalAlignment(SwingConstants.CENTER);
                checkBox.setSelected((Boolean) value);
                checkBox.setBorder(checkBoxCellBorder);

                panel.add(checkBox, BorderLayout.CENTER);
                EnvironmentTableUIUtils.setAdditionalBorder(panel);

                return panel;
            }
        });
    }

    protected boolean isPropertyTableWithCheckBoxes() {
        return true;
    }

    @Override
    public void release() {
        getPropertiesModel().removeTableModelListener(propertyTableListener);

        super.release();
    }

    public TableCellRenderer createEnvCustomPropertyTableValueColumnRenderer() {
        return new EnvCustomPropertyTableRenderer();
    }

    public class EnvCustomPropertyTableRenderer extends PropertyHolderTable.PropertiesTableCellRenderer {
        public EnvCustomPropertyTableRenderer() {
            super(EnvironmentPropertyHolderTable.this);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // The inherited renderer reads needHideValue, so it must be set before delegating;
            // only column 2 gets true, and every other column gets false.
            needHideValue = column == 2;
            JComponent component =
                    (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The extra border is wrapped around whatever border the inherited renderer has just
            // set.
            EnvironmentTableUIUtils.setAdditionalBorder(component);

            return component;
        }
    }

    /**
     * Lets the user pick the target environment for a copy or move; the actions read the choice
     * through getTargetEnvironment after checking isApproved.
     */
    public class SelectEnvironmentDialog extends ReadyApiBaseDialog {

        private final Dimension size = new Dimension(500, 260);
        private final Dimension buttonSize = new Dimension(78, 28);

        private static final int FONT_SIZE = 13;

        private final String message;
        private final String okButtonLabel;
        private final String helpUrl;

        /**
         * Name of the source environment, which is left out of the choices. It must be set before
         * buildContent runs, because the combo-box model is built from it.
         */
        private String currentEnvironmentName;

        private JComboBox<?> environmentComboBox;

        private WsdlProjectPro project;

        public SelectEnvironmentDialog(WsdlProjectPro project, String title, String message, String okButtonLabel,
                String helpUrl) {
            super(title, null);
            this.project = project;
            this.message = message;
            this.okButtonLabel = okButtonLabel;
            this.helpUrl = helpUrl;
        }

        public void setSelectedEnvironment(String environmentName) {
            currentEnvironmentName = environmentName;
        }

        public JComponent buildContent() {
            // Two columns: the prompt fills the first column and the help button is pushed to the
            // right edge, while the label and the combo box each span both columns.
            JPanel panel = new JPanel(new MigLayout("wrap 2", "20[grow, fill]push[]12", "13[]17[]4[grow]60"));
            panel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, GlobalStyles.Borders.DEFAULT_COLOR));
            panel.setPreferredSize(size);

            JLabel prompt = new JLabel(message);
            prompt.setFont(FontFactory.createRegular(FONT_SIZE));
            prompt.setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
            panel.add(prompt);

            final ShowOnlineHelpAction helpAction = new ShowOnlineHelpAction(helpUrl);
            final JButton helpButton = UISupport.createFormButton(helpAction);
            final ImageIcon rolloverIcon = (ImageIcon) helpAction.getValue("rolloverIcon");
            final ImageIcon defaultIcon = (ImageIcon) helpAction.getValue("SmallIcon");
            // Swapping to the rollover icon on focus gives keyboard users the same visual cue as a
            // mouse hover.
            helpButton.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent focusEvent) {
                    helpButton.setIcon(rolloverIcon);
                }

                @Override
                public void focusLost(FocusEvent focusEvent) {
                    helpButton.setIcon(defaultIcon);
                }
            });
            panel.add(helpButton);

            JLabel environmentLabel = new JLabel(ENVIRONMENT_LABEL_TEXT);
            environmentLabel.setFont(FontFactory.createRegular());
            environmentLabel.setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
            panel.add(environmentLabel, "span 2, gapright 8, wrap");

            environmentComboBox = ComboBoxFactory.createComboBox(TARGET_COMBOBOX_NAME, buildEnvironmentComboBoxModel());
            panel.add(environmentComboBox, "span 2, gapright 8, aligny top");

            addButton(ButtonFactory.createModalDialogButton(true)
                    .withAction(new DefaultOkButtonAction(this, okButtonLabel))
                    .withSize(buttonSize));

            addButton(ButtonFactory.createModalDialogButton(false)
                    .withAction(new DefaultCancelButtonAction(this))
                    .withSize(buttonSize));

            getButtonsPanel().setBorder(BorderFactory.createEmptyBorder(12, 0, 12, 12));

            // Initial focus goes to the environment combo box.
            setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
                @Override
                public Component getDefaultComponent(Container searchFrom) {
                    return environmentComboBox;
                }
            });

            return panel;
        }

        /**
         * Lists every project environment except the source, with "No Environment" put first
         * unless the source is "Default environment". With environments A and B and source A, the
         * list is [No Environment, B]; with source "Default environment", it is [A, B].
         */
        private ComboBoxModel<String> buildEnvironmentComboBoxModel() {
            List<String> modelItems = project.getEnvironmentList().stream().
                    map(Environment::getName).
                    filter(name -> !name.equals(currentEnvironmentName)).
                    collect(Collectors.toList());
            if (!currentEnvironmentName.equals("Default environment")) {
                modelItems.add(0, "No Environment");
            }
            return new DefaultComboBoxModel<>(modelItems.toArray(length -> new String[length]));
        }

        /**
         * Maps the "No Environment" choice back to "Default environment", the name that
         * copyOrMoveProperty passes to getProperty.
         */
        public String getTargetEnvironment() {
            String environmentName = (String) environmentComboBox.getSelectedItem();
            return environmentName.equals("No Environment") ? "Default environment" :
                    environmentName;
        }
    }

    /**
     * Copy leaves the source value in place.
     */
    private class CopyCustomPropertiesAction extends AbstractMovePropertiesAction {

        public CopyCustomPropertiesAction(CustomPropertiesTableModel propertiesTableModel) {
            super(propertiesTableModel, COPY_TITLE, COPY_DESCRIPTION, COPY_BUTTON_TEXT, ENVIRONMENTS_COPY_HELP_URL);

            putValue(SMALL_ICON, UISupport.createImageIcon("/copy-icon-default.svg"));
            putValue("rolloverIcon", UISupport.createImageIcon("/copy-icon-hover.svg"));
            putValue("disabledIcon", UISupport.createImageIcon("/copy-icon-disabled.svg"));
            putValue(SHORT_DESCRIPTION, COPY_TOOLTIP);
        }

        @Override
        protected boolean clearSourcePropertyValue() {
            return false;
        }
    }

    /**
     * Move clears the source value after the target has been written.
     */
    private class MoveCustomPropertiesAction extends AbstractMovePropertiesAction {

        public MoveCustomPropertiesAction(CustomPropertiesTableModel propertiesTableModel) {
            super(propertiesTableModel, MOVE_TITLE, MOVE_DESCRIPTION, MOVE_BUTTON_TEXT, ENVIRONMENTS_MOVE_HELP_URL);

            putValue(SMALL_ICON, UISupport.createImageIcon("/move_properties_default.svg"));
            putValue("rolloverIcon", UISupport.createImageIcon("/move_properties_hover.svg"));
            putValue("disabledIcon", UISupport.createImageIcon("/move_properties_disabled.svg"));
            putValue(SHORT_DESCRIPTION, MOVE_TOOLTIP);
        }

        @Override
        protected boolean clearSourcePropertyValue() {
            return true;
        }
    }

    /**
     * Shared by copy and move; the subclasses differ only in labels, icons and whether the source
     * value is cleared.
     */
    private abstract class AbstractMovePropertiesAction extends AbstractAction {

        protected CustomPropertiesTableModel tableModel;
        private final String title;
        private final String description;
        private final String buttonText;
        private final String helpUrl;

        /**
         * Set in actionPerformed from the source environment and read by copyOrMoveProperty, so it
         * holds a value only once an action has run.
         */
        private WsdlProjectPro project;

        public AbstractMovePropertiesAction(CustomPropertiesTableModel tableModel, String title, String description,
                String buttonText, String helpUrl) {
            this.tableModel = tableModel;
            this.title = title;
            this.description = description;
            this.buttonText = buttonText;
            this.helpUrl = helpUrl;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Checked properties take priority; when none are checked, the name at the selected
            // table row is added to this list instead.
            List<String> selectedProperties = tableModel.getSelectedProperties();
            if (selectedProperties.isEmpty()) {
                int selectedRow = propertiesTable.getSelectedRow();
                selectedProperties.add(getPropertyNameAtRow(selectedRow));
            }

            ConfigurableEnvironment environment = tableModel.getEnvironment();
            // A null environment name is treated as "Default environment", the same name the
            // dialog uses for that environment.
            String sourceEnvironmentName = environment.getName() == null ? "Default environment" :
                    environment.getName();

            project = (WsdlProjectPro) environment.getProject();

            SelectEnvironmentDialog dialog = new EnvironmentPropertyHolderTable.SelectEnvironmentDialog(project, title, description,
                    buttonText, helpUrl);
            dialog.setSelectedEnvironment(sourceEnvironmentName);
            dialog.setVisible(true);
            // When the dialog is not approved, nothing is copied and the check-box selection is
            // left unchanged.
            if (!dialog.isApproved()) {
                return;
            }

            String targetEnvironmentName = dialog.getTargetEnvironment();
            selectedProperties.forEach((String propertyName) -> copyOrMoveProperty(propertyName, sourceEnvironmentName,
                    targetEnvironmentName));
            // Runs only after an approved dialog, once every selected property has been processed.
            tableModel.clearSelection();
        }

        private void copyOrMoveProperty(String propertyName, String sourceEnvironmentName, String targetEnvironmentName) {
            try {
                // Both properties are looked up by the same name, once in each of the two named
                // environments.
                RenameableTestProperty sourceProperty = project.getProperty(propertyName, sourceEnvironmentName);
                RenameableTestProperty targetProperty = project.getProperty(propertyName, targetEnvironmentName);
                // The target is written only when the values differ. It is written before the
                // source is cleared, so the value read from the source is still intact.
                if (!StringUtils.sameString(sourceProperty.getValue(), targetProperty.getValue())) {
                    targetProperty.setValue(sourceProperty.getValue());
                }
                if (clearSourcePropertyValue()) {
                    sourceProperty.setValue(null);
                }
            } catch (Exception ex) {
                // Properties that cannot be copied or moved are skipped
            }
        }

        /**
         * Returning true makes the action clear the source value after the copy.
         */
        protected abstract boolean clearSourcePropertyValue();
    }
}
