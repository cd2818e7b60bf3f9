/*
 * Shared borders for the environments editor tables.
 */
package com.eviware.soapui.impl.wsdl.panels.project;

import com.welvitro.ready.ui.style.GlobalStyles;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Borders of the environments editor's tables.
 */
public final class EnvironmentsEditorStyle {
    /**
     * A one-pixel line under the header in the light border color.
     */
    public static final Border HEADER_BORDER = BorderFactory.createMatteBorder(0, 0, 1, 0, GlobalStyles.Common.LIGHT_BORDER_COLOR);
    /**
     * Six pixels of padding left and right of each cell, and none above or below.
     */
    public static final Border ADDITIONAL_PROPERTIES_TABLE_CELL_BORDER = BorderFactory.createEmptyBorder(0, 6, 0, 6);

    private EnvironmentsEditorStyle() {
    }
}
