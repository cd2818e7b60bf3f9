/*
 * Builds the Swing editor for a multi-configuration test step that works in one of three views:
 * Kafka subscribe, Kafka publish or REST. The constructor attaches listeners to the step's
 * interface endpoint, the REST request's submits, the test case's runs and the global test
 * monitor, then registers on the event bus; onClose removes these and releases the child panels.
 * Run and Connect clicks go through startTestStep, which starts a background thread that runs the
 * step with a mock runner and context, while the top panel's connect button shows whether a run is
 * active. For subscribe, a refresh thread polls the step's current messages and adds one panel per
 * record on the Swing event thread; selection and assertion filtering both rely on the order of
 * those panels. For REST, afterRestSubmit swaps the empty-state panel for a response panel and
 * logs the outcome.
 */
package com.eviware.soapui.impl.multiconfiguration.panels;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.config.PropertiesTypeConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.impl.StatusBarMessage;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenChannel;
import com.eviware.soapui.impl.multiconfiguration.EndpointKafkaConnectionSettingsHolder;
import com.eviware.soapui.impl.multiconfiguration.MessageType;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationStepView;
import com.eviware.soapui.impl.multiconfiguration.MultipleMessagesAssertionResult;
import com.eviware.soapui.impl.multiconfiguration.ProMultiConfigurationTestStep;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaCommonConnectionSettings;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaCommonStep;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaPublishConnectionSettings;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaPublisherStep;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaSubscribeConnectionSettings;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaSubscriberStep;
import com.eviware.soapui.impl.multiconfiguration.panels.assertions.MultiConfigurationAssertionsPanel;
import com.eviware.soapui.impl.multiconfiguration.panels.content.header.ContentHeaderAssertablePanel;
import com.eviware.soapui.impl.multiconfiguration.panels.content.header.ContentHeaderPanel;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.publish.ComponentCursorManager;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.subscribe.SubscribeMessagePanel;
import com.eviware.soapui.impl.multiconfiguration.panels.rest.RestResponsePanel;
import com.eviware.soapui.impl.multiconfiguration.panels.rest.RestSubmitListener;
import com.eviware.soapui.impl.multiconfiguration.panels.top.TopPanel;
import com.eviware.soapui.impl.multiconfiguration.rest.RestMultiConfigurationTestStep;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.support.ServiceTools;
import com.eviware.soapui.impl.wsdl.panels.support.MockTestRunContext;
import com.eviware.soapui.impl.wsdl.panels.support.MockTestRunner;
import com.eviware.soapui.impl.wsdl.panels.teststeps.AssertionsPanel;
import com.eviware.soapui.impl.wsdl.panels.teststeps.assertions.AssertionFilterHandler;
import com.eviware.soapui.model.environment.DefaultEnvironment;
import com.eviware.soapui.model.environment.EnvironmentUtils;
import com.eviware.soapui.model.environment.Service;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.iface.Submit;
import com.eviware.soapui.model.support.TestRunListenerAdapter;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.LoadTestRunner;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.monitor.TestMonitor;
import com.eviware.soapui.monitor.support.TestMonitorListenerAdapter;
import com.eviware.soapui.security.SecurityTestRunner;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.JsonUtil;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JComponentInspector;
import com.eviware.soapui.support.components.JInspectorPanel;
import com.eviware.soapui.support.components.JInspectorPanelFactory;
import com.eviware.soapui.support.log.JLogList;
import com.eviware.soapui.support.walkthrough.WalkthroughUtils;
import com.eviware.soapui.ui.readydialog.support.EditorType;
import com.eviware.soapui.ui.support.ModelItemHeaderDesktopPanel;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.multiconfig.ApiConnectionDefinitionType;
import com.welvitro.analytics.impl.events.multiconfig.ApiConnectionEvent;
import com.welvitro.analytics.impl.events.multiconfig.ApiConnectionSource;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.emptystatepanel.EmptyStatePanelBuilder;
import com.welvitro.soapui.ui.components.emptystatepanel.advicepanel.AdvicePanelBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.annotation.Nullable;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import net.miginfocom.swing.MigLayout;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class MultiConfigurationTestStepDesktopPanel extends
        ModelItemHeaderDesktopPanel<ProMultiConfigurationTestStep> {
    /**
     * Public titles: CONNECTION_SETTINGS names the connection settings action, and the two data
     * titles head the response and request content panels.
     */
    public static final String CONNECTION_SETTINGS = "Connection Settings";
    public static final String RECEIVED_DATA = "Received Data";
    public static final String SENT_DATA = "Sent Data";

    private static final String NO_RECEIVED_MESSAGES_TEXT = "No received messages";
    private static final String NO_RECEIVED_DATA_TEXT = "No received data";
    private static final String START_RECEIVING_ADVICE = "Click the \"Connect\" button to start receiving data";
    private static final String RECEIVE_ADVICE = "Click the \"Connect\" button to receive data";
    private static final String LINK_API_LABEL = "Link API";
    private static final String LINK_API_TOOLTIP = "Link to API";
    private static final String TEXT_MESSAGE_TYPE = "Text";
    private static final String SHOWING_PREFIX = "Showing: ";
    /**
     * CANCELED_FORMAT reuses CANCELED_STATUS, so a cancelled request keyed "Api.op" is written to
     * the file log as "[Api.op] - CANCELED".
     */
    private static final String CANCELED_STATUS = "CANCELED";
    private static final String CANCELED_FORMAT = "[%s] - " + CANCELED_STATUS;
    private static final String ERROR_RESPONSE_PREFIX = "Error getting response; ";
    private static final String ERROR_RESPONSE_FORMAT = "Error getting response for [%s]; ";
    private static final String RESPONSE_TIME_FORMAT = "response time: %s ms (%s bytes)";
    private static final String GOT_RESPONSE_FORMAT = "Got response for [%s] in %s ms (%s bytes)";
    /**
     * Log list lines are "<timestamp> - <message>", with the timestamp taken when the line is
     * added.
     */
    private static final String MESSAGE_FORMAT = "%s - %s";
    private static final int ZERO = 0;
    private static final Logger LOG = LogManager.getLogger(MultiConfigurationTestStepDesktopPanel.class);

    /**
     * Assigned at the end of the constructor; postStatusMessage posts status bar messages through
     * it, and onClose unregisters this panel from it.
     */
    private ReadyApiEventBus eventBus;
    private final ProMultiConfigurationTestStep testStep;
    /**
     * Non-null while a polling thread runs. The synchronized startRefreshThread and
     * stopRefreshThread use it as the guard that keeps the poller to a single thread.
     */
    private Thread refreshThread;
    /**
     * Holds the thread of a subscribe run that started from this panel; startSubscribeRun refuses
     * to start a second run while it is set.
     */
    private Thread testRunThread;
    private JPanel messagesPanel;
    /**
     * Maps each consumed record to its panel, so repeated polls reuse the panel of a known record
     * and create a new one only for a new record.
     */
    private final HashMap<ConsumerRecord<Object, Object>, SubscribeMessagePanel> messagePanels;
    private PublishMessagePanel publishPanel;
    /**
     * Set while a publish run is active; the run's finally block clears it so the next click can
     * publish again.
     */
    private Thread publishThread;
    private JPanel viewContainer;
    private JPanel emptyStatePanel;
    private JInspectorPanel inspectorPanel;
    private JComponentInspector<?> assertionsInspector;

    private AssertionsPanel assertionsPanel;
    private JButton linkApiButton;
    private JLogList logList;
    /**
     * Created with the field declaration so that it already exists when the constructor attaches
     * it to an interface, and onClose detaches this same instance.
     */
    private EndpointChangeListener endpointChangeListener = new EndpointChangeListener();

    private class EndpointChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals(Interface.ENDPOINT_PROPERTY)) {
                Object current = getEndpointsModel().getSelectedItem();
                if (current != null && current.equals(evt.getOldValue())) {
                    getEndpointsModel().setSelectedItem(evt.getNewValue());
                }
            }
        }
    }

    /**
     * Set only by initSubscribeView when the panel opens while the step is already running; its
     * watcher loop clears the field when it ends.
     */
    private Thread subscribeThread;
    /**
     * The message panel currently marked selected; selectMessagePanel unmarks it before it marks
     * another.
     */
    private SubscribeMessagePanel selectedMessagePanel = null;
    private InternalTestStepRunListener testStepRunListener;
    private InternalTestRunListener testRunListener;
    private Action runAction;

    /**
     * Registered only for subscribe views, so messages received during a test case run also appear
     * here. Both beforeStep overloads start polling, and a second start is harmless because
     * startRefreshThread returns while a poller exists.
     */
    private class InternalTestRunListener extends TestRunListenerAdapter {
        @Override
        public void beforeStep(TestCaseRunner testRunner, TestCaseRunContext runContext) {
            startRefreshThread();
        }

        @Override
        public void afterStep(TestCaseRunner testRunner, TestCaseRunContext runContext,
                              TestStepResult result) {
            // Stopping also does one last refresh, so the final messages are shown and the first
            // one is selected once the step is no longer running.
            stopRefreshThread();
        }

        @Override
        public void beforeStep(TestCaseRunner runner, TestCaseRunContext context, TestStep currentStep) {
            startRefreshThread();
        }
    }

    private TopPanel topPanel;
    private ContentHeaderPanel requestHeaderPanel;
    private ContentHeaderPanel responseHeaderPanel;
    private JPanel responseContainer;
    private RestResponsePanel restResponsePanel;
    private Thread restThread;
    /**
     * Holds the submit that is in progress from beforeRestSubmit until afterRestSubmit ends.
     */
    private Submit restSubmit;
    private CancelAction cancelAction;
    private RestSubmitListener restSubmitListener;
    private InternalTestMonitorListener testMonitorListener;
    /**
     * Changes the cursor over the split pane divider in the REST view; onClose releases it.
     */
    private ComponentCursorManager cursorManager;
    private CommonJScrollPane restResponseScrollPane;

    /**
     * Wiring order matters. Listeners go on first, then the UI is built, and the code after
     * buildDesktopPanelUI relies on topPanel, which only buildToolbar assigns, already existing.
     */
    public MultiConfigurationTestStepDesktopPanel(ProMultiConfigurationTestStep multiConfigurationTestStep) {
        super(multiConfigurationTestStep);
        this.testStep = multiConfigurationTestStep;
        messagePanels = new HashMap<>();
        MultiConfigurationStepView activeStepType = multiConfigurationTestStep.getActiveStepType();
        // Kafka views reach their interface through the channel and all other views through the
        // operation; onClose uses the same split to detach the listener.
        if (activeStepType == MultiConfigurationStepView.KAFKA_SUBSCRIBE
                || activeStepType == MultiConfigurationStepView.KAFKA_PUBLISH) {
            multiConfigurationTestStep.getChannel().getInterface().addPropertyChangeListener(endpointChangeListener);
        } else {
            multiConfigurationTestStep.getOperation().getInterface().addPropertyChangeListener(endpointChangeListener);
        }
        // Only REST steps are cast to RestMultiConfigurationTestStep here, and a
        // RestSubmitListener built on this panel is attached to their HTTP request.
        if (activeStepType == MultiConfigurationStepView.REST) {
            RestMultiConfigurationTestStep restTestStep = (RestMultiConfigurationTestStep) multiConfigurationTestStep;
            restSubmitListener = new RestSubmitListener(this);
            restTestStep.getHttpRequest().addSubmitListener(restSubmitListener);
        }
        buildDesktopPanelUI();
        // Subscribe views also follow runs of the whole test case and restore the message list, or
        // keep polling if a run is in progress.
        if (multiConfigurationTestStep.getActiveStepType().equals(MultiConfigurationStepView.KAFKA_SUBSCRIBE)) {
            testRunListener = new InternalTestRunListener();
            multiConfigurationTestStep.getTestCase().addTestRunListener(testRunListener);
            initSubscribeView();
        }
        // The step keeps this listener until onClose sets it back to null and releases it.
        testStepRunListener = new InternalTestStepRunListener(this);
        multiConfigurationTestStep.setTestStepRunListener(testStepRunListener);

        testMonitorListener = new InternalTestMonitorListener();
        TestMonitor testMonitor = ApplicationEnvironment.getTestMonitor();
        testMonitor.addTestMonitorListener(testMonitorListener);
        // Connect starts disabled when this step's test case is already running from the test
        // monitor's view; InternalTestMonitorListener keeps it current after that.
        topPanel.setConnectButtonEnabled(!testMonitor.hasRunningTest(getModelItem().getTestCase()));

        // Created after the step is known because its tooltip comes from
        // testStep.getCancelActionDescription().
        cancelAction = new CancelAction();

        // This extra listener acts only when the top panel reports a connection: the click then
        // cancels the step. Other clicks are left to the button's other listeners.
        topPanel.getConnectButton().addActionListener(l -> {
            if (topPanel.isConnected()) {
                cancelAction.actionPerformed(l);
            }
        });
        // Registered last, once the panel is fully wired; onClose unregisters it.
        eventBus = EventBus.getEventBus();
        eventBus.register(this);
    }

    public Action getCancelAction() {
        return cancelAction;
    }

    /**
     * The -1 index passed to the step means no message is selected, the same value
     * getSelectedMessageIndex returns. resetAssertionFilter needs messagesPanel and
     * responseHeaderPanel to exist.
     */
    protected void clearAssertionFilter() {
        resetAssertionFilter();
        testStep.updateAssertionsStatus(-1);
    }

    /**
     * Receives events from the content header panels, which have this panel as their listener. A
     * chosen message type arrives as a display string and is stored on the step as its config
     * type.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        super.propertyChange(e);
        String property = e.getPropertyName();
        if ("selected_message_type".equals(property)) {
            MessageType messageType = MessageType.getByDisplayValue((String) e.getNewValue());
            testStep.setMessageType(messageType.getConfigType());
        } else if ("clear_assertion_panel".equals(property)) {
            clearAssertionFilter();
        }
    }

    /**
     * Replaces the base class's left matte border with an empty border, so the header draws no
     * left line.
     */
    @Override
    protected Border createLeftMatteBorder() {
        return BorderFactory.createEmptyBorder();
    }

    /**
     * Draws a one-pixel line on the left of the header and pads it above and below by the base
     * gap.
     */
    protected Border createHeaderPanelBorder() {
        return BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 0, 0,
                GlobalStyles.Borders.DEFAULT_COLOR), BorderFactory
                .createEmptyBorder(GlobalStyles.Gap.BASE, GlobalStyles.Gap.NONE, GlobalStyles.Gap.BASE,
                        GlobalStyles.Gap.NONE));
    }

    /**
     * Supplies no second header panel.
     */
    protected JPanel buildSecondHeaderPanel() {
        return null;
    }

    @Override
    protected MigLayout desktopPanelLayout() {
        MigLayout layout = super.desktopPanelLayout();
        layout.setRowConstraints("0[]0[]0[grow, fill]0");
        return layout;
    }

    /**
     * Runs on the event thread after construction. If the step is already running, polling starts
     * and a watcher thread checks every 200 ms until the run ends, then stops polling; otherwise
     * stored messages are shown once. Interrupting the watcher also stops polling.
     */
    private void initSubscribeView() {
        KafkaSubscriberStep kafkaSubscriberStep = (KafkaSubscriberStep) testStep;
        SwingUtilities.invokeLater(() -> {
            if (kafkaSubscriberStep.isTestStepExecuting()) {
                startRefreshThread();
                // Keeps refreshing the message list until the running step finishes
                subscribeThread = new Thread(() -> {
                    while (kafkaSubscriberStep.isTestStepExecuting()) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException ignored) {
                            break;
                        }
                    }
                    stopRefreshThread();
                    subscribeThread = null;
                });
                subscribeThread.start();
            } else if (kafkaSubscriberStep.getCurrentMessages().size() > 0) {
                refreshSubscribeMessages();
            }
        });
    }

    /**
     * Passed to TopPanel so the toolbar is built for the test step editor.
     */
    protected EditorType getEditorType() {
        return EditorType.TestStep;
    }

    /**
     * The top panel is also registered as the step's top panel handler, and onClose clears that
     * link.
     */
    protected Component buildToolbar() {
        topPanel = new TopPanel(testStep, new RunAction(), new EditConnectionSettingsAction(), this, getEditorType());
        testStep.setTestStepTopPanelHandler(topPanel);
        return topPanel;
    }

    @Override
    protected JPanel buildHeaderToolbar() {
        JPanel headerPanel = super.buildHeaderToolbar();
        Action linkKafkaRequestAction = new LinkApiAction(testStep);
        linkKafkaRequestAction.putValue(Action.SMALL_ICON, MultiConfigurationStyle.LINK_API_ICON);
        linkKafkaRequestAction.putValue(Action.NAME, LINK_API_LABEL);
        linkKafkaRequestAction.putValue(Action.SHORT_DESCRIPTION, LINK_API_TOOLTIP);
        linkApiButton = ButtonFactory.createDesktopWhiteButton(linkKafkaRequestAction);
        linkApiButton.setRolloverIcon(MultiConfigurationStyle.LINK_API_HIGHLIGHTED_ICON);
        linkApiButton.setName("linkKafkaRequest");
        headerPanel.add(linkApiButton, "cell 3 0" + (UISupport.isMac() ? ", h 25!" : ""));
        return headerPanel;
    }

    @Nullable
    public Action getRunAction() {
        if (runAction == null) {
            runAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    startTestStep();
                }
            };
        }
        return runAction;
    }

    /**
     * One instance per message panel. Clicks are ignored while the step runs, because the list is
     * still changing; a single left click selects this listener's panel on the event thread.
     */
    public class MessageSelectionListener extends MouseAdapter {
        private SubscribeMessagePanel subscribeMessagePanel;
        @Override
        public void mouseClicked(MouseEvent e) {
            if (testStep.isTestStepExecuting()) {
                return;
            }
            if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
                SwingUtilities.invokeLater(() -> selectMessagePanel(getSubscribeMessagePanel()));
            }
        }

        private SubscribeMessagePanel getSubscribeMessagePanel() {
            return subscribeMessagePanel;
        }

        public void setSubscribeMessagePanel(SubscribeMessagePanel subscribeMessagePanel) {
            this.subscribeMessagePanel = subscribeMessagePanel;
        }
    }

    /**
     * Delegates to the top panel, so it needs buildToolbar to have run first.
     */
    protected ComboBoxModel getEndpointsModel() {
        return topPanel.getEndpointsModel();
    }

    /**
     * Builds the body for the active view and adds a log inspector. Subscribe and REST views also
     * add an assertions inspector. These three views return the inspector panel, and any other
     * view gets the bare container.
     */
    protected Component buildViewContainer() {
        // One full-width column; the first row holds a header and the second grows to fill the
        // remaining height.
        viewContainer = new JPanel(new MigLayout("wrap", "0[grow,fill]0", "0[]0[grow,fill]0"));
        // The insets 0,1,1,0 draw one-pixel lines on the left and bottom edges.
        Border topAndRightBorder = BorderFactory.createMatteBorder(0, 1, 1, 0, GlobalStyles.Borders.DEFAULT_COLOR);
        Border paddingBorder = BorderFactory.createEmptyBorder(5, 10, 5, 10);
        viewContainer.setBorder(BorderFactory.createCompoundBorder(topAndRightBorder, paddingBorder));
        createLogList();
        JComponentInspector<JLogList> logInspector = new JComponentInspector<>(logList, "Log", "Log of requests", true);
        inspectorPanel = JInspectorPanelFactory.buildRequestInspectorPanel(viewContainer, getModelItemSimpleName());
        switch (testStep.getActiveStepType()) {
            case KAFKA_SUBSCRIBE:
                responseHeaderPanel = createContentHeaderPanel(RECEIVED_DATA, false, true);
                responseHeaderPanel.setBorder(BorderFactory.createEmptyBorder(GlobalStyles.Gap.BASE, GlobalStyles.Gap.NONE,
                        GlobalStyles.Gap.BASE, GlobalStyles.Gap.NONE));
                viewContainer.add(responseHeaderPanel);
                // The empty state stays in place until the first refreshSubscribeMessages call
                // swaps it for the scrolling message list.
                buildEmptyStatePanel(NO_RECEIVED_MESSAGES_TEXT, START_RECEIVING_ADVICE);
                viewContainer.add(emptyStatePanel);
                // Only the subscribe view gets a filter handler, so it is the only view whose
                // assertions can filter the messages shown.
                showAssertionsPanel(new TestStepAssertionFilterHandler());
                inspectorPanel.addInspector(logInspector);
                return inspectorPanel.getComponent();
            case KAFKA_PUBLISH:
                requestHeaderPanel = createContentHeaderPanel(SENT_DATA, true, false);
                requestHeaderPanel.setBorder(BorderFactory.createEmptyBorder(GlobalStyles.Gap.BASE, GlobalStyles.Gap.NONE,
                        GlobalStyles.Gap.BASE, GlobalStyles.Gap.NONE));
                viewContainer.add(requestHeaderPanel);
                // The publish panel is also the step's interface update listener, and onClose
                // releases it.
                publishPanel = new PublishMessagePanel(testStep);
                ((KafkaPublisherStep) testStep).setInterfaceUpdateListener(publishPanel);
                JPanel paddingPanel = new JPanel(new BorderLayout());
                paddingPanel.setBorder(BorderFactory.createLineBorder(GlobalStyles.Common.SPLIT_PANE_BORDER_COLOR));
                paddingPanel.add(publishPanel, BorderLayout.NORTH);
                JScrollPane scrollPane = new CommonJScrollPane(paddingPanel);
                scrollPane.setBorder(BorderFactory.createEmptyBorder());
                viewContainer.add(scrollPane);
                inspectorPanel.addInspector(logInspector);
                return inspectorPanel.getComponent();
            case REST:
                // REST uses a single growing row because the split pane carries both headers.
                viewContainer.setLayout(new MigLayout("wrap", "0[grow,fill]0", "0[grow,fill]0"));
                buildSplitLayout();
                showAssertionsPanel((AssertionFilterHandler) null);
                inspectorPanel.addInspector(logInspector);
                return inspectorPanel.getComponent();
        }
        return viewContainer;
    }

    /**
     * Stores the panel in assertionsPanel, which selection and filtering read later, and adds its
     * inspector to the inspector panel.
     */
    private void showAssertionsPanel(@Nullable AssertionFilterHandler assertionFilterHandler) {
        assertionsPanel = new MultiConfigurationAssertionsPanel(testStep, true, ReadyApiActions.APPLY_ASSERTION,
                ReadyApiActions.CONFIGURE_ASSERTION, ReadyApiActions.REMOVE_ASSERTION,
                ReadyApiActions.REMOVE_ASSERTIONS, false, true, assertionFilterHandler);
        assertionsInspector = createdAssertionsInspector(assertionsPanel);
        inspectorPanel.addInspector(assertionsInspector);
    }

    /**
     * Each call replaces the emptyStatePanel field; REST and subscribe each build their own before
     * adding it.
     */
    private void buildEmptyStatePanel(String description, String advice) {
        emptyStatePanel = new EmptyStatePanelBuilder()
                .withDescription(description)
                .withAdvicePanel(new AdvicePanelBuilder()
                        .withLabel(advice)
                        .build())
                .build();
        emptyStatePanel.setBorder(BorderFactory.createLineBorder(GlobalStyles.Common.SPLIT_PANE_BORDER_COLOR));
    }

    private void createLogList() {
        logList = new JLogList("Log");
    }

    /**
     * A null result logs nothing.
     */
    protected void logMessagesFromResult(TestStepResult result) {
        if (result != null) {
            logMessagesFromArray(result.getMessages());
        }
    }

    /**
     * Each message becomes one timestamped log line, and the first one also goes to the status
     * bar. An empty array logs nothing and posts nothing.
     */
    protected void logMessagesFromArray(String[] messages) {
        for (String message : messages) {
            String formatedMessage = String.format(MESSAGE_FORMAT, DateUtil.formatExtraFull(new Date()), message);
            logList.addLine(formatedMessage);
        }
        if (messages.length > 0) {
            postStatusMessage(messages[0]);
        }
    }

    /**
     * Status messages are posted only while this panel is visible, so hidden editors do not
     * overwrite the status bar.
     */
    private void postStatusMessage(String message) {
        if (isDesktopPanelVisible()) {
            eventBus.post(new StatusBarMessage(null, message));
        }
    }

    /**
     * Left side: a scrolling Sent Data header and publish panel. Right side: a Received Data
     * header and an empty state that afterRestSubmit replaces. A resize weight of 0.5 gives each
     * side half of any extra width.
     */
    private void buildSplitLayout() {
        JSplitPane splitPane = UISupport.createHorizontalSplit();
        splitPane.setResizeWeight(0.5);
        splitPane.setBorder(null);
        viewContainer.setBorder(null);
        JPanel requestWrapper = new JPanel(new MigLayout("wrap", "0[fill,grow]0", "0[]10[]0"));
        requestWrapper.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 1,
                GlobalStyles.Borders.DEFAULT_COLOR), BorderFactory.createEmptyBorder(0, 10, 10, 10)));
        requestHeaderPanel = createContentHeaderPanel(SENT_DATA, true, false);
        // Top padding is 5 pixels plus the base gap, so both headers line up across the split.
        requestHeaderPanel.setBorder(BorderFactory.createEmptyBorder(5 + GlobalStyles.Gap.BASE, 0, 0, 0));
        requestWrapper.add(requestHeaderPanel);
        // This local panel is not stored in the publishPanel field, so the publish thread and
        // onClose never use it.
        PublishMessagePanel publishPanel = new PublishMessagePanel(testStep);
        publishPanel.setBorder(null);
        requestWrapper.add(publishPanel);
        responseContainer = new JPanel(new MigLayout("wrap", "0[fill,grow]0", "0[]10[fill,grow]0"));
        responseHeaderPanel = createContentHeaderPanel(RECEIVED_DATA, false, false);
        // The response type selector is disabled because afterRestSubmit sets the type from the
        // response content.
        responseHeaderPanel.setProperty("enable_message_type", false);
        responseHeaderPanel.setBorder(BorderFactory.createEmptyBorder(5 + GlobalStyles.Gap.BASE, 0, 0, 0));
        responseContainer.add(responseHeaderPanel);
        buildEmptyStatePanel(NO_RECEIVED_DATA_TEXT, RECEIVE_ADVICE);
        responseContainer.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 1,
                GlobalStyles.Borders.DEFAULT_COLOR), BorderFactory.createEmptyBorder(0, 10, 10, 10)));
        emptyStatePanel.setBorder(null);
        responseContainer.add(emptyStatePanel);
        JScrollPane scrollPane = new CommonJScrollPane(requestWrapper);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        // The divider is taken from BasicSplitPaneUI to give it an east-west resize cursor.
        BasicSplitPaneDivider divider = ((BasicSplitPaneUI) splitPane.getUI()).getDivider();
        cursorManager = new ComponentCursorManager(divider, Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        splitPane.add(scrollPane);
        splitPane.add(responseContainer);
        viewContainer.add(splitPane);
    }

    /**
     * Message types come from the step for either the request or the response side; the content
     * mode offers only Text. The assertable variant is used for subscribe. The initial type is the
     * step's stored type, or its default, and selections report back to propertyChange.
     */
    private ContentHeaderPanel createContentHeaderPanel(String title, boolean isRequestPart,
                                                        boolean isAssertableContent) {
        Vector<String> messageModeItems = new Vector<>(testStep.getPossibleMessageTypes(isRequestPart));
        Vector<String> contentModeItems = new Vector<>();
        contentModeItems.add(TEXT_MESSAGE_TYPE);
        ContentHeaderPanel contentHeaderPanel = isAssertableContent ? new ContentHeaderAssertablePanel(isRequestPart)
                : new ContentHeaderPanel(isRequestPart);
        contentHeaderPanel.initialize(messageModeItems, contentModeItems);
        contentHeaderPanel.setTitle(title);
        contentHeaderPanel.setProperty("selected_message_type",
                MessageType.get(testStep.getMessageType(), testStep.getDefaultMessageType()).getDisplayValue());
        contentHeaderPanel.setPropertyChangeListener(this);
        return contentHeaderPanel;
    }

    protected JComponentInspector<JComponent> createdAssertionsInspector(AssertionsPanel assertionsPanel) {
        // Adds a help link and the walkthrough callout hooks to the Assertions inspector.
        return new JComponentInspector<JComponent>(assertionsPanel, "Assertions", "Assertions for this Request", true) {
            public String getHelpLink() {
                return "/testing/assertions/index.html";
            }

            @Override
            public void showInspectorCallOut(JComponent component) {
                WalkthroughUtils.showAssertionsCallOut(component);
            }

            @Override
            public boolean shouldShowInspectorCallOut() {
                return WalkthroughUtils.shouldShowAssertionsCallOut();
            }
        };
    }

    /**
     * Called by the poller, by stopRefreshThread and by initSubscribeView, hence synchronized.
     * Swing changes are queued with invokeLater, and because those tasks run in order, the list
     * created on the first call exists before the queued add tasks use it.
     */
    private synchronized void refreshSubscribeMessages() {
        if (!testStep.getActiveStepType().equals(MultiConfigurationStepView.KAFKA_SUBSCRIBE)) {
            return;
        }
        KafkaSubscriberStep kafkaSubscriberStep = (KafkaSubscriberStep) testStep;
        if (messagesPanel == null) {
            SwingUtilities.invokeLater(() -> {
                viewContainer.remove(emptyStatePanel);
                messagesPanel = new JPanel(new MigLayout("wrap, hidemode 3", "0[grow,fill]0", "0[]0"));
                CommonJScrollPane scrollPane = new CommonJScrollPane(messagesPanel);
                scrollPane.setBorder(BorderFactory.createLineBorder(GlobalStyles.Common.SPLIT_PANE_BORDER_COLOR));
                viewContainer.add(scrollPane);
                viewContainer.revalidate();
            });
        }
        // When the step's message list has been emptied, for example by a new run, every panel is
        // removed and the method returns without adding anything.
        if (messagesPanel != null && messagesPanel.getComponentCount() > 0 &&
                kafkaSubscriberStep.getCurrentMessages().isEmpty()) {
            SwingUtilities.invokeLater(() -> {
                messagesPanel.removeAll();
                messagesPanel.revalidate();
                messagesPanel.getParent().repaint();
            });
            return;
        }
        boolean isModelChanged = false;
        SubscribeMessagePanel firstPanel = null;
        // Iterates over a copy because the running step may add messages meanwhile.
        for (ConsumerRecord<Object, Object> message : new ArrayList<>(kafkaSubscriberStep.getCurrentMessages())) {
            SubscribeMessagePanel messagePanel = messagePanels.get(message);
            // A record without a panel gets one built with the step's message type, or the default
            // type. It goes into the map at once and onto the screen on the event thread.
            if (messagePanel == null) {
                MessageType type = MessageType.get(kafkaSubscriberStep.getMessageType(),
                        testStep.getDefaultMessageType());
                messagePanel = new SubscribeMessagePanel(message, type);
                messagePanel.addSelectionListener(new MessageSelectionListener());
                SubscribeMessagePanel finalPanel = messagePanel;
                SwingUtilities.invokeLater(() -> {
                    finalPanel.doLayout();
                    messagesPanel.add(finalPanel);
                    messagesPanel.doLayout();
                });
                messagePanels.put(message, messagePanel);
                isModelChanged = true;
            }
            // firstPanel is the first record in the step's list, whether its panel was new or
            // reused.
            if (firstPanel == null) {
                firstPanel = messagePanel;
            }
        }
        // Once the step has stopped, the first message is selected. Example: a run ends with three
        // messages, and the final refresh from stopRefreshThread selects message 0.
        if (!testStep.isTestStepExecuting() && firstPanel != null) {
            selectMessagePanel(firstPanel);
            isModelChanged = true;
        }
        if (isModelChanged) {
            SwingUtilities.invokeLater(() -> {
                messagesPanel.revalidate();
                messagesPanel.getParent().repaint();
            });
        }
    }

    /**
     * One publish at a time. The message, its parameters and the chosen type reach the step as
     * context properties, and the finally block clears the thread and resets the button even when
     * run throws.
     */
    private synchronized void startPublishThread() {
        if (publishThread != null) {
            return;
        }
        publishThread = new Thread(() -> {
            topPanel.updateConnectButtonState(true);
            try {
                MockTestRunner runner = new MockTestRunner(testStep.getTestCase());
                MockTestRunContext context = new MockTestRunContext(runner, testStep);
                context.setProperty("request-message", publishPanel.getMessage());
                context.setProperty("request-parameters", publishPanel.getParameters());
                context.setProperty("message-type", requestHeaderPanel.getMessageType());
                testStep.run(runner, context);
            } finally {
                publishThread = null;
                topPanel.updateConnectButtonState(false);
            }
        });
        publishThread.start();
    }

    /**
     * One subscribe run at a time. Polling starts before the run so messages appear live.
     * Afterwards the field is cleared, and stopping the poller does a final refresh before the
     * stop is reported and the button resets.
     */
    private synchronized void startSubscribeRun() {
        if (testRunThread != null) {
            return;
        }
        UISupport.notifyOfTestStarted(testStep);
        startRefreshThread();
        testRunThread = new Thread(() -> {
            topPanel.updateConnectButtonState(true);
            MockTestRunner runner = new MockTestRunner(testStep.getTestCase());
            MockTestRunContext context = new MockTestRunContext(runner, testStep);
            testStep.run(runner, context);
            testRunThread = null;
            stopRefreshThread();
            UISupport.notifyOfTestStopped(testStep);
            topPanel.updateConnectButtonState(false);
        });
        testRunThread.start();
    }

    // Polls the subscriber step for new messages until interrupted
    private synchronized void startRefreshThread() {
        // A second call returns while a poller runs. The loop polls every 100 ms; an interrupt
        // during sleep ends it, and an interrupt during a refresh sets the thread's flag so the
        // next sleep throws at once.
        if (refreshThread != null) {
            return;
        }
        refreshThread = new Thread(() -> {
            while (true) {
                try {
                    refreshSubscribeMessages();
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        });
        refreshThread.start();
    }

    /**
     * Interrupts the poller, then refreshes once on the calling thread so the last received
     * messages show and the first one is selected if the step has stopped.
     */
    private synchronized void stopRefreshThread() {
        if (refreshThread == null) {
            return;
        }
        refreshThread.interrupt();
        refreshThread = null;
        refreshSubscribeMessages();
    }

    /**
     * The REST run has no start guard; the connect button is reset by afterRestSubmit or by
     * resetRestConnectButton, not by this thread.
     */
    private void startRestThread() {
        restThread = new Thread(() -> {
            topPanel.updateConnectButtonState(true);
            MockTestRunner runner = new MockTestRunner(testStep.getTestCase());
            MockTestRunContext context = new MockTestRunContext(runner, testStep);
            testStep.run(runner, context);
            restThread = null;
        });
        restThread.start();
    }

    /**
     * Sends one analytics event per start. The flags record a non-default environment, an auth
     * profile that differs from the environment's endpoint, and Kafka settings that differ from
     * their saved or default values. The API definition type is looked up only for non-Kafka
     * views.
     */
    private void trackApiConnectionEvent()
    {
        ApiConnectionDefinitionType definitionType = ApiConnectionDefinitionType.NONE;
        boolean isKafkaConfigurationChanged = false;
        Service activeEnvironmentService = EnvironmentUtils.getActiveEnvironmentService(
                topPanel.getEndpointsModel().getApiConnection());

        boolean isAuthProfileChanged = isAuthProfileChanged(activeEnvironmentService);
        if (testStep.getActiveStepType() == MultiConfigurationStepView.KAFKA_PUBLISH ||
                testStep.getActiveStepType() == MultiConfigurationStepView.KAFKA_SUBSCRIBE) {
            isKafkaConfigurationChanged = isKafkaConnectionChanged((KafkaCommonStep) testStep,
                    activeEnvironmentService);
        } else {
            definitionType = ServiceTools.getDefinitionType(testStep.getInterface());
        }

        Analytics.getAnalyticsManager().trackEvent(new ApiConnectionEvent(
                testStep.getProtocolName(),
                testStep.getOperationName(),
                ApiConnectionSource.TEST_STEP.getName(),
                !isDefaultEnvironment(),
                isAuthProfileChanged,
                isKafkaConfigurationChanged,
                 false,
                 definitionType));
    }

    /**
     * REST toggles: when connected, only the button state is reset, otherwise a request thread
     * starts. The analytics event is tracked after every branch, including that reset.
     */
    public synchronized void startTestStep() {
        switch (testStep.getActiveStepType()) {
            case KAFKA_SUBSCRIBE:
                startSubscribeRun();
                break;
            case KAFKA_PUBLISH:
                startPublishThread();
                break;
            case REST:
                if (topPanel.isConnected()) {
                    resetRestConnectButton();
                } else {
                    startRestThread();
                }
        }
        trackApiConnectionEvent();
    }

    /**
     * Interrupts the active Kafka thread and forgets it; the REST view is not handled here.
     */
    public synchronized void stopTestStep() {
        switch (testStep.getActiveStepType()) {
            case KAFKA_SUBSCRIBE:
                if (testRunThread != null) {
                    testRunThread.interrupt();
                    testRunThread = null;
                }
                break;
            case KAFKA_PUBLISH:
                if (publishThread != null) {
                    publishThread.interrupt();
                    publishThread = null;
                }
        }
    }

    /**
     * Records the submit, reports the test as started and returns true.
     */
    public boolean beforeRestSubmit(Submit submit) {
        UISupport.notifyOfTestStarted(testStep);
        restSubmit = submit;
        return true;
    }

    /**
     * Ignored outside the REST view. FINISHED shows the response and ERROR puts the empty state
     * back, both on the event thread; CANCELED leaves the view unchanged. Logging, the stop
     * notification and clearing restSubmit happen on the calling thread for every status.
     */
    public void afterRestSubmit(Submit submit) {
        if (!testStep.getActiveStepType().equals(MultiConfigurationStepView.REST)) {
            return;
        }
        Submit.Status status = submit.getStatus();
        // Captured before invokeLater; it is used only when the response panel is first created.
        MessageType messageType = MessageType.get(testStep.getMessageType(), testStep.getDefaultMessageType());
        if (status == Submit.Status.FINISHED) {
            SwingUtilities.invokeLater(new Runnable() {

                private void applyMessageType(String messageType) {
                    responseHeaderPanel.setProperty("selected_message_type", messageType);
                }

                // A null response, empty content or content that is not valid JSON selects plain
                // text, otherwise JSON. Example: {"a":1} selects JSON, while "ok" selects plain
                // text.
                private void applyResponseType(Response response) {
                    if (response == null) {
                        applyMessageType(MessageType.PLAIN_TEXT.getDisplayValue());
                    } else {
                        String responseContent = response.getContentAsString();
                        if (StringUtils.isNullOrEmpty(responseContent)) {
                            applyMessageType(MessageType.PLAIN_TEXT.getDisplayValue());
                        } else if (!JsonUtil.isValidJsonEx(responseContent)) {
                            applyMessageType(MessageType.PLAIN_TEXT.getDisplayValue());
                        } else {
                            applyMessageType(MessageType.JSON.getDisplayValue());
                        }
                    }
                }

                @Override
                public void run() {
                    responseContainer.remove(emptyStatePanel);
                    Response response = submit.getResponse();
                    applyResponseType(response);
                    // The response panel is created once, and later submits only change its
                    // response.
                    if (restResponsePanel == null) {
                        restResponsePanel = new RestResponsePanel(response, messageType);
                        // After the swap the second row no longer grows, so the response panel
                        // keeps its own height inside the scroll pane.
                        responseContainer.setLayout(new MigLayout("wrap", "0[fill,grow]0", "0[]10[]0"));
                        restResponseScrollPane = new CommonJScrollPane(restResponsePanel);
                        restResponseScrollPane.setBorder(null);
                        responseContainer.add(restResponseScrollPane);
                    } else {
                        restResponsePanel.setResponse(response);
                        // A previous ERROR may have removed the scroll pane, so it is added back
                        // only when it is missing.
                        if (!UISupport.isComponentChild(restResponseScrollPane, responseContainer)) {
                            responseContainer.add(restResponseScrollPane);
                        }
                    }
                    topPanel.updateConnectButtonState(false);
                    responseContainer.repaint();
                }
            });
        } else if (status == Submit.Status.ERROR) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    topPanel.updateConnectButtonState(false);
                    if (restResponsePanel != null) {
                        responseContainer.remove(restResponseScrollPane);
                        // The growing second row is restored so the empty state fills the area
                        // again.
                        responseContainer.setLayout(new MigLayout("wrap", "0[fill,grow]0", "0[]10[fill,grow]0"));
                    }
                    responseContainer.add(emptyStatePanel);
                    responseContainer.repaint();
                }
            });
        }
        logSubmitResult(submit, status);
        restSubmit = null;
        UISupport.notifyOfTestStopped(testStep);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ApplicationEnvironment.getNavigator().repaint();
            }
        });
    }

    /**
     * The request key is "Interface.operation", or the request name when there is no operation.
     * Example: 1200 content bytes plus attachments of 300 and 500 taken in 85 ms give "response
     * time: 85 ms (2000 bytes)".
     */
    private void logSubmitResult(Submit submit, Submit.Status status) {
        String messageToLog;
        String messageToLogToFile;
        RestRequest request = (RestRequest) submit.getRequest();
        Response response = submit.getResponse();
        String requestKey = request.getOperation() == null ? request.getName() : request.getOperation().getInterface().getName() + "."
                + request.getOperation().getName();
        // CANCELED is checked first; ERROR or a missing response falls through to the error text
        // with the submit's error.
        if (status == Submit.Status.CANCELED) {
            messageToLog = CANCELED_STATUS;
            messageToLogToFile = String.format(CANCELED_FORMAT, requestKey);
        } else if (status == Submit.Status.ERROR || response == null) {
            messageToLog = ERROR_RESPONSE_PREFIX + submit.getError();
            messageToLogToFile = String.format(ERROR_RESPONSE_FORMAT, requestKey) + submit.getError();
        } else {
            long totalResponseSize = 0;
            if (response.getAttachments().length > 0) {
                for (Attachment attachment : response.getAttachments()) {
                    totalResponseSize += attachment.getSize();
                }
            }
            messageToLog = String.format(RESPONSE_TIME_FORMAT, response.getTimeTaken(),
                    response.getContentLength() + totalResponseSize);
            messageToLogToFile = String.format(GOT_RESPONSE_FORMAT, requestKey, response.getTimeTaken(),
                    response.getContentLength() + totalResponseSize);
        }
        logMessagesFromArray(new String[]{messageToLog});
        LOG.info(messageToLogToFile);
    }

    /**
     * Forgets the REST thread and resets the button without stopping anything.
     */
    private void resetRestConnectButton() {
        restThread = null;
        topPanel.updateConnectButtonState(false);
    }

    /**
     * Returns false without releasing anything when the base class declines to close. Otherwise it
     * detaches every listener the constructor attached, releases child panels and unregisters from
     * the event bus.
     */
    @Override
    public boolean onClose(boolean canCancel) {
        if (!super.onClose(canCancel)) {
            return false;
        }
        testStep.setTestStepTopPanelHandler(null);
        topPanel.release();
        if (requestHeaderPanel != null) {
            requestHeaderPanel.setPropertyChangeListener(null);
            requestHeaderPanel = null;
        }
        if (responseHeaderPanel != null) {
            responseHeaderPanel.setPropertyChangeListener(null);
            responseHeaderPanel = null;
        }
        if (assertionsPanel != null) {
            assertionsPanel.release();
        }

        if (inspectorPanel != null) {
            inspectorPanel.release();
        }

        // Kafka views detach from the channel's interface; other views detach from the operation's
        // interface when an operation exists.
        MessageDrivenChannel channel = testStep.getChannel();
        if (channel != null) {
            channel.getInterface().removePropertyChangeListener(endpointChangeListener);
        }
        if (testStep.getActiveStepType() != MultiConfigurationStepView.KAFKA_SUBSCRIBE
                && testStep.getActiveStepType() != MultiConfigurationStepView.KAFKA_PUBLISH
                && testStep.getOperation() != null) {
            testStep.getOperation().getInterface().removePropertyChangeListener(endpointChangeListener);
        }
        if (testRunListener != null) {
            testStep.getTestCase().removeTestRunListener(testRunListener);
            testRunListener = null;
        }
        // The step's run listener is cleared before the listener itself is released.
        testStep.setTestStepRunListener(null);
        if (testStepRunListener != null) {
            testStepRunListener.release();
            testStepRunListener = null;
        }
        if (publishPanel != null) {
            publishPanel.release();
            publishPanel = null;
        }
        if (testStep.getActiveStepType() == MultiConfigurationStepView.REST) {
            ((RestMultiConfigurationTestStep) testStep).getHttpRequest().removeSubmitListener(restSubmitListener);
        }
        if (testMonitorListener != null) {
            ApplicationEnvironment.getTestMonitor().removeTestMonitorListener(testMonitorListener);
            testMonitorListener = null;
        }
        if (cursorManager != null) {
            cursorManager.release();
            cursorManager = null;
        }
        eventBus.unregister(this);
        return true;
    }

    /**
     * Only a non-null set with zero entries counts as empty; null returns false, which
     * isKafkaConnectionChanged treats as changed.
     */
    private static boolean isEmptyProperties(PropertiesTypeConfig properties) {
        if (properties != null && properties.sizeOfPropertyArray() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Compares order-insensitively by name and value, and each match is removed so duplicates must
     * match one-for-one. Example: [a=1, a=1] against [a=1, b=2] has equal sizes, but the second
     * a=1 finds no partner, so the result is false.
     */
    private static boolean arePropertiesEqual(PropertiesTypeConfig first, PropertiesTypeConfig second) {
        if (first == null) {
            if (second == null) {
                return true;
            }
            return false;
        } else if (second == null) {
            return false;
        }

        if (first.sizeOfPropertyArray() != second.sizeOfPropertyArray()) {
            return false;
        }

        List<PropertyConfig> unmatchedProperties = new ArrayList<>(second.getPropertyList());
        for (PropertyConfig sourceProperty : first.getPropertyList()){
            boolean hasMatch = false;
            for (PropertyConfig targetProperty : unmatchedProperties) {
                if (sourceProperty.getName().equals(targetProperty.getName()) &&
                        sourceProperty.getValue().equals(targetProperty.getValue())) {
                    hasMatch = true;
                    unmatchedProperties.remove(targetProperty);
                    break;
                }
            }
            if (!hasMatch) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when the project's active environment is the default environment instance.
     */
    private boolean isDefaultEnvironment() {
        return DefaultEnvironment.getInstance().equals(testStep.getProject().getActiveEnvironment());
    }

    /**
     * With an environment service, the step's auth profile is compared to that endpoint's profile;
     * without one, any profile other than "No Authorization" counts as changed.
     */
    private boolean isAuthProfileChanged(@Nullable Service activeEnvironmentService) {
        if (activeEnvironmentService != null) {
            return !StringUtils.sameString(testStep.getAuthProfile(),
                    activeEnvironmentService.getEndpoint().getConfig().getAuthProfile());
        } else {
            return !"No Authorization".equals(testStep.getAuthProfile());
        }
    }

    /**
     * With an environment service, the schema registry URL and auth, the connection properties and
     * the subscribe close limits are compared against the endpoint's saved settings. Without one
     * they are compared against a baseline: no URL, no auth or "No Authorization", empty
     * properties and the default close settings.
     */
    private static boolean isKafkaConnectionChanged(KafkaCommonStep kafkaCommonStep, @Nullable Service activeEnvironmentService) {
        KafkaCommonConnectionSettings connectionSettings = kafkaCommonStep.getConnectionSettings();
        if (activeEnvironmentService != null) {
            EndpointKafkaConnectionSettingsHolder savedSettings = new EndpointKafkaConnectionSettingsHolder(
                    activeEnvironmentService.getEndpoint().getConfig(), kafkaCommonStep.getProject());
            if (!StringUtils.sameString(connectionSettings.getSchemaRegistryUrl(), savedSettings.getSchemaRegistryUrl())) {
                return true;
            }
            if (!StringUtils.sameString(connectionSettings.getSchemaRegistryAuthProfile(),
                    savedSettings.getSchemaRegistryAuthProfile())) {
                return true;
            }
            switch (kafkaCommonStep.getActiveStepType()) {
                case KAFKA_SUBSCRIBE:
                    KafkaSubscribeConnectionSettings subscribeStepConnectionSettings =
                            (KafkaSubscribeConnectionSettings) connectionSettings;
                    if (!arePropertiesEqual(subscribeStepConnectionSettings.getSubscribeConnectionProperties(),
                            savedSettings.getSubscribeConnectionProperties())) {
                        return true;
                    }
                    if (subscribeStepConnectionSettings.getCloseConditionType() != savedSettings.getCloseConditionType() ||
                            subscribeStepConnectionSettings.getMaxIdleTime() != savedSettings.getMaxIdleTime() ||
                            subscribeStepConnectionSettings.getMaxMessagesReceived() != savedSettings.getMaxMessagesReceived() ||
                            subscribeStepConnectionSettings.getMaxRunTime() != savedSettings.getMaxRunTime()) {
                        return true;
                    }
                    break;
                case KAFKA_PUBLISH:
                    if (!arePropertiesEqual(((KafkaPublishConnectionSettings) connectionSettings).getPublishConnectionProperties(),
                            savedSettings.getPublishConnectionProperties())) {
                        return true;
                    }
                    break;
            }
        } else {
            if (StringUtils.hasContent(connectionSettings.getSchemaRegistryUrl()) ||
                    (connectionSettings.getSchemaRegistryAuthProfile() != null && !connectionSettings.getSchemaRegistryAuthProfile().equals(
                            "No Authorization"))) {
                return true;
            }
            switch (kafkaCommonStep.getActiveStepType()) {
                case KAFKA_SUBSCRIBE:
                    KafkaSubscribeConnectionSettings subscribeStepConnectionSettings =
                            (KafkaSubscribeConnectionSettings) connectionSettings;
                    if (!isEmptyProperties(subscribeStepConnectionSettings.getSubscribeConnectionProperties())) {
                        return true;
                    }
                    // The baseline is the default close condition type, a maximum idle time of 60,
                    // 50 messages received and a maximum run time of 60.
                    if (subscribeStepConnectionSettings.getCloseConditionType() != KafkaSubscribeConnectionSettings.DEFAULT_CLOSE_CONDITION_TYPE ||
                            subscribeStepConnectionSettings.getMaxIdleTime() != 60 ||
                            subscribeStepConnectionSettings.getMaxMessagesReceived() != 50 ||
                            subscribeStepConnectionSettings.getMaxRunTime() != 60) {
                        return true;
                    }
                    break;
                case KAFKA_PUBLISH:
                    if (!isEmptyProperties(((KafkaPublishConnectionSettings) connectionSettings).getPublishConnectionProperties())) {
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Stops the step while it is executing and starts it otherwise.
     */
    public class RunAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (testStep.isTestStepExecuting()) {
                stopTestStep();
            } else {
                startTestStep();
            }
        }
    }

    /**
     * Unmarks the previous panel, marks the new one and tells the step which record is selected.
     * While a filter is active, the step's assertion status is updated for the new index.
     */
    private void selectMessagePanel(SubscribeMessagePanel panel) {
        if (selectedMessagePanel != null) {
            selectedMessagePanel.setSelected(false);
        }
        selectedMessagePanel = panel;
        panel.setSelected(true);
        ((KafkaSubscriberStep) testStep).setSelectedMessage(panel.getKafkaMessage());
        if (assertionsPanel.isFiltered()) {
            testStep.updateAssertionsStatus(getSelectedMessageIndex());
        }
    }

    /**
     * The index is the panel's position among all children of messagesPanel, hidden ones included;
     * it is -1 when nothing is selected or the panel is absent.
     */
    private int getSelectedMessageIndex() {
        int selectedIndex = -1;
        if (selectedMessagePanel != null) {
            for (int index = 0; index < messagesPanel.getComponentCount(); index++) {
                if (messagesPanel.getComponent(index) == selectedMessagePanel) {
                    return index;
                }
            }
        }
        return selectedIndex;
    }

    /**
     * Shows every message, hides the filter label in the response header and clears the filtered
     * flag.
     */
    private void resetAssertionFilter() {
        for (Component child : messagesPanel.getComponents()) {
            child.setVisible(true);
        }
        responseHeaderPanel.setProperty("assertion_panel_visible", false);
        responseHeaderPanel.setProperty("assertion_label_text", "");
        assertionsPanel.setFiltered(false);
    }

    /**
     * The button text picks all, passed or failed. The panel at each position is shown when the
     * assertion result at the same position has that status, for example results [VALID, FAILED,
     * VALID] under "Show: Passed" leave panels 0 and 2 visible. An index past the results is
     * logged, and panels already handled keep their new visibility.
     */
    private void filterMessagesByAssertion(TestAssertion assertion, String buttonText) {
        if ("Show: All".equals(buttonText)) {
            resetAssertionFilter();
        } else {
            MultipleMessagesAssertionResult result =
                    testStep.getAssertionResultsSupport().getAssertionResult(assertion.getName());
            Assertable.AssertionStatus assertionStatus = ("Show: Passed".equals(buttonText))
                    ? Assertable.AssertionStatus.VALID : Assertable.AssertionStatus.FAILED;
            try {
                for (int index = 0; index < messagesPanel.getComponentCount(); index++) {
                    messagesPanel.getComponent(index).setVisible(
                            result.get(index).getAssertionStatus() == assertionStatus);
                }
            } catch (IndexOutOfBoundsException e) {
                Logging.logError(e);
            }
            responseHeaderPanel.setProperty("assertion_panel_visible", true);
            responseHeaderPanel.setProperty("assertion_label_text", SHOWING_PREFIX + assertion.getName());
            assertionsPanel.setFiltered(true);
        }
    }

    private class TestStepAssertionFilterHandler implements AssertionFilterHandler {

        /**
         * Filtering is offered only in the subscribe view, when no filter is active, the step is
         * idle and there is at least one message.
         */
        public boolean canShowFilter() {
            if (MultiConfigurationTestStepDesktopPanel.this.testStep.getActiveStepType()
                    == MultiConfigurationStepView.KAFKA_SUBSCRIBE) {
                KafkaSubscriberStep kafkaSubscriberStep = (KafkaSubscriberStep)
                        MultiConfigurationTestStepDesktopPanel.this.testStep;
                return !assertionsPanel.isFiltered() &&
                        !kafkaSubscriberStep.isTestStepExecuting() &&
                        messagesPanel != null && messagesPanel.getComponentCount() > 0;
            }
            return false;
        }

        public void filterItems(TestAssertion testAssertion, String buttonText) {
            filterMessagesByAssertion(testAssertion, buttonText);
        }
    }

    /**
     * Disables Connect when a load, security or test case run of this test case starts. When any
     * run finishes, it asks the monitor again because another run may still be active.
     */
    private class InternalTestMonitorListener extends TestMonitorListenerAdapter {
        public void loadTestFinished(LoadTestRunner loadTestRunner) {
            topPanel.setConnectButtonEnabled(!ApplicationEnvironment.getTestMonitor().hasRunningTest((getModelItem()).getTestCase()));
        }

        public void loadTestStarted(LoadTestRunner loadTestRunner) {
            if (loadTestRunner.isRunningTestCase(getModelItem().getTestCase())) {
                topPanel.setConnectButtonEnabled(false);
            }
        }

        public void securityTestFinished(SecurityTestRunner securityTestRunner) {
            topPanel.setConnectButtonEnabled(!ApplicationEnvironment.getTestMonitor().hasRunningTest((getModelItem()).getTestCase()));
        }

        public void securityTestStarted(SecurityTestRunner securityTestRunner) {
            if (securityTestRunner.getSecurityTest().getTestCase() == getModelItem().getTestCase()) {
                topPanel.setConnectButtonEnabled(false);
            }
        }

        @Override
        public void testCaseFinished(TestCaseRunner runner) {
            topPanel.setConnectButtonEnabled(!ApplicationEnvironment.getTestMonitor().hasRunningTest((getModelItem()).getTestCase()));
        }

        public void testCaseStarted(TestCaseRunner runner) {
            if (runner.getTestCase() == getModelItem().getTestCase()) {
                topPanel.setConnectButtonEnabled(false);
            }
        }
    }

    /**
     * Opens the connection settings dialog for Kafka views only; in other views the action does
     * nothing.
     */
    class EditConnectionSettingsAction extends AbstractAction {

        public EditConnectionSettingsAction() {
            super(CONNECTION_SETTINGS);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (testStep.getActiveStepType() == MultiConfigurationStepView.KAFKA_PUBLISH ||
                    testStep.getActiveStepType() == MultiConfigurationStepView.KAFKA_SUBSCRIBE) {
                EditConnectionSettingsDialog dialog = new EditConnectionSettingsDialog((KafkaCommonStep) testStep);
                UISupport.showDialog(dialog);
            }
        }
    }

    /**
     * Bound to Alt+X. It cancels the step, and REST steps also get their connect button reset,
     * since no finished submit will do it.
     */
    private class CancelAction extends AbstractAction {

        public CancelAction() {
            putValue(SHORT_DESCRIPTION, testStep.getCancelActionDescription());
            putValue(ACCELERATOR_KEY, UISupport.getKeyStroke("alt X"));
        }

        @Override
        public void actionPerformed(@Nullable ActionEvent ev) {
            testStep.cancel();
            if (testStep instanceof RestMultiConfigurationTestStep) {
                resetRestConnectButton();
            }
        }
    }

}
