/*
 * Lists the transaction log of a virt deployed on a VirtServer. Server calls run on the executor,
 * and every answer is applied on the Swing event thread. refresh loads the deployment list into
 * the combo box and then calls fetchLog. fetchLog takes the adaptor of the first resources
 * provider that handles the selected virt and loads that deployment's exchanges into the list
 * model. The renderer and the Request and Response buttons all use that adaptor, and a counter
 * drops log answers that arrive after a newer fetch has started.
 */
package com.welvitro.servicev.view.virt.log;

import com.eviware.soapui.model.iface.MessageContainer;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.http.impl.SerializableMockResultMessageExchange;
import com.welvitro.servicev.provider.LocalVirtResourcesProvider;
import com.welvitro.servicev.server.proxy.SvpServerProxy;
import com.welvitro.servicev.server.proxy.response.DeploymentListResponse;
import com.welvitro.servicev.server.proxy.response.SvpProxyResponse;
import com.welvitro.servicev.server.proxy.response.TransactionLogResponse;
import com.welvitro.servicev.view.virt.log.virtserver.table.VirtComboItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The transaction log of a virt deployed on a VirtServer as a plain list, one line per exchange:
 * its time, the first line of the request and of the response, errors in red. The log of the
 * deployment picked in the combo box is fetched when it is picked and on Refresh; the selected
 * exchange's request or response is shown in the inspector host.
 */
public class VirtServerTransactionLogView extends JPanel implements TransactionLogView {

    /**
     * Prefix of the status text when the deployment list or a log cannot be fetched; the server's
     * error message follows it.
     */
    static final String FAILED_MESSAGE = "Failed to fetch the transaction log: ";

    private final InspectorHost inspectorHost;
    private final Executor executor;
    private final SvpServerProxy server;
    private final Set<LocalVirtResourcesProvider> resourcesProviders;
    private final DefaultComboBoxModel<VirtComboItem> deployments = new DefaultComboBoxModel<>();
    private final DefaultListModel<MessageContainer> rows = new DefaultListModel<>();
    private final JList<MessageContainer> list = new JList<>(rows);
    private final JLabel status = new JLabel();
    /**
     * Set by fetchLog before the log is requested and read by the renderer and showSelected; it
     * stays null until a deployment with a matching provider has been picked.
     */
    private VirtTransactionLogAdaptor adaptor;
    // counts the fetches: only the answer to the last one is shown
    private int fetches;
    /**
     * True while refresh rebuilds the combo model; removing, adding and selecting items there
     * fires the combo's action listener, and without this flag each of those events would start
     * its own fetch.
     */
    private boolean filling;

