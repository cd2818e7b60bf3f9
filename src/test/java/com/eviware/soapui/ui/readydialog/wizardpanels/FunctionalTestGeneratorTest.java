/*
 * Checks that generated functional tests keep their request steps and assertions through a save
 * and reload, and that those assertions judge real responses. Before each test a loopback HTTP
 * server starts and answers GET /items with status 200 and "hello items". Each test builds a
 * project, lets FunctionalTestGenerator add a test case and request steps, and runs the steps
 * directly against that server. The server is stopped after each test, so each test binds its own
 * port.
 */
package com.eviware.soapui.ui.readydialog.wizardpanels;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.HttpTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStepResult;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FunctionalTestGeneratorTest {
    @TempDir
    File dir;

    private HttpServer server;
    private String url;

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url is built afterwards from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /items has a handler, so any other path gets the server's own 404 answer, which the
        // second test relies on.
        server.createContext("/items", exchange -> {
            byte[] body = "hello items".getBytes(StandardCharsets.UTF_8);
            // The body length is sent up front, so exactly these bytes must follow.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/items";
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    @Test
    void generatedTestIsSavedWithItsAssertionsAndRunsAgainstTheEndpoint() throws Exception {
        WsdlProjectPro project = new WsdlProjectPro();
        WsdlTestCase testCase = FunctionalTestGenerator.createTestCase(project, "Shop");
        Map<String, Object> context = new HashMap<>();
        // The same map is passed to both steps; the token is changed only after the first step is
        // added, and the test expects the first step to keep "hello" while the second gets
        // "absent".
        context.put(AssertionsPanel.STATUS_CODES, "200");
        context.put(AssertionsPanel.CONTAINS_TOKEN, "hello");
        FunctionalTestGenerator.addRequestStep(testCase, "passing", "GET", url, context);
        context.put(AssertionsPanel.CONTAINS_TOKEN, "absent");
        FunctionalTestGenerator.addRequestStep(testCase, "failing", "GET", url, context);

        File file = new File(dir, "shop-project.xml");
        project.saveIn(file);
        // The suite and case names are the "Shop" name given to createTestCase with " TestSuite"
        // and " TestCase" appended.
        WsdlTestCase loaded = new WsdlProjectPro(file.getAbsolutePath()).getTestSuiteByName("Shop TestSuite").getTestCaseByName("Shop TestCase");
        List<?> steps = loaded.getTestStepList();
        assertEquals(2, steps.size());

        // Both steps hit /items: "hello" is in "hello items", so the first passes; "absent" is
        // not, so the second fails and its first message names the missing token.
        WsdlTestStepResult passing = ((HttpTestRequestStep) steps.get(0)).run(null, null);
        assertEquals(TestStepStatus.OK, passing.getStatus());
        WsdlTestStepResult failing = ((HttpTestRequestStep) steps.get(1)).run(null, null);
        assertEquals(TestStepStatus.FAILED, failing.getStatus());
        assertTrue(failing.getMessages()[0].contains("absent"));
    }

    @Test
    void statusCheckLeftOutAddsNoAssertion() throws Exception {
        WsdlProjectPro project = new WsdlProjectPro();
        WsdlTestCase testCase = FunctionalTestGenerator.createTestCase(project, "Plain");
        // An empty context asks for no assertions, so the 404 from the unhandled /missing path
        // still leaves the step OK.
        FunctionalTestGenerator.addRequestStep(testCase, "plain", "GET", url.replace("/items", "/missing"), new HashMap<>());

        WsdlTestStepResult result = ((HttpTestRequestStep) testCase.getTestStepList().get(0)).run(null, null);
        assertEquals(TestStepStatus.OK, result.getStatus());
        assertEquals(404, ((HttpTestRequestStep) testCase.getTestStepList().get(0)).getLastResponse().getStatusCode());
    }
}
