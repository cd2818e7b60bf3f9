/*
 * Starts the server's main class in a child JVM whose user.home is a JUnit temporary folder, after
 * writing a YAML configuration there that binds both connectors to free loopback ports and puts an
 * H2 file database in the same folder. Each launch sends the child's merged output to its own
 * out-<nanoTime>.log file, and lastOutput later picks the newest of these by name. The first test
 * polls info/about until it answers, drives HTTP and WebSocket calls, stops the server through the
 * admin shutdown and starts it again on the same files. The other two tests run command-line
 * options to completion and check their exit codes and printed text.
 */
package com.welvitro.virtserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.websocket.ClientEndpointConfig;
import jakarta.websocket.ContainerProvider;
import jakarta.websocket.Endpoint;
import jakarta.websocket.EndpointConfig;
import jakarta.websocket.Session;
import jakarta.websocket.WebSocketContainer;

import com.welvitro.virtserver.resources.SvpServerResponse;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.net.http.WebSocketHandshakeException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.util.component.LifeCycle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server program from its main, in a process of its own with a fresh user home: the start
 * with the shipped configuration form (loopback HTTP, H2 in the data folder), login, the socket
 * broadcasts, the admin shutdown, a configuration change kept over a restart, the licence prompt,
 * and the user options.
 */
class VirtServerStartTest {
    /**
     * Shared by every test and helper. The two-second connect timeout keeps each awaitStart poll
     * short while the child is not yet listening, and send adds a per-request timeout on top.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(2)).build();

    /**
     * JUnit gives each test a fresh folder. It becomes the child's user.home and holds the YAML,
     * the H2 files and the output logs, so no test sees another's database or users.
     */
    @TempDir
    Path home;

    /**
     * Writes virt-server.yml into the home folder and returns its path. The admin connector gets a
     * second freePort of its own. Backslashes in the database path become forward slashes, so
     * C:\tmp\db is written as C:/tmp/db inside the YAML and the JDBC URL. The boolean is written
     * literally as passwordComplexityMode.
     */
    private Path config(int port, boolean passwordComplexity) throws IOException {
        Path yml = home.resolve("virt-server.yml");
        Files.writeString(yml, """
                server:
                  applicationConnectors: [{type: http, bindHost: 127.0.0.1, port: %d}]
                  adminConnectors: [{type: http, bindHost: 127.0.0.1, port: %d}]
                database:
                  driverClass: org.h2.Driver
                  url: jdbc:h2:file:%s
                  user: sa
                  password: ""
                securityConfig:
                  passwordComplexityMode: %s
                """.formatted(port, freePort(), home.resolve("db").toString().replace('\\', '/'), passwordComplexity));
        return yml;
    }

