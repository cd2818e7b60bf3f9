/*
 * Runs the server side in a separate JVM started from this class (VirtServerMain), waits for the
 * port it prints in its log, then logs in once through an SvpServerProxy that all tests share.
 * Each test deploys the project's REST mock service "shop" through that proxy and drives one group
 * of client calls: login and lockout, deploy and redeploy, download and delete, start and stop
 * against the licence limit, logs, tags and metadata. The static fields hold the server process,
 * its URL, the logged-in proxy and the project; startServer must complete before any test, and
 * stopServer closes the proxy and ends the process. Deployments are not removed between tests, so
 * a test counts only on the deployment it made itself.
 */
package com.welvitro.servicev.server.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.model.mock.GenericMockService;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.license.LicensedModule;
import com.welvitro.servicev.core.VirtItemHelper;
import com.welvitro.servicev.core.model.DeployResponse;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.DeploymentTag;
import com.welvitro.servicev.core.model.impl.DeploymentMetadata;
import com.welvitro.servicev.server.proxy.response.SvpProxyResponse.Response;
import com.welvitro.virtserver.VirtServerModule;
import com.welvitro.virtserver.config.VirtServerConfiguration;
import com.welvitro.virtserver.config.VirtServerConfigurationContainer;
import com.welvitro.virtserver.db.DatabaseInitializer;
import com.welvitro.virtserver.db.users.VirtServerUsers;
import com.welvitro.virtserver.resources.v1.DeploymentResource;
import com.welvitro.virtserver.resources.v1.InfoResource;
import com.welvitro.virtserver.resources.v1.TagsResource;
import com.welvitro.virtserver.resources.v3.InfoResourceV3;
import com.welvitro.virtserver.resources.v3.UsersResourceV3;
import com.welvitro.virtserver.security.authentication.AuthenticationFilter;
import com.welvitro.virtserver.security.roles.AuthorizationFilter;

import io.dropwizard.core.setup.Environment;

import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.ResourceInfo;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The desktop's client against the project's own VirtServer resources (v1.1 API, v3 login and
 * about) with the server's authentication, served on a free loopback port. The server's licence
 * filter is left off, so the calls run behind it; the licence limit of running virts stays.
 */
public class SvpServerProxyTest {
    /**
     * Used on both sides: VirtServerMain adds this user, and startServer logs in with it.
     */
    private static final String USER = "deployer";
    private static final String PASSWORD = "Deploy123";

    /**
     * The server process, ended in stopServer.
     */
    private static Process server;
    /**
     * The base URL read from the server's "SERVING" line; it stays null until that line appears.
     */
    private static String url;
    private static SvpServerProxy proxy;
    private static WsdlProjectPro project;
    /**
     * Static so that VirtServerMain, running in its own JVM, registers this same object with
     * Jersey and reads its info field from the Guice provider.
     */
    private static final RequestInfo REQUEST = new RequestInfo();

    /**
     * Holds Jersey's proxy of the current request's resource info.
     */
    @Provider
    public static class RequestInfo implements ContainerRequestFilter {
        @Context
        ResourceInfo info;

        @Override
        public void filter(ContainerRequestContext requestContext) {
        }
    }

