package com.welvitro.ready.ui.style.servicev;

import java.awt.Color;

/**
 * Colours of the virt setup table: its header, the rows of selected and of highlighted operations,
 * and the lines between cells.
 */
public class VirtSetupViewStyles {
    public static final Color VIRT_TABLE_HEADER_BACKGROUND = new Color(245, 246, 248);
    public static final Color ROW_BACKGROUND = Color.WHITE;
    public static final Color SELECTED_ROW_BACKGROUND = new Color(231, 243, 253);
    public static final Color HIGHLIGHTED_ROW_BACKGROUND = new Color(255, 251, 221);
    public static final Color CELL_BORDER = new Color(224, 227, 232);
}
