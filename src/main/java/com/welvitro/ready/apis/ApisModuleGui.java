package com.welvitro.ready.apis;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.support.ProjectListenerAdapter;
import com.eviware.soapui.model.tree.nodes.support.InterfacesModelItem;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.model.support.WorkspaceListenerAdapter;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.support.action.swing.DefaultActionList;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.module.support.SimpleModuleGui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jakarta.inject.Inject;

import net.engio.mbassy.listener.Handler;

/**
 * The APIs module's view: the workspace's projects on the left, as a tree down to their APIs'
 * resources, methods and requests (the item selected there is the one the toolbar and menus act
 * on), and, on the right, the panel the panel builder gives for the selected project's APIs node
 * (the project overview). A project's
 * context menu is its APIs node's actions (ENTER or a double-click runs the default one, the
 * overview); the "Project" menu holds the module's project actions for the selected project.
 */
public class ApisModuleGui extends SimpleModuleGui {
    public static final String APIS_NODE_NAME = "APIs";
    static final String PROJECT_MENU_ACTIONS = "ApisModuleMainMenuActions";
    static final String APIS_NODE_ACTIONS = "InterfacesModelItemActions";

    private final ApisProjectOverviewPanelBuilder panelBuilder;
    private final Workspace workspace;
    private final List<Project> projects = new ArrayList<>();
    private final ApisTreeModel treeModel = new ApisTreeModel();
    private JPanel contentPanel;
    private DesktopPanel shownPanel;
    private Project selectedProject;
    private ApisContentProvider contentProvider;

    @Inject
    public ApisModuleGui(ApisProjectOverviewPanelBuilder panelBuilder, Workspace workspace) {
        super(ApisModule.NAME);
        this.panelBuilder = panelBuilder;
        this.workspace = workspace;
    }

