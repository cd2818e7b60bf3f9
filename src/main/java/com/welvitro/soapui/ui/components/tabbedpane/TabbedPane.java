/*
 * Swing tabbed pane that lays its tabs along the top in a scrolling row and puts a JLabel in place
 * of each tab title, so the selected tab can be drawn in a semibold face. insertTab installs the
 * label and picks its first font. The change listener added in the constructor then resets every
 * label's font whenever the selection moves. Clicks passed to onTabItemClick go to at most one
 * listener.
 */
package com.welvitro.soapui.ui.components.tabbedpane;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabbedPane extends JTabbedPane {
    private static final String TAB_FONT_NAME = "Segoe UI";
    private static final String SELECTED_TAB_FONT_NAME = "Segoe UI Semibold";
    private static final int TAB_FONT_SIZE = 12;
    private static final Font TAB_FONT = new Font(TAB_FONT_NAME, Font.PLAIN, TAB_FONT_SIZE);
    private static final Font SELECTED_TAB_FONT = new Font(SELECTED_TAB_FONT_NAME, Font.PLAIN, TAB_FONT_SIZE);

    private TabbedPaneEventsListener tabbedPaneEventsListener;

    public TabbedPane() {
        super(TOP, SCROLL_TAB_LAYOUT);
        setUI(new TabbedPaneUI());

        // Runs on each selection change and walks all tabs; tabs with no custom component are
        // skipped, so only labels put in by insertTab get their font switched.
        addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                int selectedIndex = getSelectedIndex();

                for (int i = 0; i < getTabCount(); i++) {
                    Component tab = getTabComponentAt(i);
                    if (tab != null) {
                        if (i == selectedIndex) {
                            tab.setFont(SELECTED_TAB_FONT);
                        } else {
                            tab.setFont(TAB_FONT);
                        }
                    }
                }

            }
        });
    }

    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index) {
        super.insertTab(title, icon, component, tip, index);

        int selectedIndex = getSelectedIndex();
        JLabel titleLabel = new JLabel(title);

        // The font is chosen after super.insertTab, which may already have selected the new tab
        // (the first tab of an empty pane). That selection fired the change listener before this
        // label existed, so the listener skipped it and the font must be set here.
        if (index == selectedIndex) {
            titleLabel.setFont(SELECTED_TAB_FONT);
        } else {
            titleLabel.setFont(TAB_FONT);
        }

        setTabComponentAt(index, titleLabel);
    }

    public void setTabbedPaneEventsListener(TabbedPaneEventsListener tabbedPaneEventsListener) {
        this.tabbedPaneEventsListener = tabbedPaneEventsListener;
    }

    /**
     * Does nothing when no listener has been set.
     */
    void onTabItemClick(int itemIndex) {
        if (tabbedPaneEventsListener != null) {
            tabbedPaneEventsListener.onTabItemClick(this, itemIndex);
        }
    }
}