    /**
     * The server side, in a process of its own so that its background jobs end with it: the
     * server's Guice module on an in-memory H2 database, with the resources the client calls.
     */
    public static class VirtServerMain {
        public static void main(String[] arguments) throws Exception {
            // The first argument is the temporary home folder chosen by startServer.
            Path home = Path.of(arguments[0]);
            Path configFile = home.resolve("virt-server.yml");
            // The file holds the database URL for the configuration container, while the fields
            // below set the same database directly on the configuration object.
            Files.writeString(configFile, "database:\n  url: jdbc:h2:mem:remote-client\n");
            VirtServerConfiguration configuration = new VirtServerConfiguration();
            configuration.getDataSourceFactory().setDriverClass("org.h2.Driver");
            // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive while no connection is open,
            // so data lasts for the life of the process.
            configuration.getDataSourceFactory().setUrl("jdbc:h2:mem:remote-client;DB_CLOSE_DELAY=-1");
            configuration.getDataSourceFactory().setUser("sa");
            configuration.getDataSourceFactory().setPassword("");
            configuration.getVirtSecurityConfiguration().setLockoutTimeout(60L);
            configuration.getVirtServer().setMaxActivityLog(1000);
            VirtServerConfigurationContainer container = new VirtServerConfigurationContainer(configFile.toString());
            container.transferConfiguration(configuration);
            DatabaseInitializer.initializeDb(configuration);
            // Both users are added after the database is initialized; "locked" is the account the
            // login test drives into lockout.
            VirtServerUsers.getInstance().addUser(USER, PASSWORD);
            VirtServerUsers.getInstance().addUser("locked", PASSWORD);

            LicenseModuleConfiguration licence = new LicenseModuleConfiguration(LicensedModule.VirtServer,
                    LicensedModule.VirtServer.getModernName(), "1.0.0", "vs_project_", 60);
            // The test module adds what this setup lacks from the server's usual startup: the
            // configuration instance, an Environment and the per-request ResourceInfo.
            Injector injector = Guice.createInjector(new VirtServerModule(configFile.toString(), container, licence),
                    new AbstractModule() {
                        @Override
                        protected void configure() {
                            bind(VirtServerConfiguration.class).toInstance(configuration);
                            bind(Environment.class).toInstance(new Environment("remote-client-test"));
                            // Jersey's per-request resource info, as the server's Guice bundle bridges it
                            bind(ResourceInfo.class).toProvider(() -> REQUEST.info);
                        }
                    });
            ResourceConfig resources = new ResourceConfig().register(MultiPartFeature.class).register(REQUEST);
            for (Class<?> type : List.of(UsersResourceV3.class, InfoResourceV3.class, DeploymentResource.class, TagsResource.class,
                    InfoResource.class, AuthenticationFilter.class, AuthorizationFilter.class)) {
                // Each resource and filter is taken from the injector, so its dependencies come
                // from Guice, and registered with Jersey as an instance.
                resources.register(injector.getInstance(type));
            }
            // Port 0 on loopback lets the OS choose a free port, read back from the connector
            // below.
            Server jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
            ServletContextHandler context = new ServletContextHandler();
            context.addServlet(new ServletHolder(new ServletContainer(resources)), "/*");
            jetty.setHandler(context);
            jetty.start();
            // Printed only after start, so the port is bound when the parent sees this line; the
            // parent reads the URL from it.
            System.out.println("SERVING http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort());
            // Blocks until the process is destroyed by stopServer.
            jetty.join();
        }
    }

    @BeforeAll
    static void startServer() throws Exception {
        Path home = Files.createTempDirectory("remote-client-home");
        Path output = home.resolve("server.log");
        // Starts the same Java binary with this test's class path and the temporary home as
        // user.home; stdout and stderr go together to server.log.
        server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Duser.home=" + home,
                "-cp", System.getProperty("java.class.path"), VirtServerMain.class.getName(), home.toString())
                .redirectErrorStream(true).redirectOutput(output.toFile()).start();
        // Polls up to 600 times at 100 ms, about 60 seconds, and stops as soon as a URL is found.
        for (int i = 0; i < 600 && url == null; i++) {
            // Fails at once, with the log's tail, when the process ends before printing its URL.
            assertTrue(server.isAlive(), () -> "server ended early: " + tail(output));
            Thread.sleep(100);
            // substring(8) drops the 8 characters of "SERVING ", leaving the URL.
            url = Files.readAllLines(output).stream().filter(l -> l.startsWith("SERVING ")).map(l -> l.substring(8)).findFirst().orElse(null);
        }
        assertTrue(url != null, () -> tail(output));

        // The client's settings, including the saved login token checked later, go to a file in
        // the temporary home.
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(home.resolve("settings.xml").toString()), true);
        proxy = new SvpServerProxy(url, false);
        // One login serves every test through the shared proxy.
        assertEquals(Response.SUCCESS, proxy.login(USER, PASSWORD).getResponse());

