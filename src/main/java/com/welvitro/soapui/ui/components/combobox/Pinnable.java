package com.welvitro.soapui.ui.components.combobox;

/**
 * An entry that can be pinned to the top of its list.
 */
public interface Pinnable {
    boolean isPinned();

    void setPinned(boolean pinned);
}
