/*
 * Shows the transaction log of one deployment on a VirtServer, chosen in a combo box that is
 * filled from the server's deployment list. The constructor builds the UI, registers with the
 * event bus and starts a poll loop on the executor. Every 10 seconds that loop fetches the log,
 * once a login event for this server has arrived. Each fetch runs on the executor and hands its
 * result to the Swing thread. There only exchanges newer than the last recorded timestamp are
 * appended, and a card panel switches between the log, a fetching message and a failure message.
 * Changing the selection swaps the log adaptor for the one from the matching resources provider
 * and resets the rows. release() stops the loop from rescheduling itself and unregisters from the
 * bus.
 */
package com.welvitro.servicev.view.virt.log.virtserver.table;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.iface.MessageContainer;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.ui.panel.ReadyApiModulePanel;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.http.impl.SerializableMockResultMessageExchange;
import com.welvitro.servicev.event.HttpRemoteVirtSelectedMessage;
import com.welvitro.servicev.provider.LocalVirtResourcesProvider;
import com.welvitro.servicev.server.events.VirtServerDisconnectedMessage;
import com.welvitro.servicev.server.events.VirtServerLoggedInMessage;
import com.welvitro.servicev.server.proxy.SvpServerProxy;
import com.welvitro.servicev.server.proxy.response.SvpProxyResponse;
import com.welvitro.servicev.server.proxy.response.TransactionLogResponse;
import com.welvitro.servicev.view.virt.log.TransactionLogView;
import com.welvitro.servicev.view.virt.log.VirtTransactionLogAdaptor;
import com.welvitro.servicev.view.virt.log.table.VirtServerExporterTransactionLogTableView;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;
import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class responsible for entire Transaction Log view for VirtServer deployments.
 */
public class VirtServerTransactionLogTableView extends ReadyApiModulePanel implements Releasable, TransactionLogView {

    /**
     * Animated image in the spinner label, made visible while the deployment list is being
     * fetched.
     */
    private static final String LOADING_GIF_PATH = "/loading.gif";
    private static final String FAILED_TO_FETCH_ERROR_MESSAGE = "Failed to fetch transaction log from server";
    private static final String FETCHING_PROCESS_MESSAGE = "Fetching transaction log from server";
    private static final Logger log = LogManager.getLogger(VirtServerTransactionLogTableView.class);

    private final InspectorHost inspectorHost;
    private VirtTransactionLogAdaptor logAdaptor;
    private Set<LocalVirtResourcesProvider> virtResourcesProviders;
    private SvpServerProxy server;
    private Executor executor;

    /**
     * Deployment whose log is shown. Poll tasks read it on executor threads and the Swing thread
     * writes it. It is matched by deployment ID so that a combo refresh keeps the user's choice.
     */
    private VirtComboItem selectedItem;
    private JComboBox deploymentComboBox;
    /**
     * Kept so refreshComboItems can detach it while repopulating, so selections made in code do
     * not reload the log.
     */
    private ItemListener comboListener;

    /**
     * Timestamp of the newest exchange added so far; -1 means none yet, so the first poll after
     * clearRows adds every exchange with a non-negative timestamp.
     */
    private long lastResponseRecordedTimestamp = -1;
    /**
     * Delay between poll loop rounds, spent in Thread.sleep on an executor thread.
     */
    private final long REFRESH_RATE = 10000L; //ms

    private CardLayout displayer;
    private JPanel contentPanel;

    private JLabel spinningWheel;

    /**
     * Volatile because release() writes it on one thread while the poll loop reads it on an
     * executor thread.
     */
    private volatile boolean released;

    /**
     * Set by the login and disconnect event handlers and read by the poll loop before each fetch.
     */
    private boolean canBeUpdated;


    /**
     * Card names used with the CardLayout to pick which panel contentPanel shows.
     */
    public static final String FAILED_TO_FETCH_LOG = "FAILED_TO_FETCH_LOG";
    public static final String TRANSITION_VIEW = "TRANSITION_VIEW";
    public static final String TRANSACTION_LOG_VIEW = "TRANSACTION_LOG_VIEW";

    /**
     * Holds the table rows and the log adaptor; addRow and clearRows delegate to it.
     */
    private VirtServerExporterTransactionLogTableView transactionLogView;

