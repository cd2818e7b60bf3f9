package com.welvitro.ready.ui.components.designkit.textfield;

/**
 * Widths of the design kit's text fields, in columns.
 */
public enum TextFieldSize {
    SMALL(10);

    private final int columns;

    TextFieldSize(int columns) {
        this.columns = columns;
    }

    public int getColumns() {
        return columns;
    }
}
