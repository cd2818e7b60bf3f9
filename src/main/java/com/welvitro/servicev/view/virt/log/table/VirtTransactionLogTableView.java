/*
 * Swing panel that shows a virt's transaction log as a table, with a toolbar for preferences,
 * pause, clear, export and a text filter. Rows enter through addRow, which turns a message
 * container into a TransactionLogItem through the log adaptor and passes it to the model; the
 * model holds rows back while the pause flag shared with the pause button is set. Selecting an
 * incoming or outgoing cell picks a request or response inspector, which the inspector host shows
 * on the next mouse press. Export hands the model to an exporter chosen by file extension. table
 * exists only after build has run.
 */
package com.welvitro.servicev.view.virt.log.table;

import com.eviware.soapui.impl.wsdl.actions.iface.AbstractSwingAction;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.model.iface.MessageContainer;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.swing.JTableFactory;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.ready.history.view.SoapUIResultsStyles;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.slm.SlmToolsFactory;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.ready.ui.panel.ReadyApiModulePanel;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.TransactionLog;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.virt.http.LocalHttpVirtItem;
import com.welvitro.servicev.view.virt.VirtTableCellHeaderRenderer;
import com.welvitro.servicev.view.virt.log.TransactionLogView;
import com.welvitro.servicev.view.virt.log.VirtTransactionLogAdaptor;
import com.welvitro.servicev.view.virt.log.table.exporter.Exporter;
import com.welvitro.servicev.view.virt.log.table.model.TransactionLogData;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.JTableHeader;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.Filter;
import org.jdesktop.swingx.decorator.FilterPipeline;
import org.jdesktop.swingx.decorator.PatternFilter;

public class VirtTransactionLogTableView extends ReadyApiModulePanel implements TransactionLogView {

    public static final String FILTER_LABEL_TEXT = "Filter";
    public static final String TITLE = "Export transaction log";
    public static final String JSON = ".json";
    public static final String FILE_TYPE = "Json (*.json)";
    public static final String TRANSACTION_LOG_DOWNLOAD_SUCCESSFULLY = "The virtual transaction log downloaded successfully.";
    public static final String TRANSACTION_LOG_UNABLE_TO_CREATE_FILE_ERROR = "Failed to download transaction log. Unable to create file.";
    public static final String TRANSACTION_LOG_FAILED_DOWNLOAD_ERROR = "Failed to download transaction log. ";

    /**
     * Protected so the remote exporter subclass can read the rows.
     */
    protected VirtTransactionLogTableModel tableModel;

    /**
     * Empties the rows and any pending items through clearRows.
     */
    private class ClearButtonAction extends AbstractSwingAction<WsdlDataSourceTestStep> {

        public static final String ACTION_DESCRIPTION = "Clear the transaction log";
        public static final String ACTION_ICON_PATH = "/brush.png";

        public ClearButtonAction() {
            super("", ACTION_DESCRIPTION, ACTION_ICON_PATH);
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent, WsdlDataSourceTestStep targetedObject) {
            clearRows();
        }
    }

    /**
     * Runs exportTransactionLog, which the remote subclass overrides.
     */
    private class ExportButtonAction extends AbstractSwingAction<WsdlDataSourceTestStep> {

        public static final String ACTION_DESCRIPTION = "Export the transaction log";
        public static final String ACTION_ICON_PATH = "/import.png";

        public ExportButtonAction() {
            super("", ACTION_DESCRIPTION, ACTION_ICON_PATH);
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent, WsdlDataSourceTestStep targetedObject) {
            exportTransactionLog();
        }
    }

