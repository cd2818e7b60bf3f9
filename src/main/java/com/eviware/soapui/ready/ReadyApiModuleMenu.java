/*
 * Builds one Swing menu per registered title and action group, fills each menu every time it opens
 * with actions for the last selected model item, and, when a project action group is set, enables
 * or disables all menus together as the selection changes. Selection arrives from the event bus,
 * with which the constructor registers. addMenu calls must come before buildMenus, which creates
 * the menus in the same order and sets their first enabled state.
 */
package com.eviware.soapui.ready;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A module's main menus: one menu per added action group, filled each time it opens with the
 * group's actions for the item selected last (its entries act on that item). With a project action
 * group set, the menus are enabled only while the selected item's project has actions in that
 * group.
 */
public class ReadyApiModuleMenu {
    private final SoapUIDesktop desktop;
    /**
     * Title and group id pairs in addMenu order; get(index) follows this order once buildMenus has
     * run.
     */
    private final List<String[]> added = new ArrayList<>();
    private final List<JMenu> menus = new ArrayList<>();
    private String projectActionGroup;
    /**
     * Written by the event-bus handler and read on the Swing thread, hence volatile.
     */
    private volatile ModelItem selectedItem;

    public ReadyApiModuleMenu(SoapUIDesktop desktop) {
        this.desktop = desktop;
        EventBus.getEventBus().register(this);
    }

    public void setEnabledProjectActionGroup(String groupId) {
        projectActionGroup = groupId;
    }

    public ReadyApiModuleMenu addMenu(String title, String groupId) {
        added.add(new String[]{title, groupId});
        return this;
    }

    public void buildMenus() {
        // Calling buildMenus again replaces the menus rather than appending; JMenu objects handed
        // out earlier are no longer updated by updateEnabled.
        menus.clear();
        for (String[] menu : added) {
            menus.add(buildMenu(menu[0], menu[1]));
        }
        updateEnabled();
    }

    public JMenu get(int index) {
        return menus.get(index);
    }

    public List<JMenu> getMenus() {
        return new ArrayList<>(menus);
    }

    @net.engio.mbassy.listener.Handler
    public void onModelItemSelected(ModelItemSelectionMessage message) {
        selectedItem = message.getItemSelected();
        // The enabled state is recomputed on the Swing event thread, since the handler may run on
        // another thread.
        SwingUtilities.invokeLater(this::updateEnabled);
    }

    private void updateEnabled() {
        // Without a project action group the menus keep whatever enabled state they already have.
        if (projectActionGroup == null) {
            return;
        }
        ModelItem item = selectedItem;
        WsdlProject project = item == null ? null : ModelSupport.getModelItemProject(item);
        boolean enabled = project != null && ActionListBuilder.buildActions(projectActionGroup, project, false).getActionCount() > 0;
        menus.forEach(menu -> menu.setEnabled(enabled));
    }

    private JMenu buildMenu(String title, String groupId) {
        JMenu menu = new JMenu(title);
        menu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                // Entries are rebuilt on every open so they act on the current selection; with
                // nothing selected the menu opens empty.
                menu.removeAll();
                ModelItem item = selectedItem;
                if (item != null) {
                    ActionList actions = ActionListBuilder.buildActions(groupId, item, false);
                    // The entries come from a temporary menu built for the action list; adding a
                    // component to this menu removes it from that one.
                    for (Component entry : ActionListBuilder.buildMenu(title, actions).getMenuComponents()) {
                        menu.add(entry);
                    }
                }
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        return menu;
    }
}
