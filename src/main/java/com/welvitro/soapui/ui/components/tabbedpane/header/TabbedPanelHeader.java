/*
 * Draws a header strip of rounded tabs, one per name given to addItem, and maps a point back to
 * the tab under it. Tabs run left to right from topLeftTabsCornerPosition, each moved along by its
 * item's width. paintComponent and findTabForCoordinate use the same walk, so what is drawn
 * matches what is hit. The anchor point is recomputed from the border insets and the current
 * height whenever the border changes or the panel is resized. The index given to setHoverTabIndex
 * is repainted in hover colours on top of the other tabs, and clicks passed to onTabItemClick go
 * to at most one listener.
 */
package com.welvitro.soapui.ui.components.tabbedpane.header;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.common.ControlTools;
import com.welvitro.soapui.ui.components.FontFactory;
import com.welvitro.soapui.ui.components.tabbedpane.TabbedPaneEventsListener;
import com.welvitro.soapui.ui.components.tabbedpane.TabbedPaneUITools;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.border.Border;

import static com.welvitro.soapui.ui.components.tabbedpane.header.TabbedPanelHeaderStyle.BACKGROUND_COLOR;
import static com.welvitro.soapui.ui.components.tabbedpane.header.TabbedPanelHeaderStyle.COLLAPSED_DEFAULT_ICON;
import static com.welvitro.soapui.ui.components.tabbedpane.header.TabbedPanelHeaderStyle.COLLAPSED_HOVER_ICON;
import static com.welvitro.soapui.ui.components.tabbedpane.header.TabbedPanelHeaderStyle.DEFAULT_HEIGHT;
import static com.welvitro.soapui.ui.components.tabbedpane.header.TabbedPanelHeaderStyle.TABS_LEFT_MARGIN;
import static com.welvitro.soapui.ui.components.tabbedpane.header.TabbedPanelHeaderStyle.TABS_VERTICAL_MARGIN;
import static com.welvitro.soapui.ui.components.tabbedpane.header.TabbedPanelHeaderStyle.TAB_BACKGROUND_COLOR;
import static com.welvitro.soapui.ui.components.tabbedpane.header.TabbedPanelHeaderStyle.TAB_BORDER_COLOR;
import static com.welvitro.soapui.ui.components.tabbedpane.header.TabbedPanelHeaderStyle.TAB_HOVER_BORDER_COLOR;
import static com.welvitro.soapui.ui.components.tabbedpane.header.TabbedPanelHeaderStyle.TAB_HOVER_TEXT_COLOR;
import static com.welvitro.soapui.ui.components.tabbedpane.header.TabbedPanelHeaderStyle.TAB_ITEM_ARC;
import static com.welvitro.soapui.ui.components.tabbedpane.header.TabbedPanelHeaderStyle.TAB_ITEM_DISTANCE_BETWEEN_TEXT_AND_ICON;
import static com.welvitro.soapui.ui.components.tabbedpane.header.TabbedPanelHeaderStyle.TAB_ITEM_HEIGHT;
import static com.welvitro.soapui.ui.components.tabbedpane.header.TabbedPanelHeaderStyle.TAB_ITEM_LEFT_MARGIN;
import static com.welvitro.soapui.ui.components.tabbedpane.header.TabbedPanelHeaderStyle.TAB_TEXT_COLOR;

/**
 * Provides logic for drawing header of the TabbedPanel
 * Stores TabbedPanelHeaderItems which represents Tabs
 * Controls tabs alignment inside the header
 *
 * Provides API to find Tab inside the header for specific coordinate
 *
 */
public class TabbedPanelHeader extends JPanel {
    /**
     * Returned by findTabForCoordinate when no tab is hit, and used as the hover index meaning
     * that no tab is hovered.
     */
    public static final int INCORRECT_TAB_INDEX = -1;

    /**
     * Stores type of the parent view(Header type)
     */
    private TabbedPanelHeaderType headerType = TabbedPanelHeaderType.TOP;

    /**
     * Stores items which representing tabs
     */
    private List<TabbedPanelHeaderItem> itemsList;

    /**
     * Stores index of the Tab which is hovered by a mouse cursor
     */
    private int hoverTabIndex = INCORRECT_TAB_INDEX;

    private TabbedPaneEventsListener tabbedPaneEventsListener;
    /**
     * Top-left corner of the first tab. updateTopLeftTabsCornerPosition changes it in place, so
     * readers that advance a position must copy it first.
     */
    private Point topLeftTabsCornerPosition = new Point(TABS_LEFT_MARGIN, TABS_VERTICAL_MARGIN);

