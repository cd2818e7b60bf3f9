/*
 * Links three views through lists that run parallel to the table rows. refresh fills the
 * assertions table together with rowNames and rowSummaries in one order. showFailures fills the
 * failures table together with lastFailures in one order. showRequest finds the request by the
 * selected failure row. Each step ends by calling the next, so a refresh runs all the way down to
 * the request panel. An observable container is listened to only while the view is displayed, and
 * each change schedules refresh on the Swing event thread.
 */
package com.welvitro.servicev.view.virt.inspectors;

import com.eviware.soapui.model.iface.MessageContainer;
import com.eviware.soapui.support.DateUtil;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.AssertionFullName;
import com.welvitro.servicev.core.model.AssertionSummary;
import com.welvitro.servicev.core.model.AssertionSummaryContainer;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.VirtAssertionSummary;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.model.impl.AssertionResultKey;
import com.welvitro.servicev.core.model.impl.ObservableMutableAssertionSummaryContainer;
import com.welvitro.servicev.provider.LocalVirtResourcesProvider;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The assertion results of a virt summed per assertion: a row per assertion with its operation,
 * path, how often it ran and how often it failed. Selecting a row lists its failures by error
 * message; selecting a failure shows the request it failed on last, taken from the transaction log
 * of the local runner and shown by the request inspector of the provider for this kind of virt.
 * A summary of a running virt is followed as results come in.
 */
public class VirtAssertionResultSummaryView extends JPanel {

    static final String[] ASSERTION_COLUMNS = {"Assertion", "Operation", "Path", "Total", "Failed"};
    static final String[] FAILURE_COLUMNS = {"Error", "Count", "Last failed"};

    private final AssertionSummaryContainer summaryContainer;
    private final VirtItem item;
    private final Set<LocalVirtResourcesProvider> localResourcesProviders;

    private final JLabel totals = new JLabel();
    private final DefaultTableModel assertionsModel = readOnlyModel(ASSERTION_COLUMNS);
    private final DefaultTableModel failuresModel = readOnlyModel(FAILURE_COLUMNS);
    private final JTable assertionsTable = new JTable(assertionsModel);
    private final JTable failuresTable = new JTable(failuresModel);
    private final JPanel requestPanel = new JPanel(new BorderLayout());
    /**
     * rowSummaries and rowNames hold, for each row of the assertions table, the summary and key
     * shown in that row. Selections are mapped to them by row index, so they must stay in table
     * order.
     */
    private final List<AssertionSummary> rowSummaries = new ArrayList<>();
    private final List<AssertionFullName> rowNames = new ArrayList<>();
    /**
     * One entry per row of the failures table: the latest failure key for that error, or null when
     * its key list was empty.
     */
    private final List<AssertionResultKey> lastFailures = new ArrayList<>();
    /**
     * Each change from the container is handed to the event thread with invokeLater instead of
     * refreshing in the caller's thread.
     */
    private final PropertyChangeListener summaryListener = event -> SwingUtilities.invokeLater(this::refresh);

