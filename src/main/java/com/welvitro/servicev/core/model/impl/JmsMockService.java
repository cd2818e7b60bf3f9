/*
 * JMS variant of the custom virtual service. Operations come either from an endpoint URL or from a
 * manual JmsConnectionConfiguration; both paths first append a new custom operation config and
 * then go through doAddOperation, which adds the operation, fires the local added event and posts
 * an async bus message. Each run gets a JmsMockDispatcher built with a connection manager obtained
 * for this service, and the thread pool is forced to a single thread whenever core and max sizes
 * differ. Mock results are fanned out to JmsMockRunListeners collected from the listener registry
 * at construction. The Groovy closure fields are only stored and returned here; this class never
 * invokes them.
 */
package com.welvitro.servicev.core.model.impl;

import com.eviware.soapui.config.CustomMockServiceConfig;
import com.eviware.soapui.config.CustomOperationConfig;
import com.eviware.soapui.events.mock.MockOperationAddedMessage;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSEndpoint;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.impl.wsdl.teststeps.common.MetadataUtils;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.mock.JmsMockRunListener;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.ready.jms.JmsConfigurationProducer;
import com.eviware.soapui.ready.jms.JmsConnectionConfiguration;
import com.eviware.soapui.ready.jms.JmsConnectionManager;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.Registries;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.servicev.core.model.impl.jms.JmsMockDispatcher;
import com.welvitro.servicev.core.model.impl.jms.JmsMockOperation;
import com.welvitro.servicev.core.model.impl.jms.JmsMockResult;

