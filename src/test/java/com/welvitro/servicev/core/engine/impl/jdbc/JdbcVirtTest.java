/*
 * Drives a JDBC virt end to end. Each test first calls startRouting, which builds a JDBC mock
 * service pointed at a target URL, runs it on a free port and loads the virt driver. Queries then
 * go through DriverManager with a jdbc:servicev URL on that port. startRouting fills the port and
 * service fields, so it must run before queryName or any use of service. One test checks that a
 * routed answer is recorded and replayed once routing is off; the other checks that a client's
 * thread group empties after its query. Both tests stop their runner in a finally block.
 */
package com.welvitro.servicev.core.engine.impl.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.ready.virt.mock.CustomMockServiceRegistry;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.event.bus.impl.MBassadorEventBus;
import com.welvitro.servicev.core.builder.JdbcMockServiceProvider;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockService;
import com.welvitro.servicev.jdbc.driver.JdbcVirtConnection;
import com.welvitro.servicev.jdbc.driver.JdbcVirtConnector;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Optional;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A JDBC virt reached through the virt driver, run from its runner (behind the engine's licence check). In route
 * mode it answers from the real database (H2) and records what it routed; then it answers from the recording.
 */
class JdbcVirtTest {

    /**
     * Holds settings.xml for the SoapUI core, so each run writes its settings to a fresh
     * directory.
     */
    @TempDir
    Path dir;

    /**
     * Set by startRouting; the tests read its operation count and switch its route mode through
     * it.
     */
    private JdbcMockService service;

    /**
     * Free local port chosen by startRouting; both the virt and the driver URL in queryName use
     * it.
     */
    private int port;

    @Test
    void routesRecordsAndThenAnswersFromTheRecording() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after this try block closes its
        // connection, so the virt's own connection to the same URL still sees the table and rows.
        String targetUrl = "jdbc:h2:mem:jdbcvirt;DB_CLOSE_DELAY=-1";
        try (Connection h2 = DriverManager.getConnection(targetUrl, "sa", "");
             Statement statement = h2.createStatement()) {
            statement.execute("create table person(id int primary key, name varchar(20))");
            statement.execute("insert into person values (1, 'alice'), (2, 'bob')");
        }
        JdbcVirtRunner runner = startRouting(targetUrl);
        try {
            String sql = "select name from person where id = ?";
            // In route mode this query reaches H2 and returns the row with id 2; routing it must
            // also add at least one mock operation.
            assertEquals("bob", queryName(port, sql, 2));
            assertTrue(service.getMockOperationCount() > 0);

            try (Connection h2 = DriverManager.getConnection(targetUrl, "sa", "");
                 Statement statement = h2.createStatement()) {
                // Once the real table is empty, a later "bob" can only come from the recording.
                statement.execute("delete from person");
            }
            // With routing off, the virt answers from its recorded operations.
            service.setRouteModeEnabled(false);
            assertEquals("bob", queryName(port, sql, 2));
            // This statement was never recorded, so the query fails. The id of 0 skips parameter
            // binding because the SQL has no placeholder.
            assertThrows(SQLException.class, () -> queryName(port, "select id from person", 0));
        } finally {
            runner.onStop();
        }
    }

    @Test
    void closingAConnectionEndsTheDriversThreads() throws Exception {
        // No table is created here, because the query below selects a literal.
        JdbcVirtRunner runner = startRouting("jdbc:h2:mem:jdbcvirtclose");
        try {
            // a client program's thread: the driver's pools take their threads into its group
            ThreadGroup program = new ThreadGroup("client program");
            // queryName closes its connection before returning, so the thread group should empty
            // once the future completes.
            FutureTask<String> query = new FutureTask<>(() -> queryName(port, "select 'carol' as name", 0));
            new Thread(program, query).start();
            assertEquals("carol", query.get());
            // Polls every 20 ms for up to five seconds, because the threads may end shortly after
            // the close rather than at once.
            long end = System.currentTimeMillis() + 5000;
            while (program.activeCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // Zero active threads means the query thread and every thread started in its group
            // have ended.
            assertEquals(0, program.activeCount());
        } finally {
            runner.onStop();
        }
    }

    /**
     * The SoapUI core and the JDBC provider must be set up before addNewCustomMockService. The
     * cast to JdbcMockService relies on that provider creating the "JDBC" service.
     */
    private JdbcVirtRunner startRouting(String targetUrl) throws Exception {
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath()), true);
        CustomMockServiceRegistry.addProvider(JdbcMockServiceProvider.JDBC_MOCKSERVICE_TYPE, new JdbcMockServiceProvider());
        // Binding port 0 and closing the socket at once yields a free port for the virt to bind
        // later.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WsdlProjectPro project = new WsdlProjectProFactory().createNew();
        service = (JdbcMockService) project.addNewCustomMockService("people", "JDBC");
        service.setPort(port);
        service.setTargetJdbcUrl(targetUrl);
        service.setUserName("sa");
        service.setPassword("");
        service.setRouteModeEnabled(true);
        // Lets statements the virt has not seen become new mock operations while routing, which
        // the first test counts.
        service.setAddUnmatchedOperation(true);

        JdbcVirt virt = new JdbcVirt(service, new ListenerRegistry());
        JdbcVirtRunner runner = new JdbcVirtRunner(virt,
                new JdbcVirtConnector(new JdbcVirtConnection(virt), port, Optional.empty()), new MBassadorEventBus());
        // The runner must be running before any client connects through the driver.
        runner.doRun();
        // Loading the driver class runs its static setup before the first getConnection call,
        // which is where a JDBC driver conventionally registers with DriverManager.
        Class.forName("com.welvitro.servicev.jdbc.driver.JdbcVirtDriver");
        return runner;
    }

    /**
     * Opens a fresh connection for each call. It binds id to the first placeholder only when id >
     * 0, then returns the name column of the first row.
     */
    private static String queryName(int port, String sql, int id) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:servicev://localhost:" + port);
             PreparedStatement statement = connection.prepareStatement(sql)) {
            if (id > 0) {
                statement.setInt(1, id);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                // The result of next is not checked: on an empty result, getString throws
                // SQLException.
                resultSet.next();
                return resultSet.getString("name");
            }
        }
    }
}
