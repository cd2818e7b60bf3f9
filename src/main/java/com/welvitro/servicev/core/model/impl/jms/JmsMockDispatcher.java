/*
 * Routes each incoming JMS message of a mock service to a mock response and sends that response
 * out over JMS. listenOn builds a listener that hands each message to a JmsVirt.
 * dispatchRequestAndGetResult picks a response, runs it and passes it to dispatchRequest, which
 * builds the outgoing message and sends it. Producer connections are opened lazily and kept in
 * three maps that the dispatch path and both cleanup routes share. onVirtStop releases all of
 * them, and the listener added in the constructor releases entries when an operation or response
 * is removed.
 */
package com.welvitro.servicev.core.model.impl.jms;

import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.support.HasMockResultsMockDispatcher;
import com.eviware.soapui.model.support.MockServiceListenerAdapter;
import com.eviware.soapui.ready.jms.JmsConnection;
import com.eviware.soapui.ready.jms.JmsConnectionConfiguration;
import com.eviware.soapui.ready.jms.JmsConnectionManager;
import com.welvitro.ready.core.Logging;
import com.welvitro.servicev.core.engine.VirtContext;
import com.welvitro.servicev.core.engine.impl.jms.JmsVirt;
import com.welvitro.servicev.core.model.impl.JmsMockService;

import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageListener;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;

