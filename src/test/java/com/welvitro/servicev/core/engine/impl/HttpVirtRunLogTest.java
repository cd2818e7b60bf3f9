/*
 * Starts real REST virts on free local ports through the HTTP engine and checks what the engine
 * keeps about them. Before each test a fresh core, project, event bus, SVP engine, configuration
 * and HTTP engine are built, and the HTTP engine is added to the SVP engine. startVirt adds a REST
 * virt that answers three paths, then allocates and runs it. The tests send it requests with get
 * and wait for results that arrive later with await. register puts a runner into the SVP engine's
 * table by reflection, so that start and stop times and project closing can be checked.
 */
package com.welvitro.servicev.core.engine.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.ProjectRemovedMessage;
import com.eviware.soapui.actions.VirtTransactionLogPrefs;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.support.AbstractMockOperation;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.AssertionError;
import com.eviware.soapui.model.testsuite.RequestAssertion;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.eviware.soapui.ready.virt.rest.RESTMockServicePro;
import com.eviware.soapui.support.factory.SoapUIFactoryRegistry;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.api.ActionEvent;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.core.event.bus.impl.MBassadorEventBus;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.servicev.core.engine.TransactionLog;
import com.welvitro.servicev.core.engine.VirtEngine;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.engine.impl.soapui.RestVirtItemBuilder;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIHttpVirt;
import com.welvitro.servicev.core.model.AssertionFullName;
import com.welvitro.servicev.core.model.AssertionSummaryContainer;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.servicev.core.model.http.HttpVirt;
import com.welvitro.servicev.core.model.http.impl.DefaultHttpVirtEngineLicense;
import com.welvitro.servicev.core.model.http.impl.HttpVirtEngine;
import com.welvitro.servicev.core.model.http.impl.HttpVirtRunner;
import com.welvitro.servicev.core.model.impl.MutableAssertionSummaryContainer;
import com.welvitro.servicev.stats.LocalRemoteServerStatsReporter;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the engine keeps about running HTTP virts: the runner's transaction log, start and stop
 * times, HAR files, local/remote request statistics, assertion summaries; and that closing a
 * project stops its virts.
 * Virts are allocated and run by the HTTP engine, behind the engine's licence check.
 */
class HttpVirtRunLogTest {

    /**
     * A fresh directory for each test, holding the settings file and, in the HAR test, the
     * redirected home directory.
     */
    @TempDir
    Path dir;

    private WsdlProjectPro project;
    private ReadyApiEventBus eventBus;
    /**
     * Stops the runners that register entered in its table, and handles project removal once it is
     * registered on the bus.
     */
    private DefaultSvpEngine svpEngine;
    private ConfigurationContainer configuration;
    /**
     * Allocates and runs the runners and is given the configuration above, so the HAR test can
     * switch logging on there before it starts its virt.
     */
    private HttpVirtEngine engine;

