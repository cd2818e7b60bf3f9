package com.welvitro.soapui.ui.dialogs.tabbed;

/**
 * A button of a tabbed dialog. The cancel button closes the dialog without approving it; the
 * default one closes it approved (after the active tab's action for it, if any).
 */
public interface DialogButton {
    String getLabel();

    boolean isCancel();

    boolean isDefault();
}
