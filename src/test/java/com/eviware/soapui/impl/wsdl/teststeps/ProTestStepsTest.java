/*
 * Checks the Pro test steps end to end. Each test builds the step's XML config by hand through
 * config and adds it to the fresh test case that newTestCase makes. It then runs the case and
 * checks the runner's status and results, together with what the step did outside the runner: rows
 * in an in-memory H2 table, a file read and deleted by a polling thread, or lines captured by
 * smtpSession on a loopback socket. Project properties that step configs reference as
 * ${#Project#...} are set before the run, so their expanded values show up in those outside
 * effects.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.AssertionTestStepConfig;
import com.eviware.soapui.config.CreateAndWaitForRemoveFileStepConfig;
import com.eviware.soapui.config.DataGeneratorConfig;
import com.eviware.soapui.config.DataGeneratorStepConfig;
import com.eviware.soapui.config.DataSinkStepConfig;
import com.eviware.soapui.config.DataSourceLoopStepConfig;
import com.eviware.soapui.config.DataSourceStepConfig;
import com.eviware.soapui.config.DatabaseConnectionConfig;
import com.eviware.soapui.config.MessageContentAssertionConfig;
import com.eviware.soapui.config.MessageContentElementConfig;
import com.eviware.soapui.config.PropertyAssertionConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.config.SendMailStepConfig;
import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.DataAndMetadataAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.datasink.JDBCConnectionDataSink;
import com.eviware.soapui.impl.wsdl.teststeps.registry.AssertionTestStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.CreateAndWaitForRemoveFileTestStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.DataGeneratorStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.DataSinkStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.DataSourceLoopStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.DataSourceStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.model.testsuite.TestRunner.Status;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;
import com.eviware.soapui.support.xml.XmlObjectConfigurationBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.xmlbeans.XmlObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Pro test steps: without a licence their factories make no new step; behind that check
 * (configs made here as the factories make them once it passes) each step is built by the test
 * case through the step registry and runs in it.
 */
class ProTestStepsTest {
    /**
     * The seven step types checked for the licence gate; the send-mail type is written as a
     * literal, and the same literal configures the mail step further down.
     */
    private static final String[] PRO_TYPES = { DataSourceStepFactory.DATASOURCE_TYPE,
            DataSourceLoopStepFactory.DATASOURCELOOP_TYPE, DataSinkStepFactory.DATASINK_TYPE,
            DataGeneratorStepFactory.DATAGENERATOR_TYPE, AssertionTestStepFactory.ASSERTION_TESTSTEP_TYPE,
            CreateAndWaitForRemoveFileTestStepFactory.CREATE_FILE_AND_WAIT_FOR_REMOVAL_TEST_STEP_TYPE, "sendmailteststep" };

    /**
     * JUnit gives each test its own empty directory, so the CSV and flag files of one test never
     * meet those of another.
     */
    @TempDir
    Path dir;
    private WsdlProjectPro project;
    private WsdlTestCase testCase;

    /**
     * Runs before every test, so step index 0 is the first step the test added, and no project
     * property or database connection carries over from another test.
     */
    @BeforeEach
    void newTestCase() {
        project = new WsdlProjectPro();
        testCase = project.addNewTestSuite("Suite").addNewTestCase("Case");
    }

    /** The config the factory of the type makes once its licence check has passed. */
    private static TestStepConfig config(String type, String name, XmlObject stepConfig) {
        TestStepConfig config = TestStepConfig.Factory.newInstance();
        config.setType(type);
        config.setName(name);
        config.setConfig(stepConfig);
        return config;
    }

    /**
     * Appends one name/value property; properties stay in the order they are added, which the data
     * source and data sink below depend on.
     */
    private static void addProperty(com.eviware.soapui.config.PropertiesTypeConfig properties, String name, String value) {
        PropertyConfig property = properties.addNewProperty();
        property.setName(name);
        property.setValue(value);
    }

    @Test
    void withoutALicenceNoFactoryMakesANewStep() {
        // A null step from every factory, and no step added to the case, is what the missing
        // licence must give.
        for (String type : PRO_TYPES) {
            assertNull(WsdlTestStepRegistry.getInstance().getFactory(type).createNewTestStep(testCase, "New"), type);
        }
        assertTrue(testCase.getTestStepList().isEmpty());
    }

