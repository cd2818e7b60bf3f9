/*
 * Drives JMS virts end to end against an Artemis broker started fresh for each test. Each test
 * builds a mock service with routes and starts a runner on it through the engine. It then sends
 * requests that carry a temporary reply-to queue and checks the answer, or counts the broker's
 * consumers on a queue. Bus handlers record connectivity reports and route announcements, and
 * start waits on the announcements before it builds the runner. Broker, engine and bus
 * registration are set up before each test and torn down after it.
 */
package com.welvitro.servicev.core.model.impl.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.events.mock.MockOperationAddedMessage;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatchRegistry;
import com.eviware.soapui.ready.jms.ManualJmsConfiguration;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.eviware.soapui.ready.virt.mock.CustomMockServiceRegistry;
import com.eviware.soapui.support.factory.SoapUIFactoryRegistry;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.servicev.core.builder.JmsMockServiceProvider;
import com.welvitro.servicev.core.engine.impl.DefaultSvpEngine;
import com.welvitro.servicev.core.engine.impl.jms.HermesJmsVirtItemBuilder;
import com.welvitro.servicev.core.engine.impl.jms.JmsVirt;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.http.impl.DefaultHttpVirtEngineLicense;
import com.welvitro.servicev.core.model.impl.JmsMockService;
import com.welvitro.servicev.event.jms.JmsEndpointConnectivityMessage;

import jakarta.jms.BytesMessage;
import jakarta.jms.Connection;
import jakarta.jms.Destination;
import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.Queue;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.engio.mbassy.listener.Handler;

import org.apache.activemq.artemis.api.core.QueueConfiguration;
import org.apache.activemq.artemis.api.core.RoutingType;
import org.apache.activemq.artemis.api.core.TransportConfiguration;
import org.apache.activemq.artemis.api.core.client.ActiveMQClient;
import org.apache.activemq.artemis.core.config.impl.ConfigurationImpl;
import org.apache.activemq.artemis.core.remoting.impl.invm.InVMAcceptorFactory;
import org.apache.activemq.artemis.core.server.embedded.EmbeddedActiveMQ;
import org.apache.activemq.artemis.jms.client.ActiveMQConnectionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * JMS virts on an embedded Artemis broker (in-VM), reached through JNDI as their routes are configured. Runs start
 * behind the engine's licence check: the runner is made as allocate makes it once the check passed, then the engine
 * runs it.
 */
class JmsVirtTest {

    /**
     * In-VM URL used both by the routes the virts connect through and by the test's own client in
     * request, so both reach the broker started in startBroker.
     */
    private static final String BROKER_URL = "vm://0";

    @TempDir
    Path dir;

    private EmbeddedActiveMQ broker;
    private SoapUICore soapUICore;
    private final ReadyApiEventBus eventBus = EventBus.getEventBus();
    /**
     * One engine per test, built over the licence object and the bus. start hands runners to it,
     * and tests stop them through it.
     */
    private JmsVirtEngine engine;
    /**
     * Written by a bus handler and read by the test thread inside waitFor conditions, so it is a
     * copy-on-write list that can be streamed while reports keep arriving.
     */
    private final List<JmsEndpointConnectivityMessage> connectivity = new CopyOnWriteArrayList<>();
    /**
     * Holds the routes announced by MockOperationAddedMessage, and start waits until every route
     * of a service is in here. It is a concurrent set because the handler and the test thread use
     * it at the same time.
     */
    private final Set<Object> announcedRoutes = ConcurrentHashMap.newKeySet();