    public VirtServerTransactionLogTableView(final InspectorHost inspectorHost,
                                             Executor executor,
                                             SvpServerProxy server,
                                             Set<LocalVirtResourcesProvider> virtResourcesProviders) {
        this.inspectorHost = inspectorHost;
        this.server = server;
        this.virtResourcesProviders = virtResourcesProviders;
        this.executor = executor;

        transactionLogView = new VirtServerExporterTransactionLogTableView(inspectorHost);

        setLayout(new MigLayout("wrap", "0[grow,fill]0", "0[][grow,fill]0"));

        // Polling stays off until a login event for this server arrives.
        setCantBeUpdated();
        EventBus.getEventBus().register(this);

        doBuild();
        // This starts a task that reschedules itself on the executor until release() is called or
        // the thread is interrupted.
        runPollTransactionLog();

        setBackground(GlobalStyles.Common.BACKGROUND_COLOR);
    }

    private JPanel createVirtSelectionCombo() {
        deploymentComboBox = ComboBoxFactory.createComboBox(new DefaultComboBoxModel<VirtComboItem>());
        comboListener = new VirtComboListener();
        deploymentComboBox.addItemListener(comboListener);
        JLabel deploymentComboBoxLabel = new JLabel("Virtual Services:");

        JPanel comboPanel = new JPanel(new MigLayout("wrap 4", "8[]8[]8[][]0", "8[]0"));
        comboPanel.add(deploymentComboBoxLabel);
        comboPanel.add(deploymentComboBox);
        comboPanel.add(createRefreshButton());

        spinningWheel = new JLabel(UISupport.createImageIcon(LOADING_GIF_PATH));
        comboPanel.add(spinningWheel);

        spinningWheel.setVisible(false);

        // Fills the combo without fetching a log; the periodic loop fetches the log once login is
        // reported.
        pollVirtList(false);

        return comboPanel;
    }

