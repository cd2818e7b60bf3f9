/*
 * Builds two kinds of toolbar. The instance method makes the module switcher: one toggle button
 * per module, sorted by menu position and grouped so only one is pressed. Clicking a button asks
 * the dispatcher to activate its module, and an activation listener presses the matching button.
 * The static method makes a module's own toolbar by gathering its group's actions and toolbar
 * items into entries, sorting them by index and kind, and adding them with optional spacing.
 */
package com.welvitro.ready.ui.toolbar;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.welvitro.ready.core.Registries;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.core.module.ReadyApiModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Builds the main toolbar of the desktop: one button per module, in menu order, that activates it.
 * The button of the active module stays pressed; modules that need a licence carry the Pro mark.
 */
public class ReadyApiToolbarBuilder {
    /**
     * Classpath resource of the Pro icon, loaded through UISupport.
     */
    private static final String PRO_ICON = "/pro.png";

    public JToolBar buildModuleToolbar(Collection<ReadyApiModule> modules, ReadyApiDisplayDispatcher displayDispatcher,
                                       Predicate<ReadyApiModule> requiresLicense) {
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        ButtonGroup group = new ButtonGroup();
        Map<String, JToggleButton> buttons = new HashMap<>();
        modules.stream().sorted(Comparator.comparingInt(ReadyApiModule::getMenuPosition)).forEach(module -> {
            JToggleButton button = new JToggleButton(module.getName());
            button.setName(module.getId());
            button.setFocusable(false);
            if (requiresLicense.test(module)) {
                button.setIcon(UISupport.createImageIcon(PRO_ICON));
            }
            // The click only requests activation; the listener below presses the button for
            // activations from any source.
            button.addActionListener(e -> displayDispatcher.activateModuleWithId(module.getId()));
            group.add(button);
            buttons.put(module.getId(), button);
            toolbar.add(button);
        });
        // Unknown ids have no button and are ignored.
        displayDispatcher.addModuleActivationListener(module -> {
            JToggleButton button = buttons.get(module.getId());
            if (button != null) {
                button.setSelected(true);
            }
        });
        return toolbar;
    }

    /**
     * A module's toolbar: the toolbar actions of its action group and, when the group is a
     * component group, its components (those its configuration names are made the first time),
     * all in toolbar-index order; entries without an index come last, and at one index the action
     * comes before the component.
     */
    public static JToolBar buildModuleToolbar(String groupId) {
        List<Entry> entries = new ArrayList<>();
        ActionList actions = ActionListBuilder.buildToolbarActions(groupId);
        for (int i = 0; i < actions.getActionCount(); i++) {
            Action action = actions.getActionAt(i);
            // Actions are kind 0 and never get a margin. A missing ALWAYS_LABELED value counts as
            // false.
            entries.add(new Entry(indexOf((Integer) action.getValue(ActionListBuilder.TOOLBAR_INDEX)), 0,
                    ButtonFactory.createImportantToolbarButton(action, Boolean.TRUE.equals(action.getValue(ActionListBuilder.ALWAYS_LABELED))), false));
        }
        DefaultSoapUIActionGroup<?> group = Registries.getActionRegistry().getActionGroup(groupId);
        if (group instanceof ToolbarComponentGroup) {
            ToolbarComponentGroup componentGroup = (ToolbarComponentGroup) group;
            ToolbarComponentGroupConfiguration configuration = group.getClass().getAnnotation(ToolbarComponentGroupConfiguration.class);
            // Items are created from the annotation only while the group holds none, so a group
            // that is already filled is not filled again.
            if (configuration != null && componentGroup.getToolbarItems().isEmpty()) {
                for (Class<? extends ToolbarItem> type : configuration.components()) {
                    try {
                        componentGroup.addToolbarItem(type.getDeclaredConstructor().newInstance());
                    } catch (ReflectiveOperationException e) {
                        // A missing or failing no-argument constructor stops the build with an
                        // IllegalStateException that names the class.
                        throw new IllegalStateException("Cannot create toolbar component " + type.getName(), e);
                    }
                }
            }
            for (ToolbarItem item : componentGroup.getToolbarItems()) {
                entries.add(new Entry(indexOf(item.getToolbarIndex()), 1, item.getComponent(), item.needsMargin()));
            }
        }
        // Sorts by index, then by kind, so at an equal index an action (0) comes before a
        // component (1). List.sort is stable, so other ties keep their gathering order. Example:
        // an action at 3, an item at 3 and an action without an index give the action at 3, then
        // the item, then the unindexed action.
        entries.sort(Comparator.comparingInt(Entry::index).thenComparingInt(Entry::kind));
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setName(groupId);
        for (Entry entry : entries) {
            if (entry.margin()) {
                // An 8-pixel gap is placed before items that ask for a margin.
                toolbar.add(Box.createHorizontalStrut(8));
            }
            toolbar.add(entry.component());
        }
        return toolbar;
    }

    private record Entry(int index, int kind, JComponent component, boolean margin) {
    }

    private static int indexOf(Integer toolbarIndex) {
        // Null or negative indexes map to Integer.MAX_VALUE, so they sort after every real index;
        // -1 and null both land last.
        return toolbarIndex == null || toolbarIndex < 0 ? Integer.MAX_VALUE : toolbarIndex;
    }
}