    @BeforeEach
    void startBroker() throws Exception {
        broker = new EmbeddedActiveMQ();
        broker.setConfiguration(new ConfigurationImpl().setPersistenceEnabled(false).setSecurityEnabled(false)
                .addAcceptorConfiguration(new TransportConfiguration(InVMAcceptorFactory.class.getName()))
                // made up front: several consumers creating a queue at once race in the broker
                .addQueueConfiguration(QueueConfiguration.of("orders").setRoutingType(RoutingType.ANYCAST))
                .addQueueConfiguration(QueueConfiguration.of("returns").setRoutingType(RoutingType.ANYCAST)));
        broker.start();
        // The settings file lives in the per-test temp dir, so each test starts from its own
        // settings.
        soapUICore = new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath());
        ApplicationEnvironment.setSoapUICore(soapUICore, true);
        // Must be registered before newService runs, because its cast to JmsMockService relies on
        // services of this type being made by this provider.
        CustomMockServiceRegistry.addProvider(JmsMockServiceProvider.JMS_MOCKSERVICE_TYPE, new JmsMockServiceProvider());
        engine = new JmsVirtEngine(new DefaultHttpVirtEngineLicense(), eventBus, soapUICore);
        // Registering this object lets the Handler methods below receive connectivity and route
        // messages.
        eventBus.register(this);
    }

    @AfterEach
    void stopBroker() throws Exception {
        // Unregistered before the broker stops so that reports raised by the shutdown skip this
        // test's lists. The bus comes from a static getter, so later tests would otherwise keep
        // calling this instance.
        eventBus.unregister(this);
        broker.stop();
    }

    @AfterAll
    static void stopClientThreads() {
        // Artemis client thread pools are global to the JVM, and clearing them once after all
        // tests stops their threads.
        ActiveMQClient.clearThreadPools();
    }

    @Handler
    public void onConnectivity(JmsEndpointConnectivityMessage message) {
        connectivity.add(message);
    }

    @Handler
    public void onRouteAdded(MockOperationAddedMessage message) {
        announcedRoutes.add(message.getOperation());
    }

    @Test
    void answersOnTheReplyToWithTextBytesAndMapInSequence() throws Exception {
        JmsMockService service = newService();
        JmsMockOperation route = service.createNewMockOperation(route("dynamicQueues/orders"));
        route.addNewMockResponse("text").setResponseContent("order accepted");
        JmsMockResponse bytes = route.addNewMockResponse("bytes");
        bytes.setType(JmsMessageType.BYTES);
        bytes.setResponseContent("message.writeBytes('ok'.bytes)");
        JmsMockResponse map = route.addNewMockResponse("map");
        map.setType(JmsMessageType.MAP);
        map.setResponseContent("message.setString('status', 'shipped')");

        JmsVirtRunner runner = start(service);
        try {
            assertEquals("order accepted", ((TextMessage) request("orders", "order 1", false)).getText());
            BytesMessage bytesAnswer = (BytesMessage) request("orders", "order 2", false);
            // getBodyLength returns a long; here the body is two bytes, so the cast to int is
            // exact.
            byte[] body = new byte[(int) bytesAnswer.getBodyLength()];
            bytesAnswer.readBytes(body);
            assertEquals("ok", new String(body));
            assertEquals("shipped", ((MapMessage) request("orders", "order 3", false)).getString("status"));
            assertEquals("order accepted", ((TextMessage) request("orders", "order 4", false)).getText());
        } finally {
            engine.stop(runner);
        }
    }

    @Test
    void scriptDispatchPicksTheResponseTheScriptNames() throws Exception {
        JmsMockService service = newService();
        JmsMockOperation route = service.createNewMockOperation(route("dynamicQueues/orders"));
        route.addNewMockResponse("slow").setResponseContent("in a week");
        route.addNewMockResponse("fast").setResponseContent("tomorrow");
        // With script dispatch, the script's result names the response. "urgent order" contains
        // "urgent" and yields fast, answered "tomorrow"; "plain order" yields slow, answered "in a
        // week".
        route.setDispatchStyle(MockOperationDispatchRegistry.SCRIPT);
        route.setScript("mockRequest.requestContent.contains('urgent') ? 'fast' : 'slow'");

        JmsVirtRunner runner = start(service);
        try {
            assertEquals("tomorrow", ((TextMessage) request("orders", "urgent order", false)).getText());
            assertEquals("in a week", ((TextMessage) request("orders", "plain order", false)).getText());
        } finally {
            engine.stop(runner);
        }
    }

    @Test
    void topicsConsumersPerPoolCapacityAndRoutesAddedWhileRunning() throws Exception {
        JmsMockService service = newService();
        VirtConstraints constraints = service.getConstraints();
        // A core and max pool capacity of 3 is expected to give three consumers on each queue
        // route. This is checked on orders right after the start and on returns once that route is
        // added.
        constraints.setCorePoolCapacity(3);
        constraints.setMaxThreadPoolCapacity(3);
        service.createNewMockOperation(route("dynamicQueues/orders")).addNewMockResponse("ok").setResponseContent("queued");
        service.createNewMockOperation(route("dynamicTopics/news")).addNewMockResponse("ok").setResponseContent("read");

        JmsVirtRunner runner = start(service);
        try {
            assertEquals(3, consumers("orders"));
            assertEquals("queued", ((TextMessage) request("orders", "order", false)).getText());
            // The topic flag makes request publish to the topic news. A plain topic keeps nothing
            // for absent subscribers, so this relies on the virt having subscribed during start.
            assertEquals("read", ((TextMessage) request("news", "headline", true)).getText());

            // Added while the runner runs. Its consumers appear asynchronously, so their count is
            // polled rather than checked at once.
            JmsMockOperation returns = service.createNewMockOperation(route("dynamicQueues/returns"));
            returns.addNewMockResponse("ok").setResponseContent("refunded");
            waitFor(() -> consumers("returns") == 3);
            assertEquals("refunded", ((TextMessage) request("returns", "return", false)).getText());

            // a removed route restarts the virt: it stops, and the new start stops at the licence check here
            service.removeMockOperation(returns);
            waitFor(() -> !runner.isRunning());
            // Once the runner has stopped, no consumer is left on orders.
            assertEquals(0, consumers("orders"));
        } finally {
            if (runner.isRunning()) {
                engine.stop(runner);
            }
        }
    }

    @Test
    void reportsConnectivityAndFailsToStartWhenTheBrokerIsDown() throws Exception {
        JmsMockService service = newService();
        service.createNewMockOperation(route("dynamicQueues/orders")).addNewMockResponse("ok").setResponseContent("fine");
        JmsVirtRunner runner = start(service);
        engine.stop(runner);
        // A healthy start followed by a stop should leave at least one "available" report for this
        // service among those recorded.
        waitFor(() -> connectivity.stream().anyMatch(m -> m.isForMe(service) && m.isAvailable()));

        JmsMockService down = newService();
        ManualJmsConfiguration unreachable = route("dynamicQueues/orders");
        // A different in-VM URL than BROKER_URL, which the test expects no broker to serve. The
        // start therefore fails, and an unavailable report with a reason follows.
        unreachable.setProviderUrl("vm://7");
        down.createNewMockOperation(unreachable);
        SvpException error = assertThrows(SvpException.class, () -> start(down));
        assertTrue(error.getMessage().contains("your JMS server is up"), error.getMessage());
        waitFor(() -> connectivity.stream().anyMatch(m -> m.isForMe(down) && !m.isAvailable()
                && m.getReason().contains("verify that broker is available")));
    }

    @Test
    void refusesHermesRoutesAndRoutesWithoutADestination() throws Exception {
        JmsMockService hermes = newService();
        hermes.createNewMockOperation("jms://hermesSession::queue_orders::-");
        SvpException error = assertThrows(SvpException.class, () -> start(hermes));
        assertEquals("HermesJMS is not supported anymore. Direct Connection should be used.", error.getMessage());

        JmsMockService noDestination = newService();
        // Without the dynamicQueues/ prefix, the name is not one the Artemis JNDI context resolves
        // on lookup, so the start fails.
        noDestination.createNewMockOperation(route("orders"));
        error = assertThrows(SvpException.class, () -> start(noDestination));
        assertTrue(error.getMessage().startsWith("JMS virtual service could not be started."), error.getMessage());
    }

    @Test
    void stopAndLostServiceVAccessCloseTheConsumers() throws Exception {
        JmsMockService service = newService();
        service.createNewMockOperation(route("dynamicQueues/orders")).addNewMockResponse("ok").setResponseContent("fine");
        JmsVirtRunner runner = start(service);
        // Default constraints give one consumer here, against three in the pool-capacity test.
        assertEquals(1, consumers("orders"));
        engine.stop(runner);
        assertFalse(runner.isRunning());
        assertEquals(0, consumers("orders"));
        // The short 300 ms timeout keeps this check quick; null means nothing answered after the
        // stop.
        assertNull(request("orders", "after stop", false, 300));

        runner = start(service);
        assertEquals(1, consumers("orders"));
        // State is checked right after post, so the test relies on the licence loss being handled
        // before post returns.
        eventBus.post(new LicenseLostMessage("ServiceV", LicenseLostMessage.Reason.LICENSE_REMOVED));
        assertFalse(runner.isRunning());
        assertEquals(0, consumers("orders"));
    }

    @Test
    void startWithoutALicenceIsRefusedAsForOtherVirts() throws Exception {
        JmsMockService service = newService();
        DefaultSvpEngine svpEngine = new DefaultSvpEngine(eventBus, new SoapUIFactoryRegistry(), Set.of(engine));
        JmsVirt virt = (JmsVirt) new HermesJmsVirtItemBuilder().createVirtItem(svpEngine, service, new ListenerRegistry()).getVirt();
        // Unlike the start helper, this goes through DefaultSvpEngine.start, the path with the
        // licence check, and expects that path's limit refusal.
        SvpException refusal = assertThrows(SvpException.class, () -> svpEngine.start(virt));
        assertEquals("Limit of concurrently running virtual services reached.", refusal.getMessage());
    }

    private static JmsMockService newService() {
        // A new project per call, so services never share routes. The service type is the one
        // registered in startBroker.
        WsdlProjectPro project = new WsdlProjectProFactory().createNew();
        return (JmsMockService) project.addNewCustomMockService("orders", JmsMockServiceProvider.JMS_MOCKSERVICE_TYPE);
    }

    private static ManualJmsConfiguration route(String receiveJndiName) {
        // A manual route on the embedded broker through the Artemis JNDI context factory. The
        // receive name is looked up there, and a name under dynamicQueues/ or dynamicTopics/
        // resolves to a queue or topic named by the rest, as with orders or news.
        ManualJmsConfiguration configuration = new ManualJmsConfiguration();
        configuration.setInitialContextFactoryClass("org.apache.activemq.artemis.jndi.ActiveMQInitialContextFactory");
        configuration.setProviderUrl(BROKER_URL);
        configuration.setConnectionFactoryJndiName("ConnectionFactory");
        configuration.setReceiveDestinationJndiName(receiveJndiName);
        return configuration;
    }

    /** What JmsVirtEngine.allocate does once the licence check passed, then the engine's run. */
    private JmsVirtRunner start(JmsMockService service) throws Exception {
        // routes made before the start are announced on the bus asynchronously; let that pass first
        waitFor(() -> announcedRoutes.containsAll(service.getMockOperationList()));
        // A fresh SvpEngine wraps the test's engine only so the item builder has an engine to
        // build the virt for. The runner is then handed straight to engine.run, which skips
        // allocate's check.
        DefaultSvpEngine svpEngine = new DefaultSvpEngine(eventBus, new SoapUIFactoryRegistry(), Set.of(engine));
        JmsVirt virt = (JmsVirt) new HermesJmsVirtItemBuilder().createVirtItem(svpEngine, service, new ListenerRegistry()).getVirt();
        JmsVirtRunner runner = new JmsVirtRunner(virt, eventBus, engine, soapUICore.getExtensionClassLoader());
        engine.run(runner);
        return runner;
    }

    private int consumers(String queue) {
        // Looks the queue up by name in the broker, and a queue it cannot find counts as zero
        // consumers.
        var found = broker.getActiveMQServer().locateQueue(queue);
        return found == null ? 0 : found.getConsumerCount();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 5000 ms and fails the test once the deadline has passed. A
        // condition that is already true returns at once without sleeping.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "condition not met in 5 s");
            Thread.sleep(20);
        }
    }

    private static Message request(String destination, String text, boolean topic) throws Exception {
        // Allows five seconds for an answer, and a null answer fails here. Callers that expect
        // silence use the overload with a timeout instead.
        Message answer = request(destination, text, topic, 5000);
        assertNotNull(answer, "no answer on the reply-to queue");
        return answer;
    }

    /** Sends text with a temporary reply-to queue and returns the answer (null after the timeout). */
    private static Message request(String destination, String text, boolean topic, long timeout) throws Exception {
        // Closing the connection at the end of the try also ends the temporary reply queue, whose
        // lifetime is the connection's, so each call stands on its own.
        try (ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(BROKER_URL);
             Connection connection = factory.createConnection()) {
            // Until the connection is started it delivers no messages, and receive would just wait
            // out its timeout.
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            Queue replyTo = session.createTemporaryQueue();
            TextMessage message = session.createTextMessage(text);
            message.setJMSReplyTo(replyTo);
            Destination target = topic ? session.createTopic(destination) : session.createQueue(destination);
            session.createProducer(target).send(message);
            // The consumer is made after the send; the temporary queue holds the answer until
            // then, so an early reply is not lost.
            return session.createConsumer(replyTo).receive(timeout);
        }
    }
}
