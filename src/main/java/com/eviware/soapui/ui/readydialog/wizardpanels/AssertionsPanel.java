/*
 * A wizard step that asks whether to check status codes and which text the response should
 * contain. On proceed it writes both into the shared wizard context under STATUS_CODES and
 * CONTAINS_TOKEN, where FunctionalTestGenerator reads them when building request steps. A null
 * value in the context means that assertion is left out.
 */
package com.eviware.soapui.ui.readydialog.wizardpanels;

import com.welvitro.ready.ui.WizardStepPanel;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Wizard step choosing the assertions of the generated request steps: the status code check
 * (200 by default) and an optional text the response must contain.
 */
public class AssertionsPanel extends WizardStepPanel {
    public static final String STATUS_CODES = "_STATUS_CODES_";
    public static final String CONTAINS_TOKEN = "_CONTAINS_TOKEN_";

    private JCheckBox statusCheck;
    private JTextField codesField;
    private JTextField tokenField;

    /**
     * The controls are built at once through doBuild, so the fields exist before proceed reads
     * them.
     */
    public AssertionsPanel(String option) {
        super(null, null);
        doBuild();
    }

    @Override
    public String getStepName() {
        return "Assertions";
    }

    @Override
    protected Component build() {
        JPanel panel = new JPanel(new GridLayout(0, 2, 8, 8));
        statusCheck = new JCheckBox("Valid HTTP status codes", true);
        codesField = new JTextField("200", 12);
        tokenField = new JTextField(20);
        panel.add(statusCheck);
        panel.add(codesField);
        panel.add(new JLabel("Response contains"));
        panel.add(tokenField);
        return panel;
    }

    @Override
    public boolean proceed() {
        String codes = codesField.getText().trim();
        String token = tokenField.getText().trim();
        // Codes are stored only when the box is ticked and the trimmed field is non-empty; "
        // 200,201 " is stored as "200,201", and an unticked box stores null. Proceeding always
        // succeeds.
        getContext().put(STATUS_CODES, statusCheck.isSelected() && !codes.isEmpty() ? codes : null);
        getContext().put(CONTAINS_TOKEN, token.isEmpty() ? null : token);
        return true;
    }
}