    private JButton createRefreshButton() {
        JButton refreshButton = new JButton(
                SVGCollectionManager.getOrCreateImage("/refresh_icon.svg", SVGIconState.DEFAULT));

        refreshButton.setOpaque(false);
        refreshButton.setContentAreaFilled(false);
        refreshButton.setBorderPainted(false);

        refreshButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Passing true also fetches the log for the selection that results from the
                // refreshed list.
                pollVirtList(true);
            }
        });

        return refreshButton;
    }

    @Override
    protected Component build() {
        add(createVirtSelectionCombo());

        JPanel logViewPanel = new JPanel();
        VirtServerTransactionLogTableViewStyle.styleMainPanel(logViewPanel);

        displayer = new CardLayout();
        contentPanel = new JPanel();

        VirtServerTransactionLogTableViewStyle.styleCardPanel(contentPanel, displayer);

        JPanel logNotAvaliableViewPanel = new JPanel();
        VirtServerTransactionLogTableViewStyle.styleErrorPanel(logNotAvaliableViewPanel);
        JPanel noLog = GlobalStyles.createEmptyMessage(FAILED_TO_FETCH_ERROR_MESSAGE);
        noLog.setOpaque(false);
        logNotAvaliableViewPanel.add(noLog);

        JPanel inTransitionViewPanel = new JPanel();
        VirtServerTransactionLogTableViewStyle.styleErrorPanel(inTransitionViewPanel);
        JPanel transitionMessage = GlobalStyles.createEmptyMessage(FETCHING_PROCESS_MESSAGE);
        transitionMessage.setOpaque(false);
        inTransitionViewPanel.add(transitionMessage);

        // CardLayout shows the first card added, so the log table is visible until a poll switches
        // cards.
        contentPanel.add(transactionLogView.build(), TRANSACTION_LOG_VIEW);
        contentPanel.add(logNotAvaliableViewPanel, FAILED_TO_FETCH_LOG);
        contentPanel.add(inTransitionViewPanel, TRANSITION_VIEW);

        logViewPanel.add(contentPanel);
        return logViewPanel;
    }

    /**
     * Runs on the Swing thread. Items are rebuilt as new objects on each call, so the previous
     * selection is found again by deployment ID.
     */
    private void refreshComboItems(List<DeploymentSummary> allServerVirtualizedServices) {
        deploymentComboBox.removeItemListener(comboListener);
        deploymentComboBox.removeAllItems();
        deploymentComboBox.setSelectedIndex(-1);

        // With a null or empty list the combo stays empty and selectedItem keeps its old value.
        if (allServerVirtualizedServices == null || allServerVirtualizedServices.size() < 1)
            return;

        List<VirtComboItem> comboItems = getVirtComboBoxModel(allServerVirtualizedServices);

        for (VirtComboItem item : comboItems) {
            deploymentComboBox.addItem(item);
            if (selectedItem != null && selectedItem.getDeploymentID() != null && selectedItem.getDeploymentID().equals(item.getDeploymentID()))
                deploymentComboBox.setSelectedItem(item);
        }

        // Adding the first item to an empty DefaultComboBoxModel selects it. Unless an ID matched
        // a later item, the index is therefore 0 here, and the rows and adaptor are reset to the
        // first deployment.
        ensureVirtItemIsSelected(comboItems);
        deploymentComboBox.addItemListener(comboListener);
    }

    private void ensureVirtItemIsSelected(List<VirtComboItem> comboItems) {
        if (deploymentComboBox.getSelectedIndex() <= 0) {
            selectedItem = comboItems.get(0);
            clearRows();
            setCorrectLogAdapter();
        }
    }

    @Handler
    public void onVirtServerLoggedIn(final VirtServerLoggedInMessage message){
        // Substring match: the handler reacts when this proxy's URL contains the server named in
        // the event.
        if (server.getServerUrl().contains(message.getServer())) {
            setCanBeUpdated();
        }
    }

    @Handler
    public void onVirtServerConnectionLost(final VirtServerDisconnectedMessage message){
        if (server.getServerUrl().contains(message.getVirtServerItem().getUrl())) {
            setCantBeUpdated();
        }
    }

    private void setCanBeUpdated(){
        canBeUpdated = true;
    }

    private void setCantBeUpdated(){
        canBeUpdated = false;
    }

    /**
     * Clears old rows and shows the fetching card until the new deployment's log arrives.
     */
    private void refreshTransactionLog() {
        clearRows();
        displayer.show(contentPanel, TRANSITION_VIEW);
        pollTransactionLog();
    }

    private void runPollTransactionLog(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The finally block reschedules the loop even if a poll throws. An interrupt or
                // release() stops the loop.
                try {
                    // Each round fetches only after login; pollTransactionLog also requires a
                    // selection and a visible panel.
                    if (canBeUpdated) {
                        pollTransactionLog();
                    }
                }
                finally {
                    try {
                        Thread.sleep(REFRESH_RATE);
                    }catch (InterruptedException e) {
                        log.error(e.getMessage());
                        // Restoring the interrupt flag lets the check below end the loop.
                        Thread.currentThread().interrupt();
                    }
                    if (!released && !Thread.currentThread().isInterrupted())
                        runPollTransactionLog();
                }
            }
        });
    }

    private void pollTransactionLog(){
        // Skipped when nothing is selected or the panel is off screen; the loop tries again next
        // round.
        if (selectedItem == null || !isShowing())
            return;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The ID is captured before the blocking call, so the result can be checked
                // against a selection changed while the request ran.
                final String logDeploymentID = selectedItem.getDeploymentID();

                final TransactionLogResponse response = server.getTransactionLog(logDeploymentID);
                SwingUtilities.invokeLater(() -> {
                displayer.show(contentPanel, TRANSACTION_LOG_VIEW);
                if (response.getResponse() == SvpProxyResponse.Response.SUCCESS) {
                    for (SerializableMockResultMessageExchange responseItem : response.getTransactionLog()) {
                        // Stops appending once the user has switched deployment, so rows from the
                        // old deployment don't land in the new table.
                        if (!selectedItem.getDeploymentID().equals(logDeploymentID))
                            break;
                        // For example, with the last timestamp at 1000 and a response of 900,
                        // 1000, 1100, 1200, only 1100 and 1200 are added and 1200 is recorded. A
                        // later entry with an older timestamp is skipped.
                        if (responseItem.getTimestamp() > lastResponseRecordedTimestamp) {
                            lastResponseRecordedTimestamp = responseItem.getTimestamp();
                            addRow(responseItem);
                        }
                    }
                } else {
                    // Any non-success response shows the failure card; the rows already added stay
                    // in the hidden table.
                    displayer.show(contentPanel, FAILED_TO_FETCH_LOG);
                }
                });
            }
        });
    }

    private void pollVirtList(final boolean updateTransactionlog) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The spinner is toggled on the Swing thread, while the deployment request
                    // blocks this executor thread.
                    SwingUtilities.invokeLater(() -> spinningWheel.setVisible(true));
                    final List<DeploymentSummary> deployments = server.getDeployments().getDeploymentSummaryList();
                    SwingUtilities.invokeLater(() -> {
                    refreshComboItems(deployments);
                    if(updateTransactionlog){
                        pollTransactionLog();
                    }
                    });
                }finally {
                    // Runs even if the fetch throws. invokeLater runs tasks in order, so the
                    // spinner hides after the combo refresh.
                    SwingUtilities.invokeLater(() -> spinningWheel.setVisible(false));
                }
            }
        });
    }

    /**
     * setSelectedIndex fires VirtComboListener while selectedItem still holds the old item, so the
     * adaptor swap and log refresh happen there. When no ID matches, the selection is left as it
     * was.
     */
    @Handler
    private void handleHttpRemoteVirtSelectedMessage(HttpRemoteVirtSelectedMessage message) {
        for (int i = 0; i < deploymentComboBox.getItemCount(); i++) {
            VirtComboItem item = (VirtComboItem) deploymentComboBox.getItemAt(i);
            if (item.getDeploymentID().equals(message.getRemoteVirtItem().getDeploymentID())) {
                deploymentComboBox.setSelectedIndex(i);
                selectedItem = item;
                break;
            }
        }
    }

    /**
     * findAny returns an arbitrary provider when several can handle the state; when none can, a
     * RuntimeException is thrown.
     */
    private static VirtTransactionLogAdaptor findVirtTransactionLogAdaptor(Set<LocalVirtResourcesProvider> virtResourcesProviders,
                                                                           RemoteVirtState remoteVirtState) {
        LocalVirtResourcesProvider virtResourcesProvider = virtResourcesProviders.stream()
                .filter(vrp -> vrp.canHandle(remoteVirtState))
                .findAny()
                .orElse(null);
        if (virtResourcesProvider == null) {
            throw new RuntimeException("Cannot find VirtResourcesProvider for VirtItem of type " + remoteVirtState.getClass().getName());
        }
        return virtResourcesProvider.getTransactionLogAdaptor();
    }

    @Override
    public void addRow(MessageContainer item) {
        transactionLogView.addRow(item);
    }

    @Override
    public void clearRows() {
        // Resetting the timestamp lets the next poll add every exchange for the new selection.
        lastResponseRecordedTimestamp = -1L;
        transactionLogView.clearRows();
    }

    @Override
    public void activate() {

    }

    @Override
    public void deactivate() {

    }

    private List<VirtComboItem> getVirtComboBoxModel(List<DeploymentSummary> virtualizedServices) {
        List<VirtComboItem> comboItems = new ArrayList<VirtComboItem>();
        for (DeploymentSummary deployment : virtualizedServices) {
            comboItems.add(new VirtComboItem(deployment));
        }
        return comboItems;
    }


    /**
     * Requires a non-null selectedItem and propagates the exception thrown when no provider
     * handles its state.
     */
    private void setCorrectLogAdapter() {
        logAdaptor = findVirtTransactionLogAdaptor(virtResourcesProviders, selectedItem.getVirt());
        transactionLogView.setLogAdaptor(logAdaptor);
        transactionLogView.setVirtualName(selectedItem.toString());
    }

    private class VirtComboListener implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent stateChangeEvent) {
            // Ignores deselection events and re-selection of the current item, comparing with
            // equals.
            if (stateChangeEvent.getStateChange() == ItemEvent.SELECTED && !stateChangeEvent.getItem().equals(selectedItem)) {
                selectedItem = (VirtComboItem) stateChangeEvent.getItem();
                setCorrectLogAdapter();
                refreshTransactionLog();
            }
        }
    }

    @Override
    public void release() {
        // A poll round that is already running finishes its sleep before it sees this flag and
        // stops rescheduling.
        released = true;
        EventBus.getEventBus().unregister(this);
    }
}