    @Test
    void dataSourceRowsDriveTheLoopAndTheDataSinkWritesEachRowToTheDatabase() throws Exception {
        // A header, a row with a space before its count, an empty line and two more rows; the
        // expected table rows apple=2, pear=5 and plum=7 show that the header is skipped, the
        // empty line gives no row and " 2" is stored as 2.
        Path rows = Files.writeString(dir.resolve("fruit.csv"), "name;count\napple; 2\n\npear;5\nplum;7\n");
        String url = "jdbc:h2:mem:prosteps-sink";
        // H2 keeps a named in-memory database only while a connection to it is open, so the table
        // is created, filled by the run and read back inside this try.
        try (Connection db = DriverManager.getConnection(url, "sa", "")) {
            db.createStatement().execute("CREATE TABLE FRUIT (NAME VARCHAR(20), AMOUNT INT)");
            DatabaseConnectionConfig connection = project.getConfig().addNewDatabaseConnection();
            connection.setName("Stock");
            connection.setDriver("org.h2.Driver");
            // The connection string is a property expansion resolved from the stockDb project
            // property set below, so the run only reaches H2 if the step expands it.
            connection.setConnectionString("${#Project#stockDb}");
            addProperty(connection.addNewConnectionProperties(), "user", "sa");
            project.setPropertyValue("stockDb", url);

            DataSourceStepConfig source = DataSourceStepConfig.Factory.newInstance();
            // Empty values, in the file's column order name then count, that each row fills when
            // the source step runs.
            addProperty(source.addNewProperties(), "name", "");
            addProperty(source.getProperties(), "count", "");
            source.setConfiguration(new XmlObjectConfigurationBuilder().add("file", rows.toString())
                    .add("separator", ";").add("skipFirstLine", true).finish());
            testCase.addTestStep(config(DataSourceStepFactory.DATASOURCE_TYPE, "Fruit", source));

            DataSinkStepConfig sink = DataSinkStepConfig.Factory.newInstance();
            // For each row, the sink expands these from the Fruit step's current properties and
            // binds them, in this order, to the two ? of the INSERT.
            addProperty(sink.addNewProperties(), "name", "${Fruit#name}");
            addProperty(sink.getProperties(), "count", "${Fruit#count}");
            sink.setConfiguration(new XmlObjectConfigurationBuilder().add("Connection", "Stock")
                    .add("query", "INSERT INTO FRUIT (NAME, AMOUNT) VALUES (?, ?)").finish());
            testCase.addTestStep(config(DataSinkStepFactory.DATASINK_TYPE, "Store", sink));

            DataSourceLoopStepConfig loop = DataSourceLoopStepConfig.Factory.newInstance();
            loop.setDataSourceStep("Fruit");
            testCase.addTestStep(config(DataSourceLoopStepFactory.DATASOURCELOOP_TYPE, "Next", loop));

            WsdlTestCaseRunner runner = testCase.run();

            assertEquals(Status.FINISHED, runner.getStatus(), runner.getReason());
            // Seven results are one Fruit run plus Store and Next for each of the three rows (1 +
            // 3 × 2), as the loop returns to the step after the source while rows remain.
            assertEquals(7, runner.getResults().size());
            List<String> stored = new ArrayList<>();
            try (ResultSet resultSet = db.createStatement().executeQuery("SELECT NAME, AMOUNT FROM FRUIT")) {
                while (resultSet.next()) {
                    stored.add(resultSet.getString(1) + "=" + resultSet.getInt(2));
                }
            }
            assertEquals(List.of("apple=2", "pear=5", "plum=7"), stored);
            // After the run the source still holds its last row, so its name property is plum.
            assertEquals("plum", ((WsdlDataSourceTestStep) testCase.getTestStepList().get(0)).getPropertyValue("name"));
        }
    }

    @Test
    void aDataSinkWithAnUnknownConnectionFailsTheRunBeforeAnyStepRuns() {
        DataSinkStepConfig sink = DataSinkStepConfig.Factory.newInstance();
        sink.setConfiguration(new XmlObjectConfigurationBuilder().add("Connection", "Nowhere").add("query", "SELECT 1").finish());
        testCase.addTestStep(config(DataSinkStepFactory.DATASINK_TYPE, "Store", sink));

        WsdlTestCaseRunner runner = testCase.run();

        // The unknown connection name stops the run while it is being prepared, so the runner
        // fails with this reason and records no step result.
        assertEquals(Status.FAILED, runner.getStatus());
        assertTrue(runner.getReason().contains("Missing or unknown database connection"), runner.getReason());
        assertTrue(runner.getResults().isEmpty());
    }

    @Test
    void queryTypedInTheDataSinkEditorIsKeptInTheStep() {
        DataSinkStepConfig sink = DataSinkStepConfig.Factory.newInstance();
        sink.setConfiguration(new XmlObjectConfigurationBuilder().add("Connection", "Stock").add("query", "").finish());
        WsdlDataSinkTestStep step = (WsdlDataSinkTestStep) testCase.addTestStep(config(DataSinkStepFactory.DATASINK_TYPE, "Store", sink));
        JDBCConnectionDataSink dataSink = (JDBCConnectionDataSink) step.getDataSink();
        // Builds the sink's editor component before the query changes, so the change is made while
        // the editor exists, as when the step is open in the UI.
        dataSink.getComponent();

        dataSink.setQuery("DELETE FROM FRUIT WHERE NAME = ?");

        WsdlTestCase reloaded = project.addNewTestSuite("Copy").addNewTestCase("Case");
        // A second case built from the step's own config object shows the query was written into
        // the config, not only held by the live data sink; the connection name must survive beside
        // it.
        WsdlDataSinkTestStep copy = (WsdlDataSinkTestStep) reloaded.addTestStep(step.getConfig());
        assertEquals("DELETE FROM FRUIT WHERE NAME = ?", ((JDBCConnectionDataSink) copy.getDataSink()).getQuery());
        assertEquals("Stock", ((JDBCConnectionDataSink) copy.getDataSink()).getDbConnectionName());
    }

