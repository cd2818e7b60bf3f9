/*
 * Tests how a REST virt's constraints shape its answers: output and input bandwidth, thread-pool
 * size under congestion, refusal beyond thread capacity, added delay and an error window.
 * makeMockService runs before each test and builds a fresh project, a REST mock service on a free
 * port and a DefaultSvpEngine with an HttpVirtEngine added. Tests set limits on the shared
 * constraints object before makeVirt or allocate builds the virt. Some tests check a single piece
 * with no server: a VirtOutputStream, a Throttler or a DefaultBehaviorController.
 */
package com.welvitro.servicev.core.engine.impl.soapui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatchRegistry;
import com.eviware.soapui.ready.virt.constraints.VirtConstraintsImpl;
import com.eviware.soapui.ready.virt.constraints.error.VirtError;
import com.eviware.soapui.ready.virt.rest.RESTMockServicePro;
import com.eviware.soapui.support.factory.SoapUIFactoryRegistry;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.core.event.bus.impl.MBassadorEventBus;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.servicev.core.engine.impl.DefaultBehaviorController;
import com.welvitro.servicev.core.engine.impl.DefaultSvpEngine;
import com.welvitro.servicev.core.engine.impl.DefaultVirtChannelConnector;
import com.welvitro.servicev.core.engine.impl.VirtOutputStream;
import com.welvitro.servicev.core.engine.thread.QTPBackedVirtThreadPool;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.servicev.core.model.http.impl.DefaultHttpVirtEngineLicense;
import com.welvitro.servicev.core.model.http.impl.HttpVirtEngine;
import com.welvitro.servicev.core.model.http.impl.HttpVirtRequestImpl;
import com.welvitro.servicev.core.model.http.impl.HttpVirtRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jetty.util.component.LifeCycle;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What a REST virt's constraints do to its answers. The connector with bandwidth and thread-pool
 * limits and the error window are what the engine uses once its licence check has passed; the
 * tests put them in place themselves.
 */
class HttpVirtBehaviourTest {

    /**
     * Holds settings.xml for the SoapUI core created before each test.
     */
    @TempDir
    Path dir;

    private int port;
    private RestMockService mockService;
    private VirtConstraintsImpl constraints;
    private HttpVirtEngine engine;
    /**
     * Set by makeVirt, so tests that only call allocate can still reach the virt afterwards.
     */
    private SoapUIRestVirt virt;
    private DefaultSvpEngine svpEngine;