        Path projectFile = home.resolve("shop-project.xml");
        // A minimal project holding one REST mock service, "shop", with a fresh random id on each
        // run.
        Files.writeString(projectFile, "<con:soapui-project name=\"shop\" xmlns:con=\"http://eviware.com/soapui/config\">"
                + "<con:restMockService id=\"" + UUID.randomUUID() + "\" name=\"shop\" port=\"0\" path=\"/shop\"/></con:soapui-project>");
        project = new WsdlProjectProFactory().createNew(projectFile.toString());
    }

    private static String tail(Path output) {
        try {
            String text = Files.readString(output);
            // Keeps the last 3000 characters; Math.max covers a log shorter than that.
            return text.substring(Math.max(0, text.length() - 3000));
        } catch (IOException e) {
            return e.toString();
        }
    }

    @AfterAll
    static void stopServer() throws Exception {
        // proxy is still null when startup failed before it was created.
        if (proxy != null) {
            proxy.close();
        }
        // Asks the process to end, and kills it forcibly if it has not ended within 30 seconds.
        server.destroy();
        if (!server.waitFor(30, TimeUnit.SECONDS)) {
            server.destroyForcibly().waitFor();
        }
    }

    private static DeploymentSummary deploy() {
        GenericMockService service = project.getRestMockServiceByName("shop");
        DeployResponse<DeploymentSummary> response = proxy.deployVirt(service, service.getId());
        // On failure the assertion message is the FailureResponse's error message.
        assertTrue(response instanceof DeployResponse.SuccessResponse, () -> ((DeployResponse.FailureResponse<?>) response).errorMessage);
        // Returns the summary of the deployment just made; each caller uses its own deployment ID.
        return ((DeployResponse.SuccessResponse<DeploymentSummary>) response).result;
    }

    @Test
    void logsInWithTicketAndReadsAbout() throws Exception {
        assertTrue(proxy.isAuthFilterInitialized());
        assertTrue(proxy.isJwt());
        // The login saved a token in settings under VIRT_SERVER_TOKEN followed by the exact URL.
        assertTrue(ApplicationEnvironment.getSettings().getString(SvpServerClient.VIRT_SERVER_TOKEN + url, null) != null);
        // A separate client on the same URL reads server info, apparently using that saved token,
        // and is released at once.
        SvpServerClient client = new SvpServerClient(url, new JerseyHttpClient(), false);
        client.getServerInfo();
        client.release();

        // A second proxy that has not logged in, so the wrong passwords below do not touch the
        // shared login.
        try (SvpServerProxy other = new SvpServerProxy(url, false)) {
            assertEquals(Response.UNAUTHORIZED, other.login(USER, "Wrong123").getResponse());
            // Two wrong passwords give UNAUTHORIZED; the third gives a warning, and up to three
            // more attempts must reach LOCKOUT_ERROR.
            for (int i = 0; i < 2; i++) {
                assertEquals(Response.UNAUTHORIZED, other.login("locked", "Wrong123").getResponse());
            }
            assertEquals(Response.LOCKOUT_WARNING, other.login("locked", "Wrong123").getResponse());
            Response last = Response.LOCKOUT_WARNING;
            for (int i = 0; i < 3 && last != Response.LOCKOUT_ERROR; i++) {
                last = other.login("locked", "Wrong123").getResponse();
            }
            assertEquals(Response.LOCKOUT_ERROR, last);
            // Once locked, even the right password is refused.
            assertEquals(Response.LOCKOUT_ERROR, other.login("locked", PASSWORD).getResponse());
        }
        // another host name: no ticket saved for it, so the request never leaves and no saved login helps
        try (SvpServerProxy stranger = new SvpServerProxy(url.replace("127.0.0.1", "localhost"), false)) {
            assertEquals(Response.UNAUTHORIZED, stranger.getDeployments().getResponse());
        }
    }

    @Test
    void deploysRedeploysDownloadsAndDeletes() throws Exception {
        DeploymentSummary deployed = deploy();
        String id = deployed.getDeploymentID();
        // The new deployment must appear in the server's list.
        assertTrue(proxy.getDeployments().getDeploymentSummaryList().stream().anyMatch(d -> d.getDeploymentID().equals(id)));

        // Redeploys the same service under the same ID.
        assertTrue(proxy.updateVirt(project.getRestMockServiceByName("shop"), id) instanceof DeployResponse.SuccessResponse);
        var download = proxy.downloadVirt(id);
        assertEquals(Response.SUCCESS, download.getResponse());
        assertTrue(download.getVirtDownloadData().getContent().readAllBytes().length > 0);

        assertTrue(proxy.deleteVirt(id).getResponse().isSuccessful());
        assertFalse(proxy.getDeployments().getDeploymentSummaryList().stream().anyMatch(d -> d.getDeploymentID().equals(id)));
        // The deployment is gone, so deleting it a second time fails.
        assertEquals(Response.FAILURE, proxy.deleteVirt(id).getResponse());
    }

    @Test
    void startIsRefusedByTheLicenceLimit() throws Exception {
        String id = deploy().getDeploymentID();
        var start = proxy.startVirt(id);
        // The licence allows no running virts, so the server refuses the start and names a limit
        // of 0.
        assertEquals(Response.FAILURE, start.getResponse());
        assertTrue(start.getErrorMessage().contains("The limit is 0"), start.getErrorMessage());
        var stop = proxy.stopVirt(id);
        // Stopping a virt that never started still succeeds and reports it as stopped.
        assertEquals(Response.SUCCESS, stop.getResponse(), stop.getErrorMessage());
        assertTrue(stop.isStopped());
    }

    @Test
    void readsTransactionAndActivityLogs() throws Exception {
        String id = deploy().getDeploymentID();
        var log = proxy.getTransactionLog(id);
        assertEquals(Response.SUCCESS, log.getResponse(), log.getErrorMessage());
        // The deployment has served no traffic, so its transaction log is empty and exchange 42 is
        // not found.
        assertTrue(log.getTransactionLog().isEmpty());
        var exchange = proxy.getMessageExchange(id, 42L);
        assertEquals(Response.FAILURE, exchange.getResponse());
        assertTrue(exchange.isNotFound(), exchange.getErrorMessage());
        var activity = proxy.getActivityLogs();
        assertEquals(Response.SUCCESS, activity.getResponse(), activity.getErrorMessage());
    }

    @Test
    void tagsAndUntagsDeploymentsAndUpdatesMetadata() throws Exception {
        String id = deploy().getDeploymentID();
        DeploymentTag tag = new DeploymentTag("payments");
        assertEquals(Response.SUCCESS, proxy.createDeploymentTag(tag).getResponse());
        assertTrue(proxy.getDeploymentTags().getDeploymentTags().stream().anyMatch(t -> t.getName().equals("payments")));

        var tagged = proxy.assignTag(id, tag);
        assertEquals(Response.SUCCESS, tagged.getResponse(), tagged.getErrorMessage());
        assertTrue(proxy.getDeploymentTagsUsage().getDeploymentTagUsageList().stream()
                .anyMatch(usage -> usage.getTag().getName().equals("payments") && usage.getCount() == 1));
        assertEquals(Response.SUCCESS, proxy.unassignTag(id, tag).getResponse());
        assertEquals(Response.SUCCESS, proxy.deleteDeploymentTag(tag).getResponse());

        // only a stored value changes: the deployment is not running, so nothing binds the port
        var metadata = proxy.updateMetadata(id, new DeploymentMetadata(18181, true));
        assertEquals(Response.SUCCESS, metadata.getResponse(), metadata.getErrorMessage());
        // Port and auto-start are read back from the summary the server returned.
        assertEquals(18181, VirtItemHelper.getPortFrom(metadata.getDeploymentSummary().getVirtItem()));
        assertTrue(VirtItemHelper.isAutoStartVirt(metadata.getDeploymentSummary().getVirtItem()));
    }
}