import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JmsMockDispatcher extends
        HasMockResultsMockDispatcher<JmsMockRequest, JmsMockResponse, JmsMockResult> {

    /**
     * Name of the int property that carries the remaining hop count: it is read from the incoming
     * message, lowered by one and written to the outgoing one.
     */
    private static final String JMS_VIRT_TTL = "jmsVirtTTL";

    /**
     * Cached holder of one live connection; its session and producer are used to send responses.
     */
    class ProducerConnectionData {
        final JmsConnection connection;

        ProducerConnectionData(final JmsConnection connection) {
            this.connection = connection;
        }
    }

    /**
     * Adds the operation and virt, so one cached entry can also act as the JMS listener for an
     * operation's endpoint.
     */
    protected class ProducerConsumerConnectionData extends
            ProducerConnectionData implements MessageListener {
        final JmsMockOperation operation;
        final JmsVirt virt;

        ProducerConsumerConnectionData(final JmsMockOperation operation,
                final JmsConnection connection,
                final JmsVirt virt) {
            super(connection);
            this.operation = operation;
            this.virt = virt;
        }

        /**
         * Each message is wrapped with this operation and this connection's session. Any Throwable
         * is logged and not rethrown, so it never reaches the JMS provider's listener thread.
         */
        public void onMessage(Message message) {
            try {
                virt.dispatch(new JmsVirtRequest(message, operation, connection.getSession()));
            } catch (final Throwable throwable) {
                log.warn("Problem handling JMS Message", throwable);
            }
        }
    }

    private static final Logger log = LoggerFactory.getLogger(JmsMockDispatcher.class);
    private final JmsMockService mockService;
    private final WsdlMockRunContext context;
    /**
     * Listener entries from listenOn, keyed by endpoint string; a second call for the same
     * endpoint replaces the earlier entry.
     */
    private final Map<String, ProducerConnectionData> liveConnectionByEndpoint = new HashMap<>(5);
    /**
     * Producer connections built from an operation's own configuration, shared by every response
     * that has no differing configuration.
     */
    private final Map<JmsMockOperation, ProducerConnectionData> liveConnectionByOperation = new HashMap<>(5);
    /**
     * Producer connections for responses whose send configuration differs from their operation's.
     */
    private final Map<JmsMockResponse, ProducerConnectionData> liveConnectionByResponse = new HashMap<>(5);
    private final JmsConnectionManager jmsConnectionManager;

    public JmsMockDispatcher(JmsMockService mockService,
                             WsdlMockRunContext context,
                             JmsConnectionManager jmsConnectionManager) {
        this.mockService = mockService;
        // Registered before any connection is cached, so removing an operation or response
        // releases what was cached for it.
        mockService.addMockServiceListener(new CacheCleaner());
        this.context = context;
        this.jmsConnectionManager = jmsConnectionManager;
    }

    public MessageListener listenOn(JmsMockOperation operation, JmsConnection liveConnection, JmsVirt virt) {
        final JmsMockDispatcher.ProducerConsumerConnectionData data =
                new ProducerConsumerConnectionData(operation, liveConnection, virt);
        liveConnectionByEndpoint.put(operation.getEndpointAsString(), data);
        return data;
    }

    /**
     * Always throws; this dispatcher has no error path for virt requests.
     */
    public JmsVirtResponse errorDispatch(VirtContext context, JmsVirtRequest request) {
        throw new UnsupportedOperationException("errorDispatch");
    }

    /**
     * Records the result as the operation's last result. Any Exception, including a
     * DispatchException, is logged and turned into a virt response built from
     * JmsMockResult.failedResponseFor, so no Exception escapes to the caller.
     */
    @Deprecated
    public JmsVirtResponse dispatchRequest(JmsVirtRequest virtRequest) {
        JmsMockRequest request = new JmsMockRequest(virtRequest, context);
        JmsMockOperation operation = virtRequest.getMockOperation();
        try {
            final JmsMockResult result = dispatchRequestAndGetResult(request);
            operation.setLastMockResult(result);
            return result.getJmsVirtResponse();
        } catch (final Exception e) {
            Logging.logError(e);
            return new JmsVirtResponse(request.getVirtRequest(), JmsMockResult.failedResponseFor(request));
        }
    }

    /**
     * Response choice is the operation dispatcher's pick first, then the operation's default
     * response by name, then null.
     */
    public JmsMockResult dispatchRequestAndGetResult(JmsMockRequest request) throws DispatchException {
        JmsMockResponse response = null;
        JmsMockOperation operation = request.getVirtRequest().getMockOperation();

        // select the actual response to use..
        try {
            // Only a DispatchException from selection is caught and leads to the default; other
            // exceptions propagate.
            response = (JmsMockResponse) operation.getDispatcher().selectMockResponse(request, null);
        } catch (DispatchException e) {
            Logging.logError(e,
                    "Error selecting a response, will use the default response: ["
                            + operation.getDefaultResponse() + "]");
        }

        if (response == null) {
            response = (JmsMockResponse) operation.getMockResponseByName(operation.getDefaultResponse());
        }

        // The response runs only if one was found; a null response still goes on to
        // dispatchRequest, which records a result with no message.
        if (response != null) {
            response.execute(request, null);
        }

        JmsMockResult result = dispatchRequest(request, response);

        return result;
    }


    @Override
    public JmsMockResult dispatchRequest(final JmsMockRequest request, final JmsMockResponse response) throws DispatchException {
        try {

            // Inside the lambda the order is session, producer, message, send; the session and
            // producer depend on the same reply mode.
            return (JmsMockResult) doDispatch(request, mockService, context, () -> {
                if (log.isDebugEnabled()) {
                    // The raw bytes are decoded with the platform default charset, and only when
                    // debug logging is on.
                    log.debug("Receiving message {}", new String(request.getRawRequestData()));
                }
                if (response == null) {
                    log.debug("No response configured for the request.");
                    // Nothing is sent: the result has a null message and zero start time and
                    // duration.
                    return new JmsMockResult(request, response, null, 0, 0);
                }
                final Session session = getSession(response, request);
                final MessageProducer producer = selectMessageProducer(response, request, session);
                try {
                    final Message outMessage = createMessageToSend(request, response, session);
                    // Wall-clock time stamps the result, while nanoTime measures only the send
                    // call.
                    final long startTime = System.currentTimeMillis();
                    final long startTimeInNanos = System.nanoTime();
                    // Delivery mode comes from the built message; priority and time-to-live come
                    // from the producer.
                    producer.send(outMessage, outMessage.getJMSDeliveryMode(), producer.getPriority(), producer.getTimeToLive());
                    final long timeTaken = System.nanoTime() - startTimeInNanos;
                    return new JmsMockResult(request, response, outMessage, startTime, timeTaken);
                } finally {
                    // In incoming-reply-to mode a new producer is made per message, so it is
                    // closed here even when building or sending fails. The shared producer of a
                    // cached connection stays open.
                    if (response.asBindable().isUseIncomingReplyTo()) {
                        producer.close();
                    }
                }
            }, JmsMockResult.class);
        } catch (final DispatchException e) {
            // DispatchException passes through unchanged; any other exception is wrapped in one.
            throw e;
        } catch (final Exception e) {
            throw new DispatchException(e);
        }
    }

    private Message createMessageToSend(final JmsMockRequest request,
            final JmsMockResponse response,
            final Session session)
            throws JMSException, DispatchException, NamingException {
        // Resolving the reply-to destination may open or reuse a cached producer connection before
        // the message exists.
        final Destination replyToDestination = toDestination(response);
        final Message outMessage = response.createMessage(session, replyToDestination, context);
        final Message inMessage = request.getMessage();
        handleTtl(inMessage, outMessage);
        // A correlation ID set by the response wins; the incoming ID is copied only when the
        // response's is null, empty or whitespace.
        if (StringUtils.isBlank(outMessage.getJMSCorrelationID())) {
            outMessage.setJMSCorrelationID(inMessage.getJMSCorrelationID());
        }
        return outMessage;
    }

    /**
     * Example with a hop limit of 3: a message without the property goes out with 3, the next hop
     * sends 2, the one after sends 1, and the hop that receives 1 computes 0 and throws.
     */
    private void handleTtl(Message inMessage, Message outMessage) throws JMSException, DispatchException {
        final int ttlHopLimit = mockService.getTtlHopLimit();
        // Zero or a negative limit turns hop checking off, and no property is written.
        if (ttlHopLimit < 1) {
            // No hop limit, no checking
            return;
        }
        final int ttl;
        if (inMessage.propertyExists(JMS_VIRT_TTL)) {
            ttl = inMessage.getIntProperty(JMS_VIRT_TTL) - 1;
        } else {
            // A first hop starts at the full limit without subtracting one.
            ttl = mockService.getTtlHopLimit();
        }
        // The exception leaves the send lambda before anything is sent, and dispatchRequest
        // rethrows it.
        if (ttl < 1) {
            // drop message, and break the loop
            throw new DispatchException("TTL Limit reached! Perhaps you have an infinite loop between JMS destinations?");
        } else {
            outMessage.setIntProperty(JMS_VIRT_TTL, ttl);
        }

    }

    /**
     * Incoming-reply-to mode reuses the session the message arrived on; otherwise the session of
     * the cached producer connection is used.
     */
    private Session getSession(JmsMockResponse response, JmsMockRequest request) throws JMSException, NamingException {
        // if we use the same session as the incoming reply, we okay.
        if (response.asBindable().isUseIncomingReplyTo()) {
            return request.getVirtRequest().getSession();
        } else {
            ProducerConnectionData producerConnectionData = getOrCreateProducerData(response);
            JmsConnection producerConnection = producerConnectionData.connection;
            return producerConnection.getSession();
        }
    }

    private MessageProducer selectMessageProducer(JmsMockResponse response, JmsMockRequest request, Session session) throws JMSException, DispatchException, NamingException {
        if (response.asBindable().isUseIncomingReplyTo()) {
            // Reply-to mode needs the JMSReplyTo header; without it dispatch fails rather than
            // sending elsewhere.
            Destination producerDestination = request.getMessage().getJMSReplyTo();
            if (producerDestination == null) {
                throw new DispatchException("Response requires that the incoming message set the JMSReplyTo header, but none was set");
            }
            return session.createProducer(request.getMessage().getJMSReplyTo());
        } else {
            ProducerConnectionData producerConnectionData = getOrCreateProducerData(response);
            JmsConnection producerConnection = producerConnectionData.connection;
            // Returns the connection's own producer, which is shared across messages and not
            // closed after sending.
            return producerConnection.getProducer();
        }
    }

    /**
     * Returns null when there is no response or no reply-to; otherwise it resolves the reply-to
     * send name on the producer connection and passes it to createMessage.
     */
    private Destination toDestination(JmsMockResponse response) throws JMSException, NamingException {
        if (response == null || response.getReplyTo() == null) {
            return null;
        }
        ProducerConnectionData producerData = getOrCreateProducerData(response);
        return producerData.connection.getDestination(response.getReplyTo().getSend());
    }

    /**
     * The operation must have a manual configuration, even when the response has its own;
     * otherwise a JMSException names the endpoint's session.
     */
    private ProducerConnectionData getOrCreateProducerData(JmsMockResponse response) throws JMSException, NamingException {
        JmsMockOperation operation = (JmsMockOperation) response.getMockOperation();
        JmsConnectionConfiguration configuration = operation.getManualJmsConfiguration();
        if (configuration != null) {
            return getOrCreateProducerData(response, configuration);
        }
        throw new JMSException("Unable to connect to JMS Session: " + response.getEndpoint().getSessionName()
                + ". Please verify that broker is available and accessible.");
    }

    /**
     * Picks the cache: per-response when the response has a configuration not identical to the
     * operation's, else per-operation, built from the given configuration and the operation's
     * additional properties.
     */
    private ProducerConnectionData getOrCreateProducerData(JmsMockResponse response, JmsConnectionConfiguration configuration) throws JMSException,
            NamingException {
        JmsMockOperation operation = (JmsMockOperation) response.getMockOperation();
        ProducerConnectionData returnValue;
        // does the response have it's own configuration instead?
        JmsConnectionConfiguration responseConfiguration = response.getSendDestinationConfiguration();
        if ((responseConfiguration != null)
                && !responseConfiguration.isIdenticalTo(operation.getManualJmsConfiguration())) {
            // only create a connection if none is cached yet
            returnValue = liveConnectionByResponse.get(response);
            if (returnValue != null) {
                return returnValue;
            }

            returnValue = new ProducerConnectionData(jmsConnectionManager
                    .createConnection(responseConfiguration, response.getAdditionalProperties(), false));
            liveConnectionByResponse.put(response, returnValue);
        } else {
            // All responses of an operation that use its configuration share this one connection.
            returnValue = liveConnectionByOperation.get(operation);
            if (returnValue != null) {
                return returnValue;
            }

            returnValue = new ProducerConnectionData(jmsConnectionManager
                    .createConnection(configuration, operation.getAdditionalProperties(), false));
            liveConnectionByOperation.put(operation, returnValue);
        }
        return returnValue;
    }

    /**
     * Releases and empties all three caches, listener entries included, so a later dispatch opens
     * new connections.
     */
    public void onVirtStop() {
        for (ProducerConnectionData data : liveConnectionByEndpoint.values()) {
            data.connection.release();
        }
        liveConnectionByEndpoint.clear();

        for (ProducerConnectionData data : liveConnectionByOperation.values()) {
            data.connection.release();
        }
        liveConnectionByOperation.clear();

        for (ProducerConnectionData data : liveConnectionByResponse.values()) {
            data.connection.release();
        }
        liveConnectionByResponse.clear();
    }

    /**
     * Cleans only the per-operation and per-response caches; listener entries by endpoint are
     * freed only in onVirtStop.
     */
    private class CacheCleaner extends MockServiceListenerAdapter {

        @Override
        public void mockOperationRemoved(MockOperation operation) {
            // remove returns null when nothing was cached, and releaseConnection ignores null.
            final ProducerConnectionData removedConnection = liveConnectionByOperation.remove(operation);
            releaseConnection(removedConnection);
        }

        @Override
        public void mockResponseRemoved(GenericMockResponse response) {
            final ProducerConnectionData removedConnection = liveConnectionByResponse.remove(response);
            releaseConnection(removedConnection);
        }

        private void releaseConnection(final ProducerConnectionData removedConnection) {
            if (removedConnection != null) {
                removedConnection.connection.release();
            }
        }

    }


}
