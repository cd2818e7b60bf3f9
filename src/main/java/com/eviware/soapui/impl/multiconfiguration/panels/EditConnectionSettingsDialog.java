/*
 * Dialog for editing a Kafka step's connection settings, with Reset to Default, Save and Cancel
 * buttons around a ConnectionSettingsPanel filled from the step. Reset, Save and the cancel
 * rollback each choose a path by the project's active environment: with no environment or the
 * default one they work on the step's own settings, and with any other they work on that
 * environment's settings. A successful reset sets resetPerformed, so cancelling rolls the step
 * back, while approving clears the backup kept for that rollback. Pressing Enter anywhere in the
 * window triggers Save.
 */
package com.eviware.soapui.impl.multiconfiguration.panels;

import com.eviware.soapui.config.KafkaConnectionSettingsConfig;
import com.eviware.soapui.impl.AuthRepository.Impl.ModelItemAuthOptionsProvider;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaCommonStep;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaConnectionSettingsHolderImpl;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaTools;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.environment.EnvironmentUtils;
import com.eviware.soapui.ui.common.dialog.ReadyApiBaseDialog;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

public class EditConnectionSettingsDialog extends ReadyApiBaseDialog {

    private static final Dimension DIALOG_SIZE = new Dimension(600, 594);
    private static final Dimension BUTTON_SIZE = new Dimension(78, 28);
    private static final Dimension WIDE_BUTTON_SIZE = new Dimension(140, 28);
    private static final String TITLE = "Connection Settings";
    private static final String SAVE_LABEL = "Save";
    private static final String RESET_LABEL = "Reset to Default";

    private final KafkaCommonStep step;

    private ConnectionSettingsPanel settingsPanel;

    /**
     * Set by ResetToDefaultAction and read on cancel to decide whether a rollback is needed; it
     * stays false until a reset succeeds.
     */
    boolean resetPerformed = false;

    public EditConnectionSettingsDialog(KafkaCommonStep step) {
        super(TITLE, DIALOG_SIZE);
        this.step = step;
        // The condition value 2 is JComponent.WHEN_IN_FOCUSED_WINDOW, so Enter saves whichever
        // field has focus.
        this.getRootPane().registerKeyboardAction(new SaveAction(), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), 2);
    }

    /**
     * Gives the standard button size; only the reset button is built with the wider size, for its
     * longer label.
     */
    private Button styleButton(Button button, Action action) {
        return styleButton(button, action, BUTTON_SIZE);
    }

    private Button styleButton(Button button, Action action, Dimension dimension) {
        return button.withAction(action)
                .withFont(FontFactory.createRegular(14))
                .withSize(dimension);
    }

    @Override
    protected Border buildContentBorder() {
        return BorderFactory.createCompoundBorder(
                super.buildContentBorder(),
                BorderFactory.createEmptyBorder(GlobalStyles.Gap.DOUBLE_AND_HALF, GlobalStyles.Gap.DOUBLE_AND_HALF,
                        GlobalStyles.Gap.DOUBLE_AND_HALF, GlobalStyles.Gap.DOUBLE_AND_HALF)
        );
    }

    public JComponent buildContent() {
        ModelItemAuthOptionsProvider authoptionsProvider = new ModelItemAuthOptionsProvider(step);
        // Created before the buttons because the reset and save actions read settingsPanel when
        // they run.
        settingsPanel = new ConnectionSettingsPanel(authoptionsProvider);
        settingsPanel.populate(step.getConnectionSettings());

        addButton(styleButton(ButtonFactory.createDefaultActionButton(), new ResetToDefaultAction(), WIDE_BUTTON_SIZE));
        addButton(styleButton(ButtonFactory.createDefaultActionButton(), new SaveAction()));
        addButton(styleButton(ButtonFactory.createWhiteButton(), new DefaultCancelButtonAction(this)));

        return settingsPanel;
    }

    @Override
    protected void dialogCancelled() {
        // Rolls back only after a successful reset, using the environment rollback or the default
        // rollback to match the two reset paths.
        if (resetPerformed) {
            Environment environment = step.getProject().getActiveEnvironment();
            if (environment != null && !EnvironmentUtils.isDefaultEnvironment(environment.getName())) {
                step.getConnectionSettings().rollbackResetToEnvironmentSettings(environment.getId());
            } else {
                step.getConnectionSettings().rollbackResetToDefault();
            }
        }
        super.dialogCancelled();
    }

    @Override
    protected void dialogApproved() {
        // Discards the backup taken for a possible rollback, so the saved or reset settings are
        // kept.
        step.getConnectionSettings().clearBackupConfig();
        super.dialogApproved();
    }

    private class ResetToDefaultAction extends AbstractAction {

        public ResetToDefaultAction() {
            super(RESET_LABEL);
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            Environment environment = step.getProject().getActiveEnvironment();
            if (environment != null && !EnvironmentUtils.isDefaultEnvironment(environment.getName())) {
                // Here the reset reports whether it happened; false leaves the panel as it was.
                resetPerformed = step.getConnectionSettings().resetToEnvironmentSettings(environment.getId());
            } else {
                step.getConnectionSettings().resetToDefault();
                // The default reset has no result to check and is treated as done.
                resetPerformed = true;
            }
            if (resetPerformed) {
                // Reloads the panel so it shows the settings the reset just produced.
                settingsPanel.reloadSettings(step.getConnectionSettings());
            }
        }
    }

    private class SaveAction extends AbstractAction {

        public SaveAction() {
            super(SAVE_LABEL);
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {

            KafkaCommonStep.KafkaCommonConnectionSettingsImpl step2Edit = step.getConnectionSettings();
            Environment environment = step.getProject().getActiveEnvironment();
            // With no environment or the default one, the panel writes straight into the step's
            // settings, and the dialog closes only if that save reports success.
            if (environment == null || EnvironmentUtils.isDefaultEnvironment(environment.getName())) {
                if (settingsPanel.saveSettings(step2Edit)) {
                    dialogApproved();
                }
            } else {
                // Invalid input keeps the dialog open and saves nothing.
                if(!settingsPanel.validateSettings(step2Edit.getSettingsType())){
                    return;
                }
                // If nothing was changed, the dialog closes without writing to the environment.
                if (settingsPanel.isUserMadeChanges(step2Edit)) {
                    // Edits go into a holder over the environment's settings config, not the
                    // step's own settings; a null config leaves the dialog open with nothing
                    // saved.
                    KafkaConnectionSettingsConfig config = KafkaTools.getKafkaConnectionSettingsConfigFromEnvironmentSpec(step, environment.getId(), true);
                    if (config != null) {
                        KafkaConnectionSettingsHolderImpl holder = new KafkaConnectionSettingsHolderImpl(config, step);
                        // The holder gets the step's showConfluentSettings flag before the panel
                        // saves into it.
                        holder.setShowConfluentSettings(step2Edit.showConfluentSettings());
                        if (settingsPanel.saveSettings(holder)) {
                            // Runs only after a successful save and refreshes the step's settings
                            // from the environment spec before the dialog closes.
                            step2Edit.initSettingsConfigFromEnvSpecForActiveEnvIfNeed();
                            dialogApproved();
                        }
                    }
                } else {
                    dialogApproved();
                }
            }
        }
    }
}
