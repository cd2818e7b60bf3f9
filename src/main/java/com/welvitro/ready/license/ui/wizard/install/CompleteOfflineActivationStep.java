/*
 * Lets the user supply the activation file received for an offline activation, either by typing a
 * path or by picking a file in a dialog. Both routes write the path into the shared wizard data,
 * and the document listener then enables Next only when that path names an existing file that is
 * not a directory. Committing this step installs and activates the license through the inherited
 * license logic.
 */
package com.welvitro.ready.license.ui.wizard.install;

import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.types.StringList;
import com.eviware.x.dialogs.XFileDialogs;
import com.welvitro.ready.license.ui.views.ContactSupportPanel;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public class CompleteOfflineActivationStep extends InstallLicenseBaseStep {

    public static final String STEP_ID = "COMPLETE_OFFLINE_ACTIVATION_STEP_ID";

    /**
     * File dialog filters keyed by description; the key must equal the default filter name passed
     * to openFile, or the dialog has no matching preselected filter.
     */
    private final Map<String, StringList> activatedLicenseExtensions = new HashMap<>();

    private JTextField activationFileField;

    public CompleteOfflineActivationStep(InstallLicenseWizardData installLicenseWizardData) {
        super(STEP_ID, "Complete Offline Activation", "Complete Activation", installLicenseWizardData);
        activatedLicenseExtensions.put("License (*.key)", new StringList(new String[]{"key"}));
        doBuild();
    }

    /**
     * A null or empty path gives false without touching the file system; a path to a directory
     * also counts as no file.
     */
    private boolean isSelectedActivationFileExists() {
        if (StringUtils.isNullOrEmpty(wizardData.activationFilePath)) {
            return false;
        }
        File activationFile = new File(wizardData.activationFilePath);
        return activationFile.exists() && !activationFile.isDirectory();
    }

    protected void build() {
        // One column with 8px gutters, and a 24px gap before the last row, which holds the contact
        // support panel.
        setLayout(new MigLayout("wrap", "8[]8", "8[]8[]8[]24[]8"));
        // The text field added below uses defaultLicensePath as its component name, which
        // TextFieldGrayHintFocusListener treats as gray placeholder text, and its document
        // listener copies every edit back into wizardData.activationFilePath.
        labelBuilder
                .withText("Select the activation file received in the email response")
                .withFont(GlobalStyles.regularBoldFont())
                .addTo(this);

        // activation file field panel
        JPanel activateExistingPanel = panelBuilder
                .withLayout(new MigLayout("wrap", "0[]8[]0", "8[]4[]8"))
                .addTo(this);

        // file field
        activationFileField = textFieldBuilder
                .withName(InstallLicenseWizardData.defaultLicensePath)
                .withText(wizardData.activationFilePath)
                .withForeground(Color.GRAY)
                .withColumns(30)
                .withFocusListener(new TextFieldGrayHintFocusListener())
                .withDocumentListener(new ActivationFileFieldDocumentListener())
                .addTo(activateExistingPanel);

        // browse button
        buttonBuilder
                .withText("Browse...")
                .withActionListener(e ->
                {
                    XFileDialogs fileDialogs = UISupport.getFileDialogs();
                    File pickedFile = fileDialogs.openFile(this, "Select license activation file",
                            activatedLicenseExtensions, "License (*.key)", InstallLicenseWizardData.defaultLicensePath);
                    // A cancelled dialog yields null, and then the stored path and field text stay
                    // as they were.
                    String activationFile = (pickedFile != null) ? pickedFile.getAbsolutePath() : null;
                    if (activationFile != null) {
                        wizardData.activationFilePath = activationFile;
                        // setText fires the document listener, which stores the same path again
                        // and re-evaluates whether Next is enabled.
                        activationFileField.setText(wizardData.activationFilePath);
                        // Black marks real input, as opposed to the gray hint.
                        activationFileField.setForeground(Color.BLACK);
                    }
                })
                .addTo(activateExistingPanel);

        // hint label
        labelBuilder
                .withText("Enter path or select a file")
                .withForeground(GlobalStyles.subtleInformationColor())
                .addTo(activateExistingPanel, "span");

        // contact support panel
        add(new ContactSupportPanel());
    }

    /**
     * Returns null, so this step names no following step in either install flow.
     */
    @Override
    public String getNextStepId(String currentStepId) {
        return null;
    }

    /**
     * Activation runs only when the wizard commits this step's own id; any other id passes with
     * true.
     */
    @Override
    public boolean commit(String currentStepId) {
        if (isStepId(currentStepId)) {
            return jProdLicenseLogic.installAndActivateLicense();
        }
        return true;
    }

    /**
     * Keeps the wizard data and the Next button in step with the field on every insert, removal or
     * attribute change.
     */
    public class ActivationFileFieldDocumentListener implements DocumentListener {

        /**
         * The field's raw text is stored, including the gray hint text; that hint is the Downloads
         * folder path, so it fails the existence check as a directory or a missing path, and Next
         * stays disabled.
         */
        private void updateActivationFilePath() {
            wizardData.activationFilePath = activationFileField.getText();
            wizardController.setNextEnabled(isSelectedActivationFileExists());
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            updateActivationFilePath();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            updateActivationFilePath();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            updateActivationFilePath();
        }
    }

}
