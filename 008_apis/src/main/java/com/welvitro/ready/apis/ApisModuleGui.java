package com.welvitro.ready.apis;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.tree.nodes.support.InterfacesModelItem;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.model.workspace.WorkspaceListener;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.welvitro.ready.core.module.support.SimpleModuleGui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import jakarta.inject.Inject;

/**
 * The APIs module's view: the workspace's projects on the left and, on the right, the panel the
 * panel builder gives for the selected project's APIs node (the project overview, or the
 * closed-project tab once the project is closed).
 */
public class ApisModuleGui extends SimpleModuleGui {
    static final String APIS_NODE_NAME = "APIs";

    private final ApisProjectOverviewPanelBuilder panelBuilder;
    private final Workspace workspace;
    private final DefaultListModel<Project> projects = new DefaultListModel<>();
    private JPanel contentPanel;
    private DesktopPanel shownPanel;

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
        projectList.addListSelectionListener(e -> {
            Project project = projectList.getSelectedValue();
            if (!e.getValueIsAdjusting() && project != null) {
                display(new InterfacesModelItem(APIS_NODE_NAME, null, (WsdlProject) project));
            }
        });

        contentPanel = new JPanel(new BorderLayout());
        return new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(projectList), contentPanel);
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
