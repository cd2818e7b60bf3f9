/*
 * The tests build the server's objects by hand, mostly from the injector that VirtServerTestWiring
 * supplies, and borrow free ports and project archives from DeploymentsServerTest. The virt test
 * builds a second Guice injector for the engine, with a headless core whose settings file is in
 * the temporary folder. It saves the project zip through the SQL storage and runs the resulting
 * virt through that engine. The statistics and heartbeat tests feed start and request messages
 * straight into UsageTrackingJob. The heartbeat test stands up a JDK HttpServer as the usage
 * server.
 */
package com.welvitro.virtserver.deploy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.name.Names;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.servicev.ServiceVCoreModule;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIHeadlessVirtFactory;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.license.VirtEngineLicense;
import com.welvitro.servicev.core.model.AuditLog;
import com.welvitro.servicev.core.model.RemoteTransactionLog;
import com.welvitro.servicev.core.model.http.HttpVirt;
import com.welvitro.servicev.core.model.http.impl.DefaultHttpVirtEngineLicense;
import com.welvitro.servicev.core.model.http.impl.HttpVirtEngine;
import com.welvitro.servicev.core.model.http.impl.HttpVirtRunner;
import com.welvitro.servicev.event.HttpRemoteVirtStartMessage;
import com.welvitro.servicev.json.HttpVirtResponseJsonMapper;
import com.welvitro.servicev.event.VirtRequestAmountUpdateMessage;
import com.welvitro.virtserver.config.VirtServerConfigurationContainer;
import com.welvitro.virtserver.db.dao.DeploymentDAO;
import com.welvitro.virtserver.db.dao.StatisticsDAO;
import com.welvitro.virtserver.db.dao.UsageEventsDAO;
import com.welvitro.virtserver.quartz.UsageTrackingJob;
import com.welvitro.virtserver.quartz.VirtHeartbeatJob;
import com.welvitro.virtserver.resources.VirtServerTestWiring;
import com.welvitro.virtserver.resources.model.Deployment;
import com.welvitro.virtserver.resources.model.DeploymentBuilder;
import com.welvitro.virtserver.resources.v3.StatisticsResourceV3;
import com.welvitro.virtserver.storage.FilesToDbMigrator;
import com.welvitro.virtserver.storage.impl.FileVirtStorage;
import com.welvitro.virtserver.storage.impl.SqlVirtStorage;
import com.welvitro.virtserver.usage.UsageEventPublisher;
import com.welvitro.virtserver.virt.VirtBuilderRegistry;
import com.welvitro.virtserver.virt.impl.SoapUIVirtBuilder;
import com.welvitro.virtserver.virt.impl.SwaggerVirtBuilder;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Parts of the deployment side driven from the server's own objects: the builder chosen by content
 * type, a stored deployment's virt run behind the licence checks with its transaction log, the
 * statistics the usage job counts, the heartbeat, and the move of file-stored virts into the
 * database.
 */
class DeploymentPartsTest {

    /**
     * Holds the engine core's settings.xml and the path given to each hand-built configuration
     * container.
     */
    @TempDir
    Path dir;

    @Test
    void builderIsChosenByContentTypeWithoutParameters() {
        // Only content-type matching is exercised, so the builders get null for their remaining
        // constructor arguments.
        SoapUIVirtBuilder soapUI = new SoapUIVirtBuilder(new WsdlProjectProFactory(), null);
        SwaggerVirtBuilder swagger = new SwaggerVirtBuilder(new WsdlProjectProFactory(), null, null);
        VirtBuilderRegistry registry = new VirtBuilderRegistry(Set.of(soapUI, swagger));

        // Parameters after a semicolon are ignored, so the charset suffix still selects the zip
        // builder. An unmatched type such as application/json gives null, not a default builder.
        assertSame(soapUI, registry.getVirtBuilder("application/zip"));
        assertSame(soapUI, registry.getVirtBuilder("application/ready-api-project-zip; charset=UTF-8"));
        assertSame(swagger, registry.getVirtBuilder("application/swagger+yaml"));
        assertNull(registry.getVirtBuilder("application/json"));
    }

