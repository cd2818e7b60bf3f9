/*
 * Builds a drop-down of up to two entries, each looked up by id in the action registry once, when
 * the menu is created. An id with no registered action gives no entry at all. The project is
 * resolved only when an entry is clicked, from whatever the navigator has selected at that moment,
 * so a menu built earlier still acts on the current selection.
 */
package com.welvitro.soapui.ui.components.dropdownmenu;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.support.action.SoapUIAction;
import com.eviware.soapui.ui.Navigator;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.Registries;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The Auth &amp; Security drop-down of the APIs toolbar: the Auth Manager and the WS-Security
 * configurations of the project of the item selected in the navigator.
 */
public class AuthAndSecurityPopupMenu extends JPopupMenu {
    static final String AUTH_MANAGER_ACTION = "AuthManagerFromContextMenuAction";
    static final String WS_SECURITY_ACTION = "WsSecurityMainMenuConfigAction";

    public AuthAndSecurityPopupMenu() {
        addItem(AUTH_MANAGER_ACTION);
        addItem(WS_SECURITY_ACTION);
    }

    @SuppressWarnings("unchecked")
    private void addItem(String actionId) {
        SoapUIAction<WsdlProject> action = Registries.getActionRegistry().getAction(actionId);
        if (action == null) {
            return;
        }
        JMenuItem item = new JMenuItem(action.getName());
        item.setToolTipText(action.getDescription());
        item.addActionListener(e -> {
            WsdlProject project = selectedProject();
            // With no navigator, no selection, or a selected item that yields no project, the
            // click does nothing.
            if (project != null) {
                action.perform(project, null);
            }
        });
        add(item);
    }

    private static WsdlProject selectedProject() {
        Navigator navigator = ApplicationEnvironment.getNavigator();
        ModelItem item = navigator == null ? null : navigator.getSelectedItem();
        return item == null ? null : ModelSupport.getModelItemProject(item);
    }
}