    /**
     * Binding port 0 makes the operating system pick an unused port. The socket is closed before
     * the number is returned, so the child server can bind that port itself.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private Process launch(String... arguments) throws IOException {
        // Uses the test JVM's own java binary and classpath, so the child runs the same compiled
        // classes. Both system properties are set only for the child.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + home, "-DrequireHttps=false", "-cp", System.getProperty("java.class.path"), VirtServer.class.getName()));
        command.addAll(List.of(arguments));
        // The nanoTime suffix gives each launch a separate log and makes the names sort in launch
        // order, which lastOutput relies on. stderr is merged into the same file.
        File output = home.resolve("out-" + System.nanoTime() + ".log").toFile();
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
    }

    /**
     * Fails the test if the command runs longer than two minutes. Otherwise it returns the exit
     * code, which the caller may or may not check.
     */
    private int runToEnd(String... arguments) throws Exception {
        Process process = launch(arguments);
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), "command did not end");
        return process.exitValue();
    }

    private String lastOutput() throws IOException {
        try (var files = Files.list(home)) {
            // The reduce keeps the last of the sorted out- files, which is the most recent launch.
            // orElseThrow fails if nothing has been launched in this home yet.
            Path last = files.filter(p -> p.getFileName().toString().startsWith("out-")).sorted().reduce((a, b) -> b).orElseThrow();
            return Files.readString(last);
        }
    }

    private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        // Each request gets a ten-second response timeout in addition to the client's connect
        // timeout.
        return HTTP.send(request.timeout(Duration.ofSeconds(10)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void serverStartsAndUsersLogIn() throws Exception {
        int port = freePort();
        Path yml = config(port, false);
        // The override file is written before the launch so the server finds it next to the main
        // YAML when it starts.
        Files.writeString(yml.resolveSibling("virt-server-override.yml"), "lockoutTimeout: 5\n");
        Process server = launch(yml.toString());
        try {
            String base = "http://127.0.0.1:" + port + "/api/v3/";
            // awaitStart returns the first info/about response, so its body is checked here
            // without a second request.
            HttpResponse<String> about = awaitStart(server, base);
            assertTrue(about.body().contains("\"version\":\"1.0.0\""), about.body());

            String login = "{\"login\":\"defaultUser\",\"password\":\"svp4ever\"}";
            HttpResponse<String> ticket = send(HttpRequest.newBuilder(URI.create(base + "users/login")).header("Content-Type", "application/json")
                    .header("Client", "Web").POST(HttpRequest.BodyPublishers.ofString(login)));
            assertEquals(200, ticket.statusCode());
            // Pulls the loginTicket value out of the JSON with a regex. If the field were missing,
            // replaceAll would leave the whole body, and the later calls that use the ticket would
            // fail.
            String token = ticket.body().replaceAll(".*\"loginTicket\":\"([^\"]+)\".*", "$1");

            // The ticket goes raw into the Authorization header, together with Client: Web. The
            // Basic credentials built next reach the same API without any ticket.
            assertTrue(send(HttpRequest.newBuilder(URI.create(base + "users/selfinformation")).header("Authorization", token).header("Client", "Web"))
                    .body().contains("defaultUser"));
            String basic = "Basic " + Base64.getEncoder().encodeToString("defaultUser:svp4ever".getBytes());
            assertEquals(200, send(HttpRequest.newBuilder(URI.create(base + "users/userslist")).header("Authorization", basic)).statusCode());
            // Creates ann using the default user's Basic credentials. Ann's own credentials then
            // reach selfinformation but get 403 on the user list and on group creation. The
            // default user creates the group, and ann can then see herself in the group listing.
            assertEquals(200, send(HttpRequest.newBuilder(URI.create(base + "users/add")).header("Authorization", basic).header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString("{\"login\":\"ann\",\"password\":\"Secret1\"}"))).statusCode());
            String annBasic = "Basic " + Base64.getEncoder().encodeToString("ann:Secret1".getBytes());
            assertEquals(200, send(HttpRequest.newBuilder(URI.create(base + "users/selfinformation")).header("Authorization", annBasic)).statusCode());
            assertEquals(403, send(HttpRequest.newBuilder(URI.create(base + "users/userslist")).header("Authorization", annBasic)).statusCode());
            String group = "{\"name\":\"team\",\"users\":[\"ann\"]}";
            assertEquals(403, send(HttpRequest.newBuilder(URI.create(base + "groups")).header("Authorization", annBasic).header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(group))).statusCode());
            assertEquals(200, send(HttpRequest.newBuilder(URI.create(base + "groups")).header("Authorization", basic).header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(group))).statusCode());
            assertTrue(send(HttpRequest.newBuilder(URI.create(base + "groups")).header("Authorization", annBasic)).body().contains("\"ann\""));
            // a made-up ticket is refused before the upgrade
            CompletionException refused = assertThrows(CompletionException.class, () -> HTTP.newWebSocketBuilder().subprotocols("v1.2")
                    .buildAsync(URI.create("ws://127.0.0.1:" + port + "/api/socket?client=Web&token=v3token-bogus"), new WebSocket.Listener() {
                    }).join());
            // join wraps the handshake failure in a CompletionException. Its cause carries the
            // HTTP response the server sent instead of switching protocols.
            assertEquals(401, ((WebSocketHandshakeException) refused.getCause()).getResponse().statusCode());
            assertTrue(socketReceivesTagBroadcast(port, token, basic));
            // Logout uses the same ticket and Client header the login created.
            assertEquals(200, send(HttpRequest.newBuilder(URI.create(base + "users/logout")).header("Authorization", token).header("Client", "Web")
                    .POST(HttpRequest.BodyPublishers.noBody())).statusCode());
            // A wrong password for the default user, sent without a Client header, is answered
            // with 401.
            assertEquals(401, send(HttpRequest.newBuilder(URI.create(base + "users/login")).header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(login.replace("svp4ever", "wrong")))).statusCode());

            // the lockout time set in the override file holds: five wrong passwords lock the user out
            HttpRequest.Builder wrongLogin = HttpRequest.newBuilder(URI.create(base + "users/login")).header("Content-Type", "application/json")
                    .header("Client", "Web").POST(HttpRequest.BodyPublishers.ofString("{\"login\":\"ann\",\"password\":\"wrong\"}"));
            for (int i = 0; i < 5; i++) {
                send(wrongLogin);
            }
            // After five failures even ann's correct password returns the server's locked-user
            // status code instead of 200.
            assertEquals(SvpServerResponse.USER_IS_LOCKED_EXCEPTION_CODE, send(HttpRequest.newBuilder(URI.create(base + "users/login")).header("Content-Type", "application/json")
                    .header("Client", "Web").POST(HttpRequest.BodyPublishers.ofString("{\"login\":\"ann\",\"password\":\"Secret1\"}"))).statusCode());

            // Sets maxTransactionLog to 321 through the config resource. The same number is looked
            // for after the restart.
            assertEquals(200, send(HttpRequest.newBuilder(URI.create(base + "config?maxTransactionLog=321")).header("Authorization", basic)
                    .PUT(HttpRequest.BodyPublishers.noBody())).statusCode());
            // Shutdown uses the v1.3 admin path with Basic credentials. The process must then end
            // by itself within a minute with exit code 0.
            assertEquals(200, send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/api/v1.3/admin/shutdown"))
                    .header("Authorization", basic).POST(HttpRequest.BodyPublishers.noBody())).statusCode());
            assertTrue(server.waitFor(60, TimeUnit.SECONDS));
            assertEquals(0, server.exitValue());

            // the configuration change was kept in the override file and is read at the next start
            server = launch(yml.toString());
            awaitStart(server, base);
            // Finding 321 in the restarted server's config shows the value survived the shutdown.
            assertTrue(send(HttpRequest.newBuilder(URI.create(base + "config")).header("Authorization", basic)).body().contains("321"));
        } finally {
            // Runs even when an assertion fails, so no child server outlives the test. destroy
            // asks the process to end first, and destroyForcibly is used only if it is still
            // running after 30 seconds.
            server.destroy();
            if (!server.waitFor(30, TimeUnit.SECONDS)) {
                server.destroyForcibly().waitFor();
            }
        }
    }

    /**
     * Polls info/about once a second, up to 120 tries. An IOException means the port is not open
     * yet; the loop fails at once if the child has already died, instead of waiting out the time.
     * Any HTTP response, whatever its status, counts as started.
     */
    private static HttpResponse<String> awaitStart(Process server, String base) throws Exception {
        for (int i = 0; i < 120; i++) {
            try {
                return send(HttpRequest.newBuilder(URI.create(base + "info/about")));
            } catch (IOException notYet) {
                assertTrue(server.isAlive(), "server ended early");
                Thread.sleep(1000);
            }
        }
        throw new AssertionError("server did not start");
    }

    /**
     * A socket client authenticated with the login ticket receives the tag list the server
     * broadcasts when a tag is created.
     */
    private static boolean socketReceivesTagBroadcast(int port, String token, String basic) throws Exception {
        // The jakarta client container delivers each text frame to the handler registered at open,
        // which puts it on the queue for the loop below.
        WebSocketContainer container = ContainerProvider.getWebSocketContainer();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Offers the v1.2 subprotocol, the same one the refused handshake in the test used.
        ClientEndpointConfig config = ClientEndpointConfig.Builder.create().preferredSubprotocols(List.of("v1.2")).build();
        // Here the ticket is URL-encoded into the query string, while the authentication message
        // sent after the handshake carries it raw inside JSON.
        URI uri = URI.create("ws://127.0.0.1:" + port + "/api/socket?client=Web&token=" + URLEncoder.encode(token, StandardCharsets.UTF_8));
        try (Session session = container.connectToServer(new Endpoint() {
            @Override
            public void onOpen(Session session, EndpointConfig endpointConfig) {
                session.addMessageHandler(String.class, received::add);
            }
        }, config, uri)) {
            // After the handshake the client also sends an authentication message with the same
            // ticket. The half-second sleep lets the server handle it before the tag is created.
            session.getBasicRemote().sendText("{\"type\":\"authentication\",\"client\":\"Web\",\"token\":\"" + token + "\"}");
            Thread.sleep(500);
            // Creating tag blue over REST with Basic credentials is what should produce the
            // broadcast. 201 is expected.
            assertEquals(201, send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/api/v3/tags")).header("Authorization", basic)
                    .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{\"name\":\"blue\"}"))).statusCode());
            // Waits up to 10 seconds for the first message and 2 seconds for each later one. Any
            // message naming blue returns true, and the first silent gap ends the loop with false.
            for (String message = received.poll(10, TimeUnit.SECONDS); message != null; message = received.poll(2, TimeUnit.SECONDS)) {
                if (message.contains("blue")) {
                    return true;
                }
            }
            return false;
        } finally {
            // Stops the client container whatever the outcome, so its threads do not stay behind
            // after the test.
            LifeCycle.stop(container);
        }
    }

    @Test
    void licencePromptStopsWithoutLicence() throws Exception {
        // Run against the fresh home with the license prompt option, the command must end with a
        // non-zero exit code and print the no-license message.
        assertNotEquals(0, runToEnd("--licenseprompt", config(freePort(), false).toString()));
        assertTrue(lastOutput().contains("No valid license found"), lastOutput());
    }

    @Test
    void commandLineAddsListsAndDeletesUsers() throws Exception {
        // Password complexity is on here, so abc is refused with a non-zero exit while Secret1 is
        // accepted with exit code 0.
        String yml = config(freePort(), true).toString();

        assertNotEquals(0, runToEnd("-a", "weak:abc", yml));
        assertEquals(0, runToEnd("-a", "ann:Secret1", yml));
        // The second add of ann is run only for its printed message; its exit code is not checked.
        runToEnd("-a", "ann:Secret1", yml);
        assertTrue(lastOutput().contains("A user with this login already exists."), lastOutput());
        // -u prints one "login - ..." line per user: ann appears, and the refused weak user does
        // not.
        assertEquals(0, runToEnd("-u", yml));
        assertTrue(lastOutput().contains("ann - "), lastOutput());
        assertFalse(lastOutput().contains("weak - "));
        // -d removes ann, and -h must print help that mentions adduser.
        assertEquals(0, runToEnd("-d", "ann", yml));
        assertEquals(0, runToEnd("-h", yml));
        assertTrue(lastOutput().contains("adduser"));
    }
}