    /**
     * Used in the suggested export file name and in the export data; empty until the virt item
     * constructor or a subclass sets it.
     */
    protected String virtualName = "";
    /**
     * Turns message containers into entries and provides inspectors; addRow and onCellSelection
     * need it, set by the virt item constructor or setLogAdaptor.
     */
    private VirtTransactionLogAdaptor logAdaptor;
    private final InspectorHost inspectorHost;
    private JXTable table;
    /**
     * When true, show the setup button that opens the transaction log preferences,
     * when false hide it
     */
    private boolean setupButtonVisible;
    /**
     * When true, the transaction log is paused and incoming transactions are queued,
     * when false they are added to the log
     */
    private final AtomicBoolean transactionLogPaused;
    /**
     * True except when built from a virt item; build uses it to choose a top gap of 0 or 8 for the
     * button row.
     */
    private boolean isSubPanel;
    /**
     * Inspector chosen by the last incoming or outgoing cell selection; it stays set after other
     * selections and is shown on every mouse press.
     */
    private InspectorPanel rowInspector = null;
    /**
     * Keeps track of the current selection row that we want to inspect
     */
    private TransactionLogItem currentSelectionItem = null;
    /**
     * Keeps track of the currently selected column
     */
    private int currentColumn = -1;
    private String virtualId = "";
    /**
     * Created with the field so the model listener registered in the constructor can toggle it
     * before build places it in the toolbar.
     */
    JButton exportButton = new JButton(new ExportButtonAction());
    private SlmToolsFactory slmToolsFactory = LicenseBootstrap.getSlmToolsFactory();
    private LicenseService licenseService = LicenseBootstrap.getLicenseService();
    public boolean isRemoteView = false;
    private boolean isLocalHttpVirt = false;

    /**
     * Leaves isSubPanel true and does not call doBuild; the remote flag makes the export button
     * visible.
     */
    public VirtTransactionLogTableView(boolean isRemoteView, InspectorHost inspectorHost) {
        this(inspectorHost, true);
        this.isRemoteView = isRemoteView;
    }

    /**
     * Replaces the license and tool helpers taken from LicenseBootstrap and sets the id that goes
     * into the export data.
     */
    public VirtTransactionLogTableView(InspectorHost inspectorHost, SlmToolsFactory slmToolsFactory, LicenseService licenseService, String virtualId) {
        this(inspectorHost, true);
        this.slmToolsFactory = slmToolsFactory;
        this.licenseService = licenseService;
        this.virtualId = virtualId;
    }

    /**
     * Constructor shared by the public constructors
     *
     * @param inspectorHost inspector host
     */
    private VirtTransactionLogTableView(InspectorHost inspectorHost, boolean setupButtonVisible) {
        this.inspectorHost = inspectorHost;
        this.setupButtonVisible = setupButtonVisible;
        // A single flag shared by the model, its replay task and the pause button, so pausing in
        // the UI holds rows back in the model.
        this.transactionLogPaused = new AtomicBoolean(false);
        tableModel = new VirtTransactionLogTableModel(transactionLogPaused);
        // Re-evaluates export availability after each model event, including events fired from the
        // model's replay task.
        tableModel.addTableModelListener(listener -> exportButton.setEnabled(tableModel.hasLines()));
        isSubPanel = true;
        setLayout(new MigLayout("wrap", "0[grow,fill]0", "0[grow,fill]0"));
    }

    /**
     * Builds the view for a virt item and fills it with the entries already logged by its runner
     *
     * @param inspectorHost    inspector host
     * @param virtServer       engine running the virt
     * @param virtualItem      virt item
     * @param virtLogExtractor virt extractor
     */
    public VirtTransactionLogTableView(InspectorHost inspectorHost, SvpEngine virtServer, VirtItem virtualItem, VirtTransactionLogAdaptor virtLogExtractor) {
        this(inspectorHost, true);
        logAdaptor = virtLogExtractor;
        virtualName = virtualItem.getTitle();
        virtualId = virtualItem.getVirtID();
        isLocalHttpVirt = virtualItem instanceof LocalHttpVirtItem;
        // Without an engine or a runner the view starts empty; otherwise earlier transactions are
        // replayed as rows, trimmed to the log limit.
        if (virtServer != null) {
            VirtRunner virtRunner = virtServer.getVirtRunner(virtualItem.getVirt());
            if (virtRunner != null) {
                populateLogWithOlderEntries(virtRunner);
            }
        }
        // Set before doBuild, after the older entries are loaded.
        isSubPanel = false;
        doBuild();
    }

    public void setLogAdaptor(VirtTransactionLogAdaptor logAdaptor) {
        this.logAdaptor = logAdaptor;
    }

