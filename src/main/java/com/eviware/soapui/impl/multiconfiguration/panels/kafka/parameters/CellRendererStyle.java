/*
 * Holds the shared Swing borders and font that the Kafka parameter cell renderers apply, so column
 * edges and text look the same in each of them. Renderers compare the column index with
 * DEFAULT_INDEX to choose the first-column border, which has only a bottom line, or the
 * other-column border, which adds a left divider.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.kafka.parameters;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class CellRendererStyle {
    private static final int LEFT_PADDING = 12;
    private static final Border paddingBorder = BorderFactory.createEmptyBorder(0, LEFT_PADDING, 0, 0);

    static final int DEFAULT_INDEX = 0;

    private static final Border bottomLineBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, GlobalStyles.Common.LIGHT_BORDER_COLOR);
    /**
     * The matte line is the outer border and the 12-pixel padding sits inside it.
     */
    static final Border firstColumnBorder = BorderFactory.createCompoundBorder(bottomLineBorder, paddingBorder);

    private static final Border leftLineBorder = BorderFactory.createMatteBorder(0, 1, 1, 0, GlobalStyles.Common.LIGHT_BORDER_COLOR);
    static final Border otherColumnBorder = BorderFactory.createCompoundBorder(leftLineBorder, paddingBorder);

    static final Font regularFont = FontFactory.createRegular();
}