    /**
     * An overridden setBorder can run while the superclass constructor is still going, before this
     * field is assigned; the null check lets that early call return without effect.
     */
    private void updateTopLeftTabsCornerPosition() {
        if (topLeftTabsCornerPosition == null) {
            return;
        }

        //should consider empty space defined by Border
        Insets insets = getInsets();
        // For a header type other than TOP, tabs hang from the top inset. For TOP they sit on the
        // bottom edge instead: with height 30, no insets and zero margins, y = 30 - 0 - 28 = 2.
        int topLeftX = TABS_LEFT_MARGIN;
        int topLeftY = TABS_VERTICAL_MARGIN;
        if (insets != null) {
            topLeftX += insets.left;
            topLeftY += insets.top;
        }

        if (headerType == TabbedPanelHeaderType.TOP) {
            topLeftY = getSize().height - TABS_VERTICAL_MARGIN - TAB_ITEM_HEIGHT;
            if (insets != null) {
                topLeftY -= insets.bottom;
            }
        }

        topLeftTabsCornerPosition.x = topLeftX;
        topLeftTabsCornerPosition.y = topLeftY;
        repaint();
    }

    @Override
    public void setBorder(Border border) {
        int preferredWidth = getPreferredSize().width;
        // Preferred height starts again from DEFAULT_HEIGHT on every call and adds the vertical
        // insets, so a border with top and bottom insets of 1 gives a preferred height of 32.
        int preferredHeight = DEFAULT_HEIGHT;
        if (border != null) {
            Insets insets = border.getBorderInsets(this);
            if (insets != null) {
                preferredWidth += insets.left + insets.right;
                preferredHeight += insets.bottom + insets.top;
            }
        }
        setPreferredSize(new Dimension(preferredWidth, preferredHeight));
        super.setBorder(border);
        // Runs after super.setBorder so that getInsets already reflects the new border.
        updateTopLeftTabsCornerPosition();
    }

    void setHoverTabIndex(int hoverTabIndex) {
        // Repaints only when the index really changes, so repeated calls with the same index cost
        // nothing.
        if (this.hoverTabIndex == hoverTabIndex) {
            return;
        }

        this.hoverTabIndex = hoverTabIndex;
        repaint();
    }

