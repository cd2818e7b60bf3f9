package com.welvitro.soapui.ui.components;

import com.welvitro.ready.util.ScreenHelper;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Collections;

import javax.swing.UIManager;

/**
 * The fonts of the desktop components: the look and feel's label font family in a few weights,
 * at a size given in unscaled points (12 when none is given).
 */
public class FontFactory {
    private static final int DEFAULT_SIZE = 12;

    private FontFactory() {
    }

    public static Font createRegular() {
        return createRegular(DEFAULT_SIZE);
    }

    public static Font createRegular(int size) {
        return baseFont(size);
    }

    public static Font createSemibold() {
        return createSemibold(DEFAULT_SIZE);
    }

    public static Font createSemibold(int size) {
        return baseFont(size).deriveFont(Collections.singletonMap(TextAttribute.WEIGHT, TextAttribute.WEIGHT_SEMIBOLD));
    }

    public static Font createBold() {
        return baseFont(DEFAULT_SIZE).deriveFont(Font.BOLD);
    }

    public static Font createItalic() {
        return baseFont(DEFAULT_SIZE).deriveFont(Font.ITALIC);
    }

    private static Font baseFont(int size) {
        Font labelFont = UIManager.getFont("Label.font");
        String family = labelFont != null ? labelFont.getFamily() : Font.SANS_SERIF;
        return new Font(family, Font.PLAIN, ScreenHelper.getScaledValue(size));
    }
}
