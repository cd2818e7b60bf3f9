/*
 * Named opaque colours built from RGB components, final and shared by reference; the
 * three-argument Color constructor sets alpha to 255.
 */
package com.welvitro.ready.ui.style;

import java.awt.Color;

/**
 * Named colors of the desktop's palette.
 */
public class GlobalColors {
    public static final Color SNOW_WHITE_COLOR = new Color(250, 250, 250);
    public static final Color RIVER_MOTHER_OF_PEARL = new Color(233, 240, 245);
    public static final Color GRAY_HARBOR = new Color(189, 195, 199);
    public static final Color WET_ASPHALT = new Color(52, 73, 94);
    public static final Color DARK_AQUAMARINE = new Color(22, 160, 133);
}
