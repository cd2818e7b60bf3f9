package com.welvitro.ready.ui.dialogs;

import javax.swing.JCheckBox;

/**
 * An assertion offered in an add-step dialog: its name (as registered) and the check box that
 * says whether the new step gets it.
 */
public class AssertionHolder {
    private final String assertionName;
    private final JCheckBox checkBox;

    public AssertionHolder(String assertionName, boolean selected) {
        this.assertionName = assertionName;
        this.checkBox = new JCheckBox(assertionName, selected);
    }

    public String getAssertionName() {
        return assertionName;
    }

    public JCheckBox getCheckBox() {
        return checkBox;
    }

    public boolean isSelected() {
        return checkBox.isSelected();
    }
}
