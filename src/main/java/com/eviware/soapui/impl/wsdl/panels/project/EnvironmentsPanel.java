/*
 * Lists a project's environments and, for the selected one, shows its services and custom
 * properties beside the list. The list holds display names, with the active one suffixed, so
 * lookups strip the suffix before asking the project. updateList rebuilds the list from the
 * constructor, from project events and after each wrapped toolbar action, taking an index to
 * reselect. Selection drives both the enabling of the wrapped actions and the rebuilding of the
 * details area. release detaches the project listener and frees the properties table.
 */
package com.eviware.soapui.impl.wsdl.panels.project;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.config.ServiceConfig;
import com.eviware.soapui.impl.wsdl.actions.environment.AddNewEnvironmentAction;
import com.eviware.soapui.impl.wsdl.actions.environment.CloneEnvironmentAction;
import com.eviware.soapui.impl.wsdl.actions.environment.EditServiceValuesAction;
import com.eviware.soapui.impl.wsdl.actions.environment.MoveEnvironmentDownAction;
import com.eviware.soapui.impl.wsdl.actions.environment.MoveEnvironmentUpAction;
import com.eviware.soapui.impl.wsdl.actions.environment.RemoveEnvironmentAction;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.impl.wsdl.panels.environment.CustomPropertiesTableModel;
import com.eviware.soapui.impl.wsdl.panels.environment.EnvironmentPropertyHolderTable;
import com.eviware.soapui.impl.wsdl.panels.environment.EnvironmentTableUIUtils;
import com.eviware.soapui.impl.wsdl.panels.environment.ServicesTableModel;
import com.eviware.soapui.model.environment.EnvironmentImpl;
import com.eviware.soapui.model.environment.EnvironmentUtils;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.support.ProjectListenerAdapter;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;

/**
 * The environments of a project as a list, the active one marked with a suffix, with the toolbar
 * that adds, clones, removes, reorders and activates them; next to it the services (endpoints) and
 * custom properties of the selected environment.
 */
public class EnvironmentsPanel extends JPanel implements EnvironmentsPanelSelectionProvider {

    /**
     * Appended to the active name in the list and stripped again by removeEnvironmentSuffix, so
     * both rely on this one value.
     */
    private static final String ACTIVE_SUFFIX = " (active)";
    private static final String ACTIVATE_DESCRIPTION = "Makes the selected environment the active one";

    private final WsdlProjectPro project;
    private final DefaultListModel<String> listModel = new DefaultListModel<>();
    private final JList<String> list = new JList<>(listModel);
    /**
     * Actions that are enabled only while an environment is selected; refreshing adds each wrapped
     * action here.
     */
    private final List<Action> selectionActions = new ArrayList<>();
    private final JPanel details = new JPanel(new BorderLayout());
    /**
     * The details area's current properties table, released before a new one replaces it.
     */
    private EnvironmentPropertyHolderTable propertiesTable;
    private final ProjectListenerAdapter projectListener = new ProjectListenerAdapter() {
        @Override
        public void environmentSwitched(Environment environment) {
            // The rebuild is queued on the Swing event thread; the index is read when it runs, so
            // the current selection is kept by position.
            SwingUtilities.invokeLater(() -> updateList(list.getSelectedIndex()));
        }

        @Override
        public void environmentAdded(Environment environment) {
            // listModel.size() is read before updateList clears the model, so with three entries
            // listed it selects index 3, the row after the old ones; if the rebuilt list has no
            // such row, the selection is cleared.
            SwingUtilities.invokeLater(() -> updateList(listModel.size()));
        }
    };

    public EnvironmentsPanel(WsdlProjectPro project) {
        super(new BorderLayout());
        this.project = project;
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(e -> {
            for (Action action : selectionActions) {
                action.setEnabled(list.getSelectedIndex() >= 0);
            }
        });

        JXToolBar toolbar = UISupport.createToolbar();
        // Add is not wrapped: it stays enabled without a selection and does not rebuild the list
        // itself, which the environmentAdded event does.
        toolbar.add(UISupport.createToolbarButton(new AddNewEnvironmentAction(project)));
        toolbar.add(UISupport.createToolbarButton(refreshing(new CloneEnvironmentAction(project, this))));
        toolbar.add(UISupport.createToolbarButton(refreshing(new RemoveEnvironmentAction(project, this))));
        toolbar.add(UISupport.createToolbarButton(refreshing(new MoveEnvironmentUpAction(project, this))));
        toolbar.add(UISupport.createToolbarButton(refreshing(new MoveEnvironmentDownAction(project, this))));
        toolbar.add(UISupport.createToolbarButton(refreshing(new AbstractAction("Activate") {
            {
                putValue(SHORT_DESCRIPTION, ACTIVATE_DESCRIPTION);
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // Activates by the real name, since the list entry may carry the suffix; the
                // wrapper's rebuild then moves the suffix to the new active environment.
                project.setActiveEnvironment(getSelectedEnvironmentRealName());
            }
        })));
        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.add(toolbar, BorderLayout.NORTH);
        listPanel.add(new JScrollPane(list), BorderLayout.CENTER);
        add(listPanel, BorderLayout.WEST);
        add(details, BorderLayout.CENTER);
        list.addListSelectionListener(e -> {
            // Details are rebuilt only once a selection change settles, not on each intermediate
            // event.
            if (!e.getValueIsAdjusting()) {
                showDetails();
            }
        });

        project.addProjectListener(projectListener);
        // Passing -1 builds the list with nothing selected, so the details area starts empty and
        // the wrapped actions start disabled.
        updateList(-1);
    }

