/*
 * Fixed geometry, colours and icons for the tab header, which TabbedPanelHeader and
 * TabbedPanelHeaderItem bring in through static imports. Colours are taken from GlobalStyles.
 */
package com.welvitro.soapui.ui.components.tabbedpane.header;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Contains style related information about TabbedPanelHeader
 */
public class TabbedPanelHeaderStyle {
    public static final int TABS_LEFT_MARGIN = 0;
    public static final int TABS_VERTICAL_MARGIN = 0;

    /**
     * With TAB_ITEM_HEIGHT 28 this leaves 2 pixels, so a borderless TOP header with zero margins
     * places its tabs at y=2.
     */
    public static final int DEFAULT_HEIGHT = 30;

    public static final int TAB_ITEM_ARC = 5;
    public static final int TAB_ITEM_HEIGHT = 28;
    public static final int TAB_ITEM_LEFT_MARGIN = 10;
    public static final int TAB_ITEM_RIGHT_MARGIN = 6;
    public static final int TAB_ITEM_DISTANCE_BETWEEN_TEXT_AND_ICON = 3;

    public static final Color TAB_BACKGROUND_COLOR = GlobalStyles.TabbedPaneControl.UNSELECTED_ITEM_BACKGROUND_COLOR;
    public static final Color BACKGROUND_COLOR = GlobalStyles.TabbedPaneControl.HEADER_BACKGROUND_COLOR;
    public static final Color TAB_TEXT_COLOR = GlobalStyles.Fonts.TITLE_COLOR;
    public static final Color TAB_HOVER_TEXT_COLOR = GlobalStyles.TabbedPaneControl.HOVER_ITEM_TEXT_COLOR;
    public static final Color TAB_BORDER_COLOR = GlobalStyles.Borders.DEFAULT_COLOR;
    public static final Color TAB_HOVER_BORDER_COLOR = GlobalStyles.TabbedPaneControl.HOVER_ITEM_BORDER_COLOR;

    /**
     * Created once when this class is initialised, and every item shares the same instances.
     */
    public static final Icon COLLAPSED_DEFAULT_ICON = UISupport.createImageIcon( "/collapse_icon_default.svg");
    public static final Icon COLLAPSED_HOVER_ICON = UISupport.createImageIcon( "/collapse_icon_hover.svg");
}
