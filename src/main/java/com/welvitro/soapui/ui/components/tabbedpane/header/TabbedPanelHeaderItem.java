/*
 * Holds one header tab's title, measured text size and collapse icons, and keeps the tab size
 * worked out from them. The width is recomputed whenever the text size or the default collapse
 * icon is set; the height is always TAB_ITEM_HEIGHT.
 */
package com.welvitro.soapui.ui.components.tabbedpane.header;

import java.awt.Dimension;

import javax.swing.Icon;

import static com.welvitro.soapui.ui.components.tabbedpane.header.TabbedPanelHeaderStyle.TAB_ITEM_DISTANCE_BETWEEN_TEXT_AND_ICON;
import static com.welvitro.soapui.ui.components.tabbedpane.header.TabbedPanelHeaderStyle.TAB_ITEM_HEIGHT;
import static com.welvitro.soapui.ui.components.tabbedpane.header.TabbedPanelHeaderStyle.TAB_ITEM_LEFT_MARGIN;
import static com.welvitro.soapui.ui.components.tabbedpane.header.TabbedPanelHeaderStyle.TAB_ITEM_RIGHT_MARGIN;

/**
 * Class represent each header (tab) item which belongs to the TabbedPane
 *
 */
public class TabbedPanelHeaderItem {
    private String name;

    /**
     * Null until setTextSize is called, and updateTabSizes reads its width, so setTextSize must
     * come before setCollapseIcon.
     */
    private Dimension textSize;

    /**
     * Starts at 0x0. getTabSize returns this same object and updates change it in place.
     */
    private Dimension tabSize = new Dimension(0, 0);

    private Icon collapseIcon;

    private Icon collapseIconHover;

    private void updateTabSizes() {
        // Example: text width 50 and an icon 12 wide give 10 + 50 + 6, plus 12 + 3, for a width of
        // 81.
        int width = TAB_ITEM_LEFT_MARGIN + textSize.width + TAB_ITEM_RIGHT_MARGIN;


        if (collapseIcon != null) {
            width += collapseIcon.getIconWidth() + TAB_ITEM_DISTANCE_BETWEEN_TEXT_AND_ICON;
        }
        tabSize.width = width;
        tabSize.height = TAB_ITEM_HEIGHT;
    }

    public TabbedPanelHeaderItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    Dimension getTextSize() {
        return textSize;
    }

    Dimension getTabSize() {
        return tabSize;
    }

    void setTextSize(Dimension textSize) {
        this.textSize = textSize;
        updateTabSizes();
    }

    public Icon getCollapseIcon() {
        return collapseIcon;
    }

    public void setCollapseIcon(Icon collapseIcon) {
        this.collapseIcon = collapseIcon;
        updateTabSizes();
    }

    public Icon getCollapseIconHover() {
        return collapseIconHover;
    }

    public void setCollapseIconHover(Icon collapseIconHover) {
        // Does not recompute the size; only the default icon counts toward the width.
        this.collapseIconHover = collapseIconHover;
    }


}
