package com.welvitro.servicev.view.virt.log.table.model;

import com.eviware.soapui.model.iface.MessageContainer;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.slm.SlmToolsFactory;
import com.welvitro.ready.slm.tokens.UserProfile;
import com.welvitro.servicev.view.virt.log.table.TransactionLogItem;
import com.welvitro.servicev.view.virt.log.table.VirtTransactionLogTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * What an export of a virt's transaction log holds: the virt, who exported it and the rows of the
 * table (all of them, also those the filter hides).
 */
public class TransactionLogData {

    private final String virtName;
    private final String virtId;
    private final String exportedBy;
    private final long exportedAt = System.currentTimeMillis();
    private final List<Row> rows = new ArrayList<>();

    /**
     * The exporting user is the one logged in to the licence server, or else the owner of the
     * first valid licence; empty without either.
     */
    public TransactionLogData(SlmToolsFactory slmToolsFactory, VirtTransactionLogTableModel tableModel, String virtName,
                              String virtId, LicenseService licenseService) {
        this.virtName = virtName;
        this.virtId = virtId;
        UserProfile user = slmToolsFactory == null ? null : slmToolsFactory.getTokenManager().getCurrentUser();
        if (user != null) {
            exportedBy = user.getUserName();
        } else {
            exportedBy = licenseService == null ? "" : licenseService.getUserIdentificationInformation().getEmail();
        }
        synchronized (tableModel.getLines()) {
            for (TransactionLogItem item : tableModel.getLines()) {
                MessageContainer data = item.getData();
                rows.add(new Row(data == null ? 0 : data.getTimestamp(), item.getIncoming(), item.getOutgoing(), item.isError()));
            }
        }
    }

    public String getVirtName() {
        return virtName;
    }

    public String getVirtId() {
        return virtId;
    }

    public String getExportedBy() {
        return exportedBy;
    }

    public long getExportedAt() {
        return exportedAt;
    }

    public List<Row> getRows() {
        return rows;
    }

    /**
     * One row: when the message was logged, its two sides and whether it failed.
     */
    public record Row(long timestamp, String incoming, String outgoing, boolean error) {
    }
}
