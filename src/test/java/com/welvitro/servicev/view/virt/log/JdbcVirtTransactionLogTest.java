/*
 * Runs a JDBC virtual service end to end and checks what its transaction log shows. An in-memory
 * H2 database is seeded, and a JDBC mock service in a new project routes to it. A runner opens the
 * virt driver's connector on a free port, and two queries go through the virt driver: one routed
 * to H2, one failing once routing is off. The log table view, fed through a
 * LocalTransactionLogFeed, must then hold two rows whose cells open the JDBC inspectors. An
 * exchange sent through a JSON round trip must give the same entry from the adaptor. The settings
 * and provider registration come before the project is made, and the runner is stopped before the
 * table is read.
 */
package com.welvitro.servicev.view.virt.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.actions.VirtTransactionLogPrefs;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.ready.virt.mock.CustomMockServiceRegistry;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.eviware.soapui.ui.InspectorHost;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.bus.impl.MBassadorEventBus;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.servicev.SvpModule.LocalTransactionLogFeed;
import com.welvitro.servicev.core.builder.JdbcMockServiceProvider;
import com.welvitro.servicev.core.engine.impl.jdbc.JdbcVirt;
import com.welvitro.servicev.core.engine.impl.jdbc.JdbcVirtRunner;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.http.impl.SerializableMockResultMessageExchange;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockMessageExchange;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockService;
import com.welvitro.servicev.core.model.jdbc.JdbcMockRequestView;
import com.welvitro.servicev.core.virt.jdbc.LocalJdbcVirtItem;
import com.welvitro.servicev.jdbc.driver.JdbcVirtConnection;
import com.welvitro.servicev.jdbc.driver.JdbcVirtConnector;
import com.welvitro.servicev.provider.HttpLocalVirtResourcesProvider;
import com.welvitro.servicev.provider.JdbcLocalVirtResourcesProvider;
import com.welvitro.servicev.view.ServiceInspectorFactoryImpl;
import com.welvitro.servicev.view.virt.inspectors.jdbc.JdbcRequestInspector;
import com.welvitro.servicev.view.virt.inspectors.jdbc.JdbcResponseInspector;
import com.welvitro.servicev.view.virt.log.table.VirtTransactionLogTableModel;
import com.welvitro.servicev.view.virt.log.table.VirtTransactionLogTableView;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A JDBC virt run from its runner (behind the engine's licence check) answers through the virt
 * driver; its exchanges reach the local transaction log table as rows made by the JDBC provider's
 * adaptor, whose cells open the JDBC request and response inspectors; the copy a VirtServer sends
 * of an exchange gives the same row.
 */
class JdbcVirtTransactionLogTest {

    @TempDir
    Path dir;

    @Test
    void exchangesBecomeRowsWithJdbcInspectors() throws Exception {
        // Settings live in a file under the temporary directory, so each run starts from a fresh
        // store; the log limit of 25 is well above the two rows expected.
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath()), true);
        ApplicationEnvironment.getSettings().setLong(VirtTransactionLogPrefs.LIMIT, 25);
        // Registering the provider under the JDBC type is what lets the project create the service
        // added as "JDBC"; the cast to JdbcMockService depends on it.
        CustomMockServiceRegistry.addProvider(JdbcMockServiceProvider.JDBC_MOCKSERVICE_TYPE, new JdbcMockServiceProvider());
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after the seeding connection
        // closes, so the virt later reaches the same person table through this URL.
        String targetUrl = "jdbc:h2:mem:jdbclog;DB_CLOSE_DELAY=-1";
        try (Connection h2 = DriverManager.getConnection(targetUrl, "sa", "");
             Statement statement = h2.createStatement()) {
            statement.execute("create table person(id int primary key, name varchar(20))");
            statement.execute("insert into person values (1, 'alice'), (2, 'bob')");
        }
        int port;
        // Port 0 lets the operating system pick a free port; the socket is closed right away so
        // the connector can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WsdlProjectPro project = new WsdlProjectProFactory().createNew();
        JdbcMockService service = (JdbcMockService) project.addNewCustomMockService("people", "JDBC");
        service.setPort(port);
        service.setTargetJdbcUrl(targetUrl);
        service.setUserName("sa");
        service.setPassword("");
        service.setRouteModeEnabled(true);
        service.setAddUnmatchedOperation(true);
        JdbcVirt virt = new JdbcVirt(service, new ListenerRegistry());

        // the provider that handles the virt's state gives the adaptor
        RemoteVirtState state = new RemoteVirtState(virt.getVirtID());
        // The state is filled from the virt before the providers are asked about it; only the JDBC
        // provider may claim it, and it supplies the adaptor used for rows and inspectors.
        virt.synchTo(state);
        JdbcLocalVirtResourcesProvider provider = new JdbcLocalVirtResourcesProvider(ServiceInspectorFactoryImpl::new);
        assertTrue(provider.canHandle(state));
        assertFalse(new HttpLocalVirtResourcesProvider().canHandle(state));
        VirtTransactionLogAdaptor adaptor = provider.getTransactionLogAdaptor();

        // Inspectors are collected in the order the host is asked to show them; the request
        // inspector is expected first and the response inspector second.
        List<InspectorPanel> shown = new ArrayList<>();
        InspectorHost host = new InspectorHost() {
            public void showInspector(InspectorPanel inspectorPanel) {
                shown.add(inspectorPanel);
            }

            public void hideInspector() {
            }
        };
        LocalJdbcVirtItem item = new LocalJdbcVirtItem(service, null, virt);
        // A one-element array lets the lambda, run on the Swing event thread, hand the new view
        // back to this thread.
        VirtTransactionLogTableView[] log = new VirtTransactionLogTableView[1];
        SwingUtilities.invokeAndWait(() -> log[0] = new VirtTransactionLogTableView(host, null, item, adaptor));
        // The feed connects the item to the view; it is unregistered from the global event bus at
        // the end of the test.
        LocalTransactionLogFeed feed = new LocalTransactionLogFeed(item, log[0]);

        JdbcVirtRunner runner = new JdbcVirtRunner(virt,
                new JdbcVirtConnector(new JdbcVirtConnection(virt), port, Optional.empty()), new MBassadorEventBus());
        // as the engine starts it: the virt gets its runner, then the connector listens
        runner.onStart();
        runner.doRun();
        String sql = "select name from person where id = ?";
        // the statement as run, its parameters bound
        String logged = "select name from person where id = 2";
        try {
            // Loading the driver class lets DriverManager find a driver for the jdbc:servicev URLs
            // that queryName uses.
            Class.forName("com.welvitro.servicev.jdbc.driver.JdbcVirtDriver");
            // Routing is on, so the statement with id 2 bound reaches H2 and returns bob's row.
            assertEquals("bob", queryName(port, sql, 2));
            service.setRouteModeEnabled(false);
            // With routing off, this statement has no operation to answer it and the query must
            // fail; id 0 leaves it with no bound parameter.
            assertThrows(SQLException.class, () -> queryName(port, "select id from person", 0));
        } finally {
            // Stopping in finally releases the connector's port even when an assertion above
            // fails.
            runner.onStop();
        }

        SwingUtilities.invokeAndWait(() -> {
            JXTable table = log[0].getTable();
            // One row for the routed query and one for the failed one, in the order they ran.
            assertEquals(2, table.getRowCount());
            assertEquals(logged, table.getModel().getValueAt(0, 1));
            assertTrue(((String) table.getModel().getValueAt(0, 2)).contains("Result set: 1 row(s)"));
            // the statement no operation matches: the engine's error response names why
            assertTrue(((String) table.getModel().getValueAt(1, 2)).startsWith("No operation of the virtual service matches"));

            // Each selection followed by a mouse press opens one inspector: column 1 gives the
            // request inspector and column 2 the response inspector.
            log[0].onCellSelection(0, 1);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
            log[0].onCellSelection(0, 2);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
        });
        assertEquals(2, shown.size());
        assertInstanceOf(JdbcRequestInspector.class, shown.get(0));
        assertEquals(logged, ((JdbcMockRequestView) shown.get(0).getSource()).getSql());
        // The response inspector shows the result set in a JTable; its first cell must hold the
        // name returned by the routed query.
        JTable rows = find(shown.get(1).getComponent(), JTable.class);
        assertInstanceOf(JdbcResponseInspector.class, shown.get(1));
        assertEquals("bob", rows.getValueAt(0, 0));

        // a VirtServer's copy of the same exchange, as its client reads it
        JdbcMockMessageExchange exchange = (JdbcMockMessageExchange) ((VirtTransactionLogTableModel) log[0].getTable().getModel())
                .getValueAt(0).getData();
        // Writing the exchange to JSON and reading it back gives the form a VirtServer client
        // receives; the adaptor must build the same incoming and outgoing text, and the same
        // inspectors, from it.
        ObjectMapper json = new ObjectMapper();
        SerializableMockResultMessageExchange remote = json.readValue(
                json.writeValueAsString(new SerializableMockResultMessageExchange(exchange)), SerializableMockResultMessageExchange.class);
        VirtTransactionLogAdaptor.VirtTransactionLogEntry entry = adaptor.entryFrom(remote);
        assertEquals(logged, entry.getIncoming());
        assertEquals(adaptor.entryFrom(exchange).getOutgoing(), entry.getOutgoing());
        assertEquals("bob", find(adaptor.getResponseInspector(remote).getComponent(), JTable.class).getValueAt(0, 0));
        assertEquals(logged, ((JdbcMockRequestView) adaptor.getRequestInspector(remote).getSource()).getSql());
        EventBus.getEventBus().unregister(feed);
    }

    /**
     * Depth-first search that returns the component itself when it matches. Otherwise it returns
     * the first match among its children in their order, or null when nothing in the tree has the
     * type.
     */
    private static <T extends Component> T find(Component component, Class<T> type) {
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens a new connection to the virt on each call and reads the name column of the first row.
     * When id is above zero it binds the first parameter; at zero or below, nothing is bound.
     */
    private static String queryName(int port, String sql, int id) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:servicev://localhost:" + port);
             PreparedStatement statement = connection.prepareStatement(sql)) {
            if (id > 0) {
                statement.setInt(1, id);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                resultSet.next();
                return resultSet.getString("name");
            }
        }
    }
}
