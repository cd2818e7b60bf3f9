/*
 * Registers the functional-testing module and builds its screen: a toolbar with the quick-create
 * action sits above a split pane that holds the project navigator and the module's desktop. The
 * GUI object owns one tree model and one desktop for its whole life. refreshNavigator rebuilds the
 * tree from the injected workspace, and both buildUI and every activate call it. A double-click on
 * a navigator node hands that node's model item to the desktop, which picks a panel from its
 * registered builders. The desktop and the navigator are both published through
 * ApplicationEnvironment, so other code can reach them.
 */
package com.welvitro.ready.functional;

import com.eviware.soapui.impl.messagedriven.panels.service.MessageDrivenServicePanelBuilder;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenService;
import com.eviware.soapui.impl.multiconfiguration.ProMultiConfigurationTestStep;
import com.eviware.soapui.impl.multiconfiguration.panels.MultiConfigurationTestStepPanelBuilder;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.tree.SoapUITreeNode;
import com.eviware.soapui.model.tree.nodes.ModelItemTreeNode;
import com.eviware.soapui.model.tree.nodes.ProjectTreeNodeFactoryRegistry;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ui.Navigator;
import com.eviware.soapui.ui.NavigatorTree;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.google.inject.Inject;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.core.module.support.PrivateReadyApiModule;
import com.welvitro.ready.core.module.support.SimpleModuleGui;
import com.welvitro.ready.ui.actions.file.QuickCreateFunctionalTestAction;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.tree.TreePath;

/**
 * The functional-testing module of the desktop (licensed as SoapUI Pro): the navigator of the
 * workspace's projects with their APIs, test suites, test cases and steps, and the quick-create
 * action for a new functional test.
 */
public final class FunctionalModule extends PrivateReadyApiModule {
    /**
     * The module takes the id that ModuleType gives SOAPUI_NG, so code that looks modules up by
     * that type finds this one.
     */
    public static final String ID = ModuleType.SOAPUI_NG.getId();

    public FunctionalModule() {
        // The GUI is passed by class rather than built here; its own constructor below is the one
        // marked for injection and takes the Workspace.
        super(ID, "Functional", 20, FunctionalModuleGui.class);
    }

    public static class FunctionalModuleGui extends SimpleModuleGui {
        private final Workspace workspace;
        /**
         * There is one tree model for the GUI's life: refreshNavigator swaps its root instead of
         * making a new model, so the NavigatorTree built in buildUI keeps showing current data.
         */
        private final SoapUITreeModel treeModel = new SoapUITreeModel();
        private final SoapUIDesktop desktop = new SoapUIDesktop();

        /**
         * The module's desktop opens the items double-clicked in the navigator, with the panel
         * builders registered here, and is the program's desktop.
         */
        @Inject
        public FunctionalModuleGui(Workspace workspace) {
            super("Functional testing");
            this.workspace = workspace;
            desktop.registerPanelBuilder(ProMultiConfigurationTestStep.class, new MultiConfigurationTestStepPanelBuilder<>());
            desktop.registerPanelBuilder(MessageDrivenService.class, new MessageDrivenServicePanelBuilder());
            // The desktop is published as soon as the GUI object exists, before buildUI puts its
            // component on screen.
            ApplicationEnvironment.setDesktop(desktop);
        }

        @Override
        protected JComponent buildUI() {
            JToolBar toolbar = new JToolBar();
            toolbar.setFloatable(false);
            toolbar.add(new JButton(new QuickCreateFunctionalTestAction()));
            NavigatorTree navigator = new NavigatorTree(treeModel);
            navigator.setName("navigator");
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(toolbar, BorderLayout.NORTH);
            navigator.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // getPathForLocation gives null when the click lands outside every row, so
                    // clicks on blank tree space are ignored, and single clicks only select.
                    TreePath path = navigator.getPathForLocation(e.getX(), e.getY());
                    if (e.getClickCount() == 2 && path != null) {
                        // The cast takes every node of this model to be a SoapUITreeNode; the
                        // model item it wraps is what the desktop opens.
                        desktop.showDesktopPanel(((SoapUITreeNode) path.getLastPathComponent()).getModelItem());
                    }
                }
            });
            Navigator navigatorPanel = new Navigator(navigator);
            // The navigator panel is published before it is placed in the split pane, with the
            // navigator on the left and the desktop's component on the right.
            ApplicationEnvironment.setNavigator(navigatorPanel);
            panel.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, navigatorPanel, desktop.getComponent()),
                    BorderLayout.CENTER);
            // Filling the tree here gives the first view its projects without waiting for
            // activate.
            refreshNavigator();
            return panel;
        }

        /**
         * Builds the navigator again from the workspace, so projects created or opened meanwhile show.
         */
        void refreshNavigator() {
            ModelItemTreeNode root = new ModelItemTreeNode(workspace, null, treeModel);
            // Only WsdlProject instances get a node, and any other Project in the list is left
            // out; an empty workspace gives a root with no children.
            for (Project project : workspace.getProjectList()) {
                if (project instanceof WsdlProject) {
                    root.add(ProjectTreeNodeFactoryRegistry.createProjectTreeNode((WsdlProject) project, treeModel));
                }
            }
            // Setting the root in one call swaps the whole rebuilt tree into the shared model.
            treeModel.setRoot(root);
        }

        @Override
        public void activate() {
            super.activate();
            // This runs on every activation, after the base class has done its own activation
            // work.
            refreshNavigator();
        }

        @Override
        protected List<JMenu> buildMenus() {
            // Each call builds a fresh menu and list, and the menu holds its own
            // QuickCreateFunctionalTestAction, separate from the toolbar's.
            JMenu menu = new JMenu("Functional");
            menu.add(new QuickCreateFunctionalTestAction());
            List<JMenu> menus = new ArrayList<>();
            menus.add(menu);
            return menus;
        }
    }
}
