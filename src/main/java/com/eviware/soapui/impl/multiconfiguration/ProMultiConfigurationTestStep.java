/*
 * Defines the shared base for multi-configuration test steps. Concrete steps supply runInternal
 * and their own storage for endpoint, operation id and message data through protected hooks, while
 * this class wires assertions, the auth profile holder, the endpoint and the channel around them.
 * The constructor reads the step config once, and resetConfigOnMove re-binds the assertion config
 * and rebuilds the auth holder when the config object is replaced. run brackets runInternal with
 * the executing flag and then hands the result to an optional listener. updateAssertionsStatus
 * pushes per-message or aggregated assertion results to listeners for display.
 */
package com.eviware.soapui.impl.multiconfiguration;

import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.config.MultiConfigurationStepConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.environmentspec.BaseEnvironmentSpecConfigAdapter;
import com.eviware.soapui.environmentspec.DefaultAuthProfileHolder;
import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.AuthRepository.AuthProfileHolder;
import com.eviware.soapui.impl.AuthRepository.AuthRepository;
import com.eviware.soapui.impl.messagedrivenservice.BaseMessageDrivenOperation;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenChannel;
import com.eviware.soapui.impl.multiconfiguration.common.MultiConfigurationAuthTools;
import com.eviware.soapui.impl.multiconfiguration.panels.assertions.MultiConfigurationRequestDummy;
import com.eviware.soapui.impl.multiconfiguration.panels.top.TopPanelHandler;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.assertions.AssertableConfig;
import com.eviware.soapui.impl.wsdl.support.assertions.AssertionsSupport;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.TestRequest;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStepResult;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.basic.AssertionGroup;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansion;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.AssertionsListener;
import com.eviware.soapui.model.testsuite.MultipleMessageStatisticsAggregator;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.monitor.TestMonitor;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.Logging;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.swing.ImageIcon;

public abstract class ProMultiConfigurationTestStep extends MultiConfigurationTestStep {

    private static final String EVENT_DRIVEN_ICON_PATH = "/event_driven.svg";
    private static final String EVENT_DRIVEN_VALID_ICON_PATH = "/event_driven_valid.svg";
    private static final String EVENT_DRIVEN_INVALID_ICON_PATH = "/event_driven_invalid.svg";
    public static final int INITIAL_MESSAGE_LINES_AMOUNT = 10;

    /**
     * True only while run is inside runInternal, so observers can tell a running step from an idle
     * one.
     */
    protected boolean testStepExecuting = false;
    protected MultiConfigurationStepConfig eventDrivenTestStepConfig;
    protected AssertionsSupport assertionsSupport;
    /**
     * Holds per-assertion, per-message results that updateAssertionsStatus reads and
     * propertyChange clears.
     */
    private final AssertionResultsSupport assertionResultsSupport;
    private TestStepResultListener testStepRunListener;

    private TopPanelHandler testStepTopPanelHandler;
    private AuthProfileHolder authProfileHolder;

    /**
     * Shared by all instances and loaded once, by the first instance not created for a load test;
     * load-test instances never need it because getIcon returns null for them.
     */
    private static ImageIcon cachedIcon;

    /**
     * The base throws UnsupportedOperationException, so a subclass must override this before
     * getRequiredInterfaces is called on it.
     */
    public MultiConfigurationStepView getActiveStepType() {
        throw new UnsupportedOperationException();
    }

