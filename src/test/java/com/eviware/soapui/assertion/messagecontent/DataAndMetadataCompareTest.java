/*
 * Tests the data-and-metadata message content check at three levels: single MessageContentElement
 * comparisons against XML, an assertion built from a stored configuration and applied to
 * responses, and the same assertion on a REST virt action checking real POST requests. ORIGINAL
 * and CURRENT are two versions of one order that differ in id, total and whether note is present,
 * and each expected outcome follows from those differences. storedAssertion() builds the shared
 * configuration: the compressed original message plus one element requiring id to equal 5.
 * Responses and assertable steps are dynamic proxies; the response proxy returns the given XML for
 * getResponseContentAsXml and null for every other method.
 */
package com.eviware.soapui.assertion.messagecontent;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.config.MessageContentAssertionConfig;
import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.impl.wsdl.support.CompressedStringSupport;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.DataAndMetadataAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.support.MessageContentTreeModel;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.propertyexpansion.DefaultPropertyExpansionContext;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.ready.virt.rest.RESTMockServicePro;
import com.eviware.soapui.support.factory.SoapUIFactoryRegistry;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.eviware.soapui.support.xml.XmlUtils;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.event.bus.impl.MBassadorEventBus;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.servicev.core.engine.impl.DefaultSvpEngine;
import com.welvitro.servicev.core.engine.impl.soapui.RestVirtItemBuilder;
import com.welvitro.servicev.core.model.AssertionSummaryContainer;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.servicev.core.model.http.HttpVirt;
import com.welvitro.servicev.core.model.http.impl.DefaultHttpVirtEngineLicense;
import com.welvitro.servicev.core.model.http.impl.HttpVirtEngine;
import com.welvitro.servicev.core.model.http.impl.HttpVirtRunner;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DataAndMetadataCompareTest {

    /**
     * id 5, total 12.50 and an empty note element.
     */
    private static final String ORIGINAL = "<order><id>5</id><total>12.50</total><note/></order>";
    /**
     * id 6, total 9.5 and no note element.
     */
    private static final String CURRENT = "<order><id>6</id><total>9.5</total></order>";

    /**
     * Takes the value at the XPath from the given XML and records whether any node matches, so an
     * element can describe something absent; the expected value may hold a property expansion.
     */
    private static MessageContentElement element(String xml, String xpath, Operator operator, String expected) {
        String value = XmlUtils.getXPathValue(xml, xpath);
        MessageContentElement element = new MessageContentElement(xpath, value, expected,
                XmlUtils.getXPathNodes(xml, xpath).length > 0);
        element.setOperator(operator);
        return element;
    }

    @Test
    void elementsOfTheStoredOriginalAreComparedWithTheCurrentMessage() {
        DefaultPropertyExpansionContext context = new DefaultPropertyExpansionContext(null);
        context.setProperty("expectedId", "5");

        // "${expectedId}" expands to 5 from the context, so the current id 6 fails; getElement
        // gives the last path step, "id".
        MessageContentElement id = element(CURRENT, "/order/id", Operator.EQUALS, "${expectedId}");
        assertFalse(id.compare(context));
        assertEquals("id", id.getElement());
        assertTrue(element(ORIGINAL, "/order/id", Operator.EQUALS, "${expectedId}").compare(context));

        // note is absent in CURRENT: EXISTS fails, NOT_EXISTS passes, and NOT_EQUALS is expected
        // to fail as well rather than count absence as unequal.
        assertFalse(element(CURRENT, "/order/note", Operator.EXISTS, null).compare(context));
        assertTrue(element(CURRENT, "/order/note", Operator.NOT_EXISTS, null).compare(context));
        assertFalse(element(CURRENT, "/order/note", Operator.NOT_EQUALS, "x").compare(context));
    }

    @Test
    void orderingOperatorsCompareNumbersAndReadAsShownInTheTable() {
        DefaultPropertyExpansionContext context = new DefaultPropertyExpansionContext(null);
        // the table row reads "current < valid": 9.5 < 10 (numbers, not texts)
        Operator shown = Operator.LESS_THAN;
        // The element receives the inverse of the operator shown in the table, as the tree model
        // stores it.
        MessageContentElement total = element(CURRENT, "/order/total", MessageContentTreeModel.invertAccordingToColumns(shown), "10");
        assertTrue(total.compare(context));
        // 9.50 and 9.5 are numerically equal, so the strict ordering now fails.
        total.setExpectedValue("9.50");
        assertFalse(total.compare(context));
        // With or-equal the same pair passes: 9.5 against 9.50.
        total.setOperator(MessageContentTreeModel.invertAccordingToColumns(Operator.LESS_OR_EQUALS_THAN));
        assertTrue(total.compare(context));
        assertEquals(Operator.EQUALS, MessageContentTreeModel.invertAccordingToColumns(Operator.EQUALS));
    }

    @Test
    void operatorIsStoredInTheConfigAndReadBackFromItsSymbol() {
        // The pattern matches the current id "6".
        MessageContentElement id = element(CURRENT, "/order/id", Operator.REG_EX, "\\d+");
        // Built from the element's config alone, so the operator must be read back from its stored
        // symbol.
        MessageContentElement copy = new MessageContentElement(id.getElementConfig());
        assertEquals(Operator.REG_EX, copy.getOperator());
        assertTrue(copy.compare(new DefaultPropertyExpansionContext(null)));
        assertEquals(Operator.NOT_CONTAINS, Operator.newInstance("not contains"));
        // An element made without an operator reports NO_OPERATOR.
        assertEquals(Operator.NO_OPERATOR, new MessageContentElement("/a", null, null, false).getOperator());
    }

    /**
     * An assertion element as a saved project keeps it: the stored original and the id checked
     * for equality with its value there.
     */
    private static TestAssertionConfig storedAssertion() {
        TestAssertionConfig config = TestAssertionConfig.Factory.newInstance();
        config.setType(DataAndMetadataAssertion.ID);
        config.setName(DataAndMetadataAssertion.LABEL);
        MessageContentAssertionConfig content = MessageContentAssertionConfig.Factory.newInstance();
        // The original message is stored compressed in the configuration, not as plain XML.
        CompressedStringSupport.setString(content.addNewOriginalMessage(), ORIGINAL);
        // The element config comes from ORIGINAL with expected value "5", so ORIGINAL passes and
        // CURRENT fails.
        content.getElementsList().add(element(ORIGINAL, "/order/id", Operator.EQUALS, "5").getElementConfig());
        config.setConfiguration(content);
        return config;
    }

    private static MessageExchange response(String content) {
        return (MessageExchange) Proxy.newProxyInstance(MessageExchange.class.getClassLoader(), new Class<?>[] {MessageExchange.class},
                (proxy, method, args) -> method.getName().equals("getResponseContentAsXml") ? content : null);
    }

    @Test
    void assertionOnAResponsePassesOrFailsByTheStoredOriginal() {
        // Every method of this step returns null.
        Assertable step = (Assertable) Proxy.newProxyInstance(Assertable.class.getClassLoader(), new Class<?>[] {Assertable.class},
                (proxy, method, args) -> null);
        WsdlMessageAssertion assertion = TestAssertionRegistry.buildWsdlAssertion(storedAssertion(), step);
        WsdlTestRunContext context = new WsdlTestRunContext(null);

        // A passing response leaves getErrors null rather than an empty array.
        assertEquals(Assertable.AssertionStatus.VALID, assertion.assertResponse(response(ORIGINAL), context));
        assertNull(assertion.getErrors());
        assertEquals(Assertable.AssertionStatus.FAILED, assertion.assertResponse(response(CURRENT), context));
        // The error text is the failure prefix followed by one line per failing field, naming the
        // expected and received values.
        assertEquals(DataAndMetadataAssertion.DATA_AND_METADATA_ASSERTION_FAILED + "\n Field 'id' is not equal to '5'; received: '6'",
                assertion.getErrors()[0].getMessage());
    }

    @Test
    void assertionGivenTheConfigOfAMovedStepStillComparesByItsStoredOriginal() throws Exception {
        Assertable step = (Assertable) Proxy.newProxyInstance(Assertable.class.getClassLoader(), new Class<?>[] {Assertable.class},
                (proxy, method, args) -> null);
        WsdlMessageAssertion assertion = TestAssertionRegistry.buildWsdlAssertion(storedAssertion(), step);

        // as a project file keeps it: the configuration element without a type attribute
        assertion.updateConfig(TestAssertionConfig.Factory.parse(
                storedAssertion().xmlText().replace(" xsi:type=\"con:MessageContentAssertion\"", "")));

        // After the update the assertion still fails on CURRENT and passes on ORIGINAL, so the
        // stored original and element survive the configuration without the type attribute.
        assertEquals(Assertable.AssertionStatus.FAILED, assertion.assertResponse(response(CURRENT), new WsdlTestRunContext(null)));
        assertEquals(Assertable.AssertionStatus.VALID, assertion.assertResponse(response(ORIGINAL), new WsdlTestRunContext(null)));
    }

    @TempDir
    Path dir;

    @Test
    void requestAssertionOfAVirtActionChecksEachIncomingRequest() throws Exception {
        // Installs a core whose settings file is in the temporary directory.
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath()), true);
        WsdlProjectPro project = new WsdlProjectProFactory().createNew();
        RestMockService mockService = project.addNewRestMockService("orders");
        // Binding port 0 finds a free port; the socket is closed before the virt binds to it.
        try (ServerSocket socket = new ServerSocket(0)) {
            mockService.setPort(socket.getLocalPort());
        }
        mockService.setPath("/");
        RestMockAction action = mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.POST, "/order");
        action.addNewMockResponse("ok").setResponseContent("ok");
        // The assertion is placed first on the action, so it checks every request the action
        // receives.
        action.insertAssertion(TestAssertionRegistry.buildWsdlAssertion(storedAssertion(), action), 0);

        // The HTTP engine is registered with the SVP engine before the virt is built.
        DefaultSvpEngine svpEngine = new DefaultSvpEngine(new MBassadorEventBus(), new SoapUIFactoryRegistry(), Set.of());
        HttpVirtEngine engine = new HttpVirtEngine(new MBassadorEventBus(), new DefaultHttpVirtEngineLicense(),
                new MachineResourceService(), false, new ConfigurationContainer(), svpEngine);
        svpEngine.addProtocolEngine(engine);
        // The builder turns the mock service into a runnable HTTP virt.
        HttpVirt virt = (HttpVirt) new RestVirtItemBuilder()
                .createVirtItem(svpEngine, (RESTMockServicePro) mockService, new ListenerRegistry()).getVirt();
        // the engine runs the virt once its licence check has passed
        HttpVirtRunner runner = engine.allocate(virt, false);
        engine.run(runner);
        try {
            HttpClient client = HttpClient.newHttpClient();
            // ORIGINAL should pass and CURRENT fail, giving two results with one failure.
            for (String body : new String[] {ORIGINAL, CURRENT}) {
                client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + virt.getPort() + "/order"))
                        .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
            }
            AssertionSummaryContainer summary = runner.getVirtAssertionsSummary();
            // Polls the summary for up to about five seconds until two results are counted.
            for (int i = 0; i < 100 && summary.totalCount() < 2; i++) {
                Thread.sleep(50);
            }
            assertEquals(2, summary.totalCount());
            assertEquals(1, summary.failuresCount());
            // The action's status reflects the failing CURRENT request.
            assertEquals(Assertable.AssertionStatus.FAILED, action.getAssertionStatus());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            engine.stop(runner);
        }
    }
}
