package com.welvitro.servicev.view.virt;

import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.UISupport;
import com.welvitro.servicev.core.model.ActivityLog;
import com.welvitro.servicev.server.proxy.SvpServerProxy;
import com.welvitro.servicev.server.proxy.response.ActivityLogResponse;
import com.welvitro.servicev.server.proxy.response.SvpProxyResponse;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The activity log of a VirtServer (which virt was deployed, updated, started, stopped or removed,
 * when and from which client), fetched in the background when the view is made and on each refresh.
 */
public class VirtServerActivityLogView extends JPanel {

    static final String[] COLUMNS = {"Time", "Activity", "Virtual Service", "Client IP"};
    static final String FAILED_MESSAGE = "Failed to fetch the activity log: ";

    private final SvpServerProxy serverProxy;
    private final Executor executor;
    private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JLabel status = new JLabel();

    public VirtServerActivityLogView(SvpServerProxy serverProxy, Executor executor) {
        super(new BorderLayout());
        this.serverProxy = serverProxy;
        this.executor = executor;
        JPanel top = new JPanel(new BorderLayout());
        JButton refresh = new JButton(UISupport.createImageIcon("/refresh_icon.svg"));
        refresh.setToolTipText("Refresh the activity log");
        refresh.addActionListener(e -> refresh());
        top.add(refresh, BorderLayout.WEST);
        top.add(status, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
        refresh();
    }

    /**
     * Fetches the log again; the rows are replaced on the event thread, the newest first as the
     * server sends them. A failure keeps the old rows and shows the server's message.
     */
    public void refresh() {
        executor.execute(() -> {
            ActivityLogResponse response = serverProxy.getActivityLogs();
            SwingUtilities.invokeLater(() -> show(response));
        });
    }

    private void show(ActivityLogResponse response) {
        if (response.getResponse() != SvpProxyResponse.Response.SUCCESS) {
            status.setText(FAILED_MESSAGE + response.getErrorMessage());
            return;
        }
        status.setText("");
        model.setRowCount(0);
        List<ActivityLog> logs = response.getActivityLogs();
        if (logs != null) {
            for (ActivityLog log : logs) {
                model.addRow(new Object[] {DateUtil.formatFull(new Date(log.getTimestamp())), log.getActivityType(), log.getVirtName(),
                        log.getClientIp()});
            }
        }
    }

    public DefaultTableModel getModel() {
        return model;
    }

    public String getStatus() {
        return status.getText();
    }
}
