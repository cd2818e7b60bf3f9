package com.eviware.soapui.impl.wsdl.panels.project;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.actions.environment.CloneEnvironmentAction;
import com.eviware.soapui.impl.wsdl.actions.environment.MoveEnvironmentDownAction;
import com.eviware.soapui.impl.wsdl.actions.environment.MoveEnvironmentUpAction;
import com.eviware.soapui.impl.wsdl.actions.environment.RemoveEnvironmentAction;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.environment.EnvironmentImpl;
import com.eviware.soapui.model.support.ProjectListenerAdapter;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The environments of a project as a list, the active one marked with a suffix, with the toolbar
 * that clones, removes and reorders them.
 */
public class EnvironmentsPanel extends JPanel implements EnvironmentsPanelSelectionProvider {

    private static final String ACTIVE_SUFFIX = " (active)";

    private final WsdlProjectPro project;
    private final DefaultListModel<String> listModel = new DefaultListModel<>();
    private final JList<String> list = new JList<>(listModel);
    private final List<Action> selectionActions = new ArrayList<>();
    private final ProjectListenerAdapter projectListener = new ProjectListenerAdapter() {
        @Override
        public void environmentSwitched(Environment environment) {
            SwingUtilities.invokeLater(() -> updateList(list.getSelectedIndex()));
        }

        @Override
        public void environmentAdded(Environment environment) {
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
        toolbar.add(UISupport.createToolbarButton(refreshing(new CloneEnvironmentAction(project, this))));
        toolbar.add(UISupport.createToolbarButton(refreshing(new RemoveEnvironmentAction(project, this))));
        toolbar.add(UISupport.createToolbarButton(refreshing(new MoveEnvironmentUpAction(project, this))));
        toolbar.add(UISupport.createToolbarButton(refreshing(new MoveEnvironmentDownAction(project, this))));
        add(toolbar, BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);

        project.addProjectListener(projectListener);
        updateList(-1);
    }

    /**
     * The name without the suffix the list gives the active environment.
     */
    public static String removeEnvironmentSuffix(String environmentName) {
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
                updateList(Math.min(list.getSelectedIndex(), project.getEnvironmentCount() - 1));
            }
        };
        for (String key : new String[] {Action.SMALL_ICON, Action.SHORT_DESCRIPTION, "rolloverIcon", "disabledIcon"}) {
            result.putValue(key, action.getValue(key));
        }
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
        return (EnvironmentImpl) project.getEnvironmentByName(getSelectedEnvironmentRealName());
    }

    @Override
    public void updateList(int index) {
        String activeName = project.getActiveEnvironment().getName();
        listModel.clear();
        for (Environment environment : project.getEnvironmentList()) {
            listModel.addElement(environment.getName().equals(activeName) ? environment.getName() + ACTIVE_SUFFIX
                    : environment.getName());
        }
        if (index >= 0 && index < listModel.size()) {
            list.setSelectedIndex(index);
        } else {
            list.clearSelection();
        }
    }

    public void release() {
        project.removeProjectListener(projectListener);
    }
}
