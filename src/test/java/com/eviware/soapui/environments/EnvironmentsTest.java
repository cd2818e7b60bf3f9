/*
 * Exercises the environment model of a project without any screens. It covers adding, cloning,
 * removing, reordering and activating environments, and checks that these changes survive a save
 * and reload. It also covers the default environment's rules, the move up and move down actions,
 * service endpoints, property lookup per environment, property expansion, and a real HTTP request
 * sent through the active environment. reload writes the project into the temporary folder and
 * reads it back as a new project, so assertions on the result test the saved form. The last test
 * records what a local HttpServer receives.
 */
package com.eviware.soapui.environments;

import com.eviware.soapui.config.ServiceConfig;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.actions.environment.AbstractNewEnvironmentAction;
import com.eviware.soapui.impl.wsdl.actions.environment.MoveEnvironmentDownAction;
import com.eviware.soapui.impl.wsdl.actions.environment.MoveEnvironmentUpAction;
import com.eviware.soapui.impl.wsdl.panels.environment.CreateEnvironmentDialog;
import com.eviware.soapui.impl.wsdl.panels.project.EnvironmentsPanel;
import com.eviware.soapui.impl.wsdl.panels.project.EnvironmentsPanelSelectionProvider;
import com.eviware.soapui.model.environment.DefaultEnvironment;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.environment.EnvironmentImpl;
import com.eviware.soapui.model.propertyexpansion.DefaultPropertyExpansionContext;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.support.ProjectListenerAdapter;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EnvironmentsTest {

    /**
     * A new folder for each test; reload writes its project file here.
     */
    @TempDir
    File dir;

    /**
     * Environment names in the project's list order, which the reorder tests compare against.
     */
    private static List<String> names(WsdlProjectPro project) {
        return project.getEnvironmentList().stream().map(Environment::getName).collect(Collectors.toList());
    }

    /**
     * Always uses the same file name, so a second reload in the same test overwrites the first
     * file.
     */
    private WsdlProjectPro reload(WsdlProjectPro project) throws Exception {
        File file = new File(dir, "project.xml");
        project.saveIn(file);
        return new WsdlProjectPro(file.getAbsolutePath());
    }

    @Test
    void addCloneRemoveReorderAndSwitchAreSavedInTheProject() throws Exception {
        WsdlProjectPro project = new WsdlProjectPro();
        List<String> added = new ArrayList<>();
        // The listener is added before any environment is created, yet added ends up holding only
        // Stage. As the assertion shows, environmentAdded fires for a clone and not for
        // addNewEnvironment.
        project.addProjectListener(new ProjectListenerAdapter() {
            @Override
            public void environmentAdded(Environment environment) {
                added.add(environment.getName());
            }
        });
        EnvironmentImpl dev = project.addNewEnvironment("Dev");
        project.addNewEnvironment("Prod");
        project.addNewEnvironment("QA");
        dev.addNewProperty("host", "dev.local");

        // The clone copies Dev's properties, but setting host on the clone leaves Dev's value as
        // it was, and the clone gets its own id.
        EnvironmentImpl stage = dev.clone("Stage");
        stage.addNewProperty("host", "stage.local");
        assertEquals("dev.local", dev.getProperty("host").getValue());
        assertFalse(stage.getId().equals(dev.getId()));
        assertEquals(List.of("Stage"), added);

        // The list is Dev, Prod, QA, Stage at this point. Moving Prod to index 0 gives Prod, Dev,
        // QA, Stage, and removing QA below leaves Prod, Dev, Stage, the order checked after
        // reload.
        assertTrue(project.setEnvironmentIndex(project.getEnvironmentByName("Prod"), 0));
        project.setActiveEnvironment("Stage");
        project.removeEnvironmentByName("QA");

        WsdlProjectPro loaded = reload(project);
        assertEquals(List.of("Prod", "Dev", "Stage"), names(loaded));
        assertEquals("Stage", loaded.getActiveEnvironment().getName());
        // The two-argument getProperty reads a property as the named environment holds it.
        assertEquals("stage.local", loaded.getProperty("host", "Stage").getValue());
    }

    @Test
    void removingTheActiveEnvironmentMakesTheDefaultOneActive() {
        WsdlProjectPro project = new WsdlProjectPro();
        project.addNewEnvironment("Dev");
        project.setActiveEnvironment("Dev");
        List<Environment> switched = new ArrayList<>();
        project.addProjectListener(new ProjectListenerAdapter() {
            @Override
            public void environmentSwitched(Environment environment) {
                switched.add(environment);
            }
        });
        // Removing the active environment fires environmentSwitched once, with the shared default
        // instance as the new active one.
        project.removeEnvironmentByName("Dev");
        assertEquals(List.of(DefaultEnvironment.getInstance()), switched);
        // The environment count does not include the default environment.
        assertEquals(0, project.getEnvironmentCount());
        // The default environment has no place in the list, so setting its index fails.
        assertFalse(project.setEnvironmentIndex(DefaultEnvironment.getInstance(), 0));
    }

    @Test
    void reservedNamesMatchTheDefaultEnvironmentAndTheActiveSuffix() {
        assertTrue(CreateEnvironmentDialog.isPredefineEnvironmentName(DefaultEnvironment.NAME));
        // Only the suffix with its leading space is stripped. The form without a space is left
        // whole.
        assertEquals("Prod", EnvironmentsPanel.removeEnvironmentSuffix("Prod (active)"));
        assertEquals("Prod(active)", EnvironmentsPanel.removeEnvironmentSuffix("Prod(active)"));
    }

    @Test
    void moveActionsReorderAndStopAtTheEnds() {
        WsdlProjectPro project = new WsdlProjectPro();
        project.addNewEnvironment("A");
        project.addNewEnvironment("B");
        project.addNewEnvironment("C");
        String[] selected = {"C"};
        List<Integer> updates = new ArrayList<>();
        EnvironmentsPanelSelectionProvider provider = new EnvironmentsPanelSelectionProvider() {
            public String getSelectedEnvironment() {
                return selected[0];
            }

            public String getSelectedEnvironmentRealName() {
                return selected[0];
            }

            public EnvironmentImpl getEnvironmentImpl() {
                return (EnvironmentImpl) project.getEnvironmentByName(selected[0]);
            }

            public void updateList(int index) {
                updates.add(index);
            }
        };
        // C is already last, so moving it down changes nothing and records no update.
        new MoveEnvironmentDownAction(project, provider).actionPerformed(null);
        assertEquals(List.of("A", "B", "C"), names(project));

        // Moving C up swaps it with B, giving A, C, B, and records 1 as the new index.
        new MoveEnvironmentUpAction(project, provider).actionPerformed(null);
        assertEquals(List.of("A", "C", "B"), names(project));

        selected[0] = "A";
        // A is first, so moving it up changes nothing. Moving it down then swaps it with C, giving
        // C, A, B, and records 1 again. updates therefore reads 1, 1.
        new MoveEnvironmentUpAction(project, provider).actionPerformed(null);
        new MoveEnvironmentDownAction(project, provider).actionPerformed(null);
        assertEquals(List.of("C", "A", "B"), names(project));
        assertEquals(List.of(1, 1), updates);
    }

    @Test
    void serviceEndpointOfAnEnvironmentIsFoundByNameAndKind() throws Exception {
        WsdlProjectPro project = new WsdlProjectPro();
        EnvironmentImpl dev = project.addNewEnvironment("Dev");
        dev.addNewService("Petstore", ServiceConfig.Type.REST);
        // The endpoint is written straight into the first service's config, without going through
        // Service.
        dev.getConfig().getServiceArray(0).addNewEndpoint().setStringValue("http://127.0.0.1:8080/api");

        Environment loaded = reload(project).getEnvironmentByName("Dev");
        assertEquals("http://127.0.0.1:8080/api",
                loaded.getService("Petstore", ServiceConfig.Type.REST).getEndpoint().getConfig().getStringValue());
        // Lookup matches both the name and the kind, so the same name with SOAP finds nothing.
        assertNull(loaded.getService("Petstore", ServiceConfig.Type.SOAP));
    }

    @Test
    void propertiesOfTheDefaultEnvironmentAreTheProjectProperties() {
        WsdlProjectPro project = new WsdlProjectPro();
        project.addProperty("token");
        project.getProperty("token").setValue("p");
        EnvironmentImpl dev = project.addNewEnvironment("Dev");
        dev.addNewProperty("token", "d");

        // The default environment's copy of a property is the project property itself, so writing
        // Dev's value "d" into it changes the project's value.
        project.getProperty("token", DefaultEnvironment.NAME).setValue(project.getProperty("token", "Dev").getValue());
        assertEquals("d", project.getProperty("token").getValue());
        // A property the environment lacks, or an environment that does not exist, both give null.
        assertNull(project.getProperty("other", "Dev"));
        assertNull(project.getProperty("token", "Missing"));
    }

    @Test
    void expansionsReadTheActiveEnvironmentsValueOfAProjectProperty() {
        WsdlProjectPro project = new WsdlProjectPro();
        project.addProperty("host");
        project.getProperty("host").setValue("localhost");
        project.addNewEnvironment("Dev").addNewProperty("host", "dev.local");
        project.addNewEnvironment("Empty");
        DefaultPropertyExpansionContext context = new DefaultPropertyExpansionContext(project);

        // With no environment active, ${#Project#host} expands to the project's own value.
        assertEquals("http://localhost/a", PropertyExpander.expandProperties(context, "http://${#Project#host}/a"));
        project.setActiveEnvironment("Dev");
        assertEquals("http://dev.local/a", PropertyExpander.expandProperties(context, "http://${#Project#host}/a"));
        project.setActiveEnvironment("Empty");
        // Empty is active but has no host, so the expansion falls back to the project value
        // "localhost".
        assertEquals("http://localhost/a", PropertyExpander.expandProperties(context, "http://${#Project#host}/a"));
    }

    /**
     * Exposes addEnvironment, the shared add step. actionPerformed is left empty because the test
     * never needs the action's own interface.
     */
    private static class NewEnvironment extends AbstractNewEnvironmentAction {
        boolean add(WsdlProjectPro project, String name) {
            return addEnvironment(project, name);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
        }
    }

    @Test
    void aNewEnvironmentGetsTheProjectsPropertyAndResourceNamesWithoutValues() {
        WsdlProjectPro project = new WsdlProjectPro();
        project.addProperty("host");
        project.getProperty("host").setValue("localhost");
        project.getDatabaseConnectionContainer().addResource("orders");
        project.getJmsServerContainer().addResource("broker");
        List<String> added = new ArrayList<>();
        project.addProjectListener(new ProjectListenerAdapter() {
            @Override
            public void environmentAdded(Environment environment) {
                added.add(environment.getName());
            }
        });

        // The name is trimmed, so the environment is found as "Test".
        assertTrue(new NewEnvironment().add(project, " Test "));
        EnvironmentImpl test = (EnvironmentImpl) project.getEnvironmentByName("Test");
        assertEquals(List.of("Test"), added);
        // The project's properties reach the new environment by name only, each with an empty
        // value.
        assertEquals("", test.getProperty("host").getValue());
        assertEquals("orders", test.getDatabaseConnectionContainer().getResourceList().get(0).getName());
        assertEquals("broker", test.getJmsServerContainer().getResourceList().get(0).getName());
        // The resource names are copied into the environment's own containers, so the project
        // still has one database connection.
        assertEquals(1, project.getDatabaseConnectionContainer().getResourceList().size());
    }

    @Test
    void aRequestRunsAgainstTheActiveEnvironmentsEndpointWithItsPropertiesAndCredentials() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the
        // endpoints.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> seen = new ArrayList<>();
        server.createContext("/", exchange -> {
            // Records the path, the Authorization header (null when absent) and the body of each
            // request, in arrival order.
            seen.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // -1 answers with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            WsdlProjectPro project = new WsdlProjectPro();
            project.addProperty("who");
            project.getProperty("who").setValue("project");
            AbstractRestService service = (AbstractRestService) project.addNewInterface("Petstore", "rest");
            service.addEndpoint("http://127.0.0.1:" + server.getAddress().getPort() + "/default");
            RestRequest request = service.addNewMethod("/pets", RestRequestInterface.HttpMethod.POST).addNewRequest("r");
            request.setRequestContent("hello ${#Project#who}");
            EnvironmentImpl dev = project.addNewEnvironment("Dev");
            dev.addNewProperty("who", "dev");
            dev.addNewProperty("base", "dev-api");
            dev.addNewService("Petstore", ServiceConfig.Type.REST);
            // The environment endpoint holds an expansion that is resolved at send time from the
            // active environment.
            dev.getConfig().getServiceArray(0).addNewEndpoint()
                    .setStringValue("http://127.0.0.1:" + server.getAddress().getPort() + "/${#Project#base}");
            dev.getConfig().getServiceArray(0).getEndpoint().setUsername("alice");
            dev.getConfig().getServiceArray(0).getEndpoint().setPassword("pw");

            // The first send has no active environment, so it goes to the service's /default
            // endpoint with the project's value and no credentials.
            request.submit();
            project.setActiveEnvironment("Dev");
            // After switching to Dev, the send uses Dev's expanded endpoint, its value for who,
            // and a Basic header built from its credentials.
            request.submit();

            assertEquals(List.of("/default/pets null hello project",
                    "/dev-api/pets Basic YWxpY2U6cHc= hello dev"), seen);
        } finally {
            // In finally, so the server's port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
