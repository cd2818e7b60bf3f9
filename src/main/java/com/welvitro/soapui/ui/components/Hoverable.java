package com.welvitro.soapui.ui.components;

/**
 * Something the mouse pointer can be over.
 */
public interface Hoverable {
    boolean isHovered();

    void setHovered(boolean hovered);
}
