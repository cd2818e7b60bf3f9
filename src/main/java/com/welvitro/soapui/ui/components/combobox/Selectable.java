package com.welvitro.soapui.ui.components.combobox;

/**
 * An entry that can be the selected one.
 */
public interface Selectable {
    boolean isSelected();

    void setSelected(boolean selected);
}