    @BeforeEach
    void makeMockService() throws Exception {
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath()), true);
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WsdlProjectPro project = new WsdlProjectProFactory().createNew();
        mockService = project.addNewRestMockService("behaviour");
        mockService.setPort(port);
        mockService.setPath("/");
        // The mock service's own constraints object. Tests change limits through it, and the
        // connector and behaviour controller are built from it.
        constraints = (VirtConstraintsImpl) mockService.getConstraints();
        ReadyApiEventBus eventBus = new MBassadorEventBus();
        svpEngine = new DefaultSvpEngine(eventBus, new SoapUIFactoryRegistry(), Set.of());
        engine = new HttpVirtEngine(eventBus, new DefaultHttpVirtEngineLicense(), new MachineResourceService(), false,
                new ConfigurationContainer(), svpEngine);
        svpEngine.addProtocolEngine(engine);
    }

    /**
     * Builds a virt from the mock service's current state and keeps it in the virt field.
     */
    private SoapUIRestVirt makeVirt() {
        virt = (SoapUIRestVirt) new RestVirtItemBuilder()
                .createVirtItem(svpEngine, (RESTMockServicePro) mockService, new ListenerRegistry()).getVirt();
        return virt;
    }

    private HttpVirtRunner allocate() throws Exception {
        return engine.allocate(makeVirt(), false);
    }

    @Test
    void outputBandwidthOfTheVirtConnectorSlowsTheAnswer() throws Exception {
        mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/big").addNewMockResponse("big")
                .setResponseContent("x".repeat(4000));
        // At 8000 bytes per second, 4000 bytes need at least 500 ms; the assertion asks for only
        // 400 ms to allow for timer slack.
        constraints.setOutputBandwidth(8000);
        HttpVirtRunner runner = allocate();
        // the connector the engine gives the port once its licence check has passed
        DefaultVirtChannelConnector connector = new DefaultVirtChannelConnector(engine.getServer(), virt.getName(), port, constraints);
        engine.getConnectors().put(port, connector);
        engine.run(runner);
        try {
            long start = System.nanoTime();
            assertEquals(4000, get("/big").body().length());
            long limited = (System.nanoTime() - start) / 1_000_000;
            assertTrue(limited >= 400, "4000 bytes at 8000 bytes/s took " + limited + " ms");

            // -1 turns the output limit off on the same constraints object, so the second fetch
            // must beat the time measured with the limit.
            constraints.setOutputBandwidth(-1);
            start = System.nanoTime();
            assertEquals(4000, get("/big").body().length());
            assertTrue((System.nanoTime() - start) / 1_000_000 < limited);
        } finally {
            // The connector was built by the test, so its executor is stopped separately after the
            // runner, through Jetty's LifeCycle.
            engine.stop(runner);
            ((LifeCycle) connector.getExecutor()).stop();
        }
    }

    @Test
    void turningTheOutputBandwidthOffFreesAWaitingWrite() throws Exception {
        // With a limit of 100, writing 300 bytes waits on the throttle; setBandwidth(0) must
        // release it, or get fails after five seconds.
        VirtOutputStream out = new VirtOutputStream(OutputStream.nullOutputStream(), 100);
        CompletableFuture<Void> write = CompletableFuture.runAsync(() -> {
            try {
                out.write(new byte[300]);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // Gives the async write time to block on the throttle before the limit is removed.
        Thread.sleep(300);
        out.setBandwidth(0);
        write.get(5, TimeUnit.SECONDS);
    }

    @Test
    void anInputBandwidthBelowTenStillLetsTheBodyIn() throws Exception {
        // A limit of 5 is below ten, the edge case in the test name; every byte of a ten-byte body
        // must still come through.
        constraints.setInputBandwidth(5);
        AtomicReference<Throttler> throttler = new AtomicReference<>();
        AtomicInteger waits = new AtomicInteger();
        // each wait stands for one refill period
        throttler.set(new Throttler(() -> constraints, () -> {
            assertTrue(waits.incrementAndGet() < 1000, "no token came back");
            throttler.get().rethrottle();
        }));
        ByteArrayInputStream body = new ByteArrayInputStream("0123456789".getBytes(StandardCharsets.US_ASCII));
        StringBuilder read = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            // Each call reads one byte through the throttler; the cast suits the ASCII body.
            read.append((char) throttler.get().read(body));
        }
        assertEquals("0123456789", read.toString());
    }

    @Test
    void congestionShrinksTheThreadPoolOfTheVirtConnector() throws Exception {
        constraints.setCorePoolCapacity(10);
        constraints.setMaxThreadPoolCapacity(20);
        // 2 system threads are added to both limits and 1 QoS thread to the maximum
        assertPool(0, 12, 23);
        // Half the capacity remains: 5 of 10 plus 2 gives 7, and 10 of 20 plus 3 gives 13.
        assertPool(50, 7, 13);
        // nothing left: the pool still gets two threads
        assertPool(100, 2, 5);
        constraints.setCorePoolCapacity(200);
        constraints.setMaxThreadPoolCapacity(200);
        // equal limits: the maximum goes one above the core
        assertPool(25, 152, 154);
        constraints.setCorePoolCapacity(3);
        constraints.setMaxThreadPoolCapacity(3);
        // 80 congestion leaves 0.6 of 3 threads, kept at one: 1 plus 2 gives 3, and a maximum
        // share of 2 plus 3 gives 5.
        assertPool(80, 3, 5);
        // a share smaller than one thread still leaves one
        constraints.setCorePoolCapacity(30);
        constraints.setMaxThreadPoolCapacity(30);
        assertPool(99, 3, 5);
    }

    /**
     * Sets the congestion, builds a fresh DefaultBehaviorController from the shared constraints
     * and compares its pool's minimum and maximum threads. The pool is stopped afterwards so its
     * threads do not outlive the check.
     */
    private void assertPool(int congestion, int minThreads, int maxThreads) throws Exception {
        constraints.setCongestion(congestion);
        QTPBackedVirtThreadPool pool = (QTPBackedVirtThreadPool) new DefaultBehaviorController("pool", constraints).getThreadPool();
        try {
            assertEquals(List.of(minThreads, maxThreads), List.of(pool.getMinThreads(), pool.getMaxThreads()), "congestion " + congestion);
        } finally {
            pool.stop();
        }
    }

    @Test
    void requestsOverTheThreadCapacityAreRefused() throws Exception {
        RestMockAction slow = mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/slow");
        slow.addNewMockResponse("slow").setResponseContent("slow");
        slow.setDispatchStyle(MockOperationDispatchRegistry.SCRIPT);
        // The script keeps the single thread busy for one second, so a second request arrives
        // while it is taken.
        slow.setScript("Thread.sleep(1000); 'slow'");
        constraints.setMaxThreadPoolCapacity(1);
        HttpVirtRunner runner = allocate();
        // no request may wait for a free thread
        System.setProperty("soapui.virt.request.suspendMultiplier", "0");
        try {
            engine.run(runner);
        } finally {
            // The property is cleared right after run, so it affects only this runner's setup and
            // no later test.
            System.clearProperty("soapui.virt.request.suspendMultiplier");
        }
        try {
            HttpClient client = HttpClient.newHttpClient();
            HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/slow")).build();
            CompletableFuture<HttpResponse<String>> first = client.sendAsync(request, HttpResponse.BodyHandlers.ofString());
            // The pause lets the first request take the only thread before the second request is
            // sent.
            Thread.sleep(300);
            CompletableFuture<HttpResponse<String>> second = client.sendAsync(request, HttpResponse.BodyHandlers.ofString());
            // The second request is refused with 503, while the first still completes with its
            // scripted body.
            assertEquals(503, second.get().statusCode());
            assertEquals("slow", first.get().body());
        } finally {
            engine.stop(runner);
        }
    }

    @Test
    void latencyAndMinimumApplicationDelayAddUp() throws Exception {
        // Together these must delay the call by at least 300 + 200 = 500 ms.
        constraints.setLatency(300);
        constraints.setMinApplicationDelay(200);
        makeVirt();
        long start = System.nanoTime();
        // Called directly on the virt; no runner is needed to measure the delay.
        virt.simulateDelay();
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 500);
    }

    @Test
    void errorWindowAnswersWithTheConfiguredCodeAndBody() throws Exception {
        mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/ok").addNewMockResponse("ok").setResponseContent("ok");
        VirtError error = constraints.getVirtError();
        // a window keeping code 200 is not an error window
        assertFalse(makeVirt().shouldCheckVirtError(error));
        error.setErrorCode(503);
        error.setResponseContent("down for maintenance");
        error.setStartTime(0);
        error.setDuration(10);
        assertTrue(virt.shouldCheckVirtError(error));

        HttpVirtRunner runner = engine.allocate(virt, false);
        engine.run(runner);
        // the error path of dispatch, taken inside the window once the licence check has passed
        try (BehindTheCheck window = new BehindTheCheck(
                (request, response) -> virt.errorDispatch(runner, new HttpVirtRequestImpl(request, response)))) {
            HttpResponse<String> answer = HttpClient.newHttpClient().send(
                    HttpRequest.newBuilder(URI.create("http://localhost:" + window.port + "/ok")).build(),
                    HttpResponse.BodyHandlers.ofString());
            // errorDispatch answers with the window's code and body instead of the "ok" response
            // defined for the path.
            assertEquals(503, answer.statusCode());
            assertEquals("down for maintenance", answer.body());
        } finally {
            engine.stop(runner);
        }
    }

    /**
     * Sends a GET to the virt's own port with a fresh client and returns the body as a string.
     */
    private HttpResponse<String> get(String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }
}