    public VirtServerTransactionLogView(InspectorHost inspectorHost, Executor executor, SvpServerProxy server,
                                        Set<LocalVirtResourcesProvider> resourcesProviders) {
        super(new BorderLayout());
        this.inspectorHost = inspectorHost;
        this.executor = executor;
        this.server = server;
        this.resourcesProviders = resourcesProviders;
        JComboBox<VirtComboItem> combo = new JComboBox<>(deployments);
        combo.addActionListener(e -> {
            if (!filling) {
                fetchLog();
            }
        });
        JButton refresh = new JButton("Refresh");
        refresh.addActionListener(e -> refresh());
        JButton request = new JButton("Request");
        request.addActionListener(e -> showSelected(true));
        JButton response = new JButton("Response");
        response.addActionListener(e -> showSelected(false));
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Virtual Services:"));
        top.add(combo);
        top.add(refresh);
        top.add(request);
        top.add(response);
        top.add(status);
        add(top, BorderLayout.NORTH);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new EntryRenderer());
        // The request inspector is built only once the selection settles, not for each
        // intermediate step.
        list.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                showSelected(true);
            }
        });
        add(new JScrollPane(list), BorderLayout.CENTER);
        // The deployments are listed as soon as the view is built, and that answer triggers the
        // first log fetch.
        refresh();
    }

    /**
     * Lists the server's deployments again, keeping the picked one when it is still there, and
     * fetches its log.
     */
    public void refresh() {
        // The proxy call runs off the event thread; the combo and status are only touched inside
        // invokeLater.
        executor.execute(() -> {
            DeploymentListResponse response = server.getDeployments();
            SwingUtilities.invokeLater(() -> {
                // On failure the old deployment list and rows stay as they are, and only the
                // status changes.
                if (response.getResponse() != SvpProxyResponse.Response.SUCCESS) {
                    status.setText(FAILED_MESSAGE + response.getErrorMessage());
                    return;
                }
                VirtComboItem picked = (VirtComboItem) deployments.getSelectedItem();
                filling = true;
                deployments.removeAllElements();
                VirtComboItem select = null;
                for (DeploymentSummary deployment : response.getDeploymentSummaryList()) {
                    VirtComboItem item = new VirtComboItem(deployment);
                    deployments.addElement(item);
                    // Items are matched by deployment ID because the refilled items are new
                    // objects. If the picked deployment is gone, the first item added stays
                    // selected, since DefaultComboBoxModel selects an item added to an empty
                    // model. An empty list leaves nothing selected.
                    if (picked != null && item.getDeploymentID().equals(picked.getDeploymentID())) {
                        select = item;
                    }
                }
                if (select != null) {
                    deployments.setSelectedItem(select);
                }
                filling = false;
                // One fetch for the final selection, made only after filling is cleared.
                fetchLog();
            });
        });
    }

    /**
     * The rows come from the adaptor of the provider that handles the deployment's kind of virt;
     * a kind no provider handles is said in the status.
     */
    private void fetchLog() {
        VirtComboItem item = (VirtComboItem) deployments.getSelectedItem();
        // Rows are cleared and the counter is bumped even when nothing is selected or no provider
        // matches, so an answer still pending for the previous deployment is dropped rather than
        // shown.
        clearRows();
        fetches++;
        if (item == null) {
            return;
        }
        // The first provider in the set's iteration order that can handle the virt is used.
        LocalVirtResourcesProvider provider = resourcesProviders.stream().filter(p -> p.canHandle(item.getVirt())).findFirst().orElse(null);
        if (provider == null) {
            status.setText("No transaction log for virtual services of type " + item.getVirt().getVirtType());
            return;
        }
        adaptor = provider.getTransactionLogAdaptor();
        // Each fetch takes its own number. For example, fetch 2 is still pending when another
        // deployment is picked, which moves the counter to 3 and then 4; when fetch 2 answers it
        // is ignored, because 2 differs from 4.
        int fetch = ++fetches;
        executor.execute(() -> {
            TransactionLogResponse response = server.getTransactionLog(item.getDeploymentID());
            SwingUtilities.invokeLater(() -> {
                if (fetch != fetches) {
                    return;
                }
                if (response.getResponse() != SvpProxyResponse.Response.SUCCESS) {
                    status.setText(FAILED_MESSAGE + response.getErrorMessage());
                    return;
                }
                // A successful fetch clears an earlier failure or no-provider message.
                status.setText("");
                List<SerializableMockResultMessageExchange> log = response.getTransactionLog();
                log.forEach(this::addRow);
            });
        });
    }

    private void showSelected(boolean request) {
        MessageContainer entry = list.getSelectedValue();
        // Nothing is shown when no row is selected or no adaptor has been chosen yet.
        if (entry != null && adaptor != null) {
            inspectorHost.showInspector(request ? adaptor.getRequestInspector(entry) : adaptor.getResponseInspector(entry));
        }
    }

    @Override
    public void addRow(MessageContainer messageContainer) {
        rows.addElement(messageContainer);
    }

    @Override
    public void clearRows() {
        rows.clear();
    }

    public DefaultListModel<MessageContainer> getRows() {
        return rows;
    }

    public String getStatus() {
        return status.getText();
    }

    private class EntryRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            MessageContainer container = (MessageContainer) value;
            // The entry is rebuilt by the adaptor each time a cell is painted; it is not stored
            // with the row.
            VirtTransactionLogAdaptor.VirtTransactionLogEntry entry = adaptor.entryFrom(container);
            // Only serialized exchanges from the server carry a timestamp; any other container
            // gets an empty time.
            String time = container instanceof SerializableMockResultMessageExchange exchange
                    ? DateUtil.formatFull(new Date(exchange.getTimestamp())) : "";
            String text = time + "   " + firstLine(entry.getIncoming()) + "   \u2192   " + firstLine(entry.getOutgoing());
            super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            if (entry.getError() && !isSelected) {
                setForeground(Color.RED);
            }
            return this;
        }
    }

    private static String firstLine(String text) {
        // Keeps the text before the first newline, so "POST /a\nbody" shows as "POST /a"; text
        // without a newline is kept whole.
        int end = text.indexOf('\n');
        return end < 0 ? text : text.substring(0, end);
    }
}
