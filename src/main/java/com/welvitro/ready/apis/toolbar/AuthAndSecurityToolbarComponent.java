/*
 * Supplies the Auth and Security toolbar entry, a button with a small arrow label that opens an
 * AuthAndSecurityPopupMenu just below itself. getComponent builds a fresh button on each call and
 * stores it and the arrow in fields that the popup logic reads. It also tracks whether the pointer
 * is over the button, so that a click which closes the menu does not immediately reopen it.
 * Whether the button is enabled is decided once, at build time, from the navigator's current
 * selection.
 */
package com.welvitro.ready.apis.toolbar;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.swing.PopupMenuListenerAdapter;
import com.eviware.soapui.ui.Navigator;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.toolbar.ToolbarItem;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.dropdownmenu.AuthAndSecurityPopupMenu;
import com.welvitro.soapui.ui.components.dropdownmenu.DropDownMenu;
import com.welvitro.soapui.ui.components.toolbar.ToolbarButton;
import com.welvitro.soapui.ui.components.toolbar.ToolbarButtonWrapper;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;

import net.miginfocom.swing.MigLayout;

public class AuthAndSecurityToolbarComponent implements ToolbarItem {
    private static final MessageSupport messages = MessageSupport.getMessages(AuthAndSecurityToolbarComponent.class);

    private static final ImageIcon normalIcon = UISupport.createImageIcon("/auth_security.svg");
    private static final ImageIcon hoveredIcon = UISupport.createImageIcon("/auth_security_hovered.svg");
    private static final ImageIcon disabledIcon = UISupport.createImageIcon("/auth_security_disabled.svg");
    /**
     * Overwritten on each getComponent call, and the popup is anchored below whichever button was
     * built last.
     */
    private ToolbarButton toolbarButton;

    private JLabel arrowLabel;

    /**
     * True while the pointer is inside the button, and read when the popup closes to tell a click
     * on the button apart from a click elsewhere.
     */
    private boolean mouseOver = false;

    @Override
    public JComponent getComponent() {
        // A single popupMenu reference drives the toggle: null means the next click opens a new
        // menu, and non-null means a menu is showing or was just closed by a click on this button.
        AbstractAction abstractAction = new AbstractAction() {
            private JPopupMenu popupMenu = null;
            @Override
            public void actionPerformed(ActionEvent e) {
                if (popupMenu == null) {
                    popupMenu = new AuthAndSecurityPopupMenu();
                    // The menu is shown at the button's left edge, one button-height down, so it
                    // drops directly beneath the button.
                    popupMenu.show(toolbarButton, 0, toolbarButton.getBounds().height);
                    popupMenu.addPopupMenuListener(new PopupMenuListenerAdapter() {
                        @Override
                        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                            if (arrowLabel != null) {
                                arrowLabel.setIcon(DropDownMenu.ARROW_COLLAPSED_ICON);
                            }
                        }

                        @Override
                        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                            if (arrowLabel != null) {
                                arrowLabel.setIcon(DropDownMenu.ARROW_ENABLED_ICON);
                            }
                            // When closed by a click on the button, keep the menu so that click doesn't reopen it
                            if (!mouseOver) {
                                popupMenu = null;
                            }
                        }
                    });
                } else {
                    // Reached when the menu was closed by a click on this button, where that click
                    // only clears the reference, so the following click opens a fresh menu.
                    popupMenu = null;
                }
            }
        };

        abstractAction.putValue(Action.NAME, messages.get("AuthAndSecurityToolbarComponent.AuthAndSecurity.Text"));
        abstractAction.putValue(Action.SMALL_ICON, normalIcon);
        abstractAction.putValue("rolloverIcon", hoveredIcon);
        abstractAction.putValue("disabledIcon", disabledIcon);

        toolbarButton = ButtonFactory.createImportantToolbarButton(abstractAction, false);
        toolbarButton.setToolTipText(messages.get("AuthAndSecurityToolbarComponent.AuthAndSecurity.Tooltip"));
        // Lays out the arrow inside the button: push moves it to the right edge with a 4-pixel gap
        // after it, and the row gets 6 pixels of padding above and below.
        toolbarButton.setLayout(new MigLayout(null, "push[]4", "6[]6"));

        toolbarButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                mouseOver = true;
            }

            @Override
            public void mouseExited(MouseEvent e) {
                mouseOver = false;
            }
        });

        // The arrow starts in its enabled state, and the popup listener swaps it to the collapsed
        // icon while the menu is visible.
        arrowLabel = new JLabel(DropDownMenu.ARROW_ENABLED_ICON);
        toolbarButton.add(arrowLabel);
        toolbarButton.setBorderPainted(false);
        toolbarButton.setHorizontalTextPosition(AbstractButton.RIGHT);
        // With no navigator the button stays disabled; otherwise it is enabled unless the selected
        // item is a closed Project, so any other selection, including none, enables it.
        Navigator navigator = ApplicationEnvironment.getNavigator();
        boolean projectOpen = false;
        if (navigator != null) {
            ModelItem selectedItem = navigator.getSelectedItem();
            projectOpen = true;
            if (selectedItem instanceof Project && !((Project) selectedItem).isOpen()) {
                projectOpen = false;
            }
        }

        toolbarButton.setEnabled(projectOpen);

        return new ToolbarButtonWrapper(toolbarButton);
    }

    @Override
    public int getToolbarIndex() {
        return ApisModuleToolbarActionGroup.AUTH_AND_SECURITY_INDEX;
    }

    @Override
    public boolean needsMargin() {
        return true;
    }
}
