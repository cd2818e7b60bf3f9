/*
 * Manages the JMS connections of one JMS virtual service. The engine calls initializeConsumer and
 * initializeProducers for each route; these open connections through the service's
 * JmsConnectionManager, attach the virt's message listener to the consumer and post a connectivity
 * message per endpoint. Event handlers keep a running service in step with edits: a new operation
 * gets a consumer, a new response gets a producer, a removed operation restarts the service, and
 * lost ServiceV access stops it. Handled responses are recorded in the transaction log and the
 * assertion summary.
 */
package com.welvitro.servicev.core.model.impl.jms;

import com.eviware.soapui.SoapUIExtensionClassLoader;
import com.eviware.soapui.SoapUIThreadCreator;
import com.eviware.soapui.events.mock.MockOperationAddedMessage;
import com.eviware.soapui.events.mock.MockOperationRemovedMessage;
import com.eviware.soapui.events.mock.MockResponseAddedMessage;
import com.eviware.soapui.ready.LicenseCheckUtils;
import com.eviware.soapui.ready.jms.CachedJmsConnectionProvider;
import com.eviware.soapui.ready.jms.JmsConnection;
import com.eviware.soapui.ready.jms.JmsConnectionConfiguration;
import com.eviware.soapui.ready.jms.JmsConnectionManager;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.jms.JmsConnector;
import com.welvitro.ready.jms.JmsConnectorRegistry;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.servicev.core.engine.impl.AbstractVirtRunner;
import com.welvitro.servicev.core.engine.impl.VirtTransactionLog;
import com.welvitro.servicev.core.engine.impl.jms.JmsVirt;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.impl.JmsMockService;
import com.welvitro.servicev.event.jms.JmsEndpointConnectivityMessage;
import com.welvitro.servicev.event.jms.SvpOnJmsVirtResponseMessage;

