/*
 * Shows the virts as a table and keeps that table in step with the view's selection, for the list
 * view this class extends. The inherited list view supplies the virts through showItems, asks for
 * repaints through updateStates and gets a controller per virt through getController. VirtsModel
 * reads the current rows list, so rows must be replaced before the table is told its data changed.
 * Selecting rows pushes the chosen virts into the shared selection model, and the Start and Stop
 * buttons act on whatever that model holds.
 */
package com.welvitro.servicev.view.virt;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.controller.virt.RemoteServerController;
import com.welvitro.servicev.controller.virt.VirtControllerFactory;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.virt.LocalVirtItem;
import com.welvitro.servicev.core.virt.RemoteVirtItem;
import com.welvitro.servicev.core.virt.VirtServerItem;
import com.welvitro.servicev.model.VirtController;
import com.welvitro.servicev.view.ServiceVInspectorFactory;
import com.welvitro.servicev.view.SvpViewFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * The virts as a table, one row per virt with its state and counters. The selected rows are the
 * view's selection; Start and Stop act on them, and a single selected virt shows its inspector.
 */
public class VirtTableView extends AbstractVirtListView {

    /**
     * Header order must match the column indices in VirtsModel.getValueAt: Name is 0, Errors is 5,
     * and Running time falls to the default branch.
     */
    static final String[] COLUMNS = {"Name", "State", "Location", "Received", "Sent", "Errors", "Running time"};

    private final VirtControllerFactory controllerFactory;
    private final InspectorHost inspectorHost;
    private final ServiceVInspectorFactory inspectorFactory;
    /**
     * Controllers are made on first use and cached per virt; showItems drops the ones whose virt
     * is no longer listed.
     */
    private final Map<VirtItem, VirtController> controllers = new HashMap<>();
    private final VirtsModel model = new VirtsModel();
    private final JTable table = new JTable(model);
    /**
     * Replaced as a whole by showItems; the table's model row indices point into this list.
     */
    private List<VirtItem> rows = new ArrayList<>();

    /**
     * The virts of the project come from the caller's factory (the injected one when the caller
     * gives none).
     */
    public VirtTableView(Executor executor, SoapUIVirtFactory injectedVirtFactory, VirtControllerFactory controllerFactory,
            SvpViewFactory viewFactory, ReadyApiEventBus eventBus, InspectorHost inspectorHost, ServiceVInspectorFactory inspectorFactory,
            SoapUIVirtFactory virtFactory, Target target, WsdlProjectPro project, RemoteServerController serverController,
            VirtServerItem virtServer) {
        // A factory passed by the caller wins; only a null one falls back to the injected factory.
        super(executor, virtFactory != null ? virtFactory : injectedVirtFactory, eventBus, target, project, serverController, virtServer);
        this.controllerFactory = controllerFactory;
        this.inspectorHost = inspectorHost;
        this.inspectorFactory = inspectorFactory;
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getSelectionModel().addListSelectionListener(e -> {
            // Skipping adjusting events means a drag over several rows updates the selection once,
            // when the drag ends.
            if (!e.getValueIsAdjusting()) {
                onRowSelection();
            }
        });
        JButton start = new JButton("Start");
        start.addActionListener(e -> startStopSelected(true));
        JButton stop = new JButton("Stop");
        stop.addActionListener(e -> startStopSelected(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(start);
        buttons.add(stop);
        add(buttons, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        // Runs last, once the table and buttons are in place.
        refresh();
    }

    public JTable getTable() {
        return table;
    }

    private void onRowSelection() {
        List<VirtItem> selected = new ArrayList<>();
        for (int row : table.getSelectedRows()) {
            // Maps a view row to its model row, so the right virt is picked even if a sorter
            // reorders the table.
            selected.add(rows.get(table.convertRowIndexToModel(row)));
        }
        selectionModel.setSelection(selected);
        // Zero or several selected virts leave whatever inspector is showing untouched.
        if (selected.size() == 1) {
            inspectorHost.showInspector(inspectorFactory.createVirtItemInspectorView(selected.get(0)));
        }
    }

    /**
     * Starts the selected virts that are stopped, or stops those running.
     */
    void startStopSelected(boolean start) {
        for (VirtItem item : selectionModel.getSelected()) {
            // Only virts not already in the target state are started or stopped: Start with one
            // running and two stopped virts calls startStop twice.
            if (item.isRunning() != start) {
                startStop(item, start);
            }
        }
    }

    @Override
    protected void showItems(List<VirtItem> items) {
        // The selection is read first because resetting the table data clears the table's
        // selection, and the listener then empties the view's selection too.
        List<VirtItem> selected = selectionModel.getSelected();
        rows = items;
        // Keeps cached controllers only for virts still listed, matched by the items' equals.
        controllers.keySet().retainAll(items);
        model.fireTableDataChanged();
        for (int i = 0; i < rows.size(); i++) {
            // Re-selects rows one by one, so the listener runs for each, and virts that
            // disappeared drop out of the selection.
            if (selected.contains(rows.get(i))) {
                table.addRowSelectionInterval(i, i);
            }
        }
    }

    @Override
    protected void updateStates() {
        // Skipped for an empty table, where the range would be 0 to -1.
        if (!rows.isEmpty()) {
            model.fireTableRowsUpdated(0, rows.size() - 1);
        }
    }

    @Override
    protected VirtController getController(VirtItem item) {
        // Remote virts get a controller bound to the server controller; every other item must be a
        // LocalVirtItem for the cast to hold.
        return controllers.computeIfAbsent(item, virt -> virt instanceof RemoteVirtItem remote
                ? controllerFactory.createController(remote, serverController)
                : controllerFactory.createController((LocalVirtItem<?>) virt));
    }

    private class VirtsModel extends AbstractTableModel {
        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        @Override
        public Object getValueAt(int row, int column) {
            VirtItem item = rows.get(row);
            return switch (column) {
                case 0 -> item.getTitle();
                case 1 -> item.isRunning() ? "Running" : "Stopped";
                case 2 -> item.getLocation();
                case 3 -> item.getReceived();
                case 4 -> item.getSent();
                case 5 -> item.getErrors();
                default -> item.getTime();
            };
        }
    }
}
