package com.welvitro.ready.ui.style;

import java.awt.Dimension;

/**
 * Sizes shared by the inspector panels under the editors.
 */
public class ReadyApiUiConstants {
    public static final Dimension INSPECTOR_SECTION_PREFERRED_SIZE = new Dimension(300, 200);
    public static final Dimension INSPECTOR_EDITOR_PREFERRED_SIZE = new Dimension(300, 300);
}
