/*
 * Supplies a toolbar drop-down that shows whether the application proxy is on and lets the user
 * switch it on or off from a popup holding an On item, an Off item and a help link. Building the
 * component first creates the popup and its item panels; selectProxyMenuItem then highlights the
 * panel for the current state, and that state is written back through setProxyState. Choosing an
 * item, by mouse or by arrow keys plus Enter, writes the proxy settings and asks ProxyUtils to
 * apply them, while updateProxyButtonAndTooltip refreshes the icons and highlighting. The static
 * instance, the drop-down and the item panels are shared between the outer class and its inner
 * popup, whose lastHoveredPanel tracks the hover for both mouse and keyboard.
 */
package com.eviware.soapui.actions;

import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.impl.wsdl.support.http.ProxyUtils;
import com.eviware.soapui.settings.ProxySettings;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.swing.PopupMenuListenerAdapter;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.toolbar.global.ConfigureProxyEvent;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.toolbar.ToolbarItem;
import com.welvitro.soapui.ui.components.FontFactory;
import com.welvitro.soapui.ui.components.HorizontalLine;
import com.welvitro.soapui.ui.components.dropdownmenu.DropDownMenu;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;
import javax.swing.event.PopupMenuEvent;

import net.miginfocom.swing.MigLayout;

/**
 * Toolbar button for toggling the proxy settings on/off. Also configures the
 * proxy settings of the app to auto or manual.
 */
public class ApplyProxyToolbarButton implements ToolbarItem {

	/**
	 * Names the popup panel that currently carries the hover colour; the popup stores it in
	 * lastHoveredPanel, where null means that no panel is hovered.
	 */
	enum ProxyPopupMenuPanel {
		None,
		ProxyOn,
		ProxyOff,
		Help,
	}
    
    private static final MessageSupport messages = MessageSupport.getMessages(SoapUICore.class);

    /**
     * The four toolbar icons form an on pair and an off pair that updateProxyButtonAndTooltip
     * swaps between; the last two decorate the On and Off items inside the popup.
     */
    private static final String PROXY_TOOLBAR_ENABLED_ICON = "/proxy_on_toolbar.svg";
    private static final String PROXY_TOOLBAR_DISABLED_ICON = "/proxy_off_toolbar.svg";
    private static final String PROXY_TOOLBAR_ENABLED_HOVERED_ICON = "/proxy_on_toolbar_hovered.svg";
    private static final String PROXY_TOOLBAR_DISABLED_HOVERED_ICON = "/proxy_off_toolbar_hovered.svg";
    private static final String PROXY_ENABLED_ICON = "/proxy_on.svg";
    private static final String PROXY_DISABLED_ICON = "/proxy_off.svg";

    /**
     * Suffixes that setProxyMenuItemLabel appends to ON_PROXY, giving "Proxy ON (automatic)" or
     * "Proxy ON (manual)".
     */
    private static final String ON_PROXY_AUTO = " (automatic)";
    private static final String ON_PROXY_MANUAL = " (manual)";

    /**
     * OFF_PROXY also serves as an action command: setProxyState treats exactly this string as off
     * and any other string, including "", as on.
     */
    private static final String OFF_PROXY = "Proxy OFF";
    private static final String ON_PROXY = "Proxy ON";
    private static final String LABEL_PROXY = "Proxy";

    /**
     * Item state is read back by comparing a panel's background with
     * SELECTED_PROXY_MENU_ITEM_COLOR, so the selected, hovered and plain background colours must
     * stay distinct for the keyboard and hover logic to work.
     */
    public static final Color BACKGROUND_COLOR = GlobalStyles.ComboBox.ENABLED_COLOR;
    public static final Color PROXY_POPUP_MENU_BORDER_COLOR = GlobalStyles.ComboBox.BORDER_COLOR;
    public static final Color PROXY_MENU_ITEM_TEXT_COLOR = GlobalStyles.Common.ENABLED_TEXT_COLOR;
    public static final Color SELECTED_PROXY_MENU_ITEM_COLOR = GlobalStyles.Common.BACKGROUND_SELECTED_COLOR;
    public static final Color HOVERED_PROXY_MENU_ITEM_COLOR = GlobalStyles.Common.BACKGROUND_HOVERED_COLOR;
    public static final Color LINK_MENU_ITEM_TEXT_COLOR = Color.decode("#00A0B4");

