package com.eviware.soapui.support.editor.inspectors.auth;

/**
 * An auth profile in a combo box: the name it is stored under and the text shown for it.
 */
public class AuthProfileComboBoxItem {
    private final String name;
    private final String displayName;

    public AuthProfileComboBoxItem(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