    public VirtAssertionResultSummaryView(AssertionSummaryContainer summaryContainer, VirtItem item,
                                          Set<LocalVirtResourcesProvider> localResourcesProviders) {
        super(new BorderLayout());
        this.summaryContainer = summaryContainer;
        this.item = item;
        this.localResourcesProviders = localResourcesProviders;

        // With single selection, getSelectedRow always names the one assertion or failure being
        // looked at.
        assertionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        failuresTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Adjusting events are skipped, so the failures are rebuilt once per settled selection and
        // not at every step of a mouse drag.
        assertionsTable.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                showFailures();
            }
        });
        failuresTable.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                showRequest();
            }
        });

        // Failures sit on the left and the request on the right, and extra space is split evenly
        // between them.
        JSplitPane details = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(failuresTable), requestPanel);
        details.setResizeWeight(0.5);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(assertionsTable), details);
        split.setResizeWeight(0.5);
        add(totals, BorderLayout.NORTH);
        add(split, BorderLayout.CENTER);
        refresh();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The listener is registered only while the view is displayed, and the view refreshes at
        // once so that changes made while it was hidden show up.
        if (summaryContainer instanceof ObservableMutableAssertionSummaryContainer observable) {
            observable.addPropertyChangeListener(summaryListener);
            refresh();
        }
    }

    @Override
    public void removeNotify() {
        // The listener is removed before super.removeNotify, so a view taken off screen stops
        // getting updates; addNotify and removeNotify keep the registration paired.
        if (summaryContainer instanceof ObservableMutableAssertionSummaryContainer observable) {
            observable.removePropertyChangeListener(summaryListener);
        }
        super.removeNotify();
    }

    /**
     * Reads the summary again, keeping the selected assertion selected.
     */
    private void refresh() {
        int selected = assertionsTable.getSelectedRow();
        // The selected name must be read before rowNames is cleared, because it is found by the
        // old row index.
        AssertionFullName selectedName = selected < 0 ? null : rowNames.get(selected);

        // For example, 3 failures out of 40 results gives "3 of 40 assertion results failed".
        totals.setText(summaryContainer.failuresCount() + " of " + summaryContainer.totalCount() + " assertion results failed");
        List<Map.Entry<AssertionFullName, AssertionSummary>> entries =
                new ArrayList<>(summaryContainer.getAssertionSummaryByAssertionFullName().entrySet());
        // Rows are sorted by assertion name, then operation, then path, so the row order stays
        // stable between refreshes.
        entries.sort(Comparator.comparing((Map.Entry<AssertionFullName, AssertionSummary> e) -> e.getKey().getAssertionName())
                .thenComparing(e -> e.getKey().getOperation()).thenComparing(e -> e.getKey().getPath()));
        rowNames.clear();
        rowSummaries.clear();
        assertionsModel.setRowCount(0);
        for (Map.Entry<AssertionFullName, AssertionSummary> entry : entries) {
            AssertionFullName name = entry.getKey();
            rowNames.add(name);
            rowSummaries.add(entry.getValue());
            assertionsModel.addRow(new Object[] {name.getAssertionName(), name.getOperation(), name.getPath(),
                    entry.getValue().getTotalCount(), entry.getValue().getFailuresCount()});
        }
        // indexOf compares names with equals, so the same assertion stays selected even if it
        // moved to another row. An assertion that is no longer there leaves nothing selected.
        int index = rowNames.indexOf(selectedName);
        if (index >= 0) {
            assertionsTable.setRowSelectionInterval(index, index);
        }
        // Called even when the selection was restored, so the failures table always reflects the
        // summaries just read.
        showFailures();
    }

    /**
     * The failures of the selected assertion, one row per error message with the time it last
     * occurred.
     */
    private void showFailures() {
        // The table and lastFailures are cleared together, so lastFailures keeps exactly one entry
        // per row.
        failuresModel.setRowCount(0);
        lastFailures.clear();
        int row = assertionsTable.getSelectedRow();
        if (row >= 0) {
            // One assertion can hold several VirtAssertionSummary parts. Their errors are listed
            // one after another, so the same message can appear in more than one row.
            for (VirtAssertionSummary summary : rowSummaries.get(row).getAssertionSummaries()) {
                for (Map.Entry<String, List<AssertionResultKey>> failure : summary.getTimestampsByError().entrySet()) {
                    List<AssertionResultKey> keys = failure.getValue();
                    AssertionResultKey last;
                    int count;
                    // The key list's own monitor is held while it is counted and scanned, so the
                    // count and the latest key are taken from the same contents.
                    synchronized (keys) {
                        count = keys.size();
                        // The latest key is chosen by nano time, not by timestamp: keys with nano
                        // times 5, 9 and 7 give the key with 9. An empty list gives null and an
                        // empty "Last failed" cell.
                        last = keys.stream().max(Comparator.comparingLong(AssertionResultKey::getNanoTime)).orElse(null);
                    }
                    lastFailures.add(last);
                    failuresModel.addRow(new Object[] {failure.getKey(), count,
                            last == null ? "" : DateUtil.formatDateTime(new Date(last.getTimestamp()))});
                }
            }
        }
        // Run again because the failure rows were just replaced, so any earlier failure selection
        // no longer matches them.
        showRequest();
    }

    private void showRequest() {
        int row = failuresTable.getSelectedRow();
        JComponent shown;
        // With no failure selected, or no key for the selected error, a hint is shown instead of a
        // request.
        if (row < 0 || lastFailures.get(row) == null) {
            shown = new JLabel("Select a failure to see the request it failed on");
        } else {
            shown = requestComponent(lastFailures.get(row).getTimestamp());
        }
        // The panel's whole content is replaced; revalidate and repaint make the new child lay out
        // and draw after the panel was already shown.
        requestPanel.removeAll();
        requestPanel.add(shown, BorderLayout.CENTER);
        requestPanel.revalidate();
        requestPanel.repaint();
    }

    /**
     * The request is found by the failure's timestamp in the local runner's transaction log. A
     * missing virt, a missing runner or no matching entry each leads to an explanatory label.
     */
    private JComponent requestComponent(long timestamp) {
        Virt<?, ?> virt = item.getVirt();
        VirtRunner runner = virt == null ? null : virt.getVirtRunner();
        MessageContainer message = runner == null ? null : runner.getTransactionLog().findMessageByTimestamp(timestamp);
        if (message == null) {
            return new JLabel("The request is not in the transaction log of this virt");
        }
        // The virt's state is copied into a RemoteVirtState keyed by the item's id, so the
        // providers can be asked whether they handle this kind of virt.
        RemoteVirtState state = new RemoteVirtState(item.getVirtID());
        virt.synchTo(state);
        // The first provider that accepts the state is used. When more than one accepts, the
        // iteration order of the set decides which one.
        Optional<LocalVirtResourcesProvider> provider =
                localResourcesProviders.stream().filter(p -> p.canHandle(state)).findFirst();
        if (provider.isEmpty()) {
            return new JLabel("Requests of this kind of virt cannot be shown");
        }
        return provider.get().getTransactionLogAdaptor().getRequestInspector(message).getComponent();
    }

    /**
     * Both tables use this model, so no cell can be edited and the parallel lists cannot drift
     * from what is shown.
     */
    private static DefaultTableModel readOnlyModel(String[] columns) {
        return new DefaultTableModel(columns, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
    }
}
