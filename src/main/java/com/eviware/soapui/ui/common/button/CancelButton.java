package com.eviware.soapui.ui.common.button;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * The Cancel button of a dialog. Dialogs find it by its type to place it where the platform
 * expects it (first on Mac, last elsewhere).
 */
public class CancelButton extends JButton {
    public CancelButton(Action action) {
        super(action);
    }
}
