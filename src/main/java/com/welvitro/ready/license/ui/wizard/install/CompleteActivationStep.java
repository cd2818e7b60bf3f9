/*
 * Last step of online activation. It shows one text field per customer detail, writes every edit
 * straight into the wizard's UserData, and on Finish requires an e-mail before asking
 * jProdLicenseLogic to install and activate the licence. The wizard may close only when that call
 * returns true.
 */
package com.welvitro.ready.license.ui.wizard.install;

import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.ui.beans.UserData;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.util.function.BiConsumer;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * Last step of online activation: the customer details sent with the activation (kept in the
 * user's preferences), then the licence is installed and activated.
 */
public class CompleteActivationStep extends InstallLicenseBaseStep {

    public static final String STEP_ID = "COMPLETE_ACTIVATION_STEP_ID";

    public CompleteActivationStep(InstallLicenseWizardData wizardData) {
        super(STEP_ID, "Complete Activation", "Complete Activation", wizardData);
        doBuild();
    }

    @Override
    protected void build() {
        setLayout(new MigLayout("wrap 2", "8[]8[grow, fill]8", "8[]8"));
        labelBuilder.withText("Enter the details to register the license to").withFont(GlobalStyles.regularBoldFont()).addTo(this, "span 2");
        // Used only for the starting values; later edits go to whatever userData the wizard data
        // holds when the text changes.
        UserData data = wizardData.userData;
        addField("E-mail *", data.getEmail(), UserData::setEmail);
        addField("First name", data.getFirstName(), UserData::setFirstName);
        addField("Last name", data.getLastName(), UserData::setLastName);
        addField("Title", data.getTitle(), UserData::setTitle);
        addField("Company", data.getCompany(), UserData::setCompany);
        addField("Address", data.getAddress(), UserData::setAddress);
        addField("City", data.getCity(), UserData::setCity);
        addField("Zip code", data.getZipCode(), UserData::setZipCode);
        addField("State", data.getState(), UserData::setState);
        addField("Country", data.getCountry(), UserData::setCountry);
        addField("Phone", data.getPhone(), UserData::setPhone);
    }

    /**
     * The setter is a method reference such as UserData::setEmail, so one helper serves all eleven
     * fields.
     */
    private void addField(String label, String value, BiConsumer<UserData, String> setter) {
        labelBuilder.withText(label).addTo(this);
        JTextField field = textFieldBuilder.withText(value).withColumns(30).addTo(this);
        field.getDocument().addDocumentListener(new DocumentListener() {
            private void update() {
                // Reads wizardData.userData each time instead of the object captured in build, so
                // edits go to the current instance even if the field is replaced.
                setter.accept(wizardData.userData, field.getText());
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                update();
            }
        });
    }

    @Override
    public boolean isFinishVisible(String target) {
        // Finish is always offered, since this step ends the online path.
        return true;
    }

    @Override
    public String getNextStepId(String currentStepId) {
        // No next step: the wizard can only finish from here.
        return null;
    }

    @Override
    public boolean commit(String currentStepId) {
        if (!isStepId(currentStepId)) {
            // Commits meant for other steps pass through without validation or activation.
            return true;
        }
        if (!StringUtils.hasContent(wizardData.userData.getEmail())) {
            // Returning false keeps the wizard on this step, so the user can add the address and
            // try again.
            UISupport.showErrorMessage("Please enter the e-mail address to register the license to.");
            return false;
        }
        // Activation starts only after the e-mail check passes; the wizard can close only if this
        // returns true.
        return jProdLicenseLogic.installAndActivateLicense();
    }
}
