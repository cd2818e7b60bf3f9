/*
 * Builds a bordered header row of an icon, text and an arrow that opens a supplied JPopupMenu
 * directly below itself on a left click. The three labels are later found by position, index 0 for
 * the leading icon and index 2 for the arrow, so the order in which they are added must stay
 * fixed. Hovering swaps the background and the leading icon. The popup's hide and cancel events
 * restore the arrow, and the isPopupShown flag decides whether a click opens the popup.
 */
package com.welvitro.soapui.ui.components.dropdownmenu;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.swing.PopupMenuListenerAdapter;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;

import net.miginfocom.swing.MigLayout;

public class DropDownMenu extends JPanel {

    public static final ImageIcon ARROW_COLLAPSED_ICON = UISupport.createImageIcon("/arrow_collapsed.svg");
    public static final ImageIcon ARROW_ENABLED_ICON = UISupport.createImageIcon("/arrow_enabled.svg");

    private static final Color BACKGROUND_COLOR = GlobalStyles.ComboBox.ENABLED_COLOR;
    private static final Color BACKGROUND_HOVERED_COLOR = GlobalStyles.ComboBox.BACKGROUND_HOVERED_COLOR;
    private static final Color FOREGROUND_COLOR = GlobalStyles.Common.ENABLED_TEXT_COLOR;

    /**
     * True while the popup is taken to be open; a left click while it is true only clears it, so
     * the following click shows the popup again.
     */
    private boolean isPopupShown = false;

    private Icon activeIcon;
    private Icon hoveredIcon;

    public DropDownMenu(Icon activeIcon, Icon hoveredIcon, String text, JPopupMenu popupMenu) {
        this.activeIcon = activeIcon;
        this.hoveredIcon = hoveredIcon;

        // The columns are a 7px inset, a fixed icon column, a 5px gap, a growing text column, and
        // a push gap that sends the arrow to the right edge with no right inset; the row has 4px
        // above and below.
        setLayout(new MigLayout("", "7[]5[grow,fill]push[]0", "4[grow,center]4"));
        setBackground(BACKGROUND_COLOR);
        setBorder(BorderFactory.createLineBorder(Color.decode("#D8DDE4")));

        add(buildLabelWithIcon());
        add(buildTextLabel(text));
        add(buildLabelWithArrowIcon());

        // Both hide paths set the arrow at index 2 back to ARROW_ENABLED_ICON, reversing the swap
        // made when the popup is shown.
        popupMenu.addPopupMenuListener( new PopupMenuListenerAdapter() {

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent) {
                repaintComponentWithIcon(2, ARROW_ENABLED_ICON);
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {
                repaintComponentWithIcon(2, ARROW_ENABLED_ICON);
            }
        });

        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }

                if (isPopupShown) {
                    isPopupShown = false;
                } else {
                    // Placing the popup at y equal to this panel's height makes its top edge meet
                    // the panel's bottom edge.
                    popupMenu.show(DropDownMenu.this, 0, getBounds().height);
                    repaintComponentWithIcon(2, ARROW_COLLAPSED_ICON);

                    isPopupShown = true;
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Leaving always clears the flag and restores the idle background and leading
                // icon.
                isPopupShown = false;
                setBackground(BACKGROUND_COLOR);
                repaintComponentWithIcon(0, activeIcon);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                setBackground(BACKGROUND_HOVERED_COLOR);
                repaintComponentWithIcon(0, hoveredIcon);

                // If the popup is still open when the mouse returns, the flag is set so that the
                // next click does not show it again.
                if (popupMenu.isVisible()) {
                    isPopupShown = true;
                }
            }
        });
    }

    /**
     * Applies the new active icon to index 0 at once, even while the row is hovered; the new
     * hovered icon takes effect on the next mouse entry.
     */
    public void updateIcons(Icon activeIcon, Icon hoveredIcon) {
        this.activeIcon = activeIcon;
        this.hoveredIcon = hoveredIcon;

        JLabel label = (JLabel) getComponent(0);
        label.setIcon(activeIcon);
        repaint();
    }

    private JLabel buildLabelWithIcon() {
        JLabel labelWithIcon = new JLabel();
        labelWithIcon.setIcon(activeIcon);
        Dimension labelWithIconSize = new Dimension(20, 20);
        labelWithIcon.setMaximumSize(labelWithIconSize);
        labelWithIcon.setMinimumSize(labelWithIconSize);
        labelWithIcon.setPreferredSize(labelWithIconSize);
        return labelWithIcon;
    }

    private JLabel buildTextLabel(String text) {
        JLabel textLabel = new JLabel(text);
        textLabel.setFont(FontFactory.createRegular());
        textLabel.setForeground(FOREGROUND_COLOR);
        return textLabel;
    }

    private JLabel buildLabelWithArrowIcon() {
        JLabel labelWithArrowIcon = new JLabel();
        labelWithArrowIcon.setIcon(ARROW_ENABLED_ICON);
        return labelWithArrowIcon;
    }

    private void repaintComponentWithIcon(int componentIndex, Icon newIcon) {
        JLabel label = (JLabel) getComponent(componentIndex);
        label.setIcon(newIcon);
        repaint();
    }
}
