/*
 * Tests the API import dialog (file, URL and registry tabs), the create-definition dialog, the
 * quick-start wizard, the resource dialog and API discovery by building each one on the Swing
 * event thread, filling its fields and clicking its buttons. setUp installs a core whose settings
 * file sits in the temporary directory, starts a local HTTP server that serves a sample OpenAPI
 * document at /pets.json and a registry-style listing at /apis, and starts a daemon thread that
 * records and disposes any option pane. tearDown stops the watcher and the server, disposes every
 * window, then restores the previous core and workspace. Tests check the recorded messages to see
 * what the dialogs reported to the user.
 */
package com.welvitro.ready.ui.project;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenService;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.support.PathUtils;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ui.common.dialog.additem.ChannelCurator;
import com.eviware.soapui.ui.common.dialog.additem.ManageResourcesDialog;
import com.eviware.soapui.ui.common.dialog.additem.ResourceItem;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.WizardDialog;
import com.welvitro.ready.ui.actions.file.QuickCreateFunctionalTestAction;
import com.welvitro.ready.ui.project.discoverapi.DiscoverAPIDialog;
import com.welvitro.ready.ui.project.importapi.ImportApiDialog;
import com.welvitro.soapui.ui.components.filechooser.FileHintTextField;
import com.welvitro.soapui.ui.components.textfield.hinttextfield.HintTextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The project creation and import dialogs and the quick-start wizard, driven through their own
 * components (under Xvfb). Message boxes the dialogs pop up are read and closed by a watcher.
 */
class ProjectDialogsTest {
    /**
     * Settings, workspace and project files for each test go in this fresh directory.
     */
    @TempDir
    Path dir;

    /**
     * The global core and workspace are saved so tearDown can put them back after tests that
     * replace them.
     */
    private SoapUICore previousCore;
    private Workspace previousWorkspace;
    private HttpServer server;
    /**
     * The list is synchronized because the watcher thread adds to it while the test thread reads
     * it; tests compare entries by position, in the order the boxes appeared.
     */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    /**
     * The field is volatile so the watcher loop sees tearDown's write and stops.
     */
    private volatile boolean watching = true;
    private Thread watcher;

