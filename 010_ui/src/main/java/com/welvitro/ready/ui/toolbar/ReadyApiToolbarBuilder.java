package com.welvitro.ready.ui.toolbar;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.core.module.ReadyApiModule;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Builds the main toolbar of the desktop: one button per module, in menu order, that activates it.
 * The button of the active module stays pressed; modules that need a licence carry the Pro mark.
 */
public class ReadyApiToolbarBuilder {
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
            button.addActionListener(e -> displayDispatcher.activateModuleWithId(module.getId()));
            group.add(button);
            buttons.put(module.getId(), button);
            toolbar.add(button);
        });
        displayDispatcher.addModuleActivationListener(module -> {
            JToggleButton button = buttons.get(module.getId());
            if (button != null) {
                button.setSelected(true);
            }
        });
        return toolbar;
    }
}
