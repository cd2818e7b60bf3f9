/*
 * Holds the shared icons, sizes, borders and fonts for the empty-state view; most of them are
 * package-private, for use by EmptyStatePanel.
 */
package com.welvitro.soapui.ui.components.emptystatepanel;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.RoundedCornerBorder;
import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class EmptyStateStyle {

    public static final Icon EMPTY_STATE_EXCLAMATION_ICON = UISupport.createImageIcon("/notifications_details_empty_state.png");
    public static final Icon EMPTY_SEARCH_ICON = UISupport.createImageIcon("/search-empty-icon.svg");

    static final int DEFAULT_DESCRIPTION_LABEL_FONT_SIZE = 16;
    static final int ICON_EMPTY_BORDER_WIDTH = 13;
    static final int ROUNDED_ICON_BORDER_ARC = 77;
    static final int ROUNDED_ICON_BORDER_THICKNESS = 1;
    /**
     * EmptyStatePanel combines this rounded outline and the empty border below into one
     * CompoundBorder with the outline outside, so the icon sits 13px inside the outline on every
     * side. Both border instances are static and shared by every panel.
     */
    static final Border ROUNDED_ICON_BORDER = new RoundedCornerBorder(GlobalStyles.Common.BORDER_COLOR, ROUNDED_ICON_BORDER_ARC, ROUNDED_ICON_BORDER_THICKNESS);
    static final Border EMPTY_ICON_BORDER = new EmptyBorder(ICON_EMPTY_BORDER_WIDTH, ICON_EMPTY_BORDER_WIDTH, ICON_EMPTY_BORDER_WIDTH, ICON_EMPTY_BORDER_WIDTH);
    /**
     * These are the 14pt regular and semibold label fonts, separate from the 16pt size used for
     * the description.
     */
    static final int FONT_SIZE = 14;
    public static final Font LABEL_FONT = FontFactory.createRegular(FONT_SIZE);
    public static final Font SEMI_BOLD_FONT = FontFactory.createSemibold(FONT_SIZE);
}
