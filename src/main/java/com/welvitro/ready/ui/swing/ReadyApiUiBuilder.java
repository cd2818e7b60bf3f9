/*
 * Desktop main-window builder. It appends the workspace name to the frame title and builds the top
 * toolbar from the module toolbar builder, with a licence check per module and the proxy button
 * added. When a module names a toolbar group, its component is wrapped with that group's own
 * toolbar.
 */
package com.welvitro.ready.ui.swing;

import com.eviware.soapui.actions.ApplyProxyToolbarButton;
import com.eviware.soapui.model.workspace.Workspace;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.core.module.ReadyApiModule;
import com.welvitro.ready.ui.ModuleLicenseMapper;
import com.welvitro.ready.ui.toolbar.ReadyApiToolbarBuilder;

import java.awt.BorderLayout;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * The main window of the desktop: the module toolbar (licensed modules marked) over the active
 * module, titled with the workspace's name.
 */
public class ReadyApiUiBuilder extends CommonUiBuilder {
    private final Workspace workspace;
    private final ReadyApiToolbarBuilder toolbarBuilder;
    private final ModuleLicenseMapper licenseMapper;

    public ReadyApiUiBuilder(Set<ReadyApiModule> modules, ReadyApiDisplayDispatcher displayDispatcher, Workspace workspace,
                             ReadyApiToolbarBuilder toolbarBuilder, ModuleLicenseMapper licenseMapper) {
        super(modules, displayDispatcher);
        this.workspace = workspace;
        this.toolbarBuilder = toolbarBuilder;
        this.licenseMapper = licenseMapper;
    }

    @Override
    public JFrame buildMainFrame(String title, Action exitAction) {
        // For example, title "App" with workspace "Local" gives "App - Local".
        return super.buildMainFrame(title + " - " + workspace.getName(), exitAction);
    }

    @Override
    protected JComponent buildToolbar() {
        // The licence mapper's check decides which module buttons get the Pro icon.
        JToolBar toolbar = toolbarBuilder.buildModuleToolbar(modules, displayDispatcher, licenseMapper::requiresLicense);
        // the proxy on/off drop-down at the right end
        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(ApplyProxyToolbarButton.getInstanceProxyButtonAction().getComponent());
        return toolbar;
    }

    @Override
    protected JComponent buildModuleComponent(ReadyApiModule module) {
        // a module with a toolbar group gets that toolbar over its component
        String toolbarGroupId = module.getGui().getModuleToolbarComponentGroupId();
        // A null or empty id means no group, so the module's component is used as it is.
        if (toolbarGroupId == null || toolbarGroupId.isEmpty()) {
            return module.getGui().getComponent();
        }
        JPanel panel = new JPanel(new BorderLayout());
        // Static overload: builds the group's toolbar of actions and items, not the
        // module-switching toolbar.
        panel.add(ReadyApiToolbarBuilder.buildModuleToolbar(toolbarGroupId), BorderLayout.NORTH);
        panel.add(module.getGui().getComponent(), BorderLayout.CENTER);
        return panel;
    }
}