    @Override
    protected JComponent buildUI() {
        projects.addAll(workspace.getProjectList());
        if (workspace instanceof WorkspaceImpl) {
            ((WorkspaceImpl) workspace).addWorkspaceListener(new WorkspaceListenerAdapter() {
                @Override
                public void projectAdded(Project project) {
                    SwingUtilities.invokeLater(() -> treeModel.projectAdded(project));
                }
            });
        }

        JTree projectTree = new JTree(treeModel);
        projectTree.setRootVisible(false);
        projectTree.setShowsRootHandles(true);
        projectTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        projectTree.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                          boolean leaf, int row, boolean focused) {
                return super.getTreeCellRendererComponent(tree, ((ModelItem) value).getName(), selected, expanded, leaf,
                        row, focused);
            }
        });
        projectTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showContextMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showContextMenu(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && projectTree.getLastSelectedPathComponent() instanceof Project) {
                    Project project = (Project) projectTree.getLastSelectedPathComponent();
                    Action defaultAction = ((DefaultActionList) buildProjectActions(project)).getDefaultAction();
                    if (defaultAction != null) {
                        defaultAction.actionPerformed(new ActionEvent(projectTree, ActionEvent.ACTION_PERFORMED, null));
                    }
                }
            }

            private void showContextMenu(MouseEvent e) {
                TreePath path = projectTree.getPathForLocation(e.getX(), e.getY());
                if (e.isPopupTrigger() && path != null && path.getLastPathComponent() instanceof Project) {
                    projectTree.setSelectionPath(path);
                    ActionListBuilder.buildPopup(buildProjectActions((Project) path.getLastPathComponent()))
                            .show(projectTree, e.getX(), e.getY());
                }
            }
        });
        projectTree.addTreeSelectionListener(e -> {
            TreePath path = projectTree.getSelectionPath();
            selectedProject = path == null ? null : (Project) path.getPathComponent(1);
            if (path != null && path.getLastPathComponent() == selectedProject) {
                InterfacesModelItem apis = new InterfacesModelItem(APIS_NODE_NAME, null, (WsdlProject) selectedProject);
                display(apis);
                // the module's toolbar and menus follow the selected project's APIs node
                EventBus.getEventBus().post(new ModelItemSelectionMessage(apis, this));
            } else {
                // an API or what it holds; with nothing selected the workspace, for which New makes a project
                EventBus.getEventBus().post(new ModelItemSelectionMessage(
                        path == null ? workspace : (ModelItem) path.getLastPathComponent(), this));
            }
        });

        contentPanel = new JPanel(new BorderLayout());
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(projectTree), contentPanel);
        // a fixed start: the tree's size when the module is built (nothing for an empty workspace) says nothing of the names it will show
        split.setDividerLocation(250);
        // nothing is selected yet: the workspace, which the start selected before the module's toolbar was made
        EventBus.getEventBus().post(new ModelItemSelectionMessage(workspace, this));
        return split;
    }

    /**
     * The context actions of a project's APIs node, which act on the project.
     */
    static ActionList buildProjectActions(Project project) {
        return ActionListBuilder.buildActions(APIS_NODE_ACTIONS, project, true);
    }

    @Override
    protected List<JMenu> buildMenus() {
        JMenu projectMenu = new JMenu("Project");
        // filled each time it opens, for the project selected then
        projectMenu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                projectMenu.removeAll();
                if (selectedProject != null) {
                    ActionList actions = ActionListBuilder.buildActions(PROJECT_MENU_ACTIONS, selectedProject, false);
                    for (Component item : ActionListBuilder.buildMenu(projectMenu.getText(), actions).getMenuComponents()) {
                        projectMenu.add(item);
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
        List<JMenu> menus = new ArrayList<>();
        menus.add(projectMenu);
        // the API, Operation, Method, Request and Tools menus, shown for the kind of item selected
        contentProvider = new ApisContentProvider(EventBus.getEventBus(), null);
        menus.addAll(contentProvider.getMainMenuItems(new InterfacesModelItem(APIS_NODE_NAME, null, null),
                ApplicationEnvironment.getDesktop()));
        EventBus.getEventBus().register(this);
        return menus;
    }

    /**
     * Shows the main menus that fit the newly selected item.
     */
    @Handler
    public void onModelItemSelected(ModelItemSelectionMessage message) {
        ModelItem item = message.getItemSelected();
        if (contentProvider.isModelItemSupported(item)) {
            SwingUtilities.invokeLater(() -> contentProvider.toggleMenus(item));
        }
    }

    @Override
    public boolean canDisplay(Object item) {
        return item instanceof InterfacesModelItem && panelBuilder.hasDesktopPanel();
    }

    @Override
    public Object display(Object model) {
        DesktopPanel panel = panelBuilder.buildDesktopPanel((InterfacesModelItem) model);
        // Builds the module's component on first use, which creates the content panel.
        getComponent();
        if (shownPanel != null) {
            shownPanel.onClose(false);
        }
        shownPanel = panel;
        contentPanel.removeAll();
        contentPanel.add(panel.getComponent(), BorderLayout.CENTER);
        contentPanel.revalidate();
        contentPanel.repaint();
        return panel;
    }

    @Override
    public String getModuleToolbarComponentGroupId() {
        return "ApisModuleToolbarComponents";
    }

    /**
     * The view's tree: the workspace's projects, each with its APIs and what they hold (an API's
     * operations, a REST API's resources with their methods and child resources, a method's or a
     * SOAP operation's requests), read from the model. An item shown reports a child added or removed
     * (a project its APIs) and its branch is read again.
     */
    private class ApisTreeModel extends DefaultTreeModel {
        private final Set<Object> followed = Collections.newSetFromMap(new WeakHashMap<>());

        ApisTreeModel() {
            super(null);
        }

        void projectAdded(Project project) {
            projects.add(project);
            fireTreeNodesInserted(this, new Object[] {workspace}, new int[] {projects.size() - 1}, new Object[] {project});
        }

        private List<?> children(Object item) {
            if (item == workspace) {
                return projects;
            }
            if (followed.add(item)) {
                if (item instanceof Project) {
                    ((Project) item).addProjectListener(new ProjectListenerAdapter() {
                        @Override
                        public void interfaceAdded(Interface iface) {
                            changed(item);
                        }

                        @Override
                        public void interfaceRemoved(Interface iface) {
                            changed(item);
                        }
                    });
                } else {
                    ((ModelItem) item).addPropertyChangeListener(e -> {
                        if (e.getNewValue() instanceof ModelItem || e.getOldValue() instanceof ModelItem) {
                            changed(item);
                        }
                    });
                }
            }
            if (item instanceof Project) {
                return ((Project) item).getInterfaceList();
            }
            if (item instanceof WsdlOperation) {
                return ((WsdlOperation) item).getRequestList();
            }
            // a REST API's children are its top-level resources; its operations are all of them
            return item instanceof Interface && !(item instanceof AbstractRestService) ? ((Interface<?>) item).getOperationList()
                    : ((ModelItem) item).getChildren();
        }

        private void changed(Object item) {
            List<Object> path = new ArrayList<>();
            for (Object node = item; node != null && node != workspace; node = ((ModelItem) node).getParent()) {
                path.add(0, node);
            }
            path.add(0, workspace);
            fireTreeStructureChanged(this, path.toArray(), null, null);
        }

        @Override
        public Object getRoot() {
            return workspace;
        }

        @Override
        public Object getChild(Object parent, int index) {
            return children(parent).get(index);
        }

        @Override
        public int getChildCount(Object parent) {
            return children(parent).size();
        }

        @Override
        public boolean isLeaf(Object node) {
            // the hidden root stays expandable, so projects added to an empty workspace show
            return node != workspace && getChildCount(node) == 0;
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            return children(parent).indexOf(child);
        }
    }
}
