/*
 * Transaction log view for a remote virt server, built with the remote flag set so that its export
 * button is shown. It replaces the parent's export path: the chosen file receives a JSON array
 * holding the data of every logged row, written by the shared response mapper instead of an
 * exporter picked by file extension. The virt name used in the suggested file name comes only from
 * setVirtualName, because this constructor leaves it empty.
 */
package com.welvitro.servicev.view.virt.log.table;

import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.servicev.json.HttpVirtResponseJsonMapper;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VirtServerExporterTransactionLogTableView extends VirtTransactionLogTableView {
    private static final Logger log = LoggerFactory.getLogger(VirtServerExporterTransactionLogTableView.class);

    public VirtServerExporterTransactionLogTableView(InspectorHost inspectorHost) {
        super(true, inspectorHost);
    }
    @Override
    public void exportTransactionLog() {
        // Suggests a name made of the virt name, a hyphen, the current date-time and .json; a
        // cancelled dialog returns null and shows the create-file error.
        File file = UISupport.getFileDialogs().saveAs(this, TITLE, JSON, FILE_TYPE, new File(String.format("%s-%s%s", virtualName, DateUtil.formatDateTime(new Date(System.currentTimeMillis())), JSON)));
        if (file != null) {
            createVirtserverTransactionLogFile(file);
        } else {
            UISupport.showErrorMessage(TRANSACTION_LOG_UNABLE_TO_CREATE_FILE_ERROR);
        }
    }

    private void createVirtserverTransactionLogFile(File file) {
        try {
            // Each row contributes only its getData value, in table order from oldest to newest;
            // an IOException is logged with its trace and its message is appended to the error
            // dialog.
            HttpVirtResponseJsonMapper.getMapper().writeValue(file, tableModel.getLines().stream().map(TransactionLogItem::getData).toList());
            UISupport.showInfoMessage(TRANSACTION_LOG_DOWNLOAD_SUCCESSFULLY);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            UISupport.showErrorMessage(TRANSACTION_LOG_FAILED_DOWNLOAD_ERROR + e.getMessage());
        }
    }

    public void setVirtualName(String virtualName) {
        this.virtualName = virtualName;
    }
}
