package com.welvitro.ready.apiconnection;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.SoapUIProCore;
import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenService;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaSubscriberStep;
import com.eviware.soapui.impl.multiconfiguration.rest.RestMultiConfigurationTestStep;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunContext;
import com.eviware.soapui.impl.wsdl.teststeps.RestRequestStepResult;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.impl.wsdl.teststeps.registry.MultiConfigurationTestStepFactory;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.AssertionError;
import com.eviware.soapui.model.testsuite.AssertionException;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.ready.core.ApplicationEnvironment;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * REST API Connection steps (reached through the multiconfig_rest flag of the flag service's
 * bundled datafile): a step made from a REST method sends its request to a local HTTP server,
 * asserts the response, and is saved with the project and loaded again.
 */
class RestApiConnectionStepTest {
    static final String CONTAINS_OK = "Rest contains ok";

    private static HttpServer server;
    private static final List<String> seen = new CopyOnWriteArrayList<>();

    @TempDir
    Path dir;
    private SoapUICore previous;

    @BeforeAll
    static void startServer() throws Exception {
        // the flag service cannot be reached here: wait one second for it, not ten
        System.setProperty("http.project.config.manager.blocking.duration", "1");
        System.setProperty("http.project.config.manager.blocking.unit", "SECONDS");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " trace="
                    + exchange.getRequestHeaders().getFirst("X-Trace"));
            boolean found = exchange.getRequestURI().getPath().startsWith("/items/");
            byte[] body = (found ? "{\"status\":\"ok\",\"id\":7}" : "{\"status\":\"missing\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        TestAssertionRegistry.addMessageAssertionFactory(CONTAINS_OK, ContainsOk::new);
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @BeforeEach
    void flagService() {
        previous = ApplicationEnvironment.getSoapUICore();
        ApplicationEnvironment.setSoapUICore(new SoapUIProCore(null, true, dir.resolve("settings.xml").toString(), null), true);
        seen.clear();
    }

    @AfterEach
    void restore() {
        ApplicationEnvironment.setSoapUICore(previous, false);
    }

    /** Passes a response whose text holds "ok". */
    static class ContainsOk extends WsdlMessageAssertion {
        ContainsOk(TestAssertionConfig config, Assertable assertable) {
            super(config, assertable, true, true, true, true);
        }

        @Override
        protected String internalAssertResponse(MessageExchange exchange, SubmitContext context) throws AssertionException {
            if (exchange.getResponseContent() == null || !exchange.getResponseContent().contains("ok")) {
                throw new AssertionException(new AssertionError("No ok in " + exchange.getResponseContent()));
            }
            return "ok found";
        }
    }

    /**
     * A project with a REST service at the given endpoint: resource /items/{id} (id a template
     * parameter, 7) with method "Get item" (GET, query parameter q=x, header X-Trace=t1).
     */
    static WsdlTestCase testCase(String endpoint) throws Exception {
        String xml = "<con:soapui-project xmlns:con='http://eviware.com/soapui/config' name='Rest'>"
                + "<con:interface type='rest' name='Shop'><con:endpoints><con:endpoint>" + endpoint
                + "</con:endpoint></con:endpoints>"
                + "<con:resource name='Items' path='/items/{id}'><con:parameters>"
                + "<con:parameter><con:name>id</con:name><con:value>7</con:value><con:style>TEMPLATE</con:style></con:parameter>"
                + "</con:parameters><con:method name='Get item' method='GET'><con:parameters>"
                + "<con:parameter><con:name>q</con:name><con:value>x</con:value><con:style>QUERY</con:style></con:parameter>"
                + "<con:parameter><con:name>X-Trace</con:name><con:value>t1</con:value><con:style>HEADER</con:style></con:parameter>"
                + "</con:parameters></con:method></con:resource></con:interface>"
                + "<con:testSuite name='S'><con:testCase name='C'/></con:testSuite></con:soapui-project>";
        WsdlProjectPro project = new WsdlProjectPro(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return project.getTestSuiteList().get(0).getTestCaseList().get(0);
    }

    static String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static RestMethod method(WsdlTestCase testCase) {
        AbstractRestService service = (AbstractRestService) testCase.getProject().getInterfaceByName("Shop");
        return service.getResourceList().get(0).getRestMethodList().get(0);
    }

    /** The API Connection step the test case makes of the method's step config. */
    static RestMultiConfigurationTestStep addStep(WsdlTestCase testCase) {
        TestStepConfig config = MultiConfigurationTestStepFactory.createConfig(method(testCase), "REST Request");
        return (RestMultiConfigurationTestStep) testCase.addTestStep(config);
    }

    private static RestRequestStepResult run(RestMultiConfigurationTestStep step) {
        return (RestRequestStepResult) step.run(null, new WsdlTestCaseRunContext(step.getTestCase()));
    }

    @Test
    void stepSendsItsRequestToTheServerAndAssertsTheResponse() throws Exception {
        RestMultiConfigurationTestStep step = addStep(testCase(endpoint()));
        step.addAssertion(CONTAINS_OK);

        RestRequestStepResult result = run(step);

        assertEquals(TestStepStatus.OK, result.getStatus());
        assertEquals(List.of("GET /items/7?q=x trace=t1"), seen);
        assertEquals("200", result.getProperty("StatusCode"));
        assertEquals(endpoint() + "/items/7?q=x", result.getProperty("URL"));
        assertEquals(Assertable.AssertionStatus.VALID, step.getAssertionStatus());
        assertTrue(step.getAssertableContentAsXml().contains("<status>ok</status>"));
    }

    @Test
    void failingAssertionFailsTheStepAndNoAssertionLeavesItsStatusUnknown() throws Exception {
        WsdlTestCase testCase = testCase(endpoint());
        RestMultiConfigurationTestStep step = addStep(testCase);
        assertEquals(TestStepStatus.UNKNOWN, run(step).getStatus());

        method(testCase).getResource().setPath("/other/{id}");
        // the step keeps the resource's new path, so it still finds its method
        assertEquals("Get item", step.findRestMethod().getName());
        step.addAssertion(CONTAINS_OK);
        RestRequestStepResult result = run(step);
        assertEquals(TestStepStatus.FAILED, result.getStatus());
        assertEquals("404", result.getProperty("StatusCode"));
        assertEquals("GET /other/7?q=x trace=t1", seen.get(1));
    }

    @Test
    void unreachableServerFailsTheStepWithTheError() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        RestRequestStepResult result = run(addStep(testCase("http://127.0.0.1:" + port)));

        assertEquals(TestStepStatus.FAILED, result.getStatus());
        assertTrue(result.getMessages().length > 0 && result.getMessages()[0].contains("Connect"), result.getMessages()[0]);
        assertNull(result.getProperty("StatusCode"));
    }

    @Test
    void stepCancelledWhileWaitingForTheResponseIsReportedCanceled() throws Exception {
        CountDownLatch received = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            received.countDown();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        slow.start();
        try {
            RestMultiConfigurationTestStep step = addStep(testCase("http://127.0.0.1:" + slow.getAddress().getPort()));
            CompletableFuture<RestRequestStepResult> result = CompletableFuture.supplyAsync(() -> run(step));
            assertTrue(received.await(10, TimeUnit.SECONDS));
            for (int i = 0; i < 100 && !step.cancel(); i++) {
                Thread.sleep(10);
            }

            assertEquals(TestStepStatus.CANCELED, result.get(10, TimeUnit.SECONDS).getStatus());
        } finally {
            slow.stop(0);
        }
    }

    @Test
    void stepsAreSavedWithTheProjectAndLoadedAgain() throws Exception {
        WsdlTestCase testCase = testCase(endpoint());
        RestMultiConfigurationTestStep step = addStep(testCase);
        assertEquals(RestMultiConfigurationTestStep.class, step.getClass());
        step.setMessageContent("{\"a\":\r\n1}");
        method(testCase).setName("Read item");
        testCase.beforeSave();
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        testCase.getProject().writeTo(saved);

        WsdlTestCase loaded = new WsdlProjectPro(new ByteArrayInputStream(saved.toByteArray()))
                .getTestSuiteList().get(0).getTestCaseList().get(0);
        RestMultiConfigurationTestStep loadedStep = assertInstanceOf(RestMultiConfigurationTestStep.class,
                loaded.getTestStepList().get(0));
        assertEquals("{\"a\":\r\n1}", loadedStep.getMessageContent());
        assertEquals("Read item", loadedStep.findRestMethod().getName());
        assertEquals("/items/{id}", loadedStep.getResourceContent());
        // resource and method parameters were copied into the request, with their styles
        assertEquals(List.of("id", "q", "X-Trace"), loadedStep.getMetadataParameters().stream().map(p -> p.getName()).toList());
        assertEquals(TestStepStatus.UNKNOWN, run(loadedStep).getStatus());
        assertEquals("GET /items/7?q=x trace=t1", seen.get(0));
    }

    @Test
    void kafkaStepsKeptWithTheirChannelOnlyAreLinkedToTheChannelsOperation() throws Exception {
        String step = "<con:testStep type='multiConfigureTestStep' name='%s'><con:config"
                + " xsi:type='con:MultiConfigurationStep' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
                + " activeStep='kafkaSubscribeTestStep'><con:kafkaSubscribeStep channelName='%s'/></con:config></con:testStep>";
        String xml = "<con:soapui-project xmlns:con='http://eviware.com/soapui/config' name='K'>"
                + "<con:interface type='" + MessageDrivenService.TYPE + "' name='Events'>"
                + "<con:operation name='orders' id='ch-orders'><con:publish name='Publish' id='pub-orders'/>"
                + "<con:subscribe name='Subscribe' id='sub-orders'/></con:operation></con:interface>"
                + "<con:testSuite name='S'><con:testCase name='C'>" + String.format(step, "linked", "orders")
                + String.format(step, "lost", "payments") + "</con:testCase></con:testSuite></con:soapui-project>";

        WsdlTestCase testCase = new WsdlProjectPro(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .getTestSuiteList().get(0).getTestCaseList().get(0);

        // the step naming no channel of the project is left out
        assertEquals(1, testCase.getTestStepList().size());
        KafkaSubscriberStep linked = (KafkaSubscriberStep) testCase.getTestStepList().get(0);
        assertEquals("sub-orders", linked.getOperation().getId());
    }

    @Test
    void restStepsAreLeftOutWhileTheFlagIsOff() throws Exception {
        // a core without the flag service: every flag is off
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(dir.resolve("plain.xml").toString()), false);
        WsdlTestCase testCase = testCase(endpoint());

        assertNull(testCase.addTestStep(MultiConfigurationTestStepFactory.createConfig(method(testCase), "REST Request")));
        assertTrue(testCase.getTestStepList().isEmpty());
    }
}
