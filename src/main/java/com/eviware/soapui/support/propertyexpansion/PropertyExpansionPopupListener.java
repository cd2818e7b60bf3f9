/*
 * Adds a Get Data submenu to a text component's popup menu and rebuilds it each time the popup is
 * about to show. The rebuild walks up from the model item to the nearest GenericMockService
 * ancestor and to the root item. It then adds one submenu per scope whose holder has properties.
 * Choosing an item replaces the selection with the expansion.
 */
package com.eviware.soapui.support.propertyexpansion;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.mock.GenericMockService;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

/**
 * Popup menu of a text editor for inserting property expansions (see PropertyExpander): the
 * properties of the mock service the model item belongs to and of its project, read each time the
 * menu opens. A chosen property is inserted at the caret as ${#MockService#name} or
 * ${#Project#name}.
 */
public class PropertyExpansionPopupListener implements PopupMenuListener {

    private static final String MENU_TITLE = "Get Data";

    private final JMenu menu = new JMenu(MENU_TITLE);
    private final JTextComponent textComponent;
    private final ModelItem modelItem;

    private PropertyExpansionPopupListener(JTextComponent textComponent, ModelItem modelItem) {
        this.textComponent = textComponent;
        this.modelItem = modelItem;
    }

    /**
     * Reuses an existing popup menu so its other items stay; calling this twice on one component
     * adds two Get Data menus.
     */
    public static void enable(JTextComponent textComponent, ModelItem modelItem) {
        JPopupMenu popupMenu = textComponent.getComponentPopupMenu();
        if (popupMenu == null) {
            popupMenu = new JPopupMenu();
            textComponent.setComponentPopupMenu(popupMenu);
        }
        PropertyExpansionPopupListener listener = new PropertyExpansionPopupListener(textComponent, modelItem);
        popupMenu.add(listener.menu);
        popupMenu.addPopupMenuListener(listener);
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // Clears the items from the previous opening, since the property names may have changed
        // since then.
        menu.removeAll();
        ModelItem mockService = modelItem;
        while (mockService != null && !(mockService instanceof GenericMockService)) {
            mockService = mockService.getParent();
        }
        // The root of the parent chain is taken as the project; with a null model item both walks
        // end at null and the menu ends up disabled.
        ModelItem project = modelItem;
        while (project != null && project.getParent() != null) {
            project = project.getParent();
        }
        // When the mock service is itself the root, only the Project scope is added, so its
        // properties are not listed twice.
        if (mockService != null && mockService != project) {
            addScope("MockService", mockService);
        }
        addScope("Project", project);
        // When no holder has properties, the menu stays in the popup but greyed out.
        menu.setEnabled(menu.getItemCount() > 0);
    }

    private void addScope(String scope, ModelItem holder) {
        if (!(holder instanceof TestPropertyHolder)) {
            return;
        }
        String[] names = ((TestPropertyHolder) holder).getPropertyNames();
        if (names.length == 0) {
            return;
        }
        JMenu scopeMenu = new JMenu(scope);
        for (String name : names) {
            JMenuItem item = new JMenuItem(name);
            // replaceSelection inserts at the caret when nothing is selected; for scope Project
            // and name host this inserts ${#Project#host}.
            item.addActionListener(event -> textComponent.replaceSelection("${#" + scope + "#" + name + "}"));
            scopeMenu.add(item);
        }
        menu.add(scopeMenu);
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
    }
}
