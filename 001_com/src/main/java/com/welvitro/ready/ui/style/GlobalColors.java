package com.welvitro.ready.ui.style;

import java.awt.Color;

/**
 * Named colors of the desktop's palette.
 */
public class GlobalColors {
    public static final Color SNOW_WHITE_COLOR = new Color(250, 250, 250);
}
