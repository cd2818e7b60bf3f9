/*
 * Builds one shared Guice injector for resource tests, and fakes the JAX-RS and servlet inputs
 * needed to call resource methods directly. The first call of injector() points user.home at a
 * fresh temporary directory and writes a config file there. It then fills a configuration object,
 * hands it to the container, initializes the database and adds the admin user, and only after that
 * opens Jdbi and binds everything. Later calls return the same injector, so tests in one JVM share
 * one database and one user store. body, as and request turn a response into text and stand in for
 * the caller's identity and the HTTP request.
 */
package com.welvitro.virtserver.resources;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.virtserver.config.VirtServerConfiguration;
import com.welvitro.virtserver.config.VirtServerConfigurationContainer;
import com.welvitro.virtserver.db.DatabaseInitializer;
import com.welvitro.virtserver.db.JdbiUtils;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.db.dao.AuditDAO;
import com.welvitro.virtserver.db.dao.BlackListDAO;
import com.welvitro.virtserver.db.dao.DeploymentDAO;
import com.welvitro.virtserver.db.dao.GroupDAO;
import com.welvitro.virtserver.db.dao.RoleDAO;
import com.welvitro.virtserver.db.dao.StatisticsDAO;
import com.welvitro.virtserver.db.dao.UsageEventsDAO;
import com.welvitro.virtserver.db.dao.UserDAO;
import com.welvitro.virtserver.db.users.UserSource;
import com.welvitro.virtserver.db.users.VirtServerUsers;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;
import jakarta.ws.rs.core.StreamingOutput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Principal;
import java.util.List;

import org.jdbi.v3.core.Jdbi;

/**
 * The server's database start (config, Liquibase changelog, users) on an in-memory H2 database,
 * and the resources' Guice bindings as the server module makes them, once per test run.
 */
public final class VirtServerTestWiring {
    /**
     * Login and password of the administrator that injector() adds with the DEFAULT_USER and ADMIN
     * roles.
     */
    static final String ADMIN = "admin";
    static final String ADMIN_PASSWORD = "Admin123";

    /**
     * Built once and then reused; it is only read and written inside the synchronized injector()
     * method.
     */
    private static Injector injector;
    /**
     * Path of the YAML file written into the temporary home; it stays null until injector() has
     * run and is never reset.
     */
    static Path configFile;

    private VirtServerTestWiring() {
    }

    public static synchronized Injector injector() throws Exception {
        // Later calls, from any test class, get the first injector, so data written by one test is
        // visible to the next. The method is synchronized so that two threads cannot build it
        // twice.
        if (injector != null) {
            return injector;
        }
        Path home = Files.createTempDirectory("virtserver-test-home");
        // Set first, so anything later in this method that reads user.home sees the temporary
        // directory rather than the real home.
        System.setProperty("user.home", home.toString());
        configFile = home.resolve("virt-server.yml");
        // The file names the same in-memory URL as the configuration object below, so both point
        // at one database.
        Files.writeString(configFile, "database:\n  url: jdbc:h2:mem:virtserver-test\n");

        VirtServerConfiguration configuration = new VirtServerConfiguration();
        configuration.getDataSourceFactory().setDriverClass("org.h2.Driver");
        // A named in-memory H2 database: every connection in this JVM with this URL reaches the
        // same database, as long as at least one connection to it stays open.
        configuration.getDataSourceFactory().setUrl("jdbc:h2:mem:virtserver-test");
        configuration.getDataSourceFactory().setUser("sa");
        configuration.getDataSourceFactory().setPassword("");
        configuration.getVirtSecurityConfiguration().setLockoutTimeout(60_000L);
        configuration.getVirtServer().setMaxActivityLog(100);
        VirtServerConfigurationContainer container = new VirtServerConfigurationContainer(configFile.toString());
        // The container takes the filled configuration. It is bound below both as its own type and
        // as ConfigurationContainer, so either injection point gets this one object.
        container.transferConfiguration(configuration);

        DatabaseInitializer.initializeDb(configuration);
        // Adds the admin to the process-wide VirtServerUsers singleton. The binding below reuses
        // that same instance, so injected resources see this admin.
        VirtServerUsers.getInstance().addUser(ADMIN, ADMIN_PASSWORD, true, List.of(Role.DEFAULT_USER, Role.ADMIN), "", "", "", UserSource.LOCAL);

        // Takes the URL back from the configuration, so Jdbi opens the same in-memory database
        // that the initializer prepared.
        Jdbi jdbi = JdbiUtils.createJdbi(configuration.getDataSourceFactory().getUrl(), "sa", "");
        injector = Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                install(new ReadyApiCoreModule());
                bind(VirtServerConfiguration.class).toInstance(configuration);
                bind(VirtServerConfigurationContainer.class).toInstance(container);
                bind(ConfigurationContainer.class).toInstance(container);
                bind(VirtServerUsers.class).toInstance(VirtServerUsers.getInstance());
            }