    @BeforeEach
    void setUp() throws Exception {
        previousCore = ApplicationEnvironment.getSoapUICore();
        previousWorkspace = ApplicationEnvironment.getWorkspace();
        // A settings file in the temporary directory keeps values the dialogs remember, such as
        // the chosen definition type, out of any real settings.
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(dir.resolve("settings.xml").toString()), false);
        // Port 0 asks the system for a free port and a backlog of 0 means the system default;
        // url() reads back the actual port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pets.json", exchange -> {
            byte[] body;
            // The resource is read again on each request; it is the same document the file-import
            // test copies to disk.
            try (InputStream in = getClass().getResourceAsStream("/import/pets-openapi.json")) {
                body = in.readAllBytes();
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // The listing holds one API named Pets whose Swagger property points to /pets.json on this
        // server, so an import from the registry tab ends up with that URL as its definition.
        server.createContext("/apis", exchange -> {
            byte[] body = ("{\"apis\":[{\"name\":\"Pets\",\"properties\":[{\"type\":\"Swagger\",\"url\":\""
                    + url("/pets.json") + "\"},{\"type\":\"X-Version\",\"value\":\"1.0\"}]}]}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The thread is a daemon so it cannot keep the JVM alive.
        watcher = new Thread(this::closeMessageBoxes, "message-box-watcher");
        watcher.setDaemon(true);
        watcher.start();
    }

    @AfterEach
    void tearDown() throws Exception {
        // The watcher is stopped and joined before windows are disposed, so it is not closing
        // dialogs while tearDown disposes them.
        watching = false;
        watcher.join();
        server.stop(0);
        // Every window is disposed so no dialog carries over into the next test.
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
        ApplicationEnvironment.setSoapUICore(previousCore, true);
        ApplicationEnvironment.setWorkspace(previousWorkspace);
    }

    /**
     * Every 50 ms, this scans the showing dialogs on the event thread, records the message of any
     * dialog that contains an option pane, and disposes that dialog. Because a modal message box
     * blocks the click that opened it, disposing it here is what lets click return. Any exception,
     * including an interrupted sleep, ends the loop.
     */
    private void closeMessageBoxes() {
        while (watching) {
            try {
                SwingUtilities.invokeAndWait(() -> {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog && window.isShowing()) {
                            JOptionPane pane = find((JDialog) window, JOptionPane.class, c -> true);
                            if (pane != null) {
                                // String.valueOf also copes with a message that is not a String.
                                messages.add(String.valueOf(pane.getMessage()));
                                window.dispose();
                            }
                        }
                    }
                });
                Thread.sleep(50);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Runs the callable on the event thread, waits for it, and rethrows any Exception it threw,
     * including runtime ones, on the caller's thread.
     */
    private static <T> T onEdt(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /**
     * Searches depth-first in component order and returns the first component of the type that
     * passes the test, or null if none does.
     */
    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches the button text exactly and returns null when no button has that text.
     */
    private static AbstractButton button(Container root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** Clicks the button later on the event thread and returns once the click (and any message box it opened) is done. */
    private void click(AbstractButton button) throws Exception {
        // This must not be called from the event thread itself, because invokeAndWait throws an
        // Error there.
        SwingUtilities.invokeAndWait(button::doClick);
    }

    /**
     * With an empty path this gives the server root, which serves as the registry base and as the
     * expected service endpoint.
     */
    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    void importDialogImportsADefinitionFileFromMyComputer() throws Exception {
        Path definition = dir.resolve("pets.json");
        // The definition is copied to a real file so the dialog gets a filesystem path.
        try (InputStream in = getClass().getResourceAsStream("/import/pets-openapi.json")) {
            Files.copy(in, definition);
        }
        WsdlProject project = new WsdlProject();
        ImportApiDialog dialog = onEdt(() -> new ImportApiDialog(project));
        onEdt(() -> {
            find(dialog, FileHintTextField.class, f -> true).getTextField().setText(definition.toString());
            return null;
        });

        click(button(dialog, "Import API"));

        assertEquals(1, project.getInterfaceCount());
        assertTrue(project.getInterfaceByName("Pets") instanceof AbstractRestService);
        // A successful import closes and disposes the dialog.
        assertFalse(dialog.isDisplayable());
        // The definition type used for the my-computer tab is remembered in the temporary settings
        // under this key.
        assertEquals("OpenAPI/Swagger", ApplicationEnvironment.getSettings().getString("ImportApiDialogModel.myComputer@definitionType", null));
    }

    @Test
    void importDialogImportsADefinitionFromAUrl() throws Exception {
        WsdlProject project = new WsdlProject();
        ImportApiDialog dialog = onEdt(() -> new ImportApiDialog(project));
        onEdt(() -> {
            // Tab index 1 is the URL tab; the indices depend on the order of the dialog's tabs.
            find(dialog, JTabbedPane.class, t -> true).setSelectedIndex(1);
            find(dialog, HintTextField.class, f -> true).setText(url("/pets.json"));
            return null;
        });

        click(button(dialog, "Import API"));

        assertEquals(1, project.getInterfaceCount());
        assertEquals(url("/pets.json"), project.getInterfaceByName("Pets").getDefinition());
        // A successful URL import must pop up no message box.
        assertTrue(messages.isEmpty());
    }

    @Test
    void swaggerHubTabImportsAnApiFoundInTheRegistry() throws Exception {
        WsdlProject project = new WsdlProject();
        ImportApiDialog dialog = onEdt(() -> new ImportApiDialog(project));
        onEdt(() -> {
            // Tab 2 is the registry tab. Its base-URL field is found by its default text and
            // pointed at this server's root so the search reaches /apis.
            find(dialog, JTabbedPane.class, t -> true).setSelectedIndex(2);
            find(dialog, JTextField.class, f -> f.getText().equals("https://api.swaggerhub.com")).setText(url(""));
            return null;
        });
        click(button(dialog, "Search"));
        // the search reads the registry off the event thread
        JList<?> found = onEdt(() -> find(dialog, JList.class, l -> true));
        // The test polls up to 100 times at 20 ms, about two seconds, reading the list size on the
        // event thread each time.
        for (int i = 0; i < 100 && onEdt(() -> found.getModel().getSize()) == 0; i++) {
            Thread.sleep(20);
        }
        onEdt(() -> {
            found.setSelectedIndex(0);
            return null;
        });

        click(button(dialog, "Import API"));

        assertEquals(url("/pets.json"), project.getInterfaceByName("Pets").getDefinition());
        assertFalse(dialog.isDisplayable());
    }

    @Test
    void anUnreachableUrlIsReportedAndTheDialogStaysOpen() throws Exception {
        int port;
        // Binding to port 0 and then closing the socket yields a port with nothing listening on it
        // when the import tries it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WsdlProject project = new WsdlProject();
        ImportApiDialog dialog = onEdt(() -> new ImportApiDialog(project));
        onEdt(() -> {
            find(dialog, JTabbedPane.class, t -> true).setSelectedIndex(1);
            find(dialog, HintTextField.class, f -> true).setText("http://127.0.0.1:" + port + "/pets.json");
            return null;
        });

        click(button(dialog, "Import API"));

        assertEquals(0, project.getInterfaceCount());
        // After a failed import, the dialog stays open.
        assertTrue(dialog.isDisplayable());
        assertEquals(1, messages.size());
        // Exactly one message is shown, and it names the URL that failed, including the port.
        assertTrue(messages.get(0).startsWith("Could not read an OpenAPI or Swagger definition from http://127.0.0.1:" + port));
    }

    @Test
    void aUrlThatIsNotAUrlIsRefusedBeforeImporting() throws Exception {
        WsdlProject project = new WsdlProject();
        ImportApiDialog dialog = onEdt(() -> new ImportApiDialog(project));
        onEdt(() -> {
            find(dialog, JTabbedPane.class, t -> true).setSelectedIndex(1);
            // "pets.json" has no scheme, so it is refused with a message before any import is
            // attempted.
            find(dialog, HintTextField.class, f -> true).setText("pets.json");
            return null;
        });

        click(button(dialog, "Import API"));

        assertEquals(List.of("Please specify the URL of the definition"), messages);
        assertEquals(0, project.getInterfaceCount());
    }

    @Test
    void createApiDefinitionDialogAddsRestAndKafkaServicesThatAreKeptInTheProjectFile() throws Exception {
        WsdlProject project = new WsdlProject();
        // Both passes add to the same project. The dialog is made non-modal so setVisible returns
        // and the test can drive it.
        for (String protocol : new String[] {"REST", "Kafka"}) {
            CreateApiDefinitionDialog dialog = onEdt(() -> {
                CreateApiDefinitionDialog d = new CreateApiDefinitionDialog(project);
                d.setModal(false);
                d.setVisible(true);
                return d;
            });
            onEdt(() -> {
                find(dialog, JTextField.class, f -> true).setText(protocol + " API");
                find(dialog, JComboBox.class, c -> true).setSelectedItem(protocol);
                return null;
            });
            // The root pane's default button is clicked, as pressing Enter would.
            click(dialog.getRootPane().getDefaultButton());
        }

        File file = dir.resolve("created-project.xml").toFile();
        // Saving and reloading from disk shows that both kinds of service are kept in the project
        // file.
        project.saveIn(file);
        WsdlProject loaded = new WsdlProject(file.getAbsolutePath());
        assertTrue(loaded.getInterfaceByName("REST API") instanceof AbstractRestService);
        assertTrue(loaded.getInterfaceByName("Kafka API") instanceof MessageDrivenService);
    }

    @Test
    void quickStartWizardImportsTheDefinitionAndCreatesATestCaseInTheChosenProject() throws Exception {
        WorkspaceImpl workspace = new WorkspaceImpl(dir.resolve("workspace.xml").toString());
        WsdlProject project = workspace.createProject("Shop", dir.resolve("shop-project.xml").toFile());
        // The workspace holding Shop is set as the application workspace for the wizard to use.
        ApplicationEnvironment.setWorkspace(workspace);
        WizardDialog wizard = onEdt(() -> new QuickCreateFunctionalTestAction()
                .getWizardDialog(QuickCreateFunctionalTestAction.DEFINITION_OPTION));
        onEdt(() -> {
            find(wizard, JTextField.class, f -> true).setText(url("/pets.json"));
            return null;
        });

        // Four Next clicks lead to the page with Finish; this count must match the wizard's pages.
        for (int step = 0; step < 4; step++) {
            click(button(wizard, "Next"));
        }
        click(button(wizard, "Finish"));

        assertFalse(wizard.isDisplayable());
        assertTrue(project.getInterfaceByName("Pets") instanceof AbstractRestService);
        // Reloading from disk shows the wizard saved the project file with one interface and a
        // test case of two steps.
        WsdlProject saved = new WsdlProject(dir.resolve("shop-project.xml").toString());
        assertEquals(1, saved.getInterfaceCount());
        assertEquals(2, saved.getTestSuiteList().get(0).getTestCaseList().get(0).getTestStepList().size());
    }

    @Test
    void manageResourcesDialogRefusesADuplicateRowAndAnExistingOperation() throws Exception {
        // In this curator, a blank name is invalid, the only existing channel is the one whose
        // normalized path equals /orders, and only its Publish operation exists.
        ChannelCurator curator = new ChannelCurator() {
            public boolean isValidChannelName(String name) {
                return !name.isBlank();
            }

            public boolean containsChannel(String name) {
                return PathUtils.normalizePathExtended(name).equals("/orders");
            }

            public boolean containsChannelItem(String name, String item) {
                return containsChannel(name) && item.equals("Publish");
            }
        };
        ManageResourcesDialog dialog = onEdt(() -> {
            ManageResourcesDialog d = new ManageResourcesDialog("Add Channels");
            d.setItemName("channel");
            d.setPropertyTitle("Operations");
            d.setPropertyItems(List.of("Publish", "Subscribe"));
            d.setDefaultSelectedItems(Set.of("Publish"));
            d.setAddItemButtonTitle("Add channel");
            d.setChannelCurator(curator);
            d.setModal(false);
            d.setVisible(true);
            return d;
        });
        onEdt(() -> {
            find(dialog, JTextField.class, f -> true).setText("orders");
            return null;
        });
        // "orders" with the default selection Publish already exists, so Add is refused with a
        // message and no result items are set.
        click(button(dialog, "Add"));
        assertEquals(List.of("The \"orders\" with \"Publish\" already exists."), messages);
        assertNull(dialog.getResultItems());

        click(button(dialog, "Add channel"));
        onEdt(() -> {
            List<JTextField> fields = new ArrayList<>();
            collect(dialog, JTextField.class, fields);
            // Index 1 is the second row's name field, found in depth-first order. "/orders/"
            // clashes with the first row's "orders", so it is refused as not unique; this is the
            // second recorded message.
            fields.get(1).setText("/orders/");
            return null;
        });
        click(button(dialog, "Add"));
        assertEquals("The channel with value \"/orders/\" must be unique.", messages.get(1));

        onEdt(() -> {
            List<JTextField> fields = new ArrayList<>();
            collect(dialog, JTextField.class, fields);
            // With both rows renamed to new channels, Add succeeds and returns both rows.
            fields.get(0).setText("payments");
            fields.get(1).setText("refunds");
            return null;
        });
        click(button(dialog, "Add"));
        List<ResourceItem> items = dialog.getResultItems();
        assertEquals(2, items.size());
        assertEquals("refunds", items.get(1).getResourceName());
        // The added row took the default selection, Publish.
        assertEquals(Set.of("Publish"), items.get(1).getSelectedOperations());
        assertTrue(dialog.isOkClick());
    }

    @Test
    void discoverApiRecordsRequestsThroughTheProxyAndAddsThemAsRestResources() throws Exception {
        WsdlProjectPro project = new WsdlProjectPro();
        DiscoverAPIDialog dialog = onEdt(() -> {
            DiscoverAPIDialog d = new DiscoverAPIDialog(project);
            d.setModal(false);
            d.setVisible(true);
            return d;
        });
        click(button(dialog, "Add API"));
        // Add API opens a showing dialog titled "API Discovery", which is found among the open
        // windows.
        JDialog recording = onEdt(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && "API Discovery".equals(((JDialog) window).getTitle())) {
                    return (JDialog) window;
                }
            }
            return null;
        });
        // The recording label contains the proxy's loopback host and port, and the port is read
        // from it.
        String label = onEdt(() -> find(recording, JLabel.class, l -> l.getText().startsWith("Recording")).getText());
        Matcher address = Pattern.compile("127\\.0\\.0\\.1:(\\d+)").matcher(label);
        assertTrue(address.find());

        // A request to the local server is sent through the recording proxy; a 200 status and the
        // Pets body show that it passed through.
        HttpURLConnection connection = (HttpURLConnection) new URL(url("/pets.json?limit=2")).openConnection(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.parseInt(address.group(1)))));
        assertEquals(200, connection.getResponseCode());
        assertTrue(new String(connection.getInputStream().readAllBytes()).contains("\"Pets\""));
        JList<?> recorded = onEdt(() -> find(recording, JList.class, l -> true));
        // Polling waits up to about two seconds for the recorded request to appear in the list.
        for (int i = 0; i < 100 && onEdt(() -> recorded.getModel().getSize()) == 0; i++) {
            Thread.sleep(20);
        }
        click(button(recording, "Add to Project"));

        // The recorded request becomes a REST service named after the target's host and port, with
        // the server root as its endpoint and one GET resource at /pets.json; the query string is
        // not part of the path.
        AbstractRestService service = (AbstractRestService) project.getInterfaceByName("127.0.0.1:" + server.getAddress().getPort());
        assertEquals(List.of(url("")), List.of(service.getEndpoints()));
        assertEquals("/pets.json", service.getResourceList().get(0).getPath());
        assertEquals("GET", service.getResourceList().get(0).getRestMethodList().get(0).getMethod().name());
    }

    /**
     * Adds every component of the type, depth-first in component order, so index 0 is the first
     * such field in the dialog.
     */
    private static <T extends Component> void collect(Container root, Class<T> type, List<T> found) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                collect((Container) child, type, found);
            }
        }
    }
}
