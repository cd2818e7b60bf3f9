package com.welvitro.ready.ui.swing;

import com.eviware.soapui.model.workspace.Workspace;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.core.module.ReadyApiModule;
import com.welvitro.ready.ui.ModuleLicenseMapper;
import com.welvitro.ready.ui.toolbar.ReadyApiToolbarBuilder;

import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;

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
        return super.buildMainFrame(title + " - " + workspace.getName(), exitAction);
    }

    @Override
    protected JComponent buildToolbar() {
        return toolbarBuilder.buildModuleToolbar(modules, displayDispatcher, licenseMapper::requiresLicense);
    }

    @Override
    protected JComponent buildModuleComponent(ReadyApiModule module) {
        return module.getGui().getComponent();
    }
}
