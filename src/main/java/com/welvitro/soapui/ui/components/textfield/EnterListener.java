package com.welvitro.soapui.ui.components.textfield;

/**
 * Told when the user presses Enter in a text field.
 */
public interface EnterListener {
    void doEnter();
}