    public static final int PROXY_INDEX = 5;
    /**
     * Applied as minimum, preferred and maximum size, so the drop-down stays 86 by 32 pixels
     * whatever space the toolbar layout offers.
     */
    public static final int DROP_DOWN_MENU_WIDTH = 86;
    public static final int DROP_DOWN_MENU_HEIGHT = 32;
    public static final Font DEFAULT_FONT = FontFactory.createRegular();

    private JPanel wrapperPanel;
    private DropDownMenu dropDownMenu;
    /**
     * Assigned by the ProxyPopupMenu constructor and null until it runs, which is why
     * selectProxyMenuItem checks them before use.
     */
    private JPanel proxyOnMenuItemPanel;
    /**
     * The only item label whose text changes; setProxyMenuItemLabel rewrites it whenever the
     * highlighting is refreshed.
     */
    private JLabel proxyOnMenuItemTextLabel;
    private JPanel proxyOffMenuItemPanel;


    /**
     * Holds the most recently constructed instance; each constructor call overwrites it, and the
     * static update method acts on whatever it holds.
     */
    private static ApplyProxyToolbarButton instanceProxyButtonAction;


    /**
     * Creates an ApplyProxyToolbarButton instance.
     *
     */
    public ApplyProxyToolbarButton() {
        // Registered before building, so a later getInstanceProxyButtonAction returns this object
        // instead of constructing another.
        instanceProxyButtonAction = this;
        prepareComponent();
    }


    /**
     * Prepares the button and the associated components of the instance of this class.
     */
    private void prepareComponent() {
        wrapperPanel = UISupport.createEmptyPanel(4, 0, 4, 0);
        wrapperPanel.setBackground(GlobalStyles.getTransparent());
        // The drop-down must exist before selectProxyMenuItem runs, because building it constructs
        // the popup that assigns the item panels this method colours.
        dropDownMenu = buildDropDownMenu();
        // Reads the current state, highlights the matching item and writes the same state back; if
        // the proxy is on, automatic mode is off and host or port is empty, this switches
        // AUTO_PROXY on, and the settings are applied through ProxyUtils.
        setProxyState(selectProxyMenuItem());
        wrapperPanel.add(dropDownMenu);
    }


    /**
     * Builds a drop down menu.
     *
     * @return new drop down menu object.
     */
    private DropDownMenu buildDropDownMenu() {
        ProxyPopupMenu proxyPopupMenu = new ProxyPopupMenu();
        // Starts with the on icon pair regardless of the actual proxy state; only
        // updateProxyButtonAndTooltip switches to the off pair.
        DropDownMenu dropDownMenu = new DropDownMenu(UISupport.createImageIcon(PROXY_TOOLBAR_ENABLED_ICON),
        		UISupport.createImageIcon(PROXY_TOOLBAR_ENABLED_HOVERED_ICON), LABEL_PROXY, proxyPopupMenu);
        dropDownMenu.setBackground(GlobalStyles.ComboBox.ENABLED_COLOR);
        dropDownMenu.setForeground(GlobalStyles.ComboBox.FOREGROUND_COLOR);
        dropDownMenu.setBorder(BorderFactory.createLineBorder(GlobalStyles.ComboBox.BORDER_COLOR));
        dropDownMenu.setToolTipText(messages.get("ApplyProxyToolbarButton.Tooltip"));
        Dimension dropDownMenuSize = new Dimension(DROP_DOWN_MENU_WIDTH, DROP_DOWN_MENU_HEIGHT);
        dropDownMenu.setMinimumSize(dropDownMenuSize);
        dropDownMenu.setPreferredSize(dropDownMenuSize);
        dropDownMenu.setMaximumSize(dropDownMenuSize);
        return dropDownMenu;
    }


