package com.welvitro.ready.ui.components.designkit.labels;

import javax.swing.JLabel;

/**
 * Label of the design kit.
 */
public class SBLabel extends JLabel {

    public SBLabel(String text) {
        super(text);
    }
}
