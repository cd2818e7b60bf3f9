/*
 * Prompts for the name of a new project environment and accepts it only when it passes validation.
 * buildContent lays out a prompt, a label and one text field, and gives that field the initial
 * focus. handleOk reads and trims the text, then checks it against the blank, reserved-name,
 * reserved-suffix and uniqueness rules. On the first failure it shows an error and keeps the
 * dialog open. Callers read isApproved and then getEnvironmentName once the dialog closes, and the
 * two static checks can be called without a dialog instance.
 */
package com.eviware.soapui.impl.wsdl.panels.environment;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.actions.project.SimpleDialog;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.help.HelpUrl;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.FontFactory;
import com.welvitro.soapui.ui.components.textfield.TextField;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutFocusTraversalPolicy;

import net.miginfocom.swing.MigLayout;

public class CreateEnvironmentDialog extends SimpleDialog {

    private static final String DIALOG_TITLE = "Create Environment";
    private static final Dimension PREFERRED_SIZE = new Dimension(500, 156);
    private static final String NAME_PROMPT_TEXT = "Select a name for the new environment.";
    private static final String NAME_NOT_UNIQUE_MESSAGE = "The environment name must be unique.";
    private static final String INVALID_NAME_MESSAGE = "Please specify a valid name for the environment";
    public static final String PREDEFINE_NAME_ERROR_MESSAGE = "This name is reserved. Please specify another name for the environment";
    private static final String OK_BUTTON_LABEL = "Create";
    private static final String HELP_LINK_TEXT = "Learn about environments";
    public static final String RESERVED_SUFFIX_ERROR_MESSAGE = "The environment name cannot end with \" (active)\" since this label is used to mark an active environment";
    private static final String NAME_LABEL_TEXT = "Environment Name";
    private static final int PROMPT_FONT_SIZE = 13;
    /**
     * Names that handleOk rejects. Matching is exact and case-sensitive, so "no environment" is
     * accepted while "No Environment" is not. The array is public and mutable, so its contents at
     * the moment of the check decide the result.
     */
    public static String[] PREDEFINE_ENVIRONMENT_NAMES_ARRAY = new String[] {"No Environment", "Default environment"};

    /**
     * Holds the last trimmed input from handleOk even when that input was rejected, so it is
     * meaningful only when approved is true.
     */
    private String environmentName;
    private TextField nameField;
    private WsdlProjectPro project;
    /**
     * Set only after every check in handleOk has passed; nothing in this class resets it to false.
     */
    private boolean approved;

    public CreateEnvironmentDialog(WsdlProjectPro project) {
        super(DIALOG_TITLE, null, null, true);
        this.project = project;
        setOkButtonLabel(OK_BUTTON_LABEL);
        setHelpUrlObject(new HelpUrl("/testing/environments/create.html", HELP_LINK_TEXT));
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    @Override
    public JComponent buildContent() {
        // A single column with a 20 px left inset and a 12 px right inset; each component wraps to
        // its own row, and the growing last row keeps the field at the top.
        JPanel panel = new JPanel(new MigLayout("wrap", "20[grow, fill]12", "13[]17[]4[grow]60"));
        panel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, GlobalStyles.Borders.DEFAULT_COLOR));
        panel.setPreferredSize(PREFERRED_SIZE);

        JLabel prompt = new JLabel(NAME_PROMPT_TEXT);
        prompt.setFont(FontFactory.createRegular(PROMPT_FONT_SIZE));
        prompt.setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
        panel.add(prompt);

        JLabel nameTypeLabel = new JLabel(NAME_LABEL_TEXT);
        nameTypeLabel.setFont(FontFactory.createRegular());
        nameTypeLabel.setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
        panel.add(nameTypeLabel);

        nameField = TextFieldFactory.createTextField();
        // Keeps the field at least 24 px tall while leaving its minimum width equal to its
        // preferred width.
        nameField.setMinimumSize(new Dimension((int) nameField.getPreferredSize().getWidth(), 24));
        panel.add(nameField, "gapright 8, aligny top");

        // Overriding the default component puts keyboard focus in the name field when the dialog
        // opens.
        setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
            @Override
            public Component getDefaultComponent(Container searchFrom) {
                return nameField;
            }
        });

        return panel;
    }

    /**
     * Returning false leaves the dialog open so the user can correct the name.
     */
    protected boolean handleOk() {
        // Trimming first means "  QA  " is stored and compared as "QA", and input made only of
        // spaces becomes empty and fails the blank check.
        environmentName = StringUtils.emptyIfNull(nameField.getText()).trim();

        if (environmentName.length() == 0) {
            UISupport.showErrorMessage(INVALID_NAME_MESSAGE);
            return false;
        } else if (isPredefineEnvironmentName(environmentName)) {
            UISupport.showErrorMessage(PREDEFINE_NAME_ERROR_MESSAGE);
            return false;
        } else if (isEnvironmentNameEndsWithReservedSuffix(environmentName)) {
            UISupport.showErrorMessage(RESERVED_SUFFIX_ERROR_MESSAGE);
            return false;
        }

        // Uniqueness is an exact, case-sensitive match against existing environment names, and a
        // null list counts as having no environments.
        List<Environment> environments = project.getEnvironmentList();
        if (environments != null) {
            for (Environment environment : environments) {
                if (environment.getName().equals(environmentName)) {
                    UISupport.showErrorMessage(NAME_NOT_UNIQUE_MESSAGE);
                    return false;
                }
            }
        }

        approved = true;

        return true;
    }

    public boolean isApproved() {
        return approved;
    }

    public static boolean isPredefineEnvironmentName(String environmentName) {
        for (String predefineEnvironmentName : PREDEFINE_ENVIRONMENT_NAMES_ARRAY) {
            if (predefineEnvironmentName.equals(environmentName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEnvironmentNameEndsWithReservedSuffix(String environmentName) {
        // A null name is treated as not ending with the suffix rather than raising an exception.
        return environmentName != null && environmentName.endsWith(" (active)");
    }
}