    public ProMultiConfigurationTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
        super(testCase, config, true, forLoadTest);
        // The constructor steps run in order: the hooks setActiveStep and initDefaultEndpoint run
        // first, then the auth holder and assertion support are built from this config. Any
        // overrides they call run before subclass field initializers.
        eventDrivenTestStepConfig = (MultiConfigurationStepConfig) config.getConfig();
        setActiveStep();
        initDefaultEndpoint();
        authProfileHolder = createAuthProfileHolder();
        assertionsSupport = new AssertionsSupport(this, createAssertableConfigImpl(eventDrivenTestStepConfig));
        assertionResultsSupport = new AssertionResultsSupport(this);
        if (!forLoadTest && cachedIcon == null) {
            cachedIcon = UISupport.createImageIcon(EVENT_DRIVEN_ICON_PATH);
        }
    }

    public void setTestStepTopPanelHandler(TopPanelHandler testStepTopPanelHandler) {
        this.testStepTopPanelHandler = testStepTopPanelHandler;
    }

    protected TopPanelHandler getTestStepTopPanelHandler() {
        return testStepTopPanelHandler;
    }

    public AssertionResultsSupport getAssertionResultsSupport() {
        return assertionResultsSupport;
    }

    protected MultiConfigurationTestStepAssertableConfigImpl createAssertableConfigImpl(MultiConfigurationStepConfig eventDrivenTestStepConfig) {
        return new MultiConfigurationTestStepAssertableConfigImpl(eventDrivenTestStepConfig);
    }

    protected void setActiveStep() {
    }

    /**
     * Fills an empty endpoint with the interface's first endpoint, only when an operation exists;
     * with no operation or no endpoints it leaves the endpoint unchanged.
     */
    private void initDefaultEndpoint() {
        Operation operation = getOperation();
        if(StringUtils.isNullOrEmpty(getConfigEndpoint()) && operation != null) {
            String[] endpoints = operation.getInterface().getEndpoints();
            if (endpoints.length > 0) {
                setConfigEndpoint(endpoints[0]);
            }
        }
    }

    protected abstract WsdlTestStepResult runInternal(WsdlTestStepResult result, SubmitContext context);

    @Override
    public TestStepResult run(TestCaseRunner testCaseRunner, TestCaseRunContext context) {
        // The result is created here, but runInternal may return a different object, and that
        // returned object is what the listener and caller get.
        WsdlTestStepResult result = new WsdlTestStepResult(this);
        testStepExecuting = true;
        WsdlTestStepResult mcTestStepResult = runInternal(result, context);
        testStepExecuting = false;
        if (testStepRunListener != null) {
            testStepRunListener.afterTestStepRun(mcTestStepResult);
        }
        return mcTestStepResult;
    }

    public boolean isTestStepExecuting() {
        return testStepExecuting;
    }

    public MCResourceType getResourceType() {
        return null;
    }

    public String getResourceContent() {
        return "";
    }

    @Override
    public MessageType getDefaultMessageType() {
        return null;
    }

    /**
     * Any exception from creating the assertion is logged and turned into a null return, so
     * callers must handle null.
     */
    @Override
    public TestAssertion addAssertion(String assertionName) {
        try {
            WsdlMessageAssertion assertion = assertionsSupport.addWsdlAssertion(assertionName);
            return assertion != null ? assertion : null;
        } catch (Exception e) {
            Logging.logError(e);
            return null;
        }
    }

    @Override
    public void addAssertionsListener(AssertionsListener assertionsListener) {
        assertionsSupport.addAssertionsListener(assertionsListener);
    }

    @Override
    public int getAssertionCount() {
        return assertionsSupport.getAssertionCount();
    }

    @Override
    public TestAssertion getAssertionAt(int i) {
        return assertionsSupport.getAssertionAt(i);
    }

    @Override
    public void removeAssertionsListener(AssertionsListener assertionsListener) {
        assertionsSupport.removeAssertionsListener(assertionsListener);
    }

    /**
     * The assertion is released in the finally block, even when removing it throws.
     */
    @Override
    public void removeAssertion(TestAssertion assertion) {
        try {
            assertionsSupport.removeAssertion((WsdlMessageAssertion) assertion);
        } finally {
            ((WsdlMessageAssertion)assertion).release();
        }
    }

    @Override
    public Assertable.AssertionStatus getAssertionStatus() {
        return Assertable.AssertionStatus.UNKNOWN;
    }

    @Override
    public String getAssertableContentAsXml() {
        return null;
    }

    @Override
    public String getAssertableContent() {
        return null;
    }

    public String getDefaultAssertableContent() {
        return "";
    }

    @Override
    public TestAssertionRegistry.AssertableType getAssertableType() {
        return null;
    }

    /**
     * Returns a copy, so callers can iterate while assertions are added or removed.
     */
    @Override
    public List<TestAssertion> getAssertionList() {
        return new ArrayList<>(assertionsSupport.getAssertionList());
    }

    @Override
    public TestAssertion getAssertionByName(String name) {
        return assertionsSupport.getAssertionByName(name);
    }

    @Override
    public TestRequest getTestRequest() {
        // Builds a new wrapper on each call around this step and its assertion support, rather
        // than returning a stored request.
        return new MultiConfigurationRequestDummy(this, assertionsSupport);
    }

    @Override
    public TestStep getTestStep() {
        return this;
    }

    @Nullable
    @Override
    public Interface<?> getInterface() {
        return null;
    }

    @Override
    public TestAssertion cloneAssertion(TestAssertion source, String targetName) {
        return assertionsSupport.cloneAssertion(source, targetName);
    }

    @Override
    public Map<String, TestAssertion> getAssertions() {
        return assertionsSupport.getAssertions();
    }

    /**
     * The assertion found at ix before the move is released afterwards, even if the move throws.
     */
    @Override
    public TestAssertion moveAssertion(int ix, int offset) {
        WsdlMessageAssertion assertion = (WsdlMessageAssertion) getAssertionAt(ix);
        try {
            return assertionsSupport.moveAssertion(ix, offset);
        } finally {
            assertion.release();
        }
    }

    @Override
    public TestAssertion insertAssertion(TestAssertion source, int ix) {
        return assertionsSupport.insertAssertion(source, ix);
    }

    @Override
    public boolean canAssert(String selectedAssertable) {
        return true;
    }

    /**
     * With an operation, the endpoint is stored through the project's endpoint support. Without
     * one, it goes through setConfigEndpoint, which skips the write when the value has not
     * changed.
     */
    public void setEndpoint(String endpoint) {
        if(getOperation() != null) {
            ((WsdlProject)getOperation().getInterface().getProject()).getEndpointSupport().setEndpoint(this, endpoint);
        } else {
            setConfigEndpoint(endpoint);
        }
    }

    protected void setConfigEndpointInternal(String endpoint) {}

    /**
     * A null old value never matches, so the hook runs and an "endpoint" change event fires. An
     * equal value returns early with no event.
     */
    public void setConfigEndpoint(String endpoint) {
        String oldValue = getEndpoint();
        if ((oldValue != null) && (oldValue.equals(endpoint))) {
            return;
        }
        setConfigEndpointInternal(endpoint);
        notifyPropertyChanged("endpoint", oldValue, endpoint);
    }

    @Override
    public String getEndpoint() {
        if(getOperation() != null) {
            return ((WsdlProject)getOperation().getInterface().getProject()).getEndpointSupport().getEndpoint(this);
        } else {
            return getConfigEndpoint();
        }
    }

    public String getConfigEndpoint() {
        return "";
    }

    @Nullable
    protected MessageDrivenChannel getChannel(Interface<?> iface) {
        // The channel comes from the first model item whose id equals this step's operation id in
        // the given interface, or is null when none matches.
        BaseMessageDrivenOperation<?> operation = findOperation(iface, getOperationId());
        return operation != null ? operation.getChannel() : null;
    }

    /**
     * Scans the children of every operation, not the operations themselves, and returns the first
     * child with a matching id. That child is cast to BaseMessageDrivenOperation, so a matching id
     * on any other child type fails the cast.
     */
    protected BaseMessageDrivenOperation<?> findOperation(Interface<?> iface, String operationId) {
        for (Operation candidate : iface.getOperationList()) {
            for (ModelItem element : candidate.getChildren()) {
                if (element.getId().equals(operationId)) {
                    return (BaseMessageDrivenOperation<?>) element;
                }
            }
        }
        return null;
    }

    @Nullable
    public MessageDrivenChannel getChannel() {
        // Interfaces are checked in project order, and the first one that yields a channel wins.
        for (Interface<?> iface : getTestCase().getTestSuite().getProject().getInterfaceList()) {
            MessageDrivenChannel channel = getChannel(iface);
            if (channel != null) {
              return channel;
            }
        }
        return null;
    }

    public String getChannelName() {
        MessageDrivenChannel channel = getChannel();
        return channel != null ? channel.getName() : "";
    }

    public String getOperationName() {
        return getOperation().getName();
    }

    protected String getOperationId() {
        return "";
    }

    protected void setOperationIdInternal(String operationId) {}

    /**
     * Null is normalised to an empty string, and the hook runs only when the value differs from
     * the current id. For example, null while the current id is "" stores nothing.
     */
    public void setOperationId(String operationId) {
        String oldValue = operationId == null ? "" : operationId;
        if(!oldValue.equals(getOperationId())) {
            setOperationIdInternal(oldValue);
        }
    }

    @Override
    public com.eviware.soapui.model.iface.Operation getOperation() {
        return null;
    }

    public String getMessageContent() {
        return "";
    }

    public void setMessageContent(String messageContent) {
    }

    public List<? extends BaseMetadataParameter> getMetadataParameters() {
        return new ArrayList<>();
    }

    public AuthProfileHolder getAuthProfileHolder() {
        return authProfileHolder;
    }

    public void initNew(String requestName) {
    }

    public void clone(String originalStepName, String newStepName) {
    }

    public void erase(String deletedStepName) {
    }

    public BaseEnvironmentSpecConfigAdapter getConfigAdapter() {
        return null;
    }

    @Nullable
    public String getAuthProfile() {
        AuthProfileHolder holder = getAuthProfileHolder();
        return holder != null ? holder.getAuthProfile() : null;
    }

    public void setAuthProfile(String authProfile) {
        AuthProfileHolder holder = getAuthProfileHolder();
        if (holder != null) {
            holder.setAuthProfile(authProfile);
        }
    }

    /**
     * Without a project or auth repository this returns false. Otherwise a profile counts as
     * supported when its applicable entry is of BASIC type, or when its name equals BASIC's string
     * form.
     */
    @Override
    public boolean isAuthProfileSupported(String authProfile) {
        Project project = getProject();
        AuthRepository repository;
        if (project != null && (repository = project.getAuthRepository()) != null) {
            AuthEntries.BaseAuthEntry authEntry = MultiConfigurationAuthTools.getApplicableEntry(this, repository, authProfile);
            if (authEntry != null && authEntry.getType() == AuthEntryTypeConfig.BASIC) {
                return true;
            } else if (StringUtils.sameString(authProfile, AuthEntryTypeConfig.BASIC.toString())) {
                return true;
            }
        }
        return false;
    }

    protected DefaultAuthProfileHolder<?> createAuthProfileHolder() {
        return null;
    }

    @Override
    public Collection<Interface> getRequiredInterfaces() {
        ArrayList<Interface> result = new ArrayList<>();
        // Only the Kafka publish and subscribe views declare a required interface, and only when a
        // channel was found; every other view gets an empty list.
        if (getActiveStepType() == MultiConfigurationStepView.KAFKA_PUBLISH
                || getActiveStepType() == MultiConfigurationStepView.KAFKA_SUBSCRIBE) {
            MessageDrivenChannel channel = getChannel();
            if (channel != null) {
                result.add(channel.getInterface());
            }
        }
        return result;
    }

    private void releaseAuthProfileHolder() {
        if (authProfileHolder != null) {
            authProfileHolder.release();
            authProfileHolder = null;
        }
    }

    /**
     * The config object is swapped on move, so the step's own config reference, the assertable
     * config and the auth holder must all be re-pointed. Otherwise they keep writing to the old
     * config.
     */
    @Override
    public void resetConfigOnMove(TestStepConfig newConfig) {
        super.resetConfigOnMove(newConfig);

        // changeType gives a typed view of the new config, so later reads and writes go to the
        // moved config.
        eventDrivenTestStepConfig = (MultiConfigurationStepConfig) newConfig.getConfig().changeType(MultiConfigurationStepConfig.type);

        AssertableConfig assertableConfig = assertionsSupport.getAssertableConfig();
        if (assertableConfig instanceof MultiConfigurationTestStepAssertableConfigImpl) {
            ((MultiConfigurationTestStepAssertableConfigImpl) assertableConfig).setEventDrivenTestStepConfig(eventDrivenTestStepConfig);
        }
        assertionsSupport.refresh();
        // The old holder is released before a new one is created from the new config, so the old
        // holder does not stay active next to its replacement.
        releaseAuthProfileHolder();
        authProfileHolder = createAuthProfileHolder();
    }

    public void setTestStepRunListener(TestStepResultListener testStepRunListener) {
        this.testStepRunListener = testStepRunListener;
    }

    /**
     * After release, assertionsSupport is null, so assertion methods must not be called on this
     * step again.
     */
    @Override
    public void release() {
        super.release();
        if (testStepTopPanelHandler != null) {
            testStepTopPanelHandler = null;
        }
        releaseAuthProfileHolder();

        if (assertionResultsSupport != null) {
            assertionResultsSupport.release();
        }
        if (assertionsSupport != null) {
            assertionsSupport.release();
            assertionsSupport = null;
        }
        if (testStepRunListener != null) {
            testStepRunListener = null;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        // Results recorded under the old assertion settings no longer apply once an assertion's
        // configuration or disabled flag changes.
        if (TestAssertion.CONFIGURATION_PROPERTY.equals(propertyName) || TestAssertion.DISABLED_PROPERTY.equals(propertyName)) {
            assertionResultsSupport.clearAssertionResults();
        }
    }

    @Override
    public void beforeSave() {
        super.beforeSave();
    }

    @Override
    public List<String> getPossibleMessageTypes(boolean allowEmpty) {
        return new ArrayList<>();
    }

    @Override
    public String getMessageType() {
        return null;
    }

    @Override
    public void setMessageType(String messageType) {
    }

    /**
     * index selects one message's results; -1 selects aggregated statistics. The index is stored
     * first so result lookups use it while each top-level assertion is refreshed.
     */
    public void updateAssertionsStatus(int index) {
        getAssertionResultsSupport().setSelectedMessageAssertionResultIndex(index);
        for (TestAssertion assertion : getAssertionList()) {
            updateAssertionResultStatus((WsdlMessageAssertion) assertion, index);
        }
    }

    private void updateAssertionResultStatus(WsdlMessageAssertion assertion, int index) {
        // Groups carry no result of their own, so each child is updated recursively, and then the
        // group fires its own status and icon events.
        if (assertion instanceof  AssertionGroup) {
            for (ModelItem child : assertion.getChildren()){
                updateAssertionResultStatus((WsdlMessageAssertion) child, index);
            }
        } else {
        // Only assertions that saw more than one message get statistics. With index -1 an
        // aggregator of status, passed and failed counts is attached; with any other index it is
        // cleared to null so the single-message view is shown.
        if (assertionResultsSupport.getAssertionResult(assertion.getName()).getMessagesCount() > 1) {
            MultipleMessageStatisticsAggregator aggregator = null;
            if (index == -1) {
                aggregator = new MultipleMessageStatisticsAggregator(assertion.getStatus(), getAssertionResultsSupport().getAssertionResult(assertion.getName()).getPassedMessagesCount(), getAssertionResultsSupport().getAssertionResult(assertion.getName()).getFailedMessagesCount());
            }

            MultipleMessageStatisticsAggregator multipleMessageStatisticsAggregator = assertion
                    .getMultipleMessageStatisticsAggregator();
            assertion.setMultipleMessageStatisticsAggregator(aggregator);
            // The previous aggregator is passed as the old value, so listeners see the swap.
            assertion.notifyPropertyChanged(WsdlMessageAssertion.MESSAGES_STATISTIC_PROPERTY,
                    multipleMessageStatisticsAggregator, aggregator);
        }
            assertion.notifyPropertyChanged(WsdlMessageAssertion.ERRORS_PROPERTY, null, assertion.getErrors());
        }
        // Status and icon events have a null old value, so listeners treat them as changed and
        // repaint.
        assertion.notifyPropertyChanged(WsdlMessageAssertion.STATUS_PROPERTY, null, assertion.getStatus());
        assertion.notifyPropertyChanged(WsdlMessageAssertion.ICON_PROPERTY, null, assertion.getIcon());
    }

    @Override
    public ImageIcon getIcon() {
        // Load-test instances have no icon.
        if (isForLoadTest()) {
            return null;
        }
        TestMonitor testMonitor = ApplicationEnvironment.getTestMonitor();
        // Status-specific icons are shown only when no monitor exists, or when this test case is
        // running neither a load test nor a security test. In every other case the shared icon is
        // returned.
        if (testMonitor == null || (!testMonitor.hasRunningLoadTest(this.getTestStep().getTestCase())
                && !testMonitor.hasRunningSecurityTest(this.getTestStep().getTestCase()))) {
            // With this class's getAssertionStatus, which always reports UNKNOWN, the shared icon
            // is the one returned.
            Assertable.AssertionStatus status = getAssertionStatus();
            if (status == Assertable.AssertionStatus.VALID) {
                return UISupport.createCurrentModeIcon(EVENT_DRIVEN_VALID_ICON_PATH);
            } else if (status == Assertable.AssertionStatus.FAILED) {
                return UISupport.createCurrentModeIcon(EVENT_DRIVEN_INVALID_ICON_PATH);
            } else if (status == Assertable.AssertionStatus.UNKNOWN) {
                return cachedIcon;
            }
        }
        return cachedIcon;
    }

    public String getCancelActionDescription() {
        return "";
    }

    /**
     * Builds INITIAL_MESSAGE_LINES_AMOUNT line separators: ten characters where the separator is
     * one character, twenty where it is two.
     */
    public static String getInitialRequestMessage() {
        String result = "";
        for (int i = 0; i < INITIAL_MESSAGE_LINES_AMOUNT; i++) {
            result += System.lineSeparator();
        }
        return result;
    }

    public PropertyExpansion[] getPropertyExpansions() {
        return new PropertyExpansion[0];
    }

}