    /**
     * The virt of a stored deployment, allocated and run as the engine does once the licence
     * checks have passed: it answers on its port, the exchange lands in the deployment's
     * transaction log and is found by its timestamp, and the stop frees the port.
     */
    @Test
    void deployedVirtRunsBehindTheLicenceCheckLogsItsExchangeAndStopFreesItsPort() throws Exception {
        // server is the wired server-side injector that supplies DeploymentDAO. injector below is
        // a separate one for the virt engine.
        Injector server = VirtServerTestWiring.injector();
        SoapUICore core = new DefaultSoapUICore(dir.resolve("settings.xml").toString());
        // The same core is set in ApplicationEnvironment and bound as an instance below, so code
        // reaching it either way gets one object.
        ApplicationEnvironment.setSoapUICore(core, true);
        Injector injector = Guice.createInjector(new ReadyApiCoreModule(), new ServiceVCoreModule(), new AbstractModule() {
            @Override
            protected void configure() {
                bind(SoapUICore.class).toInstance(core);
                bind(VirtEngineLicense.class).to(DefaultHttpVirtEngineLicense.class);
                bind(SoapUIVirtFactory.class).to(SoapUIHeadlessVirtFactory.class);
                bind(Boolean.class).annotatedWith(Names.named("restrictOutsideTraffic")).toInstance(false);
            }
        });
        // The port is baked into the project zip, and after the stop the same port is bound again
        // to show it was freed.
        int port = DeploymentsServerTest.freePort();
        String virtId = UUID.randomUUID().toString();
        DeploymentDAO deployments = server.getInstance(DeploymentDAO.class);
        // insert returns the new row's id. Its string form is the deployment ID under which the
        // storage saves the zip and from which the Deployment reads it back.
        String id = String.valueOf(deployments.insert(virtId, "application/zip", "admin", ""));
        SqlVirtStorage storage = new SqlVirtStorage(deployments);
        storage.saveVirt(id, new ByteArrayInputStream(DeploymentsServerTest.projectZip("runner", port, virtId)));
        SvpEngine svpEngine = injector.getInstance(SvpEngine.class);
        VirtServerConfigurationContainer configuration = new VirtServerConfigurationContainer(dir.resolve("virt-server.yml").toString());
        // Caps the transaction log at 10 entries; the single exchange below stays well under that.
        configuration.setMaxTransactionLog(10);
        Deployment deployment = DeploymentBuilder.create().deploymentID(id).virtServerConfiguration(configuration)
                .virtID(virtId).userID("admin").contentType("application/zip").projectPassword("").svpEngine(svpEngine).virtStorage(storage)
                .virtBuilderRegistry(new VirtBuilderRegistry(Set.of(new SoapUIVirtBuilder(new WsdlProjectProFactory(),
                        injector.getInstance(SoapUIVirtFactory.class))))).build();

        HttpVirtEngine engine = injector.getInstance(HttpVirtEngine.class);
        // The virt comes from the deployment, which builds it from storage with the registry's zip
        // builder. allocate and run then start it on the port in the project.
        HttpVirtRunner runner = engine.allocate((HttpVirt) deployment.getVirt(), false);
        svpEngine.run(runner);
        try {
            HttpResponse<String> response = HttpClient.newHttpClient().send(
                    HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/runner/hello")).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, response.statusCode());
            assertEquals("hello", response.body());
            // The log entry may appear after the HTTP response, so this waits up to 50 × 100 ms =
            // 5 seconds for the first transaction.
            for (int i = 0; i < 50 && deployment.getTransactions().isEmpty(); i++) {
                Thread.sleep(100);
            }
            long timestamp = deployment.getTransactions().peek().getTimestamp();
            // A lookup by the exact timestamp returns the same object that is at the head of the
            // queue; one millisecond earlier finds nothing.
            assertSame(deployment.getTransactions().peek(), deployment.getMessageExchangeByTimestamp(timestamp));
            assertNull(deployment.getMessageExchangeByTimestamp(timestamp - 1));
            // Turns the deployment's transactions into their remote form and serialises them with
            // the shared mapper. The JSON must show both the request path and the response body.
            String log = HttpVirtResponseJsonMapper.getMapper().writeValueAsString(new RemoteTransactionLog(deployment.getTransactions()).getRemoteTransactions());
            assertTrue(log.contains("/runner/hello") && log.contains("hello"), log);
        } finally {
            // Stopping the runner and releasing the deployment happen even if an assertion fails.
            // Binding a ServerSocket to the port afterwards would throw if the port were still
            // held.
            engine.stop(runner);
            deployment.release();
        }
        try (ServerSocket free = new ServerSocket(port)) {
            assertEquals(port, free.getLocalPort());
        }
    }

    /**
     * Requests are counted into the row the usage job opens at a virt's start; the statistics
     * window is the last day unless both ends are given.
     */
    @Test
    void statisticsComeFromTheCountedRowsInTheWindow() throws Exception {
        Injector injector = VirtServerTestWiring.injector();
        StatisticsDAO statistics = injector.getInstance(StatisticsDAO.class);
        VirtServerConfigurationContainer container = injector.getInstance(VirtServerConfigurationContainer.class);
        UsageTrackingJob job = new UsageTrackingJob(container, statistics, injector.getInstance(DeploymentDAO.class), null,
                new UsageEventPublisher(container, injector.getInstance(UsageEventsDAO.class)));
        // The deployment id is arbitrary. The row inserted next, with 9 requests and dated three
        // days ago, lies outside the default one-day window.
        long deployment = 4242;
        statistics.insertStatistics(Instant.now().minus(3, ChronoUnit.DAYS), 9, deployment);

        // The start message opens a counting row for this deployment, and each of the three update
        // messages adds one request to it.
        job.handleVirtStarted(new HttpRemoteVirtStartMessage("counted", Instant.now(), deployment, "admin", "", "127.0.0.1",
                AuditLog.ActivityResult.SUCCESS));
        for (int i = 0; i < 3; i++) {
            job.handleRequestUpdate(new VirtRequestAmountUpdateMessage(deployment));
        }

        StatisticsResourceV3 resource = new StatisticsResourceV3(statistics);
        // With both ends null the window is the last day, so only today's row with 3 requests
        // shows.
        String lastDay = VirtServerTestWiring.body(resource.getDeploymentStatistics(deployment, null, null, null, null));
        assertTrue(lastDay.contains("\"totalRequests\":3") && !lastDay.contains("\"totalRequests\":9"), lastDay);
        long now = System.currentTimeMillis();
        // Seven days back to one second ahead covers both rows.
        String week = VirtServerTestWiring.body(resource.getDeploymentStatistics(deployment, now - 7 * 86_400_000L, now + 1000, null, null));
        assertTrue(week.contains("\"totalRequests\":3") && week.contains("\"totalRequests\":9"), week);
        // Given only a start, the window runs one day from it: now minus 4 days up to now minus 3
        // days. That holds the 9-request row and not today's 3.
        String dayFromStart = VirtServerTestWiring.body(resource.getDeploymentStatistics(deployment, now - 4 * 86_400_000L, null, null, null));
        assertTrue(dayFromStart.contains("\"totalRequests\":9") && !dayFromStart.contains("\"totalRequests\":3"), dayFromStart);
    }

    /**
     * Once the usage job has run, the heartbeat sends the names of the started virts to the usage
     * server.
     */
    @Test
    void heartbeatSendsTheLiveVirtsToTheUsageServer() throws Exception {
        Injector injector = VirtServerTestWiring.injector();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 on loopback lets the operating system pick a free port, which is read back below
        // to build the usage server URL.
        HttpServer usageServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Queues the body of each request posted to the usage events path, then answers 200 with
        // -1, meaning no response body.
        usageServer.createContext(UsageEventPublisher.USAGE_EVENTS_PATH, exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        usageServer.start();
        try {
            VirtServerConfigurationContainer container = new VirtServerConfigurationContainer(dir.resolve("virt-server.yml").toString());
            // Tracking is switched on and pointed at the local server. Without the URL, the
            // publisher would have nowhere to post.
            container.setTrackingUsage(true);
            container.setUsageServerUrl("http://127.0.0.1:" + usageServer.getAddress().getPort());
            UsageEventPublisher publisher = new UsageEventPublisher(container, injector.getInstance(UsageEventsDAO.class));
            StatisticsDAO statistics = injector.getInstance(StatisticsDAO.class);
            UsageTrackingJob job = new UsageTrackingJob(container, statistics, injector.getInstance(DeploymentDAO.class), null, publisher);
            // The heartbeat is handed the same job that receives the start message, and it runs
            // only after job.run.
            VirtHeartbeatJob heartbeat = new VirtHeartbeatJob(publisher, job);
            job.handleVirtStarted(new HttpRemoteVirtStartMessage("beating", Instant.now(), 4343, "admin", "", "127.0.0.1",
                    AuditLog.ActivityResult.SUCCESS));

            job.run();
            heartbeat.run();

            String beat = null;
            // Several events may arrive. The loop keeps polling, up to 10 seconds each time, until
            // one contains SERVER_HB or a poll times out.
            for (String event = received.poll(10, TimeUnit.SECONDS); event != null && beat == null; event = received.poll(10, TimeUnit.SECONDS)) {
                beat = event.contains("SERVER_HB") ? event : null;
            }
            // The beat must list exactly the one virt started above.
            assertTrue(beat != null && beat.contains("\"runningVirts\":[\"beating\"]"), beat);
        } finally {
            usageServer.stop(0);
        }
    }

    @Test
    void virtsStoredAsFilesMoveIntoTheDatabase() throws Exception {
        Injector injector = VirtServerTestWiring.injector();
        DeploymentDAO deployments = injector.getInstance(DeploymentDAO.class);
        int id = deployments.insert(UUID.randomUUID().toString(), "application/zip", "admin", "");
        // The zip is only stored and compared, never run, so its port is not freed or checked.
        byte[] project = DeploymentsServerTest.projectZip("old", 8089, UUID.randomUUID().toString());
        FileVirtStorage files = new FileVirtStorage();
        files.saveVirt(String.valueOf(id), new ByteArrayInputStream(project));

        // Copies every file-based virt into the SQL storage and updates the deployment rows.
        new FilesToDbMigrator(files, new SqlVirtStorage(deployments), deployments).migrate();

        // After the move the database returns the exact bytes, and the deployment no longer counts
        // as file-based. The original file is left on disk, not deleted.
        assertArrayEquals(project, deployments.findVirtByDeploymentId(id));
        assertTrue(!deployments.findFileBasedDeployments().contains(String.valueOf(id)));
        assertTrue(Files.exists(Path.of(files.getFilePath(String.valueOf(id)))));
    }
}