            // Bound under the name svp-db, so only injection points asking for @Named("svp-db")
            // Jdbi get this instance; no unnamed Jdbi is bound.
            @Provides @Singleton @Named("svp-db") Jdbi jdbi() {
                return jdbi;
            }

            // Each DAO is an on-demand Jdbi proxy. It opens a handle for each method call and
            // closes it afterwards, so one singleton instance can serve every test.
            @Provides @Singleton UserDAO userDAO() {
                return jdbi.onDemand(UserDAO.class);
            }

            @Provides @Singleton BlackListDAO blackListDAO() {
                return jdbi.onDemand(BlackListDAO.class);
            }

            @Provides @Singleton RoleDAO roleDAO() {
                return jdbi.onDemand(RoleDAO.class);
            }

            @Provides @Singleton GroupDAO groupDAO() {
                return jdbi.onDemand(GroupDAO.class);
            }

            @Provides @Singleton DeploymentDAO deploymentDAO() {
                return jdbi.onDemand(DeploymentDAO.class);
            }

            @Provides @Singleton StatisticsDAO statisticsDAO() {
                return jdbi.onDemand(StatisticsDAO.class);
            }

            @Provides @Singleton UsageEventsDAO usageEventsDAO() {
                return jdbi.onDemand(UsageEventsDAO.class);
            }

            @Provides @Singleton AuditDAO auditDAO() {
                return jdbi.onDemand(AuditDAO.class);
            }
        });
        return injector;
    }

    /**
     * The response body as text (the resources answer with strings or streamed JSON).
     */
    public static String body(Response response) throws Exception {
        Object entity = response.getEntity();
        // A streamed entity is written into memory and decoded as UTF-8. Any other entity,
        // including null, goes through String.valueOf, so a missing entity gives the text "null".
        if (entity instanceof StreamingOutput) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ((StreamingOutput) entity).write(out);
            return out.toString(StandardCharsets.UTF_8);
        }
        return String.valueOf(entity);
    }

    /**
     * The principal's name is the given login. The context reports no role, an insecure channel
     * and BASIC as the scheme.
     */
    public static SecurityContext as(String login) {
        return new SecurityContext() {
            public Principal getUserPrincipal() {
                // A lambda is enough here, because getName is Principal's only abstract method.
                return () -> login;
            }

            public boolean isUserInRole(String role) {
                return false;
            }

            public boolean isSecure() {
                return false;
            }

            public String getAuthenticationScheme() {
                return BASIC_AUTH;
            }
        };
    }

    /**
     * A request from this machine with the given Client header (or none).
     */
    public static HttpServletRequest request(String client) {
        // With an empty body, the input stream reports finished at once and read returns -1.
        return request(client, "");
    }

    /**
     * A request from this machine with the given Client header (or none) and JSON body.
     */
    static HttpServletRequest request(String client, String body) {
        ByteArrayInputStream in = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
        ServletInputStream input = new ServletInputStream() {
            public boolean isFinished() {
                // Finished once every byte has been read; for an empty body this holds from the
                // start.
                return in.available() == 0;
            }

            public boolean isReady() {
                return true;
            }

            // The listener is dropped; reads are blocking and are served from memory.
            public void setReadListener(ReadListener readListener) {
            }

            public int read() {
                // Returns -1 at the end of the body, as InputStream requires.
                return in.read();
            }
        };
        // The dynamic proxy answers only four methods and returns null for all others. A proxied
        // method with a primitive return type, such as getContentLength, would therefore throw a
        // NullPointerException when called.
        return (HttpServletRequest) Proxy.newProxyInstance(VirtServerTestWiring.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "getRemoteAddr", "getRemoteHost" -> "127.0.0.1";
                    // Header names are matched without regard to case. Only Client is answered,
                    // and a null client means the header is absent.
                    case "getHeader" -> "Client".equalsIgnoreCase((String) args[0]) ? client : null;
                    case "getInputStream" -> input;
                    default -> null;
                });
    }
}