   /**
    * Determines if the manual settings are empty/null.
    *
    * @return boolean stating if there are no settings.
    */
    private boolean emptyManualSettings() {
        // Manual settings count as present only when both host and port are non-empty; a missing
        // key reads as "". For example, host set but port "" returns true.
        if (!StringUtils.isNullOrEmpty(ApplicationEnvironment.getSettings().getString(ProxySettings.HOST, ""))  &&
                !StringUtils.isNullOrEmpty(ApplicationEnvironment.getSettings().getString(ProxySettings.PORT, ""))) {
            return false;
        }
        return true;
    }

    /**
     * Returns the instance of this class.
     *
     * @return ApplyProxyToolbarButton instance of this class.
     */
    public static ApplyProxyToolbarButton getInstanceProxyButtonAction() {
        // Creates an instance, with its whole component tree, only when none has been constructed
        // yet.
        if (instanceProxyButtonAction == null) {
            instanceProxyButtonAction = new ApplyProxyToolbarButton();
        }
        return instanceProxyButtonAction;
    }

    /**
     * Updates the toolbar button's state, manual UI update
     * when the proxy settings are changed.
     *
     */
    public static void updateProxyButtonAndTooltip() {
        // Acts on the shared instance, building one first if none exists, so calling this early
        // also constructs the UI.
        ApplyProxyToolbarButton  currentInstance = ApplyProxyToolbarButton.getInstanceProxyButtonAction();
        DropDownMenu dropDownMenu = currentInstance.dropDownMenu;
        // The icon pair follows isProxyEnabled; the drop-down check guards against an instance
        // whose fields are not built yet.
        if (ProxyUtils.isProxyEnabled()) {
            if (dropDownMenu != null) {
                dropDownMenu.updateIcons(UISupport.createImageIcon(PROXY_TOOLBAR_ENABLED_ICON),
                		UISupport.createImageIcon(PROXY_TOOLBAR_ENABLED_HOVERED_ICON));
            }
        } else {
            if (dropDownMenu != null) {
                dropDownMenu.updateIcons(UISupport.createImageIcon(PROXY_TOOLBAR_DISABLED_ICON),
                		UISupport.createImageIcon(PROXY_TOOLBAR_DISABLED_HOVERED_ICON));
            }
        }
        // Set the menuitems to indicate which is active
        currentInstance.selectProxyMenuItem();
    }


    @Override
    public JComponent getComponent() {
        // Recomputes the preferred size from the layout on every call, so the wrapper follows the
        // drop-down's current size.
        Dimension prefWrappedPanelSize = wrapperPanel.getLayout().preferredLayoutSize(wrapperPanel);
        wrapperPanel.setPreferredSize(prefWrappedPanelSize);
        wrapperPanel.repaint();
        return wrapperPanel;
    }


    @Override
    public int getToolbarIndex() {
        return PROXY_INDEX;
    }
    
    public class ProxyPopupMenu extends JPopupMenu {

        private JPanel helpLinkPanel;
        private ProxyPopupMenuPanel lastHoveredPanel;

