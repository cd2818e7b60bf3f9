/*
 * Tests the deployment REST API end to end against a real server in a child JVM. A JUnit class
 * starts Harness in that JVM with a temporary user home, waits for its SERVING line to learn the
 * base URL, and then each test sends Basic-authenticated requests through the shared helpers and
 * checks status codes and bodies. Harness builds the server's injector on an H2 file database
 * inside that home and serves the resources on Jetty. The database and the HAR directory live in
 * the home, so deployments, tags and users persist across tests and across the stop and relaunch
 * in the auto-start test. Deployments from other tests stay on the server, so the assertions look
 * for contained names instead of exact lists.
 */
package com.welvitro.virtserver.deploy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.welvitro.ready.license.LicensedModule;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.virtserver.VirtServer;
import com.welvitro.virtserver.VirtServerModule;
import com.welvitro.virtserver.config.VirtServerConfiguration;
import com.welvitro.virtserver.config.VirtServerConfigurationContainer;
import com.welvitro.virtserver.db.DatabaseInitializer;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.db.users.UserSource;
import com.welvitro.virtserver.db.users.VirtServerUsers;
import com.welvitro.virtserver.resources.v2.HarResourceV2;
import com.welvitro.virtserver.resources.v2.ReportResourceV2;
import com.welvitro.virtserver.resources.v3.DeploymentResourceV3;
import com.welvitro.virtserver.resources.v3.DeploymentService;
import com.welvitro.virtserver.resources.v3.StatisticsResourceV3;
import com.welvitro.virtserver.resources.v3.TagsResourceV3;
import com.welvitro.virtserver.resources.v3.UsersResourceV3;
import com.welvitro.virtserver.resources.websocket.SocketServerEndpoint;
import com.welvitro.virtserver.security.authentication.AuthenticationFilter;
import com.welvitro.virtserver.security.roles.AuthorizationFilter;

import io.dropwizard.core.setup.Environment;

import jakarta.websocket.ClientEndpointConfig;
import jakarta.websocket.ContainerProvider;
import jakarta.websocket.Endpoint;
import jakarta.websocket.EndpointConfig;
import jakarta.websocket.Session;
import jakarta.websocket.WebSocketContainer;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.ResourceInfo;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.ext.Provider;

import java.net.InetSocketAddress;
import java.util.List;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.ee10.websocket.jakarta.server.config.JakartaWebSocketServletContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.component.LifeCycle;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The deployment side of the server, in a process of its own with a fresh user home (behind the
 * licence filter): deploys of projects and API definitions, the licence refusal of a start, logs and metadata, tags
 * of deployments, statistics, HAR files and PDF reports over the server's HTTP API.
 */