    @Test
    void dataGenValuesAreAssertedByTheAssertionStep() {
        DataGeneratorStepConfig generators = DataGeneratorStepConfig.Factory.newInstance();
        DataGeneratorConfig id = generators.addNewGenerator();
        id.setName("id");
        id.setType("Number");
        // Ids run 10, 12, 14 and then wrap: the case run gives 10, and the three extra runs below
        // give 12, 14 and 10.
        id.setMinimum(10);
        id.setMaximum(14);
        id.setStep(2);
        DataGeneratorConfig order = generators.addNewGenerator();
        order.setName("order");
        order.setType("List");
        // The two values are used in turn, so the first run gives count 2 and the assertion inside
        // the case run passes.
        order.addValue("<order><count>2</count></order>");
        order.addValue("<order><count>3</count></order>");
        WsdlTestStep dataGen = testCase.addTestStep(config(DataGeneratorStepFactory.DATAGENERATOR_TYPE, "Gen", generators));

        AssertionTestStepConfig assertions = AssertionTestStepConfig.Factory.newInstance();
        PropertyAssertionConfig checked = assertions.addNewPropertyAssertion();
        checked.setSourceStep("Gen");
        checked.setSourceProperty("order");
        TestAssertionConfig assertion = checked.addNewAssertion();
        assertion.setType(DataAndMetadataAssertion.ID);
        assertion.setName("Two ordered");
        // The assertion's configuration is created untyped and changed to the message-content type
        // so that the xpath check on /order/count can be added to it.
        MessageContentElementConfig element = ((MessageContentAssertionConfig) assertion.addNewConfiguration()
                .changeType(MessageContentAssertionConfig.type)).addNewElements();
        element.setXpath("/order/count");
        element.setExpectedValue("2");
        element.setOperator("EQUALS");
        WsdlTestStep assertionStep = testCase.addTestStep(config(AssertionTestStepFactory.ASSERTION_TESTSTEP_TYPE, "Check", assertions));

        WsdlTestCaseRunner runner = testCase.run();
        assertEquals(Status.FINISHED, runner.getStatus(), runner.getReason());
        // The case run executed Gen once, so id is still at the minimum.
        assertEquals("10", ((WsdlTestStepWithPropertyHolder) dataGen).getPropertyValue("id"));

        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Runs the generator directly on the finished runner's context, so each call advances
            // both generators by one value.
            dataGen.run(runner, runner.getRunContext());
            ids.add(((WsdlTestStepWithPropertyHolder) dataGen).getPropertyValue("id"));
        }
        assertEquals(List.of("12", "14", "10"), ids);
        // After four generator runs the order list has gone 2, 3, 2, 3, so the current order has
        // count 3 and the EQUALS 2 check fails; the message names the assertion and the source
        // step#property.
        TestStepResult failed = assertionStep.run(runner, runner.getRunContext());
        assertEquals(TestStepStatus.FAILED, failed.getStatus());
        assertTrue(failed.getMessages()[0].startsWith("[Two ordered] on Gen#order: Data & Metadata Assertion failed"),
                failed.getMessages()[0]);
    }

    @Test
    void createFileStepWaitsUntilTheFileIsRemoved() throws Exception {
        // The sync folder does not exist yet, so the step has to create the parent directory as
        // well as the file.
        Path file = dir.resolve("sync/ready.flag");
        CreateAndWaitForRemoveFileStepConfig createFile = CreateAndWaitForRemoveFileStepConfig.Factory.newInstance();
        createFile.setFile(file.toString());
        createFile.setContent("case ${#Project#run}");
        // In milliseconds, as the 150 ms message in the next test shows; ten seconds gives the
        // polling thread ample time.
        createFile.setTimeout(10_000);
        project.setPropertyValue("run", "7");
        testCase.addTestStep(config(CreateAndWaitForRemoveFileTestStepFactory.CREATE_FILE_AND_WAIT_FOR_REMOVAL_TEST_STEP_TYPE,
                "Wait", createFile));
        // Plays the other side on a pool thread: it polls every 20 ms until the file appears,
        // reads its content and deletes it, which lets the waiting step finish; any I/O failure
        // completes the future exceptionally, so get below throws.
        CompletableFuture<String> seen = CompletableFuture.supplyAsync(() -> {
            try {
                while (!Files.exists(file)) {
                    Thread.sleep(20);
                }
                String content = Files.readString(file);
                Files.delete(file);
                return content;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        WsdlTestCaseRunner runner = testCase.run();

        assertEquals(Status.FINISHED, runner.getStatus(), runner.getReason());
        // The 5 second bound keeps the test from hanging if the file is never written; "case 7"
        // shows the content was expanded at run time.
        assertEquals("case 7", seen.get(5, TimeUnit.SECONDS));
    }

    @Test
    void createFileStepFailsWhenTheFileStaysPastTheTimeout() {
        CreateAndWaitForRemoveFileStepConfig createFile = CreateAndWaitForRemoveFileStepConfig.Factory.newInstance();
        createFile.setFile(dir.resolve("left.flag").toString());
        // Nothing removes this file, so the step waits the full 150 ms and then fails the run with
        // the message checked below.
        createFile.setTimeout(150);
        testCase.addTestStep(config(CreateAndWaitForRemoveFileTestStepFactory.CREATE_FILE_AND_WAIT_FOR_REMOVAL_TEST_STEP_TYPE,
                "Wait", createFile));

        WsdlTestCaseRunner runner = testCase.run();

        assertEquals(Status.FAILED, runner.getStatus());
        assertTrue(runner.getResults().get(0).getMessages()[0].endsWith("was not removed within 150 ms"));
    }

    @Test
    void sendMailStepDeliversToTheSmtpServer() throws Exception {
        // Port 0 picks a free port, a backlog of one suits the single client, and binding to
        // loopback keeps the server local; try-with-resources closes it even when an assertion
        // fails.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Started before the run, so accept is already waiting when the step connects.
            CompletableFuture<List<String>> received = CompletableFuture.supplyAsync(() -> smtpSession(server));
            SendMailStepConfig mail = SendMailStepConfig.Factory.newInstance();
            mail.setServer("127.0.0.1");
            mail.setPort(server.getLocalPort());
            mail.setFrom("tests@example.org");
            // Two recipients in one comma-separated field; a RCPT TO for the second one shows the
            // field is split into separate recipients.
            mail.setTo("ops@example.org, qa@example.org");
            mail.setSubject("Run ${#Project#run}");
            mail.setMessage("All steps passed");
            project.setPropertyValue("run", "42");
            testCase.addTestStep(config("sendmailteststep", "Mail", mail));

            WsdlTestCaseRunner runner = testCase.run();

            assertEquals(Status.FINISHED, runner.getStatus(), runner.getReason());
            List<String> lines = received.get(5, TimeUnit.SECONDS);
            assertTrue(lines.contains("MAIL FROM:<tests@example.org>"), lines.toString());
            assertTrue(lines.contains("RCPT TO:<qa@example.org>"), lines.toString());
            // The subject was expanded from the run property, and the body line is present because
            // smtpSession also records lines sent after DATA.
            assertTrue(lines.contains("Subject: Run 42"), lines.toString());
            assertTrue(lines.contains("All steps passed"), lines.toString());
        }
    }

    /** One SMTP session of a stand-in server that accepts every command; the lines the client sent. */
    private static List<String> smtpSession(ServerSocket server) {
        // Every line received, commands and message body alike, in arrival order.
        List<String> lines = new ArrayList<>();
        try (Socket socket = server.accept();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII))) {
            OutputStream out = socket.getOutputStream();
            // SMTP clients wait for the server greeting before sending anything, so 220 goes out
            // first.
            out.write("220 localhost\r\n".getBytes(StandardCharsets.US_ASCII));
            boolean data = false;
            // readLine returns null once the client closes the connection, which also ends the
            // session when no QUIT arrives.
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                lines.add(line);
                String reply;
                if (data) {
                    // Inside DATA a lone "." ends the message and gets 250 queued; other body
                    // lines get no reply, since SMTP answers only the whole message.
                    data = !line.equals(".");
                    reply = data ? null : "250 queued";
                } else if (line.startsWith("DATA")) {
                    data = true;
                    reply = "354 go on";
                } else if (line.startsWith("QUIT")) {
                    // QUIT gets 221 and ends the loop, so the socket closes and the collected
                    // lines are returned.
                    out.write("221 bye\r\n".getBytes(StandardCharsets.US_ASCII));
                    break;
                } else {
                    reply = "250 ok";
                }
                if (reply != null) {
                    out.write((reply + "\r\n").getBytes(StandardCharsets.US_ASCII));
                }
            }
        } catch (Exception e) {
            // Wrapping any socket failure completes the future exceptionally, so received.get in
            // the test reports it.
            throw new IllegalStateException(e);
        }
        return lines;
    }
}
