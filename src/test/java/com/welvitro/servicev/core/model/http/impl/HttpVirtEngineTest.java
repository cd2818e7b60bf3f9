/*
 * Runs REST and SOAP virts through a real HttpVirtEngine on free local ports and checks their
 * answers with the JDK HTTP client. Each test builds a project in memory or loads it from an XML
 * file, then wraps its mock service as a virt with a builder. It registers the engine with a
 * DefaultSvpEngine and calls allocate, then run, then stop. The tests cover body, status and
 * headers, the overview page, dispatch styles, and a port clash at allocate and at run. The last
 * two tests share the engine and port fields, which allocateRestVirt sets before they read them.
 */
package com.welvitro.servicev.core.model.http.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatchRegistry;
import com.eviware.soapui.ready.virt.rest.RESTMockServicePro;
import com.eviware.soapui.ready.virt.wsdl.WsdlMockServicePro;
import com.eviware.soapui.support.factory.SoapUIFactoryRegistry;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.core.event.bus.impl.MBassadorEventBus;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.servicev.core.engine.impl.DefaultSvpEngine;
import com.welvitro.servicev.core.engine.impl.soapui.RestVirtItemBuilder;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIRestVirt;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIWsdlVirt;
import com.welvitro.servicev.core.engine.impl.soapui.SoapVirtItemBuilder;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.SvpPortException;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A REST virt run by the HTTP engine as the program wires it. The runs start behind the engine's licence check
 * (prepare), at allocate and run.
 */
class HttpVirtEngineTest {

    /**
     * Holds the settings file and, for the SOAP test, the project XML.
     */
    @TempDir
    Path dir;