    public TabbedPanelHeader(TabbedPanelHeaderType headerType) {
        setUI(new TabbedPanelHeaderUI());
        this.headerType = headerType;

        this.itemsList = new ArrayList<>();
        setFont(FontFactory.createSemibold());

        setBackground(BACKGROUND_COLOR);
        setMinimumSize(new Dimension(0, DEFAULT_HEIGHT));
        setPreferredSize(new Dimension(getPreferredSize().width, DEFAULT_HEIGHT));

        // In TOP mode the anchor depends on the panel height, so it must be recomputed after every
        // resize; until the first resize it keeps its margin-only starting value.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent componentEvent) {
                updateTopLeftTabsCornerPosition();
                super.componentResized(componentEvent);
            }
        });
    }

    public String getItemTitle(int index) {
        // Any index outside the list, INCORRECT_TAB_INDEX included, gives null.
        if (index >= 0 && itemsList.size() > index) {
            return itemsList.get(index).getName();
        }
        return null;
    }

    public void addItem(String name) {
        TabbedPanelHeaderItem item = new TabbedPanelHeaderItem(name);
        // Text is measured with the header's font at the moment of adding, so a later setFont does
        // not resize tabs that already exist. Adding an item does not repaint by itself.
        item.setTextSize(ControlTools.getTextDimension(name, getFont()));
        // Must come after setTextSize, because setting the collapse icon recomputes the tab width
        // from the text size; the tab widens by the icon width plus the text-to-icon gap.
        item.setCollapseIcon(COLLAPSED_DEFAULT_ICON);
        item.setCollapseIconHover(COLLAPSED_HOVER_ICON);
        itemsList.add(item);
    }

    private void paintTabBackground(Graphics graphics, Point topLeftCorner, Dimension tabSize) {
        graphics.setColor(TAB_BACKGROUND_COLOR);

        if (headerType == TabbedPanelHeaderType.TOP) {
            TabbedPaneUITools.paintTopTabBackground(graphics, topLeftCorner.x, topLeftCorner.y,
                    tabSize.width, tabSize.height, TAB_ITEM_ARC);
        } else {
            TabbedPaneUITools.paintBottomTabBackground(graphics, topLeftCorner.x, topLeftCorner.y,
                    tabSize.width, tabSize.height, TAB_ITEM_ARC);
        }
    }

    private void paintTabBorder(Graphics graphics, Point topLeftCorner, Dimension tabSize, boolean hovered) {
        graphics.setColor(
                hovered ? TAB_HOVER_BORDER_COLOR : TAB_BORDER_COLOR);
        if (headerType == TabbedPanelHeaderType.TOP) {
            TabbedPaneUITools.paintTopTabBorder(graphics, topLeftCorner.x, topLeftCorner.y,
                    tabSize.width, tabSize.height, TAB_ITEM_ARC);
        } else {
            TabbedPaneUITools.paintBottomTabBorder(graphics, topLeftCorner.x, topLeftCorner.y,
                    tabSize.width, tabSize.height, TAB_ITEM_ARC);
        }
    }

    private void paintTabText(Graphics graphics, Dimension tabSize, TabbedPanelHeaderItem item,
            Point topLeftCorner, boolean hovered) {
        graphics.setColor(
                hovered ? TAB_HOVER_TEXT_COLOR : TAB_TEXT_COLOR);

        // Centres the text vertically and rounds odd free space up. For a tab height of 28 and a
        // text height of 15: free space is 13, rounded to 14, half is 7, the text bottom sits at
        // 21, and the baseline is 21 minus the font descent.
        int freeHeight = tabSize.height - item.getTextSize().height;
        if (freeHeight % 2 != 0) {
            freeHeight += 1;
        }
        int halfFreeHeight = freeHeight / 2;
        int textBottomPosition = tabSize.height - halfFreeHeight;
        int result = textBottomPosition - graphics.getFontMetrics().getDescent();
        graphics.drawString(item.getName(), topLeftCorner.x + TAB_ITEM_LEFT_MARGIN, topLeftCorner.y + result);

        Icon collapseIcon = hovered ? item.getCollapseIconHover() : item.getCollapseIcon();
        if (collapseIcon != null) {
            // The icon is centred vertically and placed after the text plus the gap, the same
            // layout that updateTabSizes uses to work out the width.
            int iconY = topLeftCorner.y + (tabSize.height - collapseIcon.getIconHeight()) / 2;
            int iconX = topLeftCorner.x + TAB_ITEM_LEFT_MARGIN +
                    item.getTextSize().width + TAB_ITEM_DISTANCE_BETWEEN_TEXT_AND_ICON;
            collapseIcon.paintIcon(this, graphics, iconX, iconY);
        }
    }

    private void paintTab(Graphics graphics, TabbedPanelHeaderItem item, Point topLeftCorner, boolean hovered) {
        Dimension tabSize = item.getTabSize();

        // Background, then border, then text, so each later layer covers the earlier ones.
        paintTabBackground(graphics, topLeftCorner, tabSize);
        paintTabBorder(graphics, topLeftCorner, tabSize, hovered);
        paintTabText(graphics, tabSize, item, topLeftCorner, hovered);
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2d = (Graphics2D)g;
        g2d.setBackground(GlobalStyles.TabbedPaneControl.HEADER_BACKGROUND_COLOR);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // Copied so that moving x across the tabs leaves the stored anchor unchanged.
        Point currentTopLeftCorner = new Point(topLeftTabsCornerPosition);
        int itemsAbount = itemsList.size();

        TabbedPanelHeaderItem hoveredItem = null;
        Point hoveredItemPosition = null;


        for (int index = 0; index < itemsAbount; index++) {
            TabbedPanelHeaderItem item = itemsList.get(index);
            boolean isHovered = index == hoverTabIndex;
            if (isHovered) {
                hoveredItem = item;
                hoveredItemPosition = new Point(currentTopLeftCorner);
            }

            paintTab(g, item, currentTopLeftCorner, isHovered);
            // The next tab starts exactly where this one ends, so neighbouring tabs share an edge.
            currentTopLeftCorner.x += item.getTabSize().width;
        }

        //Should render hover item on top of other items
        if (hoveredItem != null) {
            // The hovered tab is drawn a second time after all the others, so its hover border is
            // not covered by the neighbour painted after it.
            paintTab(g, hoveredItem, hoveredItemPosition, true);
        }
    }

    int findTabForCoordinate(int x, int y) {
        // Hits need y inside the tab band, both ends included, from anchor y to anchor y + 28.
        if (y < topLeftTabsCornerPosition.y || topLeftTabsCornerPosition.y + TAB_ITEM_HEIGHT < y) {
            return INCORRECT_TAB_INDEX;
        }

        int currentTabHorizontalOffset = 0 + topLeftTabsCornerPosition.x;
        if (x < currentTabHorizontalOffset) {
            return INCORRECT_TAB_INDEX;
        }


        int itemsAmount = itemsList.size();
        for (int index = 0; index < itemsAmount; index++) {
            TabbedPanelHeaderItem item = itemsList.get(index);
            Dimension tabSize = item.getTabSize();
            // The check uses <=, so a point on a shared edge belongs to the left tab. With the
            // anchor at x 0 and widths 80 and 60, x=80 gives 0, x=81 gives 1 and x=141 gives
            // INCORRECT_TAB_INDEX.
            if (x <= currentTabHorizontalOffset + tabSize.width) {
                return index;
            }
            currentTabHorizontalOffset += tabSize.width;
        }
        return INCORRECT_TAB_INDEX;
    }

    public void setTabbedPaneEventsListener(TabbedPaneEventsListener tabbedPaneEventsListener) {
        this.tabbedPaneEventsListener = tabbedPaneEventsListener;
    }

    void onTabItemClick(int itemIndex) {
        // Does nothing when no listener has been set.
        if (tabbedPaneEventsListener != null) {
            tabbedPaneEventsListener.onTabItemClick(this, itemIndex);
        }
    }



}
