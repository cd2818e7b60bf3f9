package com.welvitro.ready.ui.style.servicev;

import java.awt.Color;

/**
 * Colours of the hex viewer and editor: the header with the byte positions, the data area (with
 * every other column shaded), unprintable characters and the selection.
 */
public class HexViewerStyle {
    public static final Color HEADER_BACKGROUND = new Color(245, 246, 248);
    public static final Color CHAR_POSITION_TEXT_COLOR = new Color(120, 126, 136);
    public static final Color BORDER = new Color(216, 221, 228);
    public static final Color CONTENT_BACKGROUND = Color.WHITE;
    public static final Color CONTENT_FOREGROUND = new Color(33, 37, 41);
    public static final Color ALTERNATIVE_CONTENT_BACKGROUND = new Color(248, 249, 251);
    public static final Color SELECTION_CONTENT_BACKGROUND = new Color(154, 230, 255);
    public static final Color UNPRINTABLE_BACKGROUND_COLOR = new Color(255, 251, 221);
    public static final Color UNPRINTABLE_TEXT_COLOR = new Color(170, 120, 0);
}
