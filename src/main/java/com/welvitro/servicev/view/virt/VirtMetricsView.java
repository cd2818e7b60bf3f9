package com.welvitro.servicev.view.virt;

import com.eviware.soapui.support.UISupport;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.server.proxy.SvpServerProxy;
import com.welvitro.servicev.server.proxy.response.DeploymentListResponse;
import com.welvitro.servicev.server.proxy.response.SvpProxyResponse;

import java.awt.BorderLayout;
import java.util.concurrent.Executor;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The figures of a VirtServer's virts, the same the server reports as its metrics: how many are
 * deployed and running, and per virt the requests received, responses sent, errors and the uptime
 * of a running one. Fetched in the background when made and on each refresh.
 */
public class VirtMetricsView extends JPanel {

    static final String[] COLUMNS = {"Virtual Service", "Running", "Transactions", "Sent", "Errors", "Uptime (s)"};
    static final String FAILED_MESSAGE = "Failed to fetch the metrics: ";

    private final SvpServerProxy serverProxy;
    private final Executor executor;
    private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JLabel summary = new JLabel();

    public VirtMetricsView(SvpServerProxy serverProxy, Executor executor) {
        super(new BorderLayout());
        this.serverProxy = serverProxy;
        this.executor = executor;
        JPanel top = new JPanel(new BorderLayout());
        JButton refresh = new JButton(UISupport.createImageIcon("/refresh_icon.svg"));
        refresh.setToolTipText("Refresh the metrics");
        refresh.addActionListener(e -> refresh());
        top.add(refresh, BorderLayout.WEST);
        top.add(summary, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
        refresh();
    }

    public void refresh() {
        executor.execute(() -> {
            DeploymentListResponse response = serverProxy.getDeployments();
            long now = System.currentTimeMillis();
            SwingUtilities.invokeLater(() -> show(response, now));
        });
    }

    /**
     * A failed fetch keeps the old rows and says why. The uptime is left empty for a stopped virt
     * or one without a start time.
     */
    private void show(DeploymentListResponse response, long now) {
        if (response.getResponse() != SvpProxyResponse.Response.SUCCESS) {
            summary.setText(FAILED_MESSAGE + response.getErrorMessage());
            return;
        }
        model.setRowCount(0);
        int running = 0;
        for (DeploymentSummary deployment : response.getDeploymentSummaryList()) {
            RemoteVirtState state = deployment.getVirtItem();
            boolean up = state.isRunning() || state.isRunningStartup();
            if (up) {
                running++;
            }
            Object uptime = up && state.getStartTime() > 0 ? (now - state.getStartTime()) / 1000 : "";
            model.addRow(new Object[] {state.getTitle(), up ? "Yes" : "No", state.getReceived(), state.getSent(), state.getErrors(), uptime});
        }
        summary.setText(String.format("Deployed: %d, running: %d, allowed to run at once: %d", model.getRowCount(), running,
                response.getConcurrentVirtsAllowed()));
    }

    public DefaultTableModel getModel() {
        return model;
    }

    public String getSummary() {
        return summary.getText();
    }
}
