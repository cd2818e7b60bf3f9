/*
 * These tests check Swing inspector views against real SoapUI project models. Each test makes a
 * project after pointing the core at a settings file in its own temporary directory. It then
 * attaches a REST virt, a JDBC service or a TCP service, and drives it either over HTTP or
 * directly through the model. Views are built and read on the event thread with
 * SwingUtilities.invokeAndWait. The helpers find and findAll walk the component tree, row turns a
 * table row into a list, type feeds key events to a hex area, await polls a condition, and get
 * sends a GET to a running virt's port.
 */
package com.welvitro.servicev.view.virt.inspectors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.support.AbstractMockOperation;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.impl.wsdl.panels.teststeps.AssertionsPanel;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.AssertionError;
import com.eviware.soapui.model.testsuite.RequestAssertion;
import com.eviware.soapui.ready.virt.mock.CustomMockServiceRegistry;
import com.eviware.soapui.ready.virt.rest.RESTMockServicePro;
import com.eviware.soapui.support.factory.SoapUIFactoryRegistry;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.event.bus.impl.MBassadorEventBus;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.action.BuyOrTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.servicev.core.builder.JdbcMockServiceProvider;
import com.welvitro.servicev.core.builder.TcpMockServiceProvider;
import com.welvitro.servicev.core.engine.impl.DefaultSvpEngine;
import com.welvitro.servicev.jdbc.driver.StatementKey;
import com.welvitro.servicev.core.engine.impl.soapui.RestVirtItemBuilder;
import com.welvitro.servicev.core.engine.impl.tcp.TcpVirtItemBuilder;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.FixedLengthStrategy;
import com.welvitro.servicev.core.model.AssertionSummaryContainer;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.model.http.HttpVirt;
import com.welvitro.servicev.core.model.http.impl.DefaultHttpVirtEngineLicense;
import com.welvitro.servicev.core.model.http.impl.HttpVirtEngine;
import com.welvitro.servicev.core.model.http.impl.HttpVirtRunner;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockRequest;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockResponse;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockService;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcVirtRequest;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockRequest;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockResponse;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtRequest;
import com.welvitro.servicev.jdbc.driver.SerializableResultSet;
import com.welvitro.servicev.provider.HttpLocalVirtResourcesProvider;
import com.welvitro.servicev.view.editor.SvpMessageExchangeRequestMessageEditor;
import com.welvitro.servicev.view.virt.VirtAssertionsInspector;
import com.welvitro.servicev.view.virt.inspectors.jdbc.JdbcRequestInspector;
import com.welvitro.servicev.view.virt.inspectors.jdbc.JdbcResponseInspector;
import com.welvitro.servicev.view.virt.inspectors.tcp.TcpRequestInspector;
import com.welvitro.servicev.view.virt.inspectors.tcp.TcpResponseInspector;
import com.welvitro.servicev.view.virt.inspectors.tcp.TcpVirtDelimiterInspector;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.exbin.deltahex.swing.CodeArea;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The assertion inspectors and summary of a virt, and the JDBC and TCP message inspectors, built
 * on the model and engine after the engine's licence check. Needs a display (Xvfb).
 */
class VirtAssertionAndMessageInspectorsTest {

    /**
     * The field is not static, so JUnit makes a new directory for each test and no test reads
     * another's settings file.
     */
    @TempDir
    Path dir;

    /**
     * Replaced before every test, so mock services and providers' services added by one test are
     * not in the next test's project.
     */
    private WsdlProjectPro project;

