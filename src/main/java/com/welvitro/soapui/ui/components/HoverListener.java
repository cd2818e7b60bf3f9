package com.welvitro.soapui.ui.components;

/**
 * Told when the pointer enters or leaves a hoverable.
 */
public interface HoverListener {
    void hoverStatusChanged(Hoverable hoverable);
}