    /**
     * Shows the services and custom properties of the selected environment (nothing while none is
     * selected). Each service kind of the project's interfaces gets an action adding an endpoint.
     */
    private void showDetails() {
        details.removeAll();
        if (propertiesTable != null) {
            propertiesTable.release();
            propertiesTable = null;
        }
        EnvironmentImpl environment = getEnvironmentImpl();
        if (environment != null) {
            JXTable servicesTable = new JXTable(new ServicesTableModel(environment));
            EnvironmentTableUIUtils.customizeTable(servicesTable);
            JXToolBar servicesToolbar = UISupport.createToolbar();
            // A linked set keeps one add button per service type, in the order first met;
            // interfaces of types A, B, A give buttons for A and B.
            Set<ServiceConfig.Type.Enum> types = new LinkedHashSet<>();
            for (Interface<?> iface : project.getInterfaceList()) {
                types.add(EnvironmentUtils.getInterfaceServiceType(iface));
            }
            for (ServiceConfig.Type.Enum type : types) {
                // Each add action is forced enabled and relabelled without an icon so that it
                // reads as "Add <type> endpoint".
                EditServiceValuesAction addAction = new EditServiceValuesAction(servicesTable, null, project, environment.getName(), type);
                addAction.setEnabled(true);
                addAction.putValue(Action.SMALL_ICON, null);
                addAction.putValue(Action.NAME, "Add " + type + " endpoint");
                servicesToolbar.add(UISupport.createToolbarButton(addAction));
            }
            // With a null type, this button works on the service in the selected row, which the
            // listener below hands over.
            EditServiceValuesAction editAction = new EditServiceValuesAction(servicesTable, null, project, environment.getName(), null);
            servicesToolbar.add(UISupport.createToolbarButton(editAction));
            servicesTable.getSelectionModel().addListSelectionListener(e -> {
                int row = servicesTable.getSelectedRow();
                // A row of -1 means no selection; the action then gets null and is disabled.
                editAction.setSelectedService(row < 0 ? null : ((ServicesTableModel) servicesTable.getModel()).getServiceForRow(row), row);
                editAction.setEnabled(row >= 0);
            });
            JPanel servicesPanel = new JPanel(new BorderLayout());
            servicesPanel.add(servicesToolbar, BorderLayout.NORTH);
            servicesPanel.add(new JScrollPane(servicesTable), BorderLayout.CENTER);

            propertiesTable = new EnvironmentPropertyHolderTable(project, new CustomPropertiesTableModel(environment),
                    "The environment has no custom properties");
            propertiesTable.getPropertiesTable().getColumnModel().getColumn(2)
                    .setCellRenderer(propertiesTable.createEnvCustomPropertyTableValueColumnRenderer());
            details.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, servicesPanel, propertiesTable), BorderLayout.CENTER);
        }
        // Needed after removeAll and add so the swapped components are laid out and shown.
        details.revalidate();
        details.repaint();
    }

    /**
     * The name without the suffix the list gives the active environment.
     */
    public static String removeEnvironmentSuffix(String environmentName) {
        // For example, "Prod (active)" gives "Prod"; null and names without the suffix come back
        // unchanged.
        if (environmentName != null && environmentName.endsWith(ACTIVE_SUFFIX)) {
            return environmentName.substring(0, environmentName.length() - ACTIVE_SUFFIX.length());
        }
        return environmentName;
    }

    /**
     * Runs the action and then shows the project's environments again, so a removal is seen too.
     */
    private Action refreshing(Action action) {
        Action result = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                action.actionPerformed(e);
                // Reselects the same position, capped at the new last index: with three
                // environments and the last one selected, a removal gives min(2, 1) = 1; with no
                // selection the index stays -1 and the selection clears.
                updateList(Math.min(list.getSelectedIndex(), project.getEnvironmentCount() - 1));
            }
        };
        // Copies the icons and tooltip but not the name, so the button looks like the wrapped
        // action's button.
        for (String key : new String[] {Action.SMALL_ICON, Action.SHORT_DESCRIPTION, "rolloverIcon", "disabledIcon"}) {
            result.putValue(key, action.getValue(key));
        }
        // Starts disabled, since nothing is selected until the list listener enables it.
        result.setEnabled(false);
        selectionActions.add(result);
        return result;
    }

    @Override
    public String getSelectedEnvironment() {
        return list.getSelectedValue();
    }

    @Override
    public String getSelectedEnvironmentRealName() {
        return removeEnvironmentSuffix(list.getSelectedValue());
    }

    @Override
    public EnvironmentImpl getEnvironmentImpl() {
        // Looks up by the stripped name; the cast expects the project's environments to be
        // EnvironmentImpl.
        return (EnvironmentImpl) project.getEnvironmentByName(getSelectedEnvironmentRealName());
    }

    @Override
    public void updateList(int index) {
        // The active name is read before the model is cleared; each list entry equal to it gets
        // the suffix.
        String activeName = project.getActiveEnvironment().getName();
        listModel.clear();
        for (Environment environment : project.getEnvironmentList()) {
            listModel.addElement(environment.getName().equals(activeName) ? environment.getName() + ACTIVE_SUFFIX
                    : environment.getName());
        }
        // Out-of-range indexes, including -1 and the list size, clear the selection instead of
        // failing.
        if (index >= 0 && index < listModel.size()) {
            list.setSelectedIndex(index);
        } else {
            list.clearSelection();
        }
    }

    public void release() {
        if (propertiesTable != null) {
            propertiesTable.release();
        }
        // Detaches the listener so later environment events no longer rebuild this list.
        project.removeProjectListener(projectListener);
    }
}
