package com.welvitro.ready.ui.project;

import com.welvitro.soapui.ui.dialogs.tabbed.DialogButton;

/**
 * A dialog button that is neither the cancel nor the default button; subclasses give the label
 * and change what differs.
 */
public abstract class DialogButtonAdapter implements DialogButton {
    @Override
    public boolean isCancel() {
        return false;
    }

    @Override
    public boolean isDefault() {
        return false;
    }
}
