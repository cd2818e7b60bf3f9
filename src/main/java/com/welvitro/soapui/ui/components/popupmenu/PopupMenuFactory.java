/*
 * Builds the Add API flyout: a semibold header label followed by three buttons, each bound to a
 * registry action id and run on the given project. The menu is only built here. The caller shows
 * it, for example through showAtLocation, which uses the screen point stored in the menu.
 */
package com.welvitro.soapui.ui.components.popupmenu;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.welvitro.ready.core.Registries;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Builds the navigator's flyout menus.
 */
public class PopupMenuFactory {
    /**
     * The constructor is private because the class has only static builders.
     */
    private PopupMenuFactory() {
    }

    /**
     * The "+" flyout of a project's APIs node: import, create or discover an API in the project,
     * each running the registered action of that id on the project.
     */
    public static PopupMenu createAddApiFlyoutMenu(WsdlProject project, int x, int y) {
        PopupMenu menu = new PopupMenu(x, y);
        JLabel title = new JLabel("Add API");
        title.setFont(FontFactory.createSemibold(14));
        title.setForeground(GlobalStyles.AddFlyoutMenu.HEADER_TEXT_COLOR);
        title.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
        menu.add(title);
        addButton(menu, project, "Import API Definition", "ImportApiDialogAction");
        addButton(menu, project, "Create API Definition", "CreateApiDefinitionAction");
        addButton(menu, project, "Discover API", "DiscoverApiDialogAction");
        return menu;
    }

    private static void addButton(PopupMenu menu, WsdlProject project, String text, String actionId) {
        menu.add(ButtonFactory.preparePopupMenuButton(ButtonFactory.createPopupMenuButton()
                .withAction(new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The flyout is hidden first so it does not stay open while the action
                        // runs.
                        menu.setVisible(false);
                        // The action is looked up by id on each click, not when the menu is built.
                        // The project is the one captured when the menu was created.
                        Registries.getActionRegistry().getAction(actionId).perform(project, null);
                    }
                })
                .withText(text)));
    }
}