    @BeforeEach
    void makeEngine() throws Exception {
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath()), true);
        project = new WsdlProjectProFactory().createNew();
        eventBus = new MBassadorEventBus();
        // It is built on the same bus as the HTTP engine, so its events and the tests' listeners
        // meet on one bus.
        svpEngine = new DefaultSvpEngine(eventBus, new SoapUIFactoryRegistry(), Set.of());
        configuration = new ConfigurationContainer();
        engine = new HttpVirtEngine(eventBus, new DefaultHttpVirtEngineLicense(), new MachineResourceService(), false,
                configuration, svpEngine);
        // Links the two engines; register later pairs each runner with this same HTTP engine.
        svpEngine.addProtocolEngine(engine);
    }

    /**
     * A running REST virt answering GET /a, /b and /c with "a", "b" and "c".
     */
    private HttpVirtRunner startVirt(WsdlProjectPro owner, String name) throws Exception {
        RestMockService mockService = owner.addNewRestMockService(name);
        // Port 0 lets the system pick a free port, and the socket is closed at once so the virt
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            mockService.setPort(socket.getLocalPort());
        }
        mockService.setPath("/");
        for (String path : List.of("a", "b", "c")) {
            // Each action answers its path with that path's letter, so a response body shows which
            // action replied.
            mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/" + path).addNewMockResponse(path)
                    .setResponseContent(path);
        }
        // The cast to RESTMockServicePro needs the project to create that kind of REST service.
        HttpVirt virt = (HttpVirt) new RestVirtItemBuilder()
                .createVirtItem(svpEngine, (RESTMockServicePro) mockService, new ListenerRegistry()).getVirt();
        // allocate and then run, so the runner comes back already serving on its port.
        HttpVirtRunner runner = engine.allocate(virt, false);
        engine.run(runner);
        return runner;
    }

    @Test
    void transactionLogKeepsTheNewestExchangesUpToTheLimitFromSettings() throws Exception {
        // The limit is set in settings before the virt starts.
        ApplicationEnvironment.getSettings().setLong(VirtTransactionLogPrefs.LIMIT, 2);
        HttpVirtRunner runner = startVirt(project, "logged");
        try {
            for (String path : List.of("a", "b", "c")) {
                get(runner, "/" + path);
            }
            TransactionLog<MessageExchange> log = runner.getTransactionLog();
            // Exchanges are logged after their responses, so the test waits until both the log and
            // the runner have counted all three.
            await(() -> log.getResultCount() == 3 && runner.getRequestCounter() == 3);
            // With a limit of 2, only the exchanges for b and c are kept, although three were
            // numbered, 0 to 2.
            assertEquals(2, log.getTransactions().size());
            // numbering goes on over dropped exchanges
            assertEquals("c", log.getResultAt(2).get(0).getResponseContent());
            assertEquals("b", log.getResultAt(1).get(0).getResponseContent());
            // Index 0 was the exchange for a, which was dropped.
            assertThrows(IndexOutOfBoundsException.class, () -> log.getResultAt(0));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            engine.stop(runner);
        }
    }

    @Test
    void startAndStopTimesOfAVirtAreKept() throws Exception {
        HttpVirtRunner runner = startVirt(project, "timed");
        String virtId = runner.getVirt().getVirtID();
        VirtTransactionLogCollector collector = VirtTransactionLogCollector.getInstance();
        // Before register, no start time is known, so reading it throws.
        assertThrows(VirtTransactionLogCollector.VirtNotStartedException.class, () -> collector.getStartTime(virtId));
        register(runner);
        // A virt that has started but not stopped has an empty stop time.
        assertEquals("", collector.getStopTime(virtId));

        // The SVP engine knows the runner from register, so stopping through it records the stop
        // time.
        svpEngine.stop(runner);
        assertFalse(runner.isRunning());
        assertFalse(collector.getStopTime(virtId).isEmpty());
        assertFalse(collector.getStartTime(virtId).isEmpty());
        // getInstance returns the same collector each time, so this virt's times are removed to
        // keep them out of other tests.
        collector.clearById(virtId);
    }

    @Test
    void harLoggingWritesTheExchangesOfEachVirtToItsFile() throws Exception {
        String userHome = System.getProperty("user.home");
        // The HAR file ends up under the home directory, so home is pointed at the temporary
        // directory and put back in finally.
        System.setProperty("user.home", dir.toString());
        try {
            // Turned on before the virt is started.
            configuration.setHarLogEnabled(true);
            HttpVirtRunner runner = startVirt(project, "har virt");
            get(runner, "/b?x=1");
            List<Path> files;
            try (Stream<Path> found = Files.walk(dir)) {
                // The whole temporary tree is searched, since the test does not fix the subfolder
                // the file is written to.
                files = found.filter(path -> path.toString().endsWith(".har")).toList();
            }
            assertEquals(1, files.size());
            // The file name starts with the virt's name and a dash, and the space in the name is
            // kept.
            assertTrue(files.get(0).getFileName().toString().startsWith("har virt-"), files.toString());
            // each entry is written as the exchange's event arrives
            await(() -> read(files.get(0)).contains("\"entries\":[{"));
            // After the virt stops, the file must still hold the request URL with its query, the
            // 200 response and the body b.
            engine.stop(runner);
            String har = read(files.get(0));
            assertTrue(har.contains("\"url\":\"http://127.0.0.1:" + runner.getVirt().getPort() + "/b?x=1\""), har);
            assertTrue(har.contains("\"response\":{\"status\":200,\"statusText\":\"OK\",\"httpVersion\":\"HTTP/1.1\""), har);
            assertTrue(har.contains("\"text\":\"b\"}"), har);
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    @Test
    void localAndRemoteRequestsAreCountedPerVirtRun() throws Exception {
        // A thread-safe list, because analytics events may be delivered on other threads.
        List<ActionEvent> events = new CopyOnWriteArrayList<>();
        // The registered factory returns a provider that adds each event to the list.
        Analytics.getAnalyticsManager().registerAnalyticsProviderFactory(() -> events::add);
        try {
            // the bus holds its listeners weakly
            LocalRemoteServerStatsReporter reporter = new LocalRemoteServerStatsReporter(new MachineResourceService());
            eventBus.register(reporter);
            HttpVirtRunner runner = startVirt(project, "counted");
            // statistics are reported only above 100 requests
            for (int i = 0; i < 101; i++) {
                get(runner, "/a");
            }
            // All 101 requests must be counted before the stop, because the statistics for the run
            // are expected only after it ends.
            await(() -> runner.getRequestCounter() == 101);
            engine.stop(runner);
            await(() -> !events.isEmpty());
            Map<String, String> stats = events.get(0).getParameters();
            assertEquals("101", stats.get("localRequests"));
            assertEquals("0", stats.get("remoteRequests"));
            eventBus.unregister(reporter);
        } finally {
            // Removes the provider even when an assertion fails.
            Analytics.getAnalyticsManager().clearProviders();
        }
    }

    @Test
    void assertionSummaryCountsTheRequestAssertionsOfAnActionAndTheirFailures() throws Exception {
        HttpVirtRunner runner = startVirt(project, "asserted");
        // Action 0 is the one for /a, the first path startVirt adds, as the expected key below
        // shows.
        AbstractMockOperation<?, ?> action = (AbstractMockOperation<?, ?>) ((SoapUIHttpVirt<?>) runner.getVirt())
                .getGenericMockService().getMockOperationList().get(0);
        // Inserted at index 0 before any request, so every request to /a is checked.
        action.insertAssertion(queryContains("ok=1"), 0);
        try {
            // ok=1 passes, ok=2 fails, and /b goes to another action that has no assertion, so the
            // result is 2 counted with 1 failure.
            for (String path : List.of("/a?ok=1", "/a?ok=2", "/b")) {
                get(runner, path);
            }
            AssertionSummaryContainer summary = runner.getVirtAssertionsSummary();
            await(() -> summary.totalCount() == 2);
            assertEquals(1, summary.failuresCount());
            // Both results fall under one key, made of the assertion name, the virt name, the
            // action name and the path.
            assertEquals(Set.of(new AssertionFullName("ok query", "asserted", action.getName(), "/a")),
                    summary.getAssertionSummaryByAssertionFullName().keySet());
            // After the ok=2 request, the action itself reports FAILED.
            assertEquals(Assertable.AssertionStatus.FAILED, action.getAssertionStatus());
        } finally {
            engine.stop(runner);
        }
    }

    @Test
    void assertionResultsOfResponsesHandledAtOnceAreAllCounted() throws Exception {
        // the event bus hands responses to the runner on more than one thread
        for (int round = 0; round < 2000; round++) {
            // A new summary each round, so each round checks that two additions made at the same
            // time give a total of 2.
            MutableAssertionSummaryContainer summary = new MutableAssertionSummaryContainer();
            // The barrier releases both threads together so their additions overlap, and 2000
            // rounds make it likely that a race in the counting shows up in some round.
            CyclicBarrier together = new CyclicBarrier(2);
            Runnable add = () -> {
                try {
                    together.await();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                // Only the count of results matters here, not their contents.
                summary.addAssertionResults("asserted", List.of(new VirtAssertionResult("ok query", "GET", "/a", 0, null)));
            };
            Thread first = new Thread(add);
            Thread second = new Thread(add);
            first.start();
            second.start();
            // Both threads are joined before the count is read, so it is final.
            first.join();
            second.join();
            assertEquals(2, summary.totalCount());
        }
    }

    /**
     * A request assertion that fails when the request's URL lacks the token.
     */
    private static RequestAssertion queryContains(String token) {
        // A one-slot array lets the handler keep the errors from the last assertRequest for
        // getErrors; every call on this proxy shares the slot.
        AssertionError[][] errors = {null};
        // The proxy handles getName, assertRequest and getErrors, and returns null for any other
        // method.
        return (RequestAssertion) Proxy.newProxyInstance(RequestAssertion.class.getClassLoader(),
                new Class<?>[] {RequestAssertion.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "getName" -> "ok query";
                    case "assertRequest" -> {
                        // The test expects the endpoint to include the query, so /a?ok=1 contains
                        // ok=1 and passes while /a?ok=2 fails.
                        boolean passed = ((MessageExchange) args[0]).getEndpoint().contains(token);
                        errors[0] = passed ? null : new AssertionError[] {new AssertionError("missing " + token)};
                        yield passed ? Assertable.AssertionStatus.VALID : Assertable.AssertionStatus.FAILED;
                    }
                    case "getErrors" -> errors[0];
                    default -> null;
                });
    }

    @Test
    void closingAProjectStopsItsVirtsOnly() throws Exception {
        // A second project, whose virt must keep running.
        WsdlProjectPro other = new WsdlProjectProFactory().createNew();
        HttpVirtRunner closing = startVirt(project, "closing");
        HttpVirtRunner staying = startVirt(other, "staying");
        // Both runners are put into the engine's table, so the removal message can find the one to
        // stop.
        register(closing);
        register(staying);
        try {
            // The engine gets project messages only after it is registered on the bus.
            eventBus.register(svpEngine);
            // The checks come right after, with no waiting, so the test expects the stop to be
            // done before post returns.
            eventBus.post(new ProjectRemovedMessage(project));
            assertFalse(closing.isRunning());
            assertTrue(staying.isRunning());
            // The virt that was kept still serves requests.
            assertEquals(200, get(staying, "/a").statusCode());
        } finally {
            svpEngine.stop(staying);
        }
    }

    /**
     * Enters a running virt in the engine's table with its start time, as the engine's prepare does
     * after the licence check.
     */
    private void register(VirtRunner runner) throws Exception {
        // The constructor is fetched with getDeclaredConstructor and made accessible, because it
        // cannot be reached normally from here.
        Constructor<DefaultSvpEngine.VirtRunningData> data = DefaultSvpEngine.VirtRunningData.class
                .getDeclaredConstructor(VirtRunner.class, VirtEngine.class);
        data.setAccessible(true);
        // Keyed by virt ID, pairing the runner with the HTTP engine built in makeEngine.
        svpEngine.virtRunners.put(runner.getVirt().getVirtID(), data.newInstance(runner, engine));
        // Start time in milliseconds since the epoch, so that getStartTime no longer throws for
        // this virt.
        VirtTransactionLogCollector.getInstance().setStartTime(runner.getVirt().getVirtID(), System.currentTimeMillis());
    }

    /**
     * Wraps IOException as unchecked so that read can be called inside BooleanSupplier lambdas.
     */
    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Checks up to 100 times, 50 ms apart, about five seconds in all, then asserts once more so
     * that a timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static HttpResponse<String> get(HttpVirtRunner runner, String path) throws Exception {
        return HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + runner.getVirt().getPort() + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }
}