    public JXTable getTable() {
        return table;
    }

    private void populateLogWithOlderEntries(VirtRunner virtRunner) {
        TransactionLog transactionLog = virtRunner.getTransactionLog();
        if (transactionLog != null) {
            List transactions = transactionLog.getTransactions();
            // Each transaction is a list of messages, and every message becomes its own row, in
            // order.
            if (transactions != null && transactions.size() > 0) {
                for (Object transaction : transactions) {
                    ((List) transaction).forEach(message -> addRow((MessageContainer) message));
                }
            }
        }
    }

    @Override
    public void addRow(MessageContainer messageContainer) {
        // logAdaptor must be set first, or this throws a NullPointerException.
        VirtTransactionLogAdaptor.VirtTransactionLogEntry logEntry = logAdaptor.entryFrom(messageContainer);
        TransactionLogItem item = new TransactionLogItem(logEntry.getIncoming(), logEntry.getOutgoing(), logEntry.getError(), messageContainer);
        // While paused, the model queues the item instead of showing it.
        tableModel.addLine(item);
    }

    @Override
    public void activate() {
    }

    @Override
    public void deactivate() {
    }

    public void onCellSelection(int row, int column) {
        // Negative indices come from an emptied selection and are ignored.
        if (row < 0 || column < 0) {
            return;
        }

        // the status icon column has no inspector, select the incoming cell instead
        if (column == 0) {
            table.changeSelection(row, 1, false, false);
            return;
        }

        // Filtering and sorting reorder view rows, so the model index is needed to pick the item.
        // Column indices are used as they are, because reordering is off and the hidden column is
        // last.
        int modelIndex = table.convertRowIndexToModel(row);

        TransactionLogItem clicked = tableModel.getValueAt(modelIndex);
        if (clicked == null)
            return;

        currentColumn = column;
        currentSelectionItem = clicked;

        // Column 3 is hidden and cannot be selected, so only columns 1 and 2 change the inspector.
        switch (column) {
            case 1:
                rowInspector = logAdaptor.getRequestInspector(clicked.getData());
                break;
            case 2:
                rowInspector = logAdaptor.getResponseInspector(clicked.getData());
                break;
        }
    }





    @Override
    public Component build() {
        JPanel panel = new JPanel(new MigLayout("wrap", "0[grow,fill]0", "0[][grow, fill]0"));
        JButton pauseButton = new JButton(new PauseButtonAction(transactionLogPaused));
        pauseButton.setOpaque(true);
        pauseButton.setContentAreaFilled(false);
        pauseButton.setBorderPainted(false);
        // Five cells: up to four icon buttons, then the filter cell, which grows to the right.
        JPanel buttonPanel = new JPanel(new MigLayout("", "0[][][][][right, grow, fill]0", isSubPanel ? "0[]0" : "8[]0"));
        buttonPanel.setBackground(GlobalStyles.Common.BACKGROUND_COLOR);
        if (setupButtonVisible) {
            JButton vsButton = new JButton(new ShowTransactionLogPreferencesAction());
            vsButton.setOpaque(true);
            vsButton.setContentAreaFilled(false);
            vsButton.setBorderPainted(false);
            buttonPanel.add(vsButton);
        }
        buttonPanel.add(pauseButton);
        JButton clearButton = new JButton(new ClearButtonAction());
        clearButton.setOpaque(true);
        clearButton.setContentAreaFilled(false);
        clearButton.setBorderPainted(false);
        buttonPanel.add(clearButton);

        // Initial state for rows already loaded, for example by populateLogWithOlderEntries; after
        // that the model listener keeps it current.
        exportButton.setEnabled(tableModel.hasLines());
        exportButton.setOpaque(true);
        exportButton.setContentAreaFilled(false);
        exportButton.setBorderPainted(false);
        // Shown only for a remote view or a local HTTP virt.
        exportButton.setVisible( isRemoteView || isLocalHttpVirt);
        buttonPanel.add(exportButton);

        JPanel filterPanel = new JPanel(new MigLayout("", "0[][grow,fill]0", "0[]0"));
        filterPanel.add(new JLabel(FILTER_LABEL_TEXT));
        JTextField filter = new JTextField();

        //Update the filter as the user types
        filter.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                updateFilter();
            }