import groovy.lang.Closure;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.Destination;
import jakarta.jms.MessageConsumer;
import jakarta.jms.Session;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;
import javax.naming.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ReadyApiEventHandler
public class JmsMockService extends AbstractCustomMockService<JmsMockDispatcher, JmsMockOperation> implements
        JmsConfigurationProducer {

    public static final String ICON_NAME = "/virt.svg";
    /**
     * Used as both the core and the max thread pool default, giving a single dispatch thread.
     */
    public static final int DEFAULT_THREAD_POOL_CAPACITY = 1;
    private static final Logger log = LoggerFactory.getLogger(JmsMockService.class);
    private static final String ON_MOCK_RESULT_ERROR = "Error invoking onMockResult";

    /**
     * Default host, also returned as the assertable path.
     */
    private String host = "localhost";
    /**
     * Property name holding the TTL hop limit; the default "10" is written lazily by
     * getTtlHopLimit.
     */
    public static final String TTL_HOP_LIMIT = "jmsMockService.ttlHopLimit";
    private static final String DEFAULT_TTL_HOP_LIMIT = "10";
    private Closure<Context> contextProducer;
    private Closure<ConnectionFactory> connectionFactoryProducer;
    private Closure<Connection> connectionProducer;
    private Closure<Session> sessionProducer;
    private Closure<Destination> destinationProducer;
    private Closure<MessageConsumer> messageConsumerProducer;

    /**
     * Assigned only after the super constructor returns, so it is still null while
     * AbstractCustomMockService's constructor runs. A HashSet drops duplicate listeners and gives
     * no fixed notification order.
     */
    private Set<JmsMockRunListener> jmsMockRunListeners = new HashSet<>();

    public JmsMockService(CustomMockServiceConfig config, ModelItem parent) {
        super(config, parent, ICON_NAME);

        // Listeners are captured once here; ones registered later are not seen by this instance.
        for (JmsMockRunListener listener : Registries.getListenerRegistry().getListeners(JmsMockRunListener.class)) {
            this.jmsMockRunListeners.add(listener);
        }
    }

    @Override
    protected boolean canMockOperationBeAdded(JmsMockOperation mockOperation) {
        // Accepts only operations whose config is already in this service's custom operation list,
        // which is why both create methods call addNewCustomOperation first.
        return getConfig().getCustomOperationList().contains(mockOperation.getConfig());
    }

    public MockRunner start(WsdlTestRunContext testRunContext) throws Exception {
        // Ignores the test run context and returns whatever runner getMockRunner gives; nothing is
        // started here.
        return getMockRunner();
    }


    public String getIconName() {
        return ICON_NAME;
    }

    protected int getDefaultMaxThreadPoolCapacity() {
        return DEFAULT_THREAD_POOL_CAPACITY;
    }

    protected int getDefaultCoreThreadPoolCapacity() {
        return DEFAULT_THREAD_POOL_CAPACITY;
    }

    @Override
    public VirtConstraints getConstraints() {
        // Only a core/max mismatch is corrected: core 1 and max 5 become 1 and 1, while equal
        // values such as 4 and 4 pass unchanged. The object returned by super is modified in
        // place.
        VirtConstraints virtConstraints = super.getConstraints();
        if (virtConstraints.getCorePoolCapacity() != virtConstraints.getMaxThreadPoolCapacity()) {
            virtConstraints.setCorePoolCapacity(DEFAULT_THREAD_POOL_CAPACITY);
            virtConstraints.setMaxThreadPoolCapacity(DEFAULT_THREAD_POOL_CAPACITY);
        }
        return virtConstraints;
    }

    @Nullable
    public String getAssertableContent() {
        // Assumes the last result is a JmsMockResult; returns null before any request has been
        // recorded.
        JmsMockResult mockResult = (JmsMockResult) getLastMockResult();

        return mockResult == null ? null : mockResult.getMockRequest().getRequestContent();
    }

    @Nullable
    public String getAssertableMetadata() {
        JmsMockResult mockResult = (JmsMockResult) getLastMockResult();

        return mockResult == null ? null : MetadataUtils.createAssertableMetadata(mockResult.getRequestHeaders());
    }

    @Override
    protected JmsMockOperation buildCustomMockOperation(CustomOperationConfig config) {
        return JmsMockOperation.fromConfig(config, this);
    }

    @Override
    public JmsMockOperation createNewMockOperation(String endpointUrl) {
        // Appending the config entry first keeps config order matching operation order, which
        // removeMockOperation relies on.
        JmsMockOperation operation = new JmsMockOperation(
                getConfig().addNewCustomOperation(),
                endpointUrl,
                this);

        JMSEndpoint jmsEndpoint = operation.getEndpoint();

        // Name is the receive type's readable name plus ": " and the receive destination, or "-"
        // when there is none.
        operation.setName(jmsEndpoint.getReceiveType().getReadableName() + ": " +
                (jmsEndpoint.getReceive() != null ? jmsEndpoint.getReceive() : "-"));

        doAddOperation(operation);

        return operation;
    }

    /**
     * Adds the operation, notifies local listeners synchronously, then posts a
     * MockOperationAddedMessage on the event bus without waiting.
     */
    private void doAddOperation(JmsMockOperation operation) {
        addMockOperation(operation);
        fireMockOperationAdded(operation);
        EventBus.getEventBus().postAsync(new MockOperationAddedMessage(this, operation));
    }

    public boolean isHermesDependent() {
        // True when at least one operation has no manual JMS configuration; false when there are
        // no operations, since anyMatch over an empty stream is false.
        return getMockOperations().stream().anyMatch(o -> o.getManualJmsConfiguration() == null);
    }

    @Override
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public JmsMockDispatcher createDispatcher(WsdlMockRunContext mockContext) {
        // A new dispatcher is built on each call, tied to the given run context.
        return new JmsMockDispatcher(this, mockContext,
                JmsConnectionManager.Factory.getInstance().getJmsConnectionManager(this));
    }

    public String getHelpUrl() {
        return "/en/virtualization/virtualization-tutorials/your-first-virtual-service/understanding-basic-concepts.html";
    }

    public String getAssertablePath() {
        return getHost();
    }

    /**
     * Unlike getIntProperty, a missing property is created and set to "10" here, so the first read
     * writes the default. A non-numeric stored value throws NumberFormatException.
     */
    public int getTtlHopLimit() {
        TestProperty ttlHopLimit = getProperty(TTL_HOP_LIMIT);
        if (ttlHopLimit == null) {
            ttlHopLimit = addProperty(TTL_HOP_LIMIT);
            ttlHopLimit.setValue(DEFAULT_TTL_HOP_LIMIT);
        }
        return Integer.valueOf(ttlHopLimit.getValue());
    }

    public void setTtlHopLimit(int ttlHopLimit) {
        setIntProperty(TTL_HOP_LIMIT, ttlHopLimit);
    }

    @Override
    public String getMockServiceType() {
        return "JMS";
    }

    /**
     * Unlike the endpoint variant, this path sets no operation name before adding it.
     */
    public JmsMockOperation createNewMockOperation(JmsConnectionConfiguration connectionConfiguration) {
        JmsMockOperation operation = new JmsMockOperation(getConfig().addNewCustomOperation(), connectionConfiguration, this);

        doAddOperation(operation);

        return operation;
    }

    public Closure<Context> getContextProducer() {
        return contextProducer;
    }

    public void setContextProducer(Closure<Context> contextProducer) {
        this.contextProducer = contextProducer;
    }

    public Closure<ConnectionFactory> getConnectionFactoryProducer() {
        return connectionFactoryProducer;
    }

    public void setConnectionFactoryProducer(Closure<ConnectionFactory> connectionFactoryProducer) {
        this.connectionFactoryProducer = connectionFactoryProducer;
    }

    public Closure<Session> getSessionProducer() {
        return sessionProducer;
    }

    public void setSessionProducer(Closure<Session> sessionProducer) {
        this.sessionProducer = sessionProducer;
    }

    public Closure<Connection> getConnectionProducer() {
        return connectionProducer;
    }

    public void setConnectionProducer(Closure<Connection> connectionProducer) {
        this.connectionProducer = connectionProducer;
    }

    public Closure<Destination> getDestinationProducer() {
        return destinationProducer;
    }

    public void setDestinationProducer(Closure<Destination> destinationProducer) {
        this.destinationProducer = destinationProducer;
    }

    public Closure<MessageConsumer> getMessageConsumerProducer() {
        return messageConsumerProducer;
    }

    public void setMessageConsumerProducer(Closure<MessageConsumer> messageConsumerProducer) {
        this.messageConsumerProducer = messageConsumerProducer;
    }

    public String getAnalyticsTypeString() {
        return "JMS";
    }

    public JmsMockRunListener[] getJmsMockRunListeners() {
        // Returns a copy, so fireOnMockResult iterates an array rather than the live set.
        return jmsMockRunListeners.toArray(new JmsMockRunListener[jmsMockRunListeners.size()]);
    }

    @Override
    public void fireOnMockResult(Object result) {
        // Non-MockResult objects are ignored. Any Throwable from a listener, Errors included, is
        // logged and the remaining listeners are still called.
        if (result instanceof MockResult) {
            for (JmsMockRunListener listener : getJmsMockRunListeners()) {
                try {
                    listener.onMockResult((MockResult) result);
                } catch (Throwable e) {
                    log.error(ON_MOCK_RESULT_ERROR, e);
                }
            }
        }
    }
}