    @BeforeEach
    void settings() {
        // Must run before the project is created on the next line, so the project is made under a
        // core whose settings file is in this test's directory.
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath()), true);
        project = new WsdlProjectProFactory().createNew();
    }

    @Test
    void summaryOfAVirtAfterRequestsListsFailuresAndShowsTheFailedRequest() throws Exception {
        // The same engine is given to HttpVirtEngine and to RestVirtItemBuilder, so the virt item
        // built below and the runner allocated from it belong to one engine.
        DefaultSvpEngine svpEngine = new DefaultSvpEngine(new MBassadorEventBus(), new SoapUIFactoryRegistry(), Set.of());
        HttpVirtEngine engine = new HttpVirtEngine(new MBassadorEventBus(), new DefaultHttpVirtEngineLicense(),
                new MachineResourceService(), false, new ConfigurationContainer(), svpEngine);
        RestMockService mockService = project.addNewRestMockService("asserted");
        // Binding port 0 lets the system pick a free port. The socket is closed at the end of the
        // try, and only its number is kept for the mock service.
        try (ServerSocket socket = new ServerSocket(0)) {
            mockService.setPort(socket.getLocalPort());
        }
        mockService.setPath("/");
        // Cast so the test can reach insertAssertion and, later, getLastMockResult on the
        // operation.
        AbstractMockOperation<?, ?> action = (AbstractMockOperation<?, ?>) mockService
                .addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/a");
        // The service is new, so index 0 is the operation added just above.
        mockService.getMockOperationList().get(0).addNewMockResponse("a").setResponseContent("a");
        // With this assertion, of the three requests below only "/a?ok=1" passes, while "ok=2" and
        // "ok=3" fail.
        action.insertAssertion(queryContains("ok=1"), 0);
        VirtItem item = new RestVirtItemBuilder().createVirtItem(svpEngine, (RESTMockServicePro) mockService, new ListenerRegistry());
        // The runner serves on the virt's port, which get reads back through
        // runner.getVirt().getPort().
        HttpVirtRunner runner = engine.allocate((HttpVirt) item.getVirt(), false);
        engine.run(runner);
        // Created before the try so the finally block can dispose it whether or not an assertion
        // fails.
        JFrame frame = new JFrame();
        try {
            get(runner, "/a?ok=1");
            get(runner, "/a?ok=2");
            AssertionSummaryContainer summary = runner.getVirtAssertionsSummary();
            // The summary need not count a result by the time the response returns, so the test
            // polls until both requests are counted.
            await(() -> summary.totalCount() == 2);

            AtomicReference<VirtAssertionResultSummaryView> view = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                view.set(new VirtAssertionResultSummaryView(summary, item, Set.of(new HttpLocalVirtResourcesProvider())));
                // One of the two results failed, the "ok=2" request, which gives this text.
                assertNotNull(find(view.get(), JLabel.class, l -> l.getText().equals("1 of 2 assertion results failed")));
                List<JTable> tables = findAll(view.get(), JTable.class);
                JTable assertions = tables.get(0);
                // The columns hold assertion name, operation name, path, total results (2) and
                // failed results (1).
                assertEquals(List.of("ok query", action.getName(), "/a", 2, 1), row(assertions, 0));

                // Selecting the assertion fills the second table with its failures, so this must
                // come before that table is read.
                assertions.setRowSelectionInterval(0, 0);
                JTable failures = tables.get(1);
                // Only the first two columns are compared; the failure text is the one the proxy
                // assertion built for "ok=2".
                assertEquals(List.of("missing ok=1", 1), row(failures, 0).subList(0, 2));
                failures.setRowSelectionInterval(0, 0);
                assertNotNull(find(view.get(), SvpMessageExchangeRequestMessageEditor.class, e -> true));

                // Adding the view to a packed frame makes it displayable, so the next check is
                // made on a shown view.
                frame.add(view.get());
                frame.pack();
            });
            // a shown summary follows the results of the running virt
            get(runner, "/a?ok=3");
            // A third failing request turns the count into 2 of 3. The label is polled because the
            // view updates after the result is recorded.
            await(() -> find(view.get(), JLabel.class, l -> l.getText().equals("2 of 3 assertion results failed")) != null);

            // The last result is the "ok=3" request, so its single assertion row reads Failed with
            // "missing ok=1".
            MockResult last = action.getLastMockResult();
            SwingUtilities.invokeAndWait(() -> {
                JTable results = find(new VirtAssertionInspector(last).getComponent(), JTable.class, t -> true);
                assertEquals(List.of("ok query", "/a", "Failed", "missing ok=1"), row(results, 0));
            });
        } finally {
            // Disposal runs on the event thread, and the runner is stopped afterwards in every
            // case.
            SwingUtilities.invokeAndWait(frame::dispose);
            engine.stop(runner);
        }
    }

    @Test
    void withoutALicenceTheAssertionInspectorsOfferBuyOrTrialAndReadNothing() throws Exception {
        // The test relies on no ServiceV licence being active here, so both inspectors take their
        // unlicensed path.
        LicenseManagerService licenseManager = LicenseManagerServiceFactory.getInstance().getLicenseManager(LicensedModule.ServiceV);
        BuyOrTrialAction buyOrTrial = new BuyOrTrialAction(LicensedModule.ServiceV);
        RestMockService mockService = project.addNewRestMockService("unlicensed");
        AbstractMockOperation<?, ?> action = (AbstractMockOperation<?, ?>) mockService
                .addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/a");
        // Any read the results inspector schedules through its first argument lands in this list,
        // so an empty list shows nothing was read.
        List<Runnable> reads = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            JComponent assertions = new VirtAssertionsInspector(licenseManager, mockService.getMockOperationList().get(0), buyOrTrial)
                    .getComponent();
            assertNotNull(find(assertions, JLabel.class, l -> l.getText().equals(VirtAssertionsInspector.NO_LICENSE_MESSAGE)));
            assertNull(find(assertions, AssertionsPanel.class, p -> true));

            JComponent results = new VirtAssertionResultsInspector(reads::add, licenseManager, null, buyOrTrial, null).getComponent();
            assertNotNull(find(results, JLabel.class, l -> l.getText().equals(VirtAssertionResultsInspector.NO_LICENSE_MESSAGE)));
        });
        assertTrue(reads.isEmpty());
        // Building the unlicensed assertions inspector left the operation with no assertions.
        assertEquals(0, action.getAssertionCount());
    }

    @Test
    void jdbcRequestAndResponseAreShown() throws Exception {
        // Registering the provider lets the project create the "JDBC" custom mock service, cast on
        // the next line.
        CustomMockServiceRegistry.addProvider(JdbcMockServiceProvider.JDBC_MOCKSERVICE_TYPE, new JdbcMockServiceProvider());
        JdbcMockService service = (JdbcMockService) project.addNewCustomMockService("people", "JDBC");
        JdbcMockResponse response = service.createNewMockOperation("select * from person").addNewMockResponse("two people");
        // H2 keeps an in-memory database only while a connection is open, and both resources close
        // at the end of the try.
        try (Connection h2 = DriverManager.getConnection("jdbc:h2:mem:inspectors", "sa", "");
             Statement statement = h2.createStatement()) {
            statement.execute("create table person(id int primary key, name varchar(20))");
            statement.execute("insert into person values (1, 'alice'), (2, 'bob')");
            // The response keeps the rows in a SerializableResultSet, which is read after the H2
            // connection has closed.
            response.saveResultSet(new SerializableResultSet(statement.executeQuery("select id, name from person order by id")));
        }
        // The key carries "PUBLIC", "SHOP" and the SQL. The request view is expected to show
        // "SHOP" as a label and the SQL in a text area.
        JdbcMockRequest request = new JdbcMockRequest(
                new JdbcVirtRequest(new StatementKey("PUBLIC", "SHOP", "select id, name from person")), null);

        SwingUtilities.invokeAndWait(() -> {
            JComponent requestView = new JdbcRequestInspector(request).getComponent();
            assertNotNull(find(requestView, JLabel.class, l -> "SHOP".equals(l.getText())));
            assertEquals("select id, name from person", find(requestView, JTextArea.class, t -> true).getText());

            JComponent responseView = new JdbcResponseInspector(response, true).getComponent();
            assertNotNull(find(responseView, JLabel.class, l -> l.getText().equals("Response: two people")));
            JTable rows = find(responseView, JTable.class, t -> true);
            // H2 upper-cases unquoted identifiers, so the columns come back as ID and NAME.
            assertEquals(List.of("ID", "NAME"), List.of(rows.getColumnName(0), rows.getColumnName(1)));
            // The rows are ordered by id, so row 1 is (2, "bob").
            assertEquals(List.of(2, "bob"), row(rows, 1));
        });

        // With no result set and a modification count of 3, the response view shows no table and
        // the count as a label.
        response.saveResultSet(null);
        response.setModificationCount(3);
        SwingUtilities.invokeAndWait(() -> {
            JComponent updateView = new JdbcResponseInspector(response, false).getComponent();
            assertNull(find(updateView, JTable.class, t -> true));
            assertNotNull(find(updateView, JLabel.class, l -> l.getText().equals("3")));
        });
    }

    @Test
    void tcpHexInspectorsWriteResponseEditsBackAndLeaveReceivedRequestsAlone() throws Exception {
        // Registering the provider lets the project create the "TCP" custom mock service cast
        // below.
        CustomMockServiceRegistry.addProvider(TcpMockServiceProvider.TCP_MOCKSERVICE_TYPE, new TcpMockServiceProvider());
        TcpVirtMockService service = (TcpVirtMockService) project.addNewCustomMockService("tcp", "TCP");
        TcpMockResponse response = service.createNewMockOperation("ping").addNewMockResponse("pong");
        // The response starts as 01 02, and the two typed digits replace the first byte.
        response.setBinaryData(new byte[] {0x01, 0x02});
        TcpVirtRequest received = new TcpVirtRequest(new byte[] {0x05});

        SwingUtilities.invokeAndWait(() -> {
            CodeArea responseBytes = find(new TcpResponseInspector(response, true).getComponent(), CodeArea.class, c -> true);
            // Typing 'f' twice at the start sets both nibbles of byte 0, giving 0xff. The content
            // then reads "ff02", so the edit reached the model.
            type(responseBytes, 'f', 'f');
            assertEquals((byte) 0xff, response.getBinaryData()[0]);
            assertEquals("ff02", response.getResponseContent());

            CodeArea requestBytes = find(new TcpRequestInspector(new TcpMockRequest(received, null), false).getComponent(),
                    CodeArea.class, c -> true);
            // The request inspector gets false and the received request stays 05, so typing there
            // does not change the received bytes.
            type(requestBytes, 'a');
            assertArrayEquals(new byte[] {0x05}, received.getBinaryData());
        });
    }

    @Test
    void tcpDelimiterInspectorGivesTheVirtADecoderOfThePickedStrategy() throws Exception {
        CustomMockServiceRegistry.addProvider(TcpMockServiceProvider.TCP_MOCKSERVICE_TYPE, new TcpMockServiceProvider());
        TcpVirtMockService service = (TcpVirtMockService) project.addNewCustomMockService("tcp", "TCP");
        VirtItem item = new TcpVirtItemBuilder().createVirtItem(
                new DefaultSvpEngine(new MBassadorEventBus(), new SoapUIFactoryRegistry(), Set.of()), service, new ListenerRegistry());
        // Kept so the end of the test can check that changing the request strategy left the
        // response strategy unchanged.
        Object responseDecoder = service.getResponseDelimiterStrategy();

        SwingUtilities.invokeAndWait(() -> {
            JComponent view = new TcpVirtDelimiterInspector(item, true).getComponent();
            @SuppressWarnings("unchecked")
            JComboBox<String> requestStrategy = find(view, JComboBox.class, c -> true);
            assertEquals("Segment Forwarding", requestStrategy.getSelectedItem());
            // Picking "Fixed Length" installs a FixedLengthStrategy on the service and adds its
            // message length setting to the view.
            requestStrategy.setSelectedItem("Fixed Length");
            assertInstanceOf(FixedLengthStrategy.class, service.getRequestDelimiterStrategy());
            assertNotNull(find(view, JLabel.class, l -> l.getText().startsWith("MESSAGE LENGTH")));
        });
        assertEquals(responseDecoder, service.getResponseDelimiterStrategy());
    }

    /**
     * A request assertion that fails when the request's URL lacks the token.
     */
    private static RequestAssertion queryContains(String token) {
        // A lambda cannot assign a local, so this one-element array holds the errors of the last
        // assertRequest call, and getErrors returns them.
        AssertionError[][] errors = {null};
        return (RequestAssertion) Proxy.newProxyInstance(RequestAssertion.class.getClassLoader(),
                new Class<?>[] {RequestAssertion.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "getName" -> "ok query";
                    case "assertRequest" -> {
                        // For example, the endpoint of "/a?ok=2" lacks "ok=1", so the status is
                        // FAILED with one error, "missing ok=1".
                        boolean passed = ((MessageExchange) args[0]).getEndpoint().contains(token);
                        errors[0] = passed ? null : new AssertionError[] {new AssertionError("missing " + token)};
                        yield passed ? Assertable.AssertionStatus.VALID : Assertable.AssertionStatus.FAILED;
                    }
                    case "getErrors" -> errors[0];
                    default -> null;
                });
    }

    /**
     * Collects the values of one row across every column, so a whole row can be compared with
     * List.of.
     */
    private static List<Object> row(JTable table, int row) {
        List<Object> values = new ArrayList<>();
        for (int column = 0; column < table.getColumnCount(); column++) {
            values.add(table.getValueAt(row, column));
        }
        return values;
    }

    /**
     * Feeds KEY_TYPED events straight to the code area's command handler, so the area does not
     * need focus or a window.
     */
    private static void type(CodeArea codeArea, char... keys) {
        for (char key : keys) {
            codeArea.getCommandHandler().keyTyped(new KeyEvent(codeArea, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, key));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
        List<T> found = findAll(container, type);
        return found.stream().filter(test).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> List<T> findAll(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add((T) c);
            }
            if (c instanceof Container inner) {
                found.addAll(findAll(inner, type));
            }
        }
        return found;
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds. A last check then runs on the event
     * thread, so it sees Swing state after pending updates, and fails the test if still false.
     */
    private static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        AtomicReference<Boolean> met = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> met.set(condition.getAsBoolean()));
        assertTrue(met.get());
    }

    /**
     * Makes a new client for each call and blocks until the virt answers; the tests ignore the
     * body.
     */
    private static HttpResponse<String> get(HttpVirtRunner runner, String path) throws Exception {
        return HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + runner.getVirt().getPort() + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }
}