            public void removeUpdate(DocumentEvent e) {
                updateFilter();
            }

            public void insertUpdate(DocumentEvent e) {
                updateFilter();
            }

            public void updateFilter() {
                String text = filter.getText();
                // Blank text removes the filter. Otherwise the text is quoted so that characters
                // such as . or * match literally, and is wrapped in .* to match anywhere, without
                // regard to case, in hidden column 3, which holds the incoming and outgoing text.
                if (text == null || text.trim().length() == 0) {
                    table.setFilters(null);
                } else {
                    FilterPipeline pipeline = new FilterPipeline(new Filter[] {new PatternFilter(".*" + Pattern.quote(text) + ".*", Pattern.CASE_INSENSITIVE, 3)});
                    table.setFilters(pipeline);
                }
            }
        });
        filterPanel.add(filter);
        // Filter cell is 100 pixels minimum, 300 preferred and 300 maximum.
        buttonPanel.add(filterPanel, "width 100:300:300");

        panel.add(buttonPanel);
        table = JTableFactory.getInstance().makeJXTable(tableModel);
        table.setPreferredScrollableViewportSize(new Dimension(100, 100));
        // Only wide enough for the status icon.
        table.getColumnModel().getColumn(0).setMaxWidth(32);

        table.setShowGrid(false);
        table.setCellSelectionEnabled(true);
        table.setShowVerticalLines(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setSelectionBackground(SoapUIResultsStyles.tableSelectionForeground());
        table.setFont(SoapUIResultsStyles.defaultTableFont());

        table.setRowHeight(60);
        // Hidden from view but kept in the model so the filter can read it; the icon column cannot
        // be sorted.
        table.getColumnExt(3).setVisible(false);
        table.getColumnExt(0).setSortable(false);

        JTableHeader header = table.getTableHeader();
        header.setBorder(SoapUIResultsStyles.tableHeaderBorder());
        header.setDefaultRenderer(new VirtTableCellHeaderRenderer());
        header.setReorderingAllowed(false);
        CommonJScrollPane scrollPane = new CommonJScrollPane(table);

        // Cell selection can change the row or only the column, so both selection models report to
        // a SelectionListener.
        table.getColumnModel().getSelectionModel().addListSelectionListener(new SelectionListener(this, false));
        table.getSelectionModel().addListSelectionListener(new SelectionListener(this, true));
        // On every press the host shows the most recently chosen inspector, even when the press
        // does not change the selection.
        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (rowInspector != null) {
                    inspectorHost.showInspector(rowInspector);
                }
            }

        });

        panel.add(scrollPane);
        return panel;
    }

    @Override
    public void clearRows() {
        tableModel.clear();
    }

    /**
     * Export the transaction Log
     */
    public void exportTransactionLog() {
        // Suggests a name made of the virt name, a hyphen, the current date-time and .json; a
        // cancelled dialog returns null and shows the create-file error.
        File file = UISupport.getFileDialogs().saveAs(this, TITLE, JSON, FILE_TYPE, new File(String.format("%s-%s%s", virtualName, DateUtil.formatDateTime(new Date(System.currentTimeMillis())), JSON)));
        if (file != null) {
            rapiTransactionLog(file);
        } else {
            UISupport.showErrorMessage(TRANSACTION_LOG_UNABLE_TO_CREATE_FILE_ERROR);
        }
    }

    private void rapiTransactionLog(File file) {
        TransactionLogData transactionLogData = new TransactionLogData(slmToolsFactory, tableModel, virtualName, virtualId, licenseService);
        // The exporter is picked by the chosen file's extension, so editing the extension changes
        // the format; a false result shows nothing here.
        Exporter exporter = Exporter.Factory.getExporter(FilenameUtils.getExtension(file.getName()));
        if (exporter.export(transactionLogData, file)) {
            UISupport.showInfoMessage(TRANSACTION_LOG_DOWNLOAD_SUCCESSFULLY);
        }
    }
}
