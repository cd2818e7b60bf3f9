/*
 * Runs a JDBC virt in front of an in-memory H2 database and drives it with plain JDBC calls
 * through the virt driver. Before each test the database gets three items and a function alias. A
 * JDBC mock service is pointed at it in route mode, with unmatched statements added as operations,
 * and its runner is started on a free port. After each test the runner stops and the database is
 * shut down. Most tests record answers while routing, then turn route mode off or change the
 * database and expect the virt to give the same answers alone; others check result-set editing,
 * batches, shared connections and the allow list of the serialization codec.
 */
package com.welvitro.servicev.core.engine.impl.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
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
import com.welvitro.servicev.jdbc.driver.RemoteVirtRequest;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * JDBC clients talking to a JDBC virt through the virt driver: what the virt records from the
 * real database (H2) in route mode it answers alone afterwards. The virt runs from its runner,
 * behind the engine's licence check.
 */
class JdbcVirtStatementsTest {

    /**
     * The directory's name also names the in-memory database, so each test gets its own.
     */
    @TempDir
    Path dir;

    private String targetUrl;
    private JdbcMockService service;
    private JdbcVirtRunner runner;
    /**
     * A free port picked during setup; the virt listens on it and every driver URL uses it.
     */
    private int port;

    @BeforeEach
    void startVirtInRouteMode() throws Exception {
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath()), true);
        CustomMockServiceRegistry.addProvider(JdbcMockServiceProvider.JDBC_MOCKSERVICE_TYPE, new JdbcMockServiceProvider());
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes,
        // until the shutdown in stopVirt.
        targetUrl = "jdbc:h2:mem:" + dir.getFileName() + ";DB_CLOSE_DELAY=-1";
        try (Connection h2 = DriverManager.getConnection(targetUrl, "sa", "");
             Statement statement = h2.createStatement()) {
            statement.execute("create table item(id int primary key, name varchar(20), price decimal(10,2), photo blob, note clob)");
            // The tests depend on ids 1 to 3 in the order pen, pad, ink, with their prices, small
            // blobs and clob notes.
            statement.execute("insert into item values (1, 'pen', 1.50, X'0102', 'blue ink'), (2, 'pad', 3.25, X'03', 'lined'),"
                    + " (3, 'ink', 7.00, X'04', 'black')");
            // ABS_INT maps to Math.abs(int) for the callable-statement call.
            statement.execute("create alias ABS_INT for 'java.lang.Math.abs(int)'");
        }
        // Port 0 lets the system pick a free port, and the socket is closed so the virt can bind
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WsdlProjectPro project = new WsdlProjectProFactory().createNew();
        // The cast needs the JDBC provider registered above.
        service = (JdbcMockService) project.addNewCustomMockService("shop", "JDBC");
        service.setPort(port);
        service.setTargetJdbcUrl(targetUrl);
        // The same credentials the setup connection used.
        service.setUserName("sa");
        service.setPassword("");
        // Route mode forwards statements to H2, and setAddUnmatchedOperation adds each new
        // statement as an operation.
        service.setRouteModeEnabled(true);
        service.setAddUnmatchedOperation(true);
        JdbcVirt virt = new JdbcVirt(service, new ListenerRegistry());
        // The runner owns the connector, which serves the virt on the chosen port.
        runner = new JdbcVirtRunner(virt, new JdbcVirtConnector(new JdbcVirtConnection(virt), port, Optional.empty()),
                new MBassadorEventBus());
        // Started straight from the runner.
        runner.doRun();
        // Loading the driver class lets DriverManager find it for jdbc:servicev URLs.
        Class.forName("com.welvitro.servicev.jdbc.driver.JdbcVirtDriver");
    }

    @AfterEach
    void stopVirt() throws Exception {
        // Stopping the virt frees the port, and shutdown then drops the database that
        // DB_CLOSE_DELAY kept alive.
        runner.onStop();
        try (Connection h2 = DriverManager.getConnection(targetUrl, "sa", "");
             Statement statement = h2.createStatement()) {
            statement.execute("shutdown");
        }
    }

    @Test
    void recordedStatementsAreAnsweredWithoutTheDatabase() throws Exception {
        // First pass, in route mode: the answers come from H2 and are recorded.
        List<Object> routed = runStatements();
        // Traced: the last row is ink at row 3, the one before is pad, absolute(1) is pen with id
        // 1, first gives pen, relative(1) gives pad at 3.25, the update hits ids 1 and 2, pad has
        // id 2 and note lined, pen's photo is 0102, ABS_INT(-5) is 5, execute gives true, and the
        // product is H2.
        assertEquals(List.of("ink", 3, "pad", "pen", 1, "pen", new BigDecimal("3.25"), "pad", 2, 2, "lined", "0102", 5,
                true, "H2"), routed.subList(0, 15));
        // each unmatched statement became an operation, prepared ones under their SQL with the bound values
        assertEquals(6, service.getMockOperationCount());
        // The bound value stands in the name: the ? became 1.
        assertEquals("select id, name, price from item where id >= 1 order by id", service.getMockOperationAt(0).getName());

        try (Connection h2 = DriverManager.getConnection(targetUrl, "sa", "");
             Statement statement = h2.createStatement()) {
            // Emptying the table means the second pass cannot be answered from H2.
            statement.execute("delete from item");
        }
        // With route mode off, the second pass must match the first exactly, including the maximum
        // column name length, which only this comparison checks.
        service.setRouteModeEnabled(false);
        assertEquals(routed, runStatements());
    }

    /**
     * Queries, prepared and callable statements, update counts, lobs and metadata through the driver.
     */
    private List<Object> runStatements() throws SQLException {
        List<Object> seen = new ArrayList<>();
        // Each pass opens its own connection through the virt driver.
        try (Connection connection = DriverManager.getConnection("jdbc:servicev://localhost:" + port)) {
            try (PreparedStatement query = connection.prepareStatement("select id, name, price from item where id >= ? order by id")) {
                query.setInt(1, 1);
                ResultSet rows = query.executeQuery();
                // last, previous, absolute, first and relative all need a scrollable result set
                // from the virt.
                rows.last();
                seen.add(rows.getString("name"));
                seen.add(rows.getRow());
                rows.previous();
                seen.add(rows.getString(2));
                rows.absolute(1);
                seen.add(rows.getString("name"));
                seen.add(rows.getInt(1));
                rows.first();
                seen.add(rows.getString(2));
                rows.relative(1);
                seen.add(rows.getBigDecimal("price"));
                seen.add(rows.getString("name"));
            }
            try (PreparedStatement update = connection.prepareStatement("update item set price = price + 1 where id < ?")) {
                update.setInt(1, 3);
                // Ids 1 and 2 are below 3, so the update count is 2.
                seen.add(update.executeUpdate());
            }
            try (PreparedStatement lobs = connection.prepareStatement("select id, photo, note from item where name = ?")) {
                lobs.setString(1, "pad");
                ResultSet rows = lobs.executeQuery();
                rows.next();
                seen.add(rows.getInt("id"));
                // The first five characters; pad's note, lined, is exactly five long.
                seen.add(rows.getClob("note").getSubString(1, 5));
                // Binding pen on the same statement gives a second query, which is recorded on its
                // own.
                lobs.setString(1, "pen");
                rows = lobs.executeQuery();
                rows.next();
                byte[] photo = rows.getBlob(2).getBytes(1, 2);
                // The two bytes are written as hex.
                seen.add(String.format("%02x%02x", photo[0], photo[1]));
            }
            try (CallableStatement call = connection.prepareCall("{? = call ABS_INT(?)}")) {
                // Parameter 1 is the function's result and parameter 2 its argument.
                call.registerOutParameter(1, Types.INTEGER);
                call.setInt(2, -5);
                call.execute();
                seen.add(call.getInt(1));
            }
            try (Statement statement = connection.createStatement()) {
                // execute gives true because the statement yields a result set.
                seen.add(statement.execute("select count(*) from item"));
            }
            DatabaseMetaData metaData = connection.getMetaData();
            seen.add(metaData.getDatabaseProductName());
            seen.add(metaData.getMaxColumnNameLength());
        }
        return seen;
    }

    @Test
    void resultSetsFromTheVirtTakeUpdatesInsertsAndDeletes() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:servicev://localhost:" + port);
             Statement statement = connection.createStatement()) {
            // Row 2 (pad) is renamed quill, row 1 (pen) is deleted and 4 nib is inserted; the
            // expected order puts the new row first, where pen stood.
            ResultSet rows = statement.executeQuery("select id, name from item order by id");
            rows.absolute(2);
            rows.updateString("name", "quill");
            rows.updateRow();
            // The row just updated reports rowUpdated as true.
            assertTrue(rows.rowUpdated());
            rows.first();
            rows.deleteRow();
            rows.moveToInsertRow();
            rows.updateInt(1, 4);
            rows.updateString(2, "nib");
            rows.insertRow();
            // Leaves the insert row before the cursor is moved again.
            rows.moveToCurrentRow();
            List<String> names = new ArrayList<>();
            rows.beforeFirst();
            while (rows.next()) {
                names.add(rows.getInt(1) + " " + rows.getString("name"));
            }
            assertEquals(List.of("4 nib", "2 quill", "3 ink"), names);
        }
    }

    @Test
    void threadsSharingAConnectionEachGetTheAnswerToTheirOwnCall() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(2);
        try (Connection connection = DriverManager.getConnection("jdbc:servicev://localhost:" + port)) {
            // A 5000 ms network timeout, so a lost answer fails the test instead of blocking it.
            connection.setNetworkTimeout(null, 5000);
            List<Future<String>> answers = new ArrayList<>();
            for (int i = 0; i < 200; i++) {
                String sql = "select " + i;
                // Two threads share one connection and make 200 calls; nativeSQL returns its text
                // and each text is unique, so an answer handed to the wrong caller would show.
                answers.add(threads.submit(() -> connection.nativeSQL(sql)));
            }
            for (int i = 0; i < 200; i++) {
                // Each future is checked against its own SQL, with 30 seconds allowed for each
                // one.
                assertEquals("select " + i, answers.get(i).get(30, TimeUnit.SECONDS));
            }
        } finally {
            // shutdownNow interrupts any task still waiting.
            threads.shutdownNow();
        }
    }

    @Test
    void negativeAbsoluteRowsCountFromTheEndAndADeletedLastRowStaysHidden() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:servicev://localhost:" + port);
             Statement statement = connection.createStatement()) {
            ResultSet rows = statement.executeQuery("select id, name from item order by id");
            // absolute(-1) lands on the last row, ink.
            assertTrue(rows.absolute(-1));
            assertEquals("ink", rows.getString("name"));
            rows.deleteRow();
            // Scanning again from the start must show only pen and pad.
            rows.beforeFirst();
            List<String> names = new ArrayList<>();
            while (rows.next()) {
                names.add(rows.getString("name"));
            }
            assertEquals(List.of("pen", "pad"), names);
        }
    }

    @Test
    void eachBatchRecordsTheDriversCountsAndStartsEmpty() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:servicev://localhost:" + port);
             Statement statement = connection.createStatement()) {
            statement.addBatch("update item set price = price + 1 where id < 3");
            // Ids 1 and 2 match, so the first batch returns one count, 2.
            assertArrayEquals(new int[] { 2 }, statement.executeBatch());
            statement.addBatch("update item set price = price + 1 where id = 3");
            // A single count of 1 means the first batch's statement was not run again in the
            // second batch.
            assertArrayEquals(new int[] { 1 }, statement.executeBatch());
        }
    }

    @Test
    void setNullBindsNullRatherThanItsTypeCode() throws Exception {
        // Records id = 2 while routing.
        assertEquals("pad", nameOf(2));
        service.setRouteModeEnabled(false);
        try (Connection connection = DriverManager.getConnection("jdbc:servicev://localhost:" + port);
             PreparedStatement statement = connection.prepareStatement("select name from item where id = ?")) {
            // Types.NUMERIC is 2: only the recorded "id = 2" would answer if the type code were bound
            statement.setNull(1, Types.NUMERIC);
            // The virt refuses a null binding because no recorded statement matches it.
            assertThrows(SQLException.class, statement::executeQuery);
        }
    }

    @Test
    void statementsMatchOnTheirSqlWithBoundValues() throws Exception {
        assertEquals("pad", nameOf(2));
        // From here on the answers come only from what was recorded.
        service.setRouteModeEnabled(false);
        assertEquals("pad", nameOf(2));
        // another bound value is another statement, not recorded
        assertThrows(SQLException.class, () -> nameOf(3));

        // unknown writes: refused, or counted when the virt ignores them (DDL counts no rows)
        try (Connection connection = DriverManager.getConnection("jdbc:servicev://localhost:" + port);
             Statement statement = connection.createStatement()) {
            // With route mode off, an unrecorded insert is refused by default.
            assertThrows(SQLException.class, () -> statement.executeUpdate("insert into item(id) values (9)"));
            service.setIgnoreUnknownWrites(true);
            // Once unknown writes are ignored, the insert reports 1 row.
            assertEquals(1, statement.executeUpdate("insert into item(id) values (9)"));
            assertEquals(0, statement.executeUpdate("create table other(id int)"));
        }
    }

    private String nameOf(int id) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:servicev://localhost:" + port);
             PreparedStatement statement = connection.prepareStatement("select name from item where id = ?")) {
            statement.setInt(1, id);
            ResultSet rows = statement.executeQuery();
            // Reads the name column of the first row.
            rows.next();
            return rows.getString(1);
        }
    }

    @Test
    void codecRefusesClassesOutsideItsAllowList() throws Exception {
        // Answers arrive on the connector's I/O thread and reach the test through a blocking
        // queue.
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        NioSocketConnector client = new NioSocketConnector();
        ObjectSerializationCodecFactory codec = new ObjectSerializationCodecFactory();
        // The client's codec accepts every class, so only the virt side decides what is refused.
        codec.accept(new String[] { "*" });
        client.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
        client.setHandler(new IoHandlerAdapter() {
            @Override
            public void messageReceived(IoSession session, Object message) {
                answers.add(message);
            }
        });
        try {
            // a java.io argument is not let in: no answer at all, where a decoded call would get an error answer
            IoSession refused = client.connect(new InetSocketAddress("localhost", port)).awaitUninterruptibly().getSession();
            // The argument is a File and its declared type File.class, in an otherwise ordinary
            // nativeSQL request.
            refused.write(new RemoteVirtRequest(0, "nativeSQL", List.<Serializable>of(new File("x")), List.<Class>of(File.class)));
            // Nothing received within one second counts as refused.
            assertNull(answers.poll(1, TimeUnit.SECONDS));
            refused.closeNow().awaitUninterruptibly();

            // A new session is used for the allowed call.
            IoSession session = client.connect(new InetSocketAddress("localhost", port)).awaitUninterruptibly().getSession();
            // The same call with a String argument passes the allow list.
            session.write(new RemoteVirtRequest(0, "nativeSQL", List.<Serializable>of("select 1"), List.<Class>of(String.class)));
            Object answer = answers.poll(5, TimeUnit.SECONDS);
            // The answer carries no error details, and its returnValue is the SQL unchanged.
            assertEquals("RemoteVirtResponse{objectId=-1, errorDetails=null, returnValue=select 1}", String.valueOf(answer));
            session.closeNow().awaitUninterruptibly();
        } finally {
            // dispose releases the connector even when an assertion fails.
            client.dispose();
        }
    }
}
