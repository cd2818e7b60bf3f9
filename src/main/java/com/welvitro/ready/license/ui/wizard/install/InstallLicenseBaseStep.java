/*
 * Common base for the install-license wizard steps. Each step gets the license service, its own
 * JProdLicenseLogic built on the shared wizard data, a short label, and the same help link and
 * help text. It also supplies a focus listener that shows placeholder text kept in the text
 * field's component name.
 */
package com.welvitro.ready.license.ui.wizard.install;

import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.ui.wizard.sdk.BaseStep;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

public abstract class InstallLicenseBaseStep extends BaseStep<InstallLicenseWizardData> {

    protected final LicenseService licenseService;

    protected final JProdLicenseLogic jProdLicenseLogic;

    private final String label;

    /**
     * A new JProdLicenseLogic is created for every step, but all of them read the same wizardData
     * instance.
     */
    public InstallLicenseBaseStep(String stepId, String title, String label, InstallLicenseWizardData wizardData) {
        super(stepId, title, wizardData);
        this.licenseService = LicenseManagerServiceFactory.getInstance();
        this.label = label;
        this.jProdLicenseLogic = new JProdLicenseLogic(wizardData);
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getHelpUrl() {
        return "/_in-product/activate.html";
    }

    @Override
    public String getHelpText() {
        return "Learn about license activation";
    }

    /**
     * Hint rule: the placeholder is the field's name. A field named "/home/u/Downloads" that shows
     * that text is cleared to "" and turned black on focus; if it is left empty, the name comes
     * back in gray.
     */
    public static class TextFieldGrayHintFocusListener implements FocusListener {

        @Override
        public void focusGained(FocusEvent e) {
            JTextField textField = (JTextField) e.getSource();
            // Only the exact hint text is cleared, so a path the user typed survives refocusing.
            if (StringUtils.sameString(textField.getText(), textField.getName())) {
                textField.setText("");
                textField.setForeground(Color.BLACK);
            }
        }

        @Override
        public void focusLost(FocusEvent e) {
            JTextField textField = (JTextField) e.getSource();
            if (StringUtils.isNullOrEmpty(textField.getText())) {
                textField.setText(textField.getName());
                textField.setForeground(Color.GRAY);
            }
        }
    }

}
