package com.welvitro.ready.util;

import com.eviware.soapui.support.UISupport;

import java.awt.Dimension;

/**
 * Sizes given in unscaled pixels, scaled to the screen the program runs on.
 */
public class ScreenHelper {
    private ScreenHelper() {
    }

    public static int getScaledValue(int value) {
        return (int) Math.round(value * UISupport.getCurrentDpiScale());
    }

    public static Dimension getScaledDimension(int width, int height) {
        return new Dimension(getScaledValue(width), getScaledValue(height));
    }
}
