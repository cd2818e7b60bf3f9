/*
 * Adds a desktop module that lists the load tests of every open project and offers a quick-create
 * action for new ones. The module registers its GUI class with the framework, which builds the GUI
 * with the injected workspace. The GUI shares one list model between its list view and refresh,
 * which rebuilds the entries on first build and on every activation.
 */
package com.eviware.loadui.ui;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.google.inject.Inject;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.core.module.support.PrivateReadyApiModule;
import com.welvitro.ready.core.module.support.SimpleModuleGui;
import com.welvitro.ready.ui.actions.file.QuickCreateLoadTestAction;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * The load-testing module of the desktop (licensed as LoadUI): the load tests of the workspace's
 * projects and the quick-create action for a new load test.
 */
public final class LoadUIUIModule extends PrivateReadyApiModule {
    public static final String ID = ModuleType.LOADUI_NG.getId();

    public LoadUIUIModule() {
        super(ID, "Performance", 40, LoadUIModuleGui.class);
    }

    public static class LoadUIModuleGui extends SimpleModuleGui {
        private final Workspace workspace;
        /**
         * The JList shows this model directly, so refresh only has to change the model for the
         * view to update.
         */
        private final DefaultListModel<String> loadTests = new DefaultListModel<>();

        @Inject
        public LoadUIModuleGui(Workspace workspace) {
            super("Load testing");
            this.workspace = workspace;
        }

        @Override
        protected JComponent buildUI() {
            JToolBar toolbar = new JToolBar();
            toolbar.setFloatable(false);
            toolbar.add(new JButton(new QuickCreateLoadTestAction()));
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(toolbar, BorderLayout.NORTH);
            panel.add(new JScrollPane(new JList<>(loadTests)), BorderLayout.CENTER);
            // Fills the list before the panel is first shown.
            refresh();
            return panel;
        }

        /**
         * Lists the load tests as "project / load test".
         */
        void refresh() {
            // Cleared first so that repeated refreshes do not duplicate entries.
            loadTests.clear();
            for (Project project : workspace.getProjectList()) {
                // Only projects of this class have a load test list, so other projects add
                // nothing.
                if (project instanceof WsdlProjectPro) {
                    for (LoadTestModelItem loadTest : ((WsdlProjectPro) project).getLoadUITestList()) {
                        loadTests.addElement(project.getName() + " / " + loadTest.getName());
                    }
                }
            }
        }

        @Override
        public void activate() {
            super.activate();
            // Lists again on activation so that load tests created or projects opened since the
            // last view appear.
            refresh();
        }

        @Override
        protected List<JMenu> buildMenus() {
            JMenu menu = new JMenu("Performance");
            menu.add(new QuickCreateLoadTestAction());
            List<JMenu> menus = new ArrayList<>();
            menus.add(menu);
            return menus;
        }
    }
}