import jakarta.jms.JMSException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.naming.NamingException;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JmsVirtRunner extends AbstractVirtRunner<JmsVirt, MessageRoute> {

    private static final Logger log = LoggerFactory.getLogger(JmsVirtRunner.class);
    private static final MessageSupport messages = MessageSupport.getMessages(JmsVirtRunner.class);
    /**
     * Obtained per mock service from the manager factory. initializeConsumer may replace its
     * connection provider, and the engine's doStop releases it.
     */
    private JmsConnectionManager connections;

    private final ReadyApiEventBus eventBus;
    private final JmsVirtEngine virtEngine;
    private SoapUIExtensionClassLoader extensionClassLoader;

    public JmsVirtRunner(JmsVirt virt, ReadyApiEventBus eventBus, JmsVirtEngine virtEngine, SoapUIExtensionClassLoader extensionClassLoader) {
        super(virt, eventBus);
        this.extensionClassLoader = extensionClassLoader;
        transactionLog = new VirtTransactionLog<>(this, eventBus);
        this.virtEngine = virtEngine;
        this.connections = JmsConnectionManager.Factory.getInstance().getJmsConnectionManager(virt.getGenericMockService());
        // Handlers are registered on the bus held by the base class. Connectivity messages go to
        // the global bus, which the next line stores in eventBus in place of the constructor
        // argument.
        getEventBus().register(this);
        this.eventBus = EventBus.getEventBus();
    }

    @Handler
    public void handleJmsVirtResponse(SvpOnJmsVirtResponseMessage virtResponseMessage) {
        // Only responses produced by this runner are logged. The route is stored as a one-item
        // transaction, and its assertion results are added under the virt's name.
        if (isMessageForMe(virtResponseMessage.getVirtRunner())) {
            MessageRoute messageRoute = virtResponseMessage.getMessageRoute();
            transactionLog.addTransaction(Collections.singletonList(messageRoute));

            String virtName = virt.getName();
            virtAssertionsSummary.addAssertionResults(virtName, virtResponseMessage.getVirtAssertionResults());
        }
    }

    public JmsConnectionManager getConnections() {
        return connections;
    }

    @Handler
    public void handleMockOperationAdded(MockOperationAddedMessage message) {
        if (message.isForMe(getMockService())) {
            JmsMockOperation operation = (JmsMockOperation) message.getOperation();
            try {
                // A consumer is opened only while the service runs. Failures are only logged here,
                // with no dialog, though a failed connection still posts a connectivity message.
                if (isRunning()) {
                    initializeConsumer(operation, getVirt(), extensionClassLoader);
                }
            } catch (Exception e) {
                log.warn("Couldn't initialize JMS consumer", e);
            }
        }
    }

    @Handler
    public void handleMockResponseAdded(MockResponseAddedMessage message) {
        if (message.isForMe(getMockService())) {
            JmsMockResponse response = (JmsMockResponse) message.getResponse();
            // Unlike an added operation, an added response gets a producer whether or not the
            // service is running.
            startMessageProducer(response, connections);
        }
    }

    @Handler
    public void handleMockOperationRemoved(MockOperationRemovedMessage message) {
        if (message.isForMe(getMockService())) {
            // Instead of closing a single consumer, the whole service is stopped and prepared
            // again from its current operations.
            restartVirt();
        }
    }

    @Handler
    public void handleLicenseLostMessage(LicenseLostMessage licenseLostMessage) {
        // Stops only when ServiceV access is actually gone and the service is running. A failure
        // to stop is logged, not rethrown.
        if (!LicenseCheckUtils.userHasAccessToServiceV() && isRunning()) {
            try {
                virtEngine.stop(this);
            } catch (SvpException e) {
                log.error("Error stopping Virt", e);
            }
        }
    }

    public void initializeConsumer(JmsMockOperation operation, JmsVirt virt, SoapUIExtensionClassLoader extensionClassLoader) throws NamingException, JMSException, SvpException {
        // With a capacity above 1, that many consumers are started on the same route in parallel
        // through a cached connection provider. For example, a capacity of 4 submits the same task
        // 4 times and waits for all of them. A capacity of 1 or less starts one consumer on the
        // calling thread.
        int threadPoolCapacity = virt.getConstraints().getCorePoolCapacity();

        if (threadPoolCapacity > 1) {
            connections.setJmsConnectionProvider(new CachedJmsConnectionProvider(virt.getGenericMockService()));
            ExecutorService executor = Executors.newFixedThreadPool(threadPoolCapacity, new SoapUIThreadCreator());
            List<Future<Integer>> futures = new ArrayList<>(threadPoolCapacity);
            Callable<Integer> task = () -> {
                internalInitializeConsumer(operation, virt, extensionClassLoader);
                return 0;
            };
            for (int i = 0; i < threadPoolCapacity; i++) {
                futures.add(executor.submit(task));
            }
            try {
                // Waits in submission order and stops at the first failed task. shutdown in
                // finally accepts no new tasks but lets those already submitted finish.
                for (Future future : futures) {
                    future.get();
                }
            } catch (InterruptedException e) {
                throw new SvpException(messages.get("JmsVirtRunner.InterruptedException.Message"), e);
            } catch (ExecutionException e) {
                // Unwraps the task failure so callers see the same NamingException or JMSException
                // as on the single-thread path. Any other cause becomes an SvpException.
                Throwable cause = e.getCause();
                if (cause instanceof NamingException) {
                    throw (NamingException) cause;
                }
                if (cause instanceof JMSException) {
                    throw (JMSException) cause;
                }
                throw new SvpException(messages.get("JmsVirtRunner.UnknownError.Message"), cause);
            } finally {
                executor.shutdown();
            }
        } else {
            internalInitializeConsumer(operation, virt, extensionClassLoader);
        }
    }

    private void internalInitializeConsumer(JmsMockOperation operation, JmsVirt virt, SoapUIExtensionClassLoader extensionClassLoader) throws NamingException, JMSException {
        JmsConnectionConfiguration configuration = operation.getManualJmsConfiguration();
        // Without a manual configuration nothing starts and no error is raised here; doRun rejects
        // such routes before calling this.
        if (configuration != null) {
            ClassLoader originalClassLoader = Thread.currentThread().getContextClassLoader();
            Optional<JmsConnector> jmsConnector = JmsConnectorRegistry.getInstance().getConnectorByLabel(configuration.getConnectorLabel());
            // The connector registered under the route's label supplies the class loader for JMS
            // client classes, and an unknown label falls back to the extension loader. That loader
            // is set on the current thread only for the connection attempt and restored in
            // finally.
            ClassLoader contextClassLoader = jmsConnector.map(JmsConnector::getClassLoader).orElse(extensionClassLoader);

            try {
                Thread.currentThread().setContextClassLoader(contextClassLoader);
                startMessageConsumerUsingManualConfiguration(operation);
            } finally {
                Thread.currentThread().setContextClassLoader(originalClassLoader);
            }
        }
    }

    private void startMessageConsumerUsingManualConfiguration(JmsMockOperation operation) throws JMSException, NamingException {
        JmsConnectionConfiguration config = operation.getManualJmsConfiguration();
        // The endpoint text has the form "providerUrl - receiveDestination".
        String endpoint = config.getProviderUrl() + " - " + config.getReceiveDestinationJndiName();
        try {
            JmsConnection liveConnection = connections.createConnection(config, operation.getAdditionalProperties(), true);
            // The virt's listener handles every message that arrives on this connection's
            // consumer.
            liveConnection.getConsumer().setMessageListener(virt.createMessageListener(operation, liveConnection));
            sendConnectivityMessage(liveConnection, endpoint);
        } catch (NamingException | JMSException e) {
            String reasonMessage = String.format("Unable to connect to JMS Session: %s. Please verify that broker is available and accessible.", endpoint);
            eventBus.postAsync(new JmsEndpointConnectivityMessage(operation.getEndpointAsString(), getMockService(), reasonMessage, false));
            // A failure is announced as an unreachable endpoint, labelled with the operation's
            // endpoint string rather than the text built above. It is then rethrown so the engine
            // counts the route as failed.
            throw e;
        }
    }

    public void initializeProducers(JmsMockOperation operation) {
        for (JmsMockResponse response : operation.getMockResponses()) {
            startMessageProducer(response, connections);
        }
    }

    private void startMessageProducer(JmsMockResponse response, JmsConnectionManager connections) {
        JmsConnectionConfiguration responseConfiguration = response.getSendDestinationConfiguration();
        JmsConnection liveConnection = null;
        // A response without a send configuration or endpoint opens no connection. liveConnection
        // then stays null and a failed-connectivity message is posted, just as when connecting
        // throws; that exception is only logged.
        if (responseConfiguration != null && response.getEndpoint() != null) {
            try {
                liveConnection = connections.createConnection(responseConfiguration, response.getAdditionalProperties(), false);
            } catch (NamingException | JMSException e) {
                Logging.logError(e);
            }
        }
        sendConnectivityMessage(liveConnection, response.getEndpointAsString());
    }

    private void sendConnectivityMessage(JmsConnection liveConnection, String endpoint) {
        // A null connection is reported as unreachable, with a reason text and false; otherwise
        // the endpoint is reported as connected.
        if (liveConnection != null) {
            eventBus.postAsync(new JmsEndpointConnectivityMessage(endpoint, getMockService(), true));
        } else {
            eventBus.postAsync(new JmsEndpointConnectivityMessage(endpoint, getMockService(), "Unable to connect to JMS endpoint: " + endpoint + ". Please verify that broker is available and accessible.", false));
        }
    }

    private JmsMockService getMockService() {
        return getVirt().getGenericMockService();
    }

    private void restartVirt() {
        // Stops the service, then prepares and runs a new runner for the same virt. Errors,
        // including NoClassDefFoundError, are only logged, and the cursor is reset in every case.
        if (isRunning()) {
            try {
                virtEngine.stop(this);
                virtEngine.run(virtEngine.prepare(getVirt()));
            } catch (SvpException | NoClassDefFoundError e) {
                log.error("Error restarting Virt", e);
            } finally {
                UISupport.resetCursor();
            }
        }
    }

}