class DeploymentsServerTest {
    /**
     * One client serves every call. The 2 second connect timeout makes a dead server fail fast,
     * while send adds a separate 30 second timeout to each request.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(2)).build();
    private static final String USER = "deployer";
    private static final String PASSWORD = "Deploy123";
    /**
     * Harness creates this user with the same constants when the user is absent, so the header
     * keeps working after a relaunch on the same database.
     */
    private static final String BASIC = "Basic " + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes());

    /**
     * These fields are set by launch and replaced on each relaunch. log always names the output
     * file of the current server process.
     */
    private static Process server;
    private static Path home;
    private static String base;
    private static Path log;
    /**
     * There is one instance per JVM. In the child process Harness registers it with Jersey and the
     * Guice ResourceInfo binding reads its field, so both see the same request-scoped proxy.
     */
    private static final RequestInfo REQUEST = new RequestInfo();

    /**
     * %d becomes a free port in the server URL. The title Pets is what the listing test searches
     * for, and the auto-start test swaps it for Cats.
     */
    static final String OPENAPI = """
            {"openapi": "3.0.1", "info": {"title": "Pets", "version": "1"}, "servers": [{"url": "http://localhost:%d/pets"}],
             "paths": {"/pets": {"get": {"responses": {"200": {"description": "all",
               "content": {"application/json": {"example": {"name": "Rex"}}}}}}}}}
            """;
    /**
     * A Swagger 2 YAML template: %d fills the host port, and the title Stock is what the listing
     * test looks for.
     */
    static final String SWAGGER2 = """
            swagger: "2.0"
            info: {title: Stock, version: "1"}
            host: localhost:%d
            basePath: /stock
            paths:
              /items:
                get:
                  produces: [application/json]
                  responses: {"200": {description: items}}
            """;

    /**
     * Binds port 0 so the OS picks an unused port, then returns that port after closing the
     * socket. Nothing reserves the port afterwards; it is only a likely-free choice.
     */
    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * A project archive holding one REST virt, as the desktop exports it.
     */
    static byte[] projectZip(String name, int port, String virtId) throws IOException {
        // The archive holds a single entry. name, port and virtId are concatenated into XML
        // attributes without escaping, so callers pass plain names with no quotes or angle
        // brackets.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("ready-api-project.xml"));
            zip.write(("<con:soapui-project name=\"" + name + "\" xmlns:con=\"http://eviware.com/soapui/config\">"
                    + "<con:restMockService id=\"" + virtId + "\" name=\"" + name + "\" port=\"" + port + "\" path=\"/" + name + "\">"
                    + "<con:restMockAction name=\"/hello\" method=\"GET\" resourcePath=\"/hello\">"
                    + "<con:response name=\"hi\" httpResponseStatus=\"200\" mediaType=\"text/plain\"><con:responseContent>hello</con:responseContent></con:response>"
                    + "</con:restMockAction></con:restMockService></con:soapui-project>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * The server side in a process of its own so that its background jobs end with it: the
     * server's Guice module on an H2 file database in the given home, the deployment resources
     * served without the licence filter (the calls run behind it; the limit of running virts
     * stays), and the loading and auto-start of stored deployments the server runs at start.
     */
    public static class Harness {
        public static void main(String[] arguments) throws Exception {
            // arguments[0] is the home that launch passes. The config file and the db files go
            // inside it, so a relaunch with the same home reopens the same database.
            Path dir = Path.of(arguments[0]);
            Path configFile = dir.resolve("virt-server.yml");
            Files.writeString(configFile, "database:\n  url: jdbc:h2:file:" + dir.resolve("db") + "\n");
            VirtServerConfiguration configuration = new VirtServerConfiguration();
            configuration.getDataSourceFactory().setDriverClass("org.h2.Driver");
            configuration.getDataSourceFactory().setUrl("jdbc:h2:file:" + dir.resolve("db"));
            configuration.getDataSourceFactory().setUser("sa");
            configuration.getDataSourceFactory().setPassword("");
            // HAR logging and the removal of old HAR logs are both on. The HAR test depends on the
            // removal job deleting the seeded file with the old timestamp in its name at start.
            configuration.getVirtLogSettings().setHarLogEnabled(true);
            configuration.getVirtLogSettings().setRemoveOldHarLogsEnabled(true);
            VirtServerConfigurationContainer container = new VirtServerConfigurationContainer(configFile.toString());
            container.transferConfiguration(configuration);
            // The database must exist before VirtServerUsers is queried on the next line.
            DatabaseInitializer.initializeDb(configuration);
            // The user is added only when no user has this login, so a second start on the same
            // database does not try to add it twice.
            if (VirtServerUsers.getInstance().findUserByLogin(USER) == null) {
                VirtServerUsers.getInstance().addUser(USER, PASSWORD, true, List.of(Role.DEFAULT_USER, Role.ADMIN), "", "", "", UserSource.LOCAL);
            }
            LicenseModuleConfiguration licence = new LicenseModuleConfiguration(LicensedModule.VirtServer,
                    LicensedModule.VirtServer.getModernName(), "1.0.0", "vs_project_", 60);
            // The extra module binds the prepared configuration, a named Environment and
            // ResourceInfo. ResourceInfo is resolved on each lookup from REQUEST.info, so
            // injector-built filters see the resource of the request being served.
            Injector injector = Guice.createInjector(new VirtServerModule(configFile.toString(), container, licence), new AbstractModule() {
                @Override
                protected void configure() {
                    bind(VirtServerConfiguration.class).toInstance(configuration);
                    bind(Environment.class).toInstance(new Environment("deployments-test"));
                    bind(ResourceInfo.class).toProvider(() -> REQUEST.info);
                }
            });
            // This runs before Jetty starts, so deployments stored by an earlier run are already
            // loaded when the first request after a relaunch arrives.
            injector.getInstance(DeploymentService.class).initializeDatabaseWithVirts();
            // MultiPartFeature enables multipart bodies. REQUEST is registered so Jersey injects
            // its @Context field.
            ResourceConfig resources = new ResourceConfig().register(MultiPartFeature.class).register(REQUEST);
            for (Class<?> type : List.of(DeploymentResourceV3.class, TagsResourceV3.class, StatisticsResourceV3.class, HarResourceV2.class,
                    ReportResourceV2.class, UsersResourceV3.class, AuthenticationFilter.class, AuthorizationFilter.class)) {
                // The instances come from the injector, so Jersey serves Guice-built resources and
                // filters with their dependencies instead of constructing its own.
                resources.register(injector.getInstance(type));
            }
            // Binding to port 0 on loopback lets Jetty pick any free port; the real port is read
            // back from the connector after start.
            Server jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
            ServletContextHandler context = new ServletContextHandler();
            context.addServlet(new ServletHolder(new ServletContainer(resources)), "/*");
            jetty.setHandler(context);
            // the server's socket endpoint as the server adds it; its configurator takes instances from the server's injector
            Field serverInjector = VirtServer.class.getDeclaredField("injector");
            serverInjector.setAccessible(true);
            serverInjector.set(null, injector);
            JakartaWebSocketServletContainerInitializer.configure(context, (servletContext, wsContainer) -> wsContainer.addEndpoint(SocketServerEndpoint.class));
            jetty.start();
            System.out.println("SERVING http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort());
            // Blocks the main thread until the process is destroyed, which keeps the child JVM
            // alive.
            jetty.join();
        }
    }

    /**
     * Holds Jersey's proxy of the current request's resource info.
     */
    @Provider
    public static class RequestInfo implements ContainerRequestFilter {
        @Context
        ResourceInfo info;

        /**
         * The filter does nothing to requests. The class is registered as a filter only so that
         * Jersey injects info.
         */
        @Override
        public void filter(ContainerRequestContext requestContext) {
        }
    }

    @BeforeAll
    static void startServer() throws Exception {
        // Each test run gets a new home, so a run never sees deployments or users from an earlier
        // run.
        home = Files.createTempDirectory("deployments-home");
        Path virtLogs = Files.createDirectories(home.resolve(".readyapi/logs/virt"));
        // This name follows the virt-yyyyMMdd_HHmmss pattern with the current time, so it falls
        // inside the kept period. The fixed old timestamp in the list below falls outside it.
        String fresh = "virt-" + DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss").format(LocalDateTime.now()) + ".har";
        // The files are written before launch, so the HAR job that runs at server start already
        // finds them.
        for (String har : new String[] {"a.har", "b.har", "c.har", "virt-20000101_000000.har", fresh}) {
            Files.writeString(virtLogs.resolve(har), "{\"log\":{\"entries\":[]}}");
        }
        launch();
    }

    static void launch() throws Exception {
        // nanoTime gives each launch its own output file, so the shutdown check after stop reads
        // only the stopped run's output.
        Path output = home.resolve("server-" + System.nanoTime() + ".log");
        log = output;
        // The child JVM uses the same java binary and classpath as the tests. -Duser.home moves
        // the server's .readyapi directory into home, and stderr is merged into the same file.
        server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Duser.home=" + home,
                "-cp", System.getProperty("java.class.path"), Harness.class.getName(), home.toString())
                .redirectErrorStream(true).redirectOutput(output.toFile()).start();
        // base is cleared so the loop waits for the new process's line rather than keeping the
        // previous run's URL.
        base = null;
        // Up to 900 rounds of 100 ms, about 90 seconds. Each round fails at once with the log tail
        // as message if the child process has exited.
        for (int i = 0; i < 900 && base == null; i++) {
            assertTrue(server.isAlive(), () -> log());
            Thread.sleep(100);
            // Each round rereads the whole file and takes the first SERVING line.
            base = Files.readAllLines(output).stream().filter(l -> l.startsWith("SERVING ")).map(l -> l.substring(8)).findFirst().orElse(null);
        }
        assertTrue(base != null, () -> log());
    }

    static String log() {
        try {
            String text = Files.readString(log);
            // Returns at most the last 4000 characters, so a long log still fits in an assertion
            // message. A 100-character log is returned whole, since the start index is clamped to
            // 0.
            return text.substring(Math.max(0, text.length() - 4000));
        } catch (IOException e) {
            // A read failure becomes the message text, so building the message never throws.
            return e.toString();
        }
    }

    @AfterAll
    static void stopServer() throws Exception {
        stop();
    }

    static void stop() throws Exception {
        // destroy asks for normal termination first, so the child's shutdown work can run and log.
        // The auto-start test checks for that log line. A forced kill follows only after 30
        // seconds.
        server.destroy();
        if (!server.waitFor(30, TimeUnit.SECONDS)) {
            server.destroyForcibly().waitFor();
        }
    }

    static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        // Every request gets the Basic header and a 30 second response timeout, and its body is
        // read as a string.
        return HTTP.send(request.header("Authorization", BASIC).timeout(Duration.ofSeconds(30)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * A null contentType sends no Content-Type header, and a null body sends an empty request, as
     * the start, stop and DELETE calls need.
     */
    static HttpResponse<String> call(String method, String path, String contentType, byte[] body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        return send(request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body)));
    }

    static HttpResponse<String> json(String method, String path, String json) throws Exception {
        return call(method, path, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    static String deploy(String name, int port) throws Exception {
        return deploy(name, port, "");
    }

    static String deploy(String name, int port, String projectPassword) throws Exception {
        // The random virtID is used both in the query parameter and as the mock service id in the
        // archive, so each deploy gets a distinct virt.
        String virtId = UUID.randomUUID().toString();
        HttpResponse<String> response = send(HttpRequest.newBuilder(URI.create(base + "/api/v3/deployments?virtID=" + virtId))
                .header("Content-Type", "application/ready-api-project-zip").header("projectPassword", projectPassword)
                .POST(HttpRequest.BodyPublishers.ofByteArray(projectZip(name, port, virtId))));
        assertEquals(201, response.statusCode(), response.body());
        // The returned deploymentID, not the virtID, is what later paths under /deployments/ take.
        return field(response.body(), "deploymentID");
    }

    static String field(String json, String name) {
        // Keeps the first value after "name": with optional quotes, stopping at a quote, comma or
        // brace. For {"deploymentID":"7","x":1} and deploymentID the result is 7, and for
        // {"id":42} and id it is 42. If the name is absent, nothing matches and the whole json
        // comes back unchanged.
        return json.replaceAll("(?s).*?\"" + name + "\"\\s*:\\s*\"?([^\",}]*)\"?.*", "$1");
    }

    @Test
    void deploysProjectsAndApiDefinitionsAndListsThem() throws Exception {
        // Ports come from freePort because the server stores each deployment's port, and the
        // auto-start test needs distinct ports to avoid a conflict.
        String id = deploy("shop", freePort());
        // This project is deployed with a project password header, unlike shop.
        deploy("vault", freePort(), "Secret1");
        String oas = String.format(OPENAPI, freePort());
        // The same application/swagger+json type carries an OpenAPI 3 document.
        HttpResponse<String> openApi = call("POST", "/api/v3/deployments", "application/swagger+json", oas.getBytes(StandardCharsets.UTF_8));
        assertEquals(201, openApi.statusCode(), openApi.body());
        HttpResponse<String> swagger = call("POST", "/api/v3/deployments", "application/swagger+yaml",
                String.format(SWAGGER2, freePort()).getBytes(StandardCharsets.UTF_8));
        assertEquals(201, swagger.statusCode(), swagger.body());

        String list = send(HttpRequest.newBuilder(URI.create(base + "/api/v3/deployments"))).body();
        // Other tests add deployments to the same server, so the list is only checked for these
        // four names.
        assertTrue(list.contains("shop") && list.contains("vault") && list.contains("Pets") && list.contains("Stock"), list);
        assertTrue(send(HttpRequest.newBuilder(URI.create(base + "/api/v3/deployments/" + id))).body().contains("shop"));

        // download, redeploy and delete run the same resource methods as the remote client's test (v1.1)
    }

    @Test
    void wrongContentTypeAndBrokenDocumentAreRefused() throws Exception {
        // A content type that is not accepted gets 400, and the message lists the accepted types,
        // including application/swagger+yaml.
        HttpResponse<String> wrongType = call("POST", "/api/v3/deployments", "text/plain", "x".getBytes());
        assertEquals(400, wrongType.statusCode());
        assertTrue(wrongType.body().contains("Unsupported Content-Type") && wrongType.body().contains("application/swagger+yaml"), wrongType.body());
        // paths must be an object, so a number makes the OpenAPI parse fail. The server answers
        // 500, not 400.
        HttpResponse<String> broken = call("POST", "/api/v3/deployments", "application/swagger+json", "{\"openapi\": \"3.0.1\", \"paths\": 7}".getBytes());
        assertEquals(500, broken.statusCode(), broken.body());
        assertTrue(broken.body().contains("Failed to parse OpenApi 3.0 definition"), broken.body());
        // DELETE of an id that matches no deployment answers 404.
        assertEquals(404, call("DELETE", "/api/v3/deployments/abc", null, null).statusCode());
    }

    @Test
    void startIsRefusedWithLimitZeroAndStopAnswers() throws Exception {
        String id = deploy("limited", freePort());
        // With a licence limit of 0, no virt may run, so start is refused with 400 and the limit
        // in the message.
        HttpResponse<String> start = call("PUT", "/api/v3/deployments/" + id + "/start", null, null);
        assertEquals(400, start.statusCode(), start.body());
        assertTrue(start.body().contains("The limit is 0"), start.body());
        // Stop still answers 200 for a deployment that never started.
        assertEquals(200, call("PUT", "/api/v3/deployments/" + id + "/stop", null, null).statusCode());
    }

    @Test
    void transactionLogExchangeAndMetadata() throws Exception {
        int port = freePort();
        String id = deploy("logged", port);
        HttpResponse<String> log = send(HttpRequest.newBuilder(URI.create(base + "/api/v3/deployments/" + id + "/transaction-log?limit=5")));
        assertEquals(200, log.statusCode(), log.body());
        // Asking for a result id that this new deployment has no result for answers 404.
        assertEquals(404, send(HttpRequest.newBuilder(URI.create(base + "/api/v3/deployments/" + id + "/results/log/42"))).statusCode());

        int newPort = freePort();
        HttpResponse<String> metadata = json("PUT", "/api/v3/deployments/" + id + "/metadata",
                "{\"port\": " + newPort + ", \"autoStart\": true, \"responseDelayMilliseconds\": 250}");
        assertEquals(200, metadata.statusCode(), metadata.body());
        String got = send(HttpRequest.newBuilder(URI.create(base + "/api/v3/deployments/" + id))).body();
        // The deployment JSON returns these values as strings under the key Port with a capital P,
        // so the checks compare quoted text.
        assertTrue(got.contains("\"Port\":\"" + newPort + "\"") && got.contains("\"autoStart\":\"true\"")
                && got.contains("\"responseDelayMilliseconds\":\"250\""), got);
        // 70000 is above the highest TCP port, 65535, so the update is refused with 400.
        assertEquals(400, json("PUT", "/api/v3/deployments/" + id + "/metadata", "{\"port\": 70000}").statusCode());
    }

    @Test
    void autoStartVirtsOnOnePortAreMarkedAsConflicting() throws Exception {
        int port = freePort();
        // Both projects use one port. Only first has a project password, so the relaunch below
        // also loads a stored encrypted password.
        String first = deploy("first", port, "Secret1");
        String second = deploy("second", port);
        assertEquals(200, json("PUT", "/api/v3/deployments/" + first + "/metadata", "{\"autoStart\": true}").statusCode());
        HttpResponse<String> other = json("PUT", "/api/v3/deployments/" + second + "/metadata", "{\"autoStart\": true}");
        // The second auto-start update on the same port reports the conflict in its response body.
        assertTrue(other.body().contains("\"autoStartPortConflict\":\"true\""), other.body());
        // a deployment updated with a virt of another kind is loaded as that kind at the next start
        String updated = deploy("project", freePort());
        // PUT with an API definition replaces the project deployment. The relaunch then lists it
        // by the new title, Cats.
        assertEquals(200, call("PUT", "/api/v3/deployments/" + updated, "application/swagger+json",
                String.format(OPENAPI, freePort()).replace("Pets", "Cats").getBytes(StandardCharsets.UTF_8)).statusCode());

        // the shutdown job runs at the stop; at the next start the stored deployments (one with an
        // encrypted project password) load, and the auto-start ones start within the licence
        // limit, 0 here
        stop();
        // This reads the stopped run's file, because log is switched to a new file only by launch.
        assertTrue(Files.readString(log).contains("Running shutdown job"), DeploymentsServerTest::log);
        launch();
        String list = send(HttpRequest.newBuilder(URI.create(base + "/api/v3/deployments"))).body();
        assertTrue(list.contains("\"title\":\"first\"") && list.contains("\"title\":\"second\"") && list.contains("Cats"), list);
        // With the limit at 0, auto-start loads the deployments but none of them runs.
        assertFalse(list.contains("\"running\":true"), list);
    }

    @Test
    void serverTagsAndTagsOfADeployment() throws Exception {
        String id = deploy("tagged", freePort());
        assertEquals(201, json("POST", "/api/v3/tags", "{\"name\":\"green\"}").statusCode());
        // A tag with an empty name is refused with 400.
        assertEquals(400, json("POST", "/api/v3/tags", "{\"name\":\"\"}").statusCode());
        assertEquals(201, json("POST", "/api/v3/deployments/" + id + "/metadata/tags", "{\"name\":\"green\"}").statusCode());
        assertTrue(send(HttpRequest.newBuilder(URI.create(base + "/api/v3/deployments/" + id + "/metadata/tags"))).body().contains("green"));
        // showUsage=true lists the tags together with their use. The test only checks that green
        // is among them.
        String usage = send(HttpRequest.newBuilder(URI.create(base + "/api/v3/tags?showUsage=true"))).body();
        assertTrue(usage.contains("green"), usage);

        // Renaming green to olive also renames it on the deployment. Renaming green again gets
        // 404, because green no longer exists.
        assertEquals(200, json("PUT", "/api/v3/tags/green", "{\"name\":\"olive\"}").statusCode());
        assertEquals(404, json("PUT", "/api/v3/tags/green", "{\"name\":\"lime\"}").statusCode());
        assertEquals(201, json("POST", "/api/v3/tags", "{\"name\":\"red\"}").statusCode());
        // Renaming red to the existing name olive is a conflict, 409.
        assertEquals(409, json("PUT", "/api/v3/tags/red", "{\"name\":\"olive\"}").statusCode());
        String tags = send(HttpRequest.newBuilder(URI.create(base + "/api/v3/deployments/" + id + "/metadata/tags"))).body();
        assertTrue(tags.contains("olive") && !tags.contains("green"), tags);
        assertEquals(200, call("DELETE", "/api/v3/deployments/" + id + "/metadata/tags/olive", null, null).statusCode());
        assertFalse(send(HttpRequest.newBuilder(URI.create(base + "/api/v3/deployments/" + id + "/metadata/tags"))).body().contains("olive"));
        // After olive is deleted, a second delete of olive answers 404.
        assertEquals(200, call("DELETE", "/api/v3/tags/olive", null, null).statusCode());
        assertEquals(404, call("DELETE", "/api/v3/tags/olive", null, null).statusCode());
    }

    /**
     * A socket client authenticated with its login ticket receives the tags of a deployment the
     * server broadcasts when a tag is assigned to it and unassigned from it.
     */
    @Test
    void tagChangesOfADeploymentAreBroadcastOnTheSocket() throws Exception {
        String id = deploy("broadcast", freePort());
        // The login answers with a loginTicket, and the socket's authentication message carries
        // that ticket, not the Basic header.
        HttpResponse<String> ticket = send(HttpRequest.newBuilder(URI.create(base + "/api/v3/users/login")).header("Content-Type", "application/json")
                .header("Client", "Web").POST(HttpRequest.BodyPublishers.ofString("{\"login\":\"" + USER + "\",\"password\":\"" + PASSWORD + "\"}")));
        assertEquals(200, ticket.statusCode(), ticket.body());
        String token = field(ticket.body(), "loginTicket");
        WebSocketContainer container = ContainerProvider.getWebSocketContainer();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // The client asks for the v1.2 subprotocol on the socket.
        ClientEndpointConfig config = ClientEndpointConfig.Builder.create().preferredSubprotocols(List.of("v1.2")).build();
        try (Session session = container.connectToServer(new Endpoint() {
            @Override
            public void onOpen(Session session, EndpointConfig endpointConfig) {
                // Each text message goes into a queue, so the test can wait for the next message
                // with a timeout.
                session.addMessageHandler(String.class, received::add);
            }
        }, config, URI.create(base.replace("http:", "ws:") + "/api/socket"))) {
            session.getBasicRemote().sendText("{\"type\":\"authentication\",\"client\":\"Web\",\"token\":\"" + token + "\"}");
            // Waits half a second so the server handles the authentication before the tag change,
            // or the broadcast could reach a socket that is not yet authenticated.
            Thread.sleep(500);
            assertEquals(201, json("POST", "/api/v3/deployments/" + id + "/metadata/tags", "{\"name\":\"amber\"}").statusCode());
            // poll returns null after 10 seconds with no message, and the assertion then fails
            // with null as its message.
            String assigned = received.poll(10, TimeUnit.SECONDS);
            assertTrue(assigned != null && assigned.contains(id) && assigned.contains("amber"), assigned);
            assertEquals(200, call("DELETE", "/api/v3/deployments/" + id + "/metadata/tags/amber", null, null).statusCode());
            String unassigned = received.poll(10, TimeUnit.SECONDS);
            assertTrue(unassigned != null && unassigned.contains(id) && !unassigned.contains("amber"), unassigned);
        } finally {
            // Stopping the client container in finally ends its threads whether or not the
            // assertions pass.
            LifeCycle.stop(container);
        }
    }

    @Test
    void statisticsOfADeployment() throws Exception {
        String id = deploy("counted", freePort());
        // The range runs from epoch 0 to the current time in milliseconds. A deployment with no
        // traffic is expected to give an empty or short JSON array.
        HttpResponse<String> statistics = send(HttpRequest.newBuilder(URI.create(base + "/api/v1.3/statistics/" + id
                + "?fromDate=0&toDate=" + System.currentTimeMillis())));
        assertEquals(200, statistics.statusCode(), statistics.body());
        assertTrue(statistics.body().startsWith("["), statistics.body());
    }

    @Test
    void harFilesAreListedFetchedAndDeleted() throws Exception {
        String list = send(HttpRequest.newBuilder(URI.create(base + "/api/v1.2/har/files"))).body();
        assertTrue(list.contains("a.har") && list.contains("b.har"), list);
        // the HAR job at start removed the file older than the kept 90 days, and kept the new one
        for (int i = 0; i < 50 && Files.exists(home.resolve(".readyapi/logs/virt/virt-20000101_000000.har")); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.notExists(home.resolve(".readyapi/logs/virt/virt-20000101_000000.har")));
        // The old file also starts with virt-2, but it has already been checked as gone, so this
        // match can only be the file named from the current time.
        assertTrue(send(HttpRequest.newBuilder(URI.create(base + "/api/v1.2/har/files"))).body().contains("virt-2"));
        // POST with Accept application/zip returns the listed files as a zip archive. The first
        // entry must be a.har.
        HttpResponse<byte[]> zip = HTTP.send(HttpRequest.newBuilder(URI.create(base + "/api/v1.2/har/files")).header("Authorization", BASIC)
                .header("Content-Type", "application/json").header("Accept", "application/zip")
                .POST(HttpRequest.BodyPublishers.ofString("[\"a.har\"]")).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, zip.statusCode());
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip.body()))) {
            assertEquals("a.har", in.getNextEntry().getName());
        }
        assertEquals(200, call("DELETE", "/api/v1.2/har/files/a.har", null, null).statusCode());
        // Several files can be deleted at once with a DELETE that has a JSON array body.
        assertEquals(200, call("DELETE", "/api/v1.2/har/files", "application/json", "[\"b.har\",\"c.har\"]".getBytes()).statusCode());
        assertTrue(Files.notExists(home.resolve(".readyapi/logs/virt/b.har")) && Files.notExists(home.resolve(".readyapi/logs/virt/a.har")));
    }

    @Test
    void pdfReports() throws Exception {
        // One data object serves both reports. %s takes the report title.
        String common = "{\"userName\":\"defaultUser\",\"itemName\":\"VirtServer-0001\",\"itemAddress\":\"127.0.0.1\",\"runningVirts\":0,"
                + "\"virtsAllowedToRun\":0,\"totalVirts\":1,\"generationDate\":\"2026-01-02T03:04:05Z\",\"reportTitle\":\"%s\","
                + "\"reportItemCount\":1,\"totalItemCount\":1}";
        HttpResponse<byte[]> summary = HTTP.send(HttpRequest.newBuilder(URI.create(base + "/api/v1.2/pdf/summary")).header("Authorization", BASIC)
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{\"data\":" + common.formatted("Summary")
                        + ",\"virts\":[{\"virtName\":\"shop\",\"port\":8089,\"modifiedBy\":\"defaultUser\",\"lastUpdated\":\"2026-01-02T03:04:05Z\","
                        + "\"status\":\"Stopped\",\"path\":\"/shop\"}]}")).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, summary.statusCode(), new String(summary.body()));
        // Checks the PDF magic prefix. A body shorter than 5 bytes makes new String throw instead
        // of failing the assertion.
        assertTrue(new String(summary.body(), 0, 5).equals("%PDF-"));
        // The summary is written into the temporary home next to the server's files.
        Files.write(home.resolve("summary.pdf"), summary.body());
        // The audit report reuses the same data with an actions list in place of virts.
        HttpResponse<byte[]> audit = HTTP.send(HttpRequest.newBuilder(URI.create(base + "/api/v1.2/pdf/audit")).header("Authorization", BASIC)
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{\"data\":" + common.formatted("Audit")
                        + ",\"actions\":[{\"action\":\"Deploy\",\"date\":\"2026-01-02T03:04:05Z\",\"user\":\"defaultUser\",\"clientHost\":\"127.0.0.1\","
                        + "\"result\":\"SUCCESS\",\"extraInformation\":\"shop\"}]}")).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, audit.statusCode(), new String(audit.body()));
        assertTrue(new String(audit.body(), 0, 5).equals("%PDF-"));
    }
}