    /**
     * Also checks that a second virt using the same port and path fails at allocate, and that stop
     * releases the port.
     */
    @Test
    void restVirtAnswersWithItsResponseAndStopFreesThePort() throws Exception {
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath()), true);
        int port;
        // Binding port 0 picks a free port, and the socket is closed again before the virt binds
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WsdlProjectPro project = new WsdlProjectProFactory().createNew();
        RestMockService mockService = project.addNewRestMockService("greetings");
        mockService.setPort(port);
        mockService.setPath("/");
        // Service property read by the response template below.
        mockService.setPropertyValue("greeting", "hello");
        RestMockAction action = mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/hello");
        RestMockResponse response = action.addNewMockResponse("ok");
        response.setResponseHttpStatus(201);
        response.setContentType("application/json");
        // ${#MockService#greeting} is replaced by the service property, so the body read back is
        // {"greeting":"hello"}.
        response.setResponseContent("{\"greeting\":\"${#MockService#greeting}\"}");
        response.setResponseHeaders(new StringToStringsMap(Map.of("X-Virt", "yes")));

        ReadyApiEventBus eventBus = new MBassadorEventBus();
        DefaultSvpEngine svpEngine = new DefaultSvpEngine(eventBus, new SoapUIFactoryRegistry(), Set.of());
        HttpVirtEngine engine = new HttpVirtEngine(eventBus, new DefaultHttpVirtEngineLicense(), new MachineResourceService(),
                false, new ConfigurationContainer(), svpEngine);
        // In every test the engine is registered with the SVP engine before any virt is built.
        svpEngine.addProtocolEngine(engine);
        SoapUIRestVirt virt = (SoapUIRestVirt) new RestVirtItemBuilder()
                .createVirtItem(svpEngine, (RESTMockServicePro) mockService, new ListenerRegistry()).getVirt();

        // allocate returns the runner, and run starts serving. The taken-port test below shows
        // that a port free at allocate can still fail at run.
        HttpVirtRunner runner = engine.allocate(virt, false);
        engine.run(runner);
        HttpClient client = HttpClient.newHttpClient();
        HttpResponse<String> answer = client.send(
                HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/hello")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(201, answer.statusCode());
        assertEquals("{\"greeting\":\"hello\"}", answer.body());
        assertEquals("yes", answer.headers().firstValue("X-Virt").orElse(null));
        // The virt's port also serves an HTML overview at /virt_overview that lists the service
        // name and each action with its response count.
        String overview = get(port, "/virt_overview");
        assertTrue(overview.contains("<h1>greetings</h1>"), overview);
        // GET /hello has one response, hence the count text.
        assertTrue(overview.contains(">GET /hello</a> (1 response)"), overview);

        // a second virt with an action on the same port and path is refused while the first runs
        RestMockService other = project.addNewRestMockService("other");
        other.setPort(port);
        other.setPath("/");
        other.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/hello");
        SoapUIRestVirt otherVirt = (SoapUIRestVirt) new RestVirtItemBuilder()
                .createVirtItem(svpEngine, (RESTMockServicePro) other, new ListenerRegistry()).getVirt();
        // The clash is caught at allocate, before the second virt is ever run.
        assertThrows(SvpException.class, () -> engine.allocate(otherVirt, false));

        // stop also clears the virt's running state.
        engine.stop(runner);
        assertFalse(virt.isRunning());
        // Binding the same port succeeds only because stop released it.
        try (ServerSocket socket = new ServerSocket(port)) {
            assertEquals(port, socket.getLocalPort());
        }
    }

    /**
     * Each path uses a different dispatch style, and each request checks which named response is
     * returned.
     */
    @Test
    void dispatchStylesPickTheResponse() throws Exception {
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath()), true);
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WsdlProjectPro project = new WsdlProjectProFactory().createNew();
        RestMockService mockService = project.addNewRestMockService("dispatch");
        mockService.setPort(port);
        mockService.setPath("/");
        RestMockAction sequence = mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/seq");
        sequence.addNewMockResponse("a").setResponseContent("A");
        sequence.addNewMockResponse("b").setResponseContent("B");
        // SEQUENCE returns the responses in order and wraps round: A, B, A.
        sequence.setDispatchStyle(MockOperationDispatchRegistry.SEQUENCE);
        RestMockAction script = mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/script");
        script.addNewMockResponse("first").setResponseContent("first");
        script.addNewMockResponse("chosen").setResponseContent("chosen");
        script.setDispatchStyle(MockOperationDispatchRegistry.SCRIPT);
        // The script returns a response name: pick=2 gives 'chosen', any other query 'first'.
        script.setScript("mockRequest.getHttpRequest().getQueryString() == 'pick=2' ? 'chosen' : 'first'");

        RestMockAction match = mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/match");
        match.addNewMockResponse("plain").setResponseContent("plain");
        match.addNewMockResponse("gold").setResponseContent("gold");
        // Under QUERY_MATCH, a request that matches no rule gets the first response, as
        // tier=silver shows.
        match.setDispatchStyle(MockOperationDispatchRegistry.QUERY_MATCH);
        // Rules are added straight to the action's XML config with a name, the target response
        // name, and then their conditions.
        ConditionalMatchModelConfig rule = match.getConfig().addNewConditionalMatch();
        rule.setName("gold customers");
        rule.setResponse("gold");
        // Query parameter condition: tier must equal gold.
        PropertyConfig query = rule.addNewQuery();
        query.setName("tier");
        query.setValue("gold");

        // header and body conditions: the first rule whose conditions all hold picks the response
        RestMockAction order = mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.POST, "/order");
        order.addNewMockResponse("standard").setResponseContent("standard");
        order.addNewMockResponse("express").setResponseContent("express");
        order.addNewMockResponse("wrapped").setResponseContent("wrapped");
        order.setDispatchStyle(MockOperationDispatchRegistry.QUERY_MATCH);
        ConditionalMatchModelConfig byHeader = order.getConfig().addNewConditionalMatch();
        byHeader.setName("priority");
        byHeader.setResponse("express");
        // Header condition: X-Priority must equal high.
        PropertyConfig header = byHeader.addNewHeader();
        header.setName("X-Priority");
        header.setValue("high");
        ConditionalMatchModelConfig byBody = order.getConfig().addNewConditionalMatch();
        byBody.setName("gift");
        byBody.setResponse("wrapped");
        // Body condition: the JSON path $.order.kind must equal gift.
        PropertyConfig body = byBody.addNewBodyItem();
        body.setName("$.order.kind");
        body.setValue("gift");

        RestMockAction random = mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/random");
        random.addNewMockResponse("x").setResponseContent("x");
        random.addNewMockResponse("y").setResponseContent("y");
        // RANDOM picks between x and y on each request.
        random.setDispatchStyle(MockOperationDispatchRegistry.RANDOM);

        ReadyApiEventBus eventBus = new MBassadorEventBus();
        DefaultSvpEngine svpEngine = new DefaultSvpEngine(eventBus, new SoapUIFactoryRegistry(), Set.of());
        HttpVirtEngine engine = new HttpVirtEngine(eventBus, new DefaultHttpVirtEngineLicense(), new MachineResourceService(),
                false, new ConfigurationContainer(), svpEngine);
        svpEngine.addProtocolEngine(engine);
        SoapUIRestVirt virt = (SoapUIRestVirt) new RestVirtItemBuilder()
                .createVirtItem(svpEngine, (RESTMockServicePro) mockService, new ListenerRegistry()).getVirt();
        HttpVirtRunner runner = engine.allocate(virt, false);
        engine.run(runner);
        try {
            String giftOrder = "{\"order\":{\"kind\":\"gift\"}}";
            // Both rules hold for a high-priority gift, and the header rule was added first, so
            // express wins.
            assertEquals("express", post(port, "/order", "high", giftOrder));
            // Low priority fails the header rule, so the body rule picks wrapped.
            assertEquals("wrapped", post(port, "/order", "low", giftOrder));
            // No rule holds, so the first response, standard, comes back.
            assertEquals("standard", post(port, "/order", "low", "{\"order\":{\"kind\":\"plain\"}}"));
            Set<String> picked = new HashSet<>();
            // If the choice is uniform, 30 draws from two responses miss one of them with chance 2
            // × 0.5^30, about 1.9 in a billion.
            for (int i = 0; i < 30; i++) {
                picked.add(get(port, "/random"));
            }
            assertEquals(Set.of("x", "y"), picked);
            assertEquals("gold", get(port, "/match?tier=gold"));
            assertEquals("plain", get(port, "/match?tier=silver"));
            // The third call returns A again because the sequence wraps after B.
            assertEquals("A", get(port, "/seq"));
            assertEquals("B", get(port, "/seq"));
            assertEquals("A", get(port, "/seq"));
            assertEquals("chosen", get(port, "/script?pick=2"));
            assertEquals("first", get(port, "/script?pick=1"));
        } finally {
            // Runs even when an assert fails, so the port is released.
            engine.stop(runner);
        }
    }

    /**
     * The SOAP virt comes from a hand-written project file instead of being built through the API.
     */
    @Test
    void soapVirtAnswersAnOperationOfItsInterface() throws Exception {
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath()), true);
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The project XML holds one interface with operation Add (action urn:Add) and a mock
        // service on the free port at /calc whose only response is the default one. The response
        // envelope is stored as escaped text inside responseContent.
        Path projectFile = dir.resolve("calc-project.xml");
        Files.writeString(projectFile, "<con:soapui-project name=\"calc\" xmlns:con=\"http://eviware.com/soapui/config\">"
                + "<con:interface name=\"CalcBinding\" type=\"wsdl\" soapVersion=\"1_1\" bindingName=\"CalcBinding\">"
                + "<con:operation name=\"Add\" action=\"urn:Add\" bindingOperationName=\"Add\" inputElement=\"{urn:calc}Add\"/>"
                + "</con:interface>"
                + "<con:mockService name=\"calc\" port=\"" + port + "\" path=\"/calc\">"
                + "<con:mockOperation name=\"Add\" interface=\"CalcBinding\" operation=\"Add\" defaultResponse=\"sum\">"
                + "<con:response name=\"sum\"><con:responseContent>&lt;s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"&gt;"
                + "&lt;s:Body&gt;&lt;AddResponse xmlns=\"urn:calc\"&gt;3&lt;/AddResponse&gt;&lt;/s:Body&gt;&lt;/s:Envelope&gt;</con:responseContent></con:response>"
                + "</con:mockOperation></con:mockService></con:soapui-project>");
        // Passing a path to createNew loads the project from that file.
        WsdlProjectPro project = new WsdlProjectProFactory().createNew(projectFile.toString());
        WsdlMockServicePro mockService = (WsdlMockServicePro) project.getMockServiceByName("calc");

        ReadyApiEventBus eventBus = new MBassadorEventBus();
        DefaultSvpEngine svpEngine = new DefaultSvpEngine(eventBus, new SoapUIFactoryRegistry(), Set.of());
        HttpVirtEngine engine = new HttpVirtEngine(eventBus, new DefaultHttpVirtEngineLicense(), new MachineResourceService(),
                false, new ConfigurationContainer(), svpEngine);
        svpEngine.addProtocolEngine(engine);
        SoapUIWsdlVirt virt = (SoapUIWsdlVirt) new SoapVirtItemBuilder()
                .createVirtItem(svpEngine, mockService, new ListenerRegistry()).getVirt();
        HttpVirtRunner runner = engine.allocate(virt, false);
        engine.run(runner);
        try {
            // The request sends 1 and 2, but the answer is the stored envelope, so the 3 is not
            // computed from them.
            String request = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                    + "<Add xmlns=\"urn:calc\"><a>1</a><b>2</b></Add></s:Body></s:Envelope>";
            // The SOAPAction header carries the quoted urn:Add, which matches the operation's
            // action attribute, and the POST goes to the mock service path /calc.
            HttpResponse<String> answer = HttpClient.newHttpClient().send(
                    HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/calc"))
                            .header("Content-Type", "text/xml; charset=utf-8").header("SOAPAction", "\"urn:Add\"")
                            .POST(HttpRequest.BodyPublishers.ofString(request)).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(200, answer.statusCode());
            assertTrue(answer.body().contains("<AddResponse xmlns=\"urn:calc\">3</AddResponse>"), answer.body());
        } finally {
            engine.stop(runner);
        }
    }

    /**
     * A name with a dollar sign followed by a digit must appear unchanged in the overview heading.
     */
    @Test
    void overviewShowsAVirtNameWithADollarSign() throws Exception {
        // allocateRestVirt sets the engine and port fields used below.
        HttpVirtRunner runner = allocateRestVirt("prices $1", "/price");
        engine.run(runner);
        try {
            String overview = get(port, "/virt_overview");
            assertTrue(overview.contains("<h1>prices $1</h1>"), overview);
        } finally {
            engine.stop(runner);
        }
    }

    /**
     * The port is free at allocate and taken just before run.
     */
    @Test
    void runOnAPortTakenSinceAllocateFailsWithAPortError() throws Exception {
        HttpVirtRunner runner = allocateRestVirt("taken", "/x");
        // Holds the port during the run call and closes afterwards.
        try (ServerSocket taken = new ServerSocket(port)) {
            SvpException error = assertThrows(SvpException.class, () -> engine.run(runner));
            // assertThrows also accepts subclasses, so this equality pins the exact type
            // SvpPortException; the error's text becomes the failure message.
            assertEquals(SvpPortException.class, error.getClass(), String.valueOf(error));
        }
    }

    /**
     * Set only by allocateRestVirt. JUnit creates a new test instance per test by default, so
     * these values do not carry over between tests.
     */
    private HttpVirtEngine engine;
    private int port;

    /**
     * A REST virt with one GET action answering "ok", allocated by a new engine on a free port.
     */
    private HttpVirtRunner allocateRestVirt(String name, String actionPath) throws Exception {
        // The same setup as the first test, with settings file, free port, new project and new
        // engine; each call overwrites both fields.
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath()), true);
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WsdlProjectPro project = new WsdlProjectProFactory().createNew();
        RestMockService mockService = project.addNewRestMockService(name);
        mockService.setPort(port);
        mockService.setPath("/");
        // The single response gets no content.
        mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, actionPath).addNewMockResponse("ok");

        ReadyApiEventBus eventBus = new MBassadorEventBus();
        DefaultSvpEngine svpEngine = new DefaultSvpEngine(eventBus, new SoapUIFactoryRegistry(), Set.of());
        engine = new HttpVirtEngine(eventBus, new DefaultHttpVirtEngineLicense(), new MachineResourceService(),
                false, new ConfigurationContainer(), svpEngine);
        svpEngine.addProtocolEngine(engine);
        SoapUIRestVirt virt = (SoapUIRestVirt) new RestVirtItemBuilder()
                .createVirtItem(svpEngine, (RESTMockServicePro) mockService, new ListenerRegistry()).getVirt();
        // The virt is only allocated here, so callers can choose when to run it.
        return engine.allocate(virt, false);
    }

    /**
     * POSTs a JSON body with the given X-Priority header and returns only the body, ignoring the
     * status code.
     */
    private static String post(int port, String path, String priority, String body) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .header("X-Priority", priority).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * GETs the path and returns only the body; a non-2xx status still yields its body.
     */
    private static String get(int port, String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }
}
