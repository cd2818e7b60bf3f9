/*
 * Runs a REST virt in front of a JDK HttpServer that stands in for the live service. The live
 * service answers every request with 202, an X-Live header and a body naming the method and URI,
 * so a forwarded answer can be told from the local response "local". Before each test, the live
 * server is started, the mock service's route endpoint is pointed at it, and the virt is built and
 * run on a free port. After each test, the runner and the live server are stopped. The tests stop
 * the live server themselves to show what routing does without it.
 */
package com.welvitro.servicev.core.engine.impl.soapui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.ready.virt.rest.RESTMockServicePro;
import com.eviware.soapui.support.factory.SoapUIFactoryRegistry;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.core.event.bus.impl.MBassadorEventBus;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.servicev.core.engine.impl.DefaultSvpEngine;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.servicev.core.model.http.impl.DefaultHttpVirtEngineLicense;
import com.welvitro.servicev.core.model.http.impl.HttpVirtEngine;
import com.welvitro.servicev.core.model.http.impl.HttpVirtRequestImpl;
import com.welvitro.servicev.core.model.http.impl.HttpVirtRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A REST virt forwarding requests to the live service (a local HTTP server here) and recording
 * what it answered.
 */
class HttpVirtRouteTest {

    @TempDir
    Path dir;

    /**
     * Listens on a port the system picks; the route endpoint is built from the address it reports.
     */
    private HttpServer live;
    private RestMockService mockService;
    /**
     * The only action defined up front, answering /orders with the local response.
     */
    private RestMockAction orders;
    private HttpVirtEngine engine;
    private SoapUIRestVirt virt;
    private HttpVirtRunner runner;

    @BeforeEach
    void startLiveServiceAndVirt() throws Exception {
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath()), true);
        live = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        live.createContext("/", exchange -> {
            byte[] body = ("live " + exchange.getRequestMethod() + " " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Live", "yes");
            // The exact body length is given, so the JDK server sends a fixed-length body.
            exchange.sendResponseHeaders(202, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        live.start();
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WsdlProjectPro project = new WsdlProjectProFactory().createNew();
        mockService = project.addNewRestMockService("routing");
        mockService.setPort(port);
        mockService.setPath("/");
        mockService.setRouteEndpoint("http://localhost:" + live.getAddress().getPort());
        orders = mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/orders");
        orders.addNewMockResponse("local").setResponseContent("local");

        ReadyApiEventBus eventBus = new MBassadorEventBus();
        DefaultSvpEngine svpEngine = new DefaultSvpEngine(eventBus, new SoapUIFactoryRegistry(), Set.of());
        engine = new HttpVirtEngine(eventBus, new DefaultHttpVirtEngineLicense(), new MachineResourceService(), false,
                new ConfigurationContainer(), svpEngine);
        svpEngine.addProtocolEngine(engine);
        virt = (SoapUIRestVirt) new RestVirtItemBuilder()
                .createVirtItem(svpEngine, (RESTMockServicePro) mockService, new ListenerRegistry()).getVirt();
        runner = engine.allocate(virt, false);
        engine.run(runner);
    }

    @AfterEach
    void stop() throws Exception {
        engine.stop(runner);
        live.stop(0);
    }

    @Test
    void routedActionForwardsItsRequestsAndRecordsTheAnswers() throws Exception {
        // With routing and saving on, the live answer is stored as a second response after the
        // local one.
        orders.setRouteEnabled(true);
        orders.setSaveRoutedResponse(true);
        HttpResponse<String> answer = get(mockService.getPort(), "/orders?id=7");
        assertEquals(202, answer.statusCode());
        assertEquals("live GET /orders?id=7", answer.body());
        assertEquals("yes", answer.headers().firstValue("X-Live").orElse(null));

        // the client has its answer before the virt is done recording it
        await(() -> orders.getMockResponseCount() == 2);
        // Index 1, because the local response added in setup sits at index 0.
        RestMockResponse recorded = (RestMockResponse) orders.getMockResponseAt(1);
        assertEquals("live GET /orders?id=7", recorded.getResponseContent());
        assertEquals(202, recorded.getResponseHttpStatus());

        // the live service gone: routing fails and the virt answers with an error
        live.stop(0);
        answer = get(mockService.getPort(), "/orders?id=8");
        // A failed route comes back as 500 with this body; the virt does not fall back to the
        // local response.
        assertEquals(500, answer.statusCode());
        assertEquals("Internal server error", answer.body());
    }

    @Test
    void unmatchedRequestsGoToTheRouteEndpointAndBecomeOperations() throws Exception {
        // Unmatched requests are routed and also added to the mock service as new operations.
        mockService.setRouteModeEnabled(true);
        mockService.setRouteUnmatchedOperation(true);
        mockService.setAddUnmatchedOperation(true);
        // the path regular dispatch takes once its licence check has passed
        try (BehindTheCheck routing = new BehindTheCheck(
                (request, response) -> virt.getHttpVirtResponse(new HttpVirtRequestImpl(request, response), true))) {
            // /orders matches the defined action, so the local answer comes back without routing.
            assertEquals("local", get(routing.port, "/orders").body());
            HttpResponse<String> answer = get(routing.port, "/stock/pen?size=2");
            assertEquals(202, answer.statusCode());
            assertEquals("live GET /stock/pen?size=2", answer.body());

            // The new operation follows orders at index 0; the wait lasts until its routed
            // response is stored too.
            await(() -> mockService.getMockOperationCount() == 2
                    && mockService.getMockOperationAt(1).getMockResponseCount() == 1);
            RestMockAction recorded = (RestMockAction) mockService.getMockOperationAt(1);
            assertEquals("/stock/pen", recorded.getResourcePath());
            live.stop(0);
            // The live server is gone, yet the same request still gets the live body, so it comes
            // from the recorded operation.
            assertEquals("live GET /stock/pen?size=2", get(routing.port, "/stock/pen?size=2").body());
        }
    }

    /**
     * Checks up to 100 times, 50 ms apart (about five seconds), then asserts once more so a
     * timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Sends a GET to the given port with a fresh client, so requests can target either the virt or
     * the BehindTheCheck server.
     */
    private static HttpResponse<String> get(int port, String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }
}
