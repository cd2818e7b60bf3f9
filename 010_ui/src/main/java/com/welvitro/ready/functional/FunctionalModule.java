package com.welvitro.ready.functional;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.tree.nodes.ProjectTreeNodeFactoryRegistry;
import com.eviware.soapui.model.workspace.Workspace;
import com.google.inject.Inject;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.core.module.support.PrivateReadyApiModule;
import com.welvitro.ready.core.module.support.SimpleModuleGui;
import com.welvitro.ready.ui.actions.file.QuickCreateFunctionalTestAction;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The functional-testing module of the desktop (licensed as SoapUI Pro): the navigator of the
 * workspace's projects with their APIs, test suites, test cases and steps, and the quick-create
 * action for a new functional test.
 */
public final class FunctionalModule extends PrivateReadyApiModule {
    public static final String ID = ModuleType.SOAPUI_NG.getId();

    public FunctionalModule() {
        super(ID, "Functional", 20, FunctionalModuleGui.class);
    }

    public static class FunctionalModuleGui extends SimpleModuleGui {
        private final Workspace workspace;
        private final DefaultTreeModel treeModel = new DefaultTreeModel(new DefaultMutableTreeNode());

        @Inject
        public FunctionalModuleGui(Workspace workspace) {
            super("Functional testing");
            this.workspace = workspace;
        }

        @Override
        protected JComponent buildUI() {
            JToolBar toolbar = new JToolBar();
            toolbar.setFloatable(false);
            toolbar.add(new JButton(new QuickCreateFunctionalTestAction()));
            JTree navigator = new JTree(treeModel);
            navigator.setName("navigator");
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(toolbar, BorderLayout.NORTH);
            panel.add(new JScrollPane(navigator), BorderLayout.CENTER);
            refreshNavigator();
            return panel;
        }

        /**
         * Builds the navigator again from the workspace, so projects created or opened meanwhile show.
         */
        void refreshNavigator() {
            DefaultMutableTreeNode root = new DefaultMutableTreeNode(workspace.getName());
            for (Project project : workspace.getProjectList()) {
                if (project instanceof WsdlProject) {
                    root.add(ProjectTreeNodeFactoryRegistry.createProjectTreeNode((WsdlProject) project));
                }
            }
            treeModel.setRoot(root);
        }

        @Override
        public void activate() {
            super.activate();
            refreshNavigator();
        }

        @Override
        protected List<JMenu> buildMenus() {
            JMenu menu = new JMenu("Functional");
            menu.add(new QuickCreateFunctionalTestAction());
            List<JMenu> menus = new ArrayList<>();
            menus.add(menu);
            return menus;
        }
    }
}