        /**
         * The items are added On, Off, Help from top to bottom, and the arrow-key handling below
         * assumes that order.
         */
        public ProxyPopupMenu() {
            setBackground(BACKGROUND_COLOR);
            setBorder(BorderFactory.createLineBorder(PROXY_POPUP_MENU_BORDER_COLOR));
            proxyOnMenuItemPanel = buildProxyOnMenuItemPanel();
            proxyOffMenuItemPanel = buildProxyOffMenuItemPanel();
            helpLinkPanel = buildHelpLinkPanel();
            add(proxyOnMenuItemPanel);
            add(proxyOffMenuItemPanel);
            add(helpLinkPanel);
            requestFocus();

            // Arrow keys move a hover between items, skipping the item whose background marks it
            // selected. With the proxy on: Down hovers Off, Down again hovers Help, Up returns to
            // Off, and Up again clears the hover because On above is selected.
            addMenuKeyListener(new MenuKeyListener() {

                @Override
                public void menuKeyTyped(MenuKeyEvent e) {}

                @Override
                public void menuKeyPressed(MenuKeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                        // Down from Off always moves to Help; Down from On can only happen when
                        // Off is selected, so the hover is cleared instead of landing on the
                        // selected item.
                        if (lastHoveredPanel != null) {
                            if (lastHoveredPanel == ProxyPopupMenuPanel.ProxyOff) {
                                proxyOffMenuItemPanel.setBackground(BACKGROUND_COLOR);
                                helpLinkPanel.setBackground(HOVERED_PROXY_MENU_ITEM_COLOR);;
                                lastHoveredPanel = ProxyPopupMenuPanel.Help;
                            } else if (lastHoveredPanel == ProxyPopupMenuPanel.ProxyOn) {
                                if (proxyOffMenuItemPanel.getBackground().equals(SELECTED_PROXY_MENU_ITEM_COLOR)) {
                                    clearHovered(proxyOnMenuItemPanel);
                                }
                            }
                        } else {
                            // With nothing hovered, Down starts at the first item below the
                            // selected one.
                            if (proxyOnMenuItemPanel.getBackground().equals(SELECTED_PROXY_MENU_ITEM_COLOR)) {
                                proxyOffMenuItemPanel.setBackground(HOVERED_PROXY_MENU_ITEM_COLOR);
                                lastHoveredPanel = ProxyPopupMenuPanel.ProxyOff;
                            } else if (proxyOffMenuItemPanel.getBackground().equals(SELECTED_PROXY_MENU_ITEM_COLOR)) {
                                helpLinkPanel.setBackground(HOVERED_PROXY_MENU_ITEM_COLOR);;
                                lastHoveredPanel = ProxyPopupMenuPanel.Help;
                            }
                        }
                    } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                        if (lastHoveredPanel != null) {
                            // Up from Help lands on Off unless Off is selected, in which case the
                            // hover is dropped; Up from Off is dropped when On is selected.
                            if (lastHoveredPanel == ProxyPopupMenuPanel.Help
                                    && !proxyOffMenuItemPanel.getBackground().equals(SELECTED_PROXY_MENU_ITEM_COLOR)) {
                                proxyOffMenuItemPanel.setBackground(HOVERED_PROXY_MENU_ITEM_COLOR);
                                helpLinkPanel.setBackground(BACKGROUND_COLOR);;
                                lastHoveredPanel = ProxyPopupMenuPanel.ProxyOff;
                            } else if (lastHoveredPanel == ProxyPopupMenuPanel.Help
                                    && proxyOffMenuItemPanel.getBackground().equals(SELECTED_PROXY_MENU_ITEM_COLOR)) {
                                clearHovered(helpLinkPanel);
                            } else if (lastHoveredPanel == ProxyPopupMenuPanel.ProxyOff
                                    && proxyOnMenuItemPanel.getBackground().equals(SELECTED_PROXY_MENU_ITEM_COLOR)) {
                                clearHovered(proxyOffMenuItemPanel);
                            }
                        } else {
                            // With nothing hovered, Up hovers On only when Off is selected; when
                            // On is selected there is nothing above it.
                            if (proxyOffMenuItemPanel.getBackground().equals(SELECTED_PROXY_MENU_ITEM_COLOR)) {
                                proxyOnMenuItemPanel.setBackground(HOVERED_PROXY_MENU_ITEM_COLOR);
                                lastHoveredPanel = ProxyPopupMenuPanel.ProxyOn;
                            }
                        }
                    } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        // Enter does nothing until an item has been hovered by keyboard or mouse.
                        if (lastHoveredPanel == null) {
                            return;
                        }
                        invokeMouseClickedEvent();
                    }
                }

