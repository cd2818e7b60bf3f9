/*
 * Creates JLabels that pair a FontFactory font with a GlobalStyles text colour, with one method
 * for each text role. Each call returns a new label, so a caller can restyle it without affecting
 * other labels.
 */
package com.welvitro.soapui.ui.components;

import com.welvitro.ready.ui.style.GlobalStyles;

import javax.swing.JLabel;

public class LabelFactory {

    public static JLabel createDefaultLabel(String labelText) {
        JLabel label = new JLabel(labelText);
        label.setFont(FontFactory.createRegular());
        label.setForeground(GlobalStyles.Fonts.REGULAR_COLOR);

        return label;
    }

    public static JLabel createSemiboldLabel(String labelText) {
        JLabel label = new JLabel(labelText);
        label.setFont(FontFactory.createSemibold());
        label.setForeground(GlobalStyles.Fonts.REGULAR_COLOR);

        return label;
    }

    public static JLabel createBoldLabel(String labelText) {
        JLabel label = new JLabel(labelText);
        label.setFont(FontFactory.createBold());
        label.setForeground(GlobalStyles.Fonts.REGULAR_COLOR);

        return label;
    }

    /**
     * Hint text uses the regular font with the lighter colour.
     */
    public static JLabel createHintLabel(String labelText) {
        JLabel label = new JLabel(labelText);
        label.setFont(FontFactory.createRegular());
        label.setForeground(GlobalStyles.Fonts.LIGHT_COLOR);

        return label;
    }

    public static JLabel createSubTitle(String labelText) {
        JLabel label = new JLabel(labelText);
        label.setFont(FontFactory.createSemibold());
        label.setForeground(GlobalStyles.Fonts.SUB_TITLE_COLOR);

        return label;
    }

    /**
     * Only the title passes an explicit font size, 16; the other methods pass no size.
     */
    public static JLabel createTitle(String labelText) {
        JLabel label = new JLabel(labelText);

        label.setFont(FontFactory.createSemibold(16));
        label.setForeground(GlobalStyles.Fonts.TITLE_COLOR);

        return label;
    }

    /**
     * Control headers share the bold weight with createBoldLabel but use the control-title colour.
     */
    public static JLabel createControlHeader(String labelText) {
        JLabel label = new JLabel(labelText);

        label.setFont(FontFactory.createBold());
        label.setForeground(GlobalStyles.Fonts.CONTROL_TITLE_COLOR);

        return label;
    }
}
