/*
 * Drives the smart-assertion button of a REST API Connection step's request through its life:
 * disabled at first, enabled once a run brings back a response, and a click adds one Data &
 * Metadata assertion. Each test installs its own core with settings in a temporary directory and
 * starts a loopback server that answers every path with a small JSON body. Before building the
 * step, each test replaces the assertion factory for the Data & Metadata type with a subclass
 * whose configure answers at once, so no dialog opens. After each test the previous core and the
 * standard factory are put back.
 */
package com.welvitro.ready.apiconnection;

import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.SoapUIProCore;
import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.impl.multiconfiguration.rest.RestMultiConfigurationTestStep;
import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunContext;
import com.eviware.soapui.impl.wsdl.teststeps.TestRequest;
import com.eviware.soapui.impl.wsdl.teststeps.actions.AddSmartAssertionAction;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.DataAndMetadataAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.ready.core.ApplicationEnvironment;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.beans.PropertyChangeListener;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.swing.JButton;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The "Add Smart Assertion" button on the request of a REST API Connection step: enabled once a
 * response with content came in; a click adds a Data &amp; Metadata assertion in AI mode, which is
 * taken away again when its configuration is refused.
 */
class AddSmartAssertionActionTest {
    @TempDir
    Path dir;
    /**
     * Core active before the test, restored in stop.
     */
    private SoapUICore previous;
    private HttpServer server;

    @BeforeEach
    void start() throws Exception {
        System.setProperty("http.project.config.manager.blocking.duration", "1");
        System.setProperty("http.project.config.manager.blocking.unit", "SECONDS");
        previous = ApplicationEnvironment.getSoapUICore();
        // The settings file lives in the per-test temporary directory.
        ApplicationEnvironment.setSoapUICore(new SoapUIProCore(null, true, dir.resolve("settings.xml").toString(), null), true);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Context "/" matches every path, so whatever path the step requests gets this JSON body,
        // giving the response the content the button waits for.
        server.createContext("/", exchange -> {
            byte[] body = "{\"name\":\"pen\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop(0);
        // Restored with the second argument false, unlike the true used when installing the test
        // core.
        ApplicationEnvironment.setSoapUICore(previous, false);
        // Registers the standard factory for the Data & Metadata type again, after each test
        // replaced it with one of the subclasses below.
        TestAssertionRegistry.addFactory(new DataAndMetadataAssertion.Factory());
    }

    /** Configured as the user would, once the licence check is passed. */
    static class ConfiguredAssertion extends DataAndMetadataAssertion {
        ConfiguredAssertion(TestAssertionConfig config, Assertable assertable) {
            super(config, assertable);
        }

        @Override
        public boolean configure() {
            // Accepts without showing any dialog.
            return true;
        }
    }

    /** The user cancels its configuration dialog. */
    static class CanceledAssertion extends DataAndMetadataAssertion {
        CanceledAssertion(TestAssertionConfig config, Assertable assertable) {
            super(config, assertable);
        }

        @Override
        public boolean configure() {
            // Reports the configuration as refused, which the action answers by removing the
            // assertion it has just added.
            return false;
        }
    }

    private RestMultiConfigurationTestStep step() throws Exception {
        // Built by the REST helper test with this test's server as base URL, so runs reach the
        // local handler.
        return RestApiConnectionStepTest.addStep(RestApiConnectionStepTest.testCase(
                "http://127.0.0.1:" + server.getAddress().getPort()));
    }

    /** The step's assertions and its request's responses, as the request editor sees them. */
    private static TestRequest editorRequest(RestMultiConfigurationTestStep step) {
        AbstractHttpRequest<?> request = step.getHttpRequest();
        // Only the four methods the action is expected to call are routed; any other call throws
        // UnsupportedOperationException with the method's name, so a new call made by the action
        // shows up as a failing test.
        return (TestRequest) Proxy.newProxyInstance(TestRequest.class.getClassLoader(), new Class<?>[] { TestRequest.class },
                (proxy, method, args) -> switch (method.getName()) {
                    // Assertions go to the step rather than the request, which is where
                    // getAssertionCount and getAssertionAt read them.
                    case "addAssertion" -> step.addAssertion((String) args[0]);
                    case "removeAssertion" -> {
                        step.removeAssertion((TestAssertion) args[0]);
                        yield null;
                    }
                    // Responses and change listeners go to the step's real HTTP request, so a run
                    // of the step is visible to the action.
                    case "getResponse" -> request.getResponse();
                    case "addPropertyChangeListener" -> {
                        request.addPropertyChangeListener((String) args[0], (PropertyChangeListener) args[1]);
                        yield null;
                    }
                    default -> throw new UnsupportedOperationException(method.getName());
                });
    }

    @Test
    void buttonIsEnabledByAResponseAndAddsAnAssertionInAiMode() throws Exception {
        // Registered before the step and button exist, so the click creates a ConfiguredAssertion.
        TestAssertionRegistry.addMessageAssertionFactory(DataAndMetadataAssertion.ID, ConfiguredAssertion::new);
        RestMultiConfigurationTestStep step = step();
        JButton button = AddSmartAssertionAction.createButton(editorRequest(step));
        // No response has come in yet.
        assertFalse(button.isEnabled());

        // A real run against the local server yields a response; the button learns of it through
        // the property listener forwarded by the proxy.
        step.run(null, new WsdlTestCaseRunContext(step.getTestCase()));
        assertTrue(button.isEnabled());

        button.doClick();
        assertEquals(1, step.getAssertionCount());
        DataAndMetadataAssertion assertion = (DataAndMetadataAssertion) step.getAssertionAt(0);
        assertEquals(DataAndMetadataAssertion.ID, assertion.getConfig().getType());
        // AI mode is set by the action, not by ConfiguredAssertion.
        assertTrue(assertion.isAiMode());
    }

    @Test
    void assertionWhoseConfigurationIsCanceledIsTakenAwayAgain() throws Exception {
        TestAssertionRegistry.addMessageAssertionFactory(DataAndMetadataAssertion.ID, CanceledAssertion::new);
        RestMultiConfigurationTestStep step = step();
        // A response is fetched first, as in the button test.
        step.run(null, new WsdlTestCaseRunContext(step.getTestCase()));

        // Called directly with no event, so no button or enabled state is involved.
        new AddSmartAssertionAction(editorRequest(step)).actionPerformed(null);

        // The CanceledAssertion was added and then removed again, leaving none.
        assertEquals(0, step.getAssertionCount());
    }
}
