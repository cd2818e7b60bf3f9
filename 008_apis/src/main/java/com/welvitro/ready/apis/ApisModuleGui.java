package com.welvitro.ready.apis;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.tree.nodes.support.InterfacesModelItem;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.model.workspace.WorkspaceListener;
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
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import jakarta.inject.Inject;

import net.engio.mbassy.listener.Handler;

/**
 * The APIs module's view: the workspace's projects on the left and, on the right, the panel the
 * panel builder gives for the selected project's APIs node (the project overview, or the
 * closed-project tab once the project is closed). A project's context menu is its APIs node's
 * actions (ENTER or a double-click runs the default one, the overview); the "Project" menu holds the
 * module's project actions for the selected project.
 */
public class ApisModuleGui extends SimpleModuleGui {
    public static final String APIS_NODE_NAME = "APIs";
    static final String PROJECT_MENU_ACTIONS = "ApisModuleMainMenuActions";
    static final String APIS_NODE_ACTIONS = "InterfacesModelItemActions";

    private final ApisProjectOverviewPanelBuilder panelBuilder;
    private final Workspace workspace;
    private final DefaultListModel<Project> projects = new DefaultListModel<>();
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
        workspace.getProjectList().forEach(projects::addElement);
        if (workspace instanceof WorkspaceImpl) {
            ((WorkspaceImpl) workspace).addWorkspaceListener(new WorkspaceListener() {
                @Override
                public void projectAdded(Project project) {
                    SwingUtilities.invokeLater(() -> projects.addElement(project));
                }

                @Override
                public void projectRemoved(Project project) {
                    SwingUtilities.invokeLater(() -> {
                        projects.removeElement(project);
                        // The panel of a closed project turns into its closed-project tab.
                        if (shownPanel != null && shownPanel.getModelItem() == project) {
                            display(new InterfacesModelItem(APIS_NODE_NAME, null, (WsdlProject) project));
                        }
                    });
                }
            });
        }

        JList<Project> projectList = new JList<>(projects);
        projectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        projectList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
                                                          boolean focused) {
                return super.getListCellRendererComponent(list, ((Project) value).getName(), index, selected, focused);
            }
        });
        projectList.addMouseListener(new MouseAdapter() {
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
                Project project = projectList.getSelectedValue();
                if (e.getClickCount() == 2 && project != null) {
                    Action defaultAction = ((DefaultActionList) buildProjectActions(project)).getDefaultAction();
                    if (defaultAction != null) {
                        defaultAction.actionPerformed(new ActionEvent(projectList, ActionEvent.ACTION_PERFORMED, null));
                    }
                }
            }

            private void showContextMenu(MouseEvent e) {
                int index = projectList.locationToIndex(e.getPoint());
                if (e.isPopupTrigger() && index >= 0) {
                    projectList.setSelectedIndex(index);
                    ActionListBuilder.buildPopup(buildProjectActions(projects.get(index))).show(projectList, e.getX(), e.getY());
                }
            }
        });
        projectList.addListSelectionListener(e -> {
            Project project = projectList.getSelectedValue();
            selectedProject = project;
            if (!e.getValueIsAdjusting() && project != null) {
                InterfacesModelItem apis = new InterfacesModelItem(APIS_NODE_NAME, null, (WsdlProject) project);
                display(apis);
                // the module's toolbar and menus follow the selected project's APIs node
                EventBus.getEventBus().post(new ModelItemSelectionMessage(apis, this));
            }
        });

        contentPanel = new JPanel(new BorderLayout());
        return new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(projectList), contentPanel);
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
}
