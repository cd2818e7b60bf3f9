package com.welvitro.ready.ui.components.designkit.labels;

/**
 * Heading sizes of design-kit labels, with their font size in unscaled points.
 */
public enum LabelSize {
    H6(14);

    private final int fontSize;

    LabelSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontSize() {
        return fontSize;
    }
}