                @Override
                public void menuKeyReleased(MenuKeyEvent e) {}
                
            });

            // Cancelling or hiding the popup, including the setVisible(false) after a click,
            // resets the hover so the next opening starts with no item hovered.
            addPopupMenuListener(new PopupMenuListenerAdapter() {

                @Override
                public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {
                   onPopupMenuClosed();
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent) {
                    onPopupMenuClosed();
                }
            });
        }

        @Override
        public void addSeparator() {
            add(new HorizontalLine(PROXY_POPUP_MENU_BORDER_COLOR));
        }

        private void onPopupMenuClosed() {
            // Must run before lastHoveredPanel is cleared, since it uses that field to find which
            // panel to restore.
            setLastHoveredPanelBackgroundColor();
            lastHoveredPanel = null;
        }

        /**
         * Makes Enter behave like a click by calling the mouseClicked handlers of the hovered item
         * directly, bypassing normal event dispatch.
         */
        private void invokeMouseClickedEvent() {
            MouseListener[] mouseListeners = null;
            if (lastHoveredPanel == ProxyPopupMenuPanel.ProxyOff) {
                mouseListeners = proxyOffMenuItemPanel.getMouseListeners();
            } else if (lastHoveredPanel == ProxyPopupMenuPanel.ProxyOn) {
                mouseListeners = proxyOnMenuItemPanel.getMouseListeners();
            } else if (lastHoveredPanel == ProxyPopupMenuPanel.Help) {
                // For the help row the handlers come from its first child, the link label, not
                // from the panel itself.
                mouseListeners = helpLinkPanel.getComponent(0).getMouseListeners();
            }
            
            if (mouseListeners != null) {
                // Arguments are source, id 0, time 0, no modifiers, position 100,100, one click
                // and no popup trigger.
                MouseEvent mouseEvent = new MouseEvent(this, 0, 0, 0, 100, 100, 1, false);
                for (MouseListener listener : mouseListeners) {
                    listener.mouseClicked(mouseEvent);             
                }
            }
        }

        /**
         * Restores the plain background of the hovered panel, leaving a selected panel's colour
         * untouched; Help is never selected and is always reset.
         */
        private void setLastHoveredPanelBackgroundColor() {
            if (lastHoveredPanel == null) {
                return;
            }
            
            if (lastHoveredPanel == ProxyPopupMenuPanel.ProxyOn) {
                if (!proxyOnMenuItemPanel.getBackground().equals(SELECTED_PROXY_MENU_ITEM_COLOR)) {
                    proxyOnMenuItemPanel.setBackground(BACKGROUND_COLOR);
                }
            } else if (lastHoveredPanel == ProxyPopupMenuPanel.ProxyOff) {
                if (!proxyOffMenuItemPanel.getBackground().equals(SELECTED_PROXY_MENU_ITEM_COLOR)) {
                    proxyOffMenuItemPanel.setBackground(BACKGROUND_COLOR);
                }
            } else if (lastHoveredPanel == ProxyPopupMenuPanel.Help) {
                helpLinkPanel.setBackground(BACKGROUND_COLOR);
            }
        }

        private JPanel buildProxyOnMenuItemPanel() {
            // Column gaps of 7, 5 and 11 pixels around icon and text, with 3 pixels above and
            // below the row.
            final JPanel panel = new JPanel(new MigLayout("", "7[]5[]11", "3[]3"));
            panel.setBackground(BACKGROUND_COLOR);

            JLabel labelWithIcon = new JLabel();
            labelWithIcon.setIcon(UISupport.createImageIcon(PROXY_ENABLED_ICON));
            panel.add(labelWithIcon);

            proxyOnMenuItemTextLabel = new JLabel();
            proxyOnMenuItemTextLabel.setForeground(PROXY_MENU_ITEM_TEXT_COLOR);
            proxyOnMenuItemTextLabel.setFont(DEFAULT_FONT);
            panel.add(proxyOnMenuItemTextLabel);
            panel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Records the event only when the setting is currently off, so reselecting an
                    // already active item is not tracked; a missing key counts as on.
                    if (!ApplicationEnvironment.getSettings().getBoolean(ProxySettings.ENABLE_PROXY, true)) {
                        Analytics.getAnalyticsManager().trackEvent(new ConfigureProxyEvent(true));
                    }
                    // Any string other than OFF_PROXY means on, so the empty string selects the on
                    // state.
                    setProxyState("");
                    // Hides the enclosing popup, which fires popupMenuWillBecomeInvisible and
                    // clears the hover.
                    setVisible(false);
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    // A selected item never takes or loses hover colours.
                    if (!panel.getBackground().equals(SELECTED_PROXY_MENU_ITEM_COLOR)) {
                        clearHovered(panel);
                    }
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    if (!panel.getBackground().equals(SELECTED_PROXY_MENU_ITEM_COLOR)) {
                        // The new panel is coloured first, then the previously hovered one, still
                        // named in lastHoveredPanel, is restored, and only then is the new panel
                        // recorded.
                        panel.setBackground(HOVERED_PROXY_MENU_ITEM_COLOR);
                        setLastHoveredPanelBackgroundColor();
                        lastHoveredPanel = ProxyPopupMenuPanel.ProxyOn;
                    }
                }
            });

            return panel;
        }

        private JPanel buildProxyOffMenuItemPanel() {
            final JPanel panel = new JPanel(new MigLayout("", "7[]5[]11", "3[]3"));
            panel.setBackground(BACKGROUND_COLOR);

            JLabel labelWithIcon = new JLabel();
            labelWithIcon.setIcon(UISupport.createImageIcon(PROXY_DISABLED_ICON));
            panel.add(labelWithIcon);

            JLabel textLabel = new JLabel(OFF_PROXY);
            textLabel.setForeground(PROXY_MENU_ITEM_TEXT_COLOR);
            textLabel.setFont(DEFAULT_FONT);
            panel.add(textLabel);
            panel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Mirrors the On item: tracked only when the setting is currently on, then the
                    // off command is applied and the popup closed.
                    if (ApplicationEnvironment.getSettings().getBoolean(ProxySettings.ENABLE_PROXY, true)) {
                        Analytics.getAnalyticsManager().trackEvent(new ConfigureProxyEvent(false));
                    }
                    setProxyState(OFF_PROXY);
                    setVisible(false);
                }    

                @Override
                public void mouseExited(MouseEvent e) {
                    if (!panel.getBackground().equals(SELECTED_PROXY_MENU_ITEM_COLOR)) {
                        clearHovered(panel);
                    }
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    if (!panel.getBackground().equals(SELECTED_PROXY_MENU_ITEM_COLOR)) {
                        panel.setBackground(HOVERED_PROXY_MENU_ITEM_COLOR);
                        setLastHoveredPanelBackgroundColor();
                        lastHoveredPanel = ProxyPopupMenuPanel.ProxyOff;
                    }
                }
            });

            return panel;
        }

        private JPanel buildHelpLinkPanel() {
            // Leaves a 35-pixel right gap after the link so the row is wider than its text.
            final JPanel panel = new JPanel(new MigLayout("", "7[]35", "3[]3"));
            
            panel.setBackground(BACKGROUND_COLOR);
            // A one-pixel top border separates the help link from the two items above.
            panel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, PROXY_POPUP_MENU_BORDER_COLOR));

            JLabel labelWithLink = UISupport.createLabelLink("/configure/preferences/proxy.html",
                    messages.get("Proxy.Helplink"));
            labelWithLink.setForeground(LINK_MENU_ITEM_TEXT_COLOR);
            labelWithLink.setFont(DEFAULT_FONT);
            labelWithLink.setOpaque(false);
            labelWithLink.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Clears the row's hover after the link is clicked, whether by mouse or
                    // through Enter.
                    clearHovered(panel);
                }
            });

            panel.add(labelWithLink);
            panel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseExited(MouseEvent e) {
                    // Moving onto the child label fires an exit on the panel although the pointer
                    // is still inside; for a 120 by 24 panel a point of 30,10 is inside and is
                    // ignored, while -1,10 clears the hover.
                    Rectangle panelBounds = e.getComponent().getBounds();
                    Point currentPoint = e.getPoint();

                    // If the pointer is still within the panel's bounds, do not trigger the color change.
                    if (currentPoint.x >= 0 && currentPoint.x < panelBounds.width && currentPoint.y >= 0 && currentPoint.y < panelBounds.height) {
                        return;
                    }
                    clearHovered(panel);
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    // Help is never selected, so it always takes the hover colour without the
                    // check the other items make.
                    panel .setBackground(HOVERED_PROXY_MENU_ITEM_COLOR);
                    setLastHoveredPanelBackgroundColor();
                    lastHoveredPanel = ProxyPopupMenuPanel.Help;
                }
            });
           
            return panel;
        }

        /**
         * Also forgets the hover, so the next arrow key starts again from the selected item.
         */
        private void clearHovered(JPanel panel) {
            panel.setBackground(BACKGROUND_COLOR);
            lastHoveredPanel = null;
        }
    }

    private void setProxyMenuItemLabel() {
        // Without usable manual host and port the item reads automatic, matching setProxyState,
        // which forces automatic mode in that case.
        if (ProxyUtils.isAutoProxy()  || emptyManualSettings()) {
            if (proxyOnMenuItemTextLabel != null) {
                proxyOnMenuItemTextLabel.setText(ON_PROXY + ON_PROXY_AUTO);
            }
        } else {
            if (proxyOnMenuItemTextLabel != null) {
                proxyOnMenuItemTextLabel.setText(ON_PROXY + ON_PROXY_MANUAL);
            }
        }
    }
    /**
     * Highlights the menu item matching the current proxy state and
     * updates the label of the "on" item.
     * @return String action command of the selected menu item.
     */
    public String selectProxyMenuItem() {
        // Set the menuitems to indicate which is active
        try {
            // Exactly one of the two panels gets the selected colour, and the returned ON_PROXY or
            // OFF_PROXY can be passed straight to setProxyState.
            if (ProxyUtils.isProxyEnabled()) {
                if (proxyOnMenuItemPanel != null) {
                    proxyOnMenuItemPanel.setBackground(SELECTED_PROXY_MENU_ITEM_COLOR);
                }
                if (proxyOffMenuItemPanel != null) {
                    proxyOffMenuItemPanel.setBackground(BACKGROUND_COLOR);
                }
                return ON_PROXY;
            } 
            // Proxy is turned off
            if (proxyOnMenuItemPanel != null) {
                proxyOnMenuItemPanel.setBackground(BACKGROUND_COLOR);
            }
            if (proxyOffMenuItemPanel != null) {
                proxyOffMenuItemPanel.setBackground(SELECTED_PROXY_MENU_ITEM_COLOR);
            }
            return OFF_PROXY;

        } finally {
            // Runs on both returns, so the On item's suffix is refreshed whichever state is found.
            setProxyMenuItemLabel();
        }
    }

    public void setProxyState(String ActionCommand) {
        // Proxy is turned on
        if (!ActionCommand.equals(OFF_PROXY)) {
            // Turning on with automatic mode off and no complete host and port switches to
            // automatic mode instead of enabling an empty manual proxy.
            if (!ProxyUtils.isAutoProxy() && emptyManualSettings()) {
                ApplicationEnvironment.getSettings().setBoolean(ProxySettings.AUTO_PROXY, true);
            }
            ApplicationEnvironment.getSettings().setBoolean(ProxySettings.ENABLE_PROXY, true);
        } else {
            // Proxy is turned off
            ApplicationEnvironment.getSettings().setBoolean(ProxySettings.ENABLE_PROXY, false);
        }
        // Only writes the settings and applies them; the popup highlighting and toolbar icons
        // change when selectProxyMenuItem or updateProxyButtonAndTooltip next run.
        ProxyUtils.updateProxyFromSettings();
    }


    @Override
    public boolean needsMargin() {
        return true;
    }
}
