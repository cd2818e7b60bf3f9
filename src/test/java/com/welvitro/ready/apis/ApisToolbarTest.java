/*
 * Drives the APIs module's toolbar, content provider, module tree and menus from the test thread
 * against real Swing components, and answers the modal dialogs they open. Each test loads a small
 * project from XML written into a temporary folder and builds the toolbar or the module GUI. It
 * then changes the selection, either by posting selection messages on the shared event bus or by
 * selecting tree paths on the event thread, and checks what the buttons, menus and model do.
 * Dialog answering rests on answer(), which polls the open windows from a pool thread. It must be
 * started before the click that opens the dialog, because a click run with invokeAndWait does not
 * return while a modal dialog is up. setUp swaps in a fresh injector and a core whose settings
 * live in the temporary folder; tearDown restores both and disposes any window left showing.
 */
package com.welvitro.ready.apis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rpc.actions.AddXmlRpcAction;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.actions.iface.tools.wsimport.WSImportAction;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.tree.nodes.support.InterfacesModelItem;
import com.eviware.soapui.settings.ToolsSettings;
import com.eviware.soapui.support.action.SoapUIAction;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.support.action.swing.SwingActionDelegate;
import com.eviware.soapui.ui.InspectorHost;
import com.eviware.soapui.ui.SoapUIProViewFactory;
import com.eviware.soapui.ui.SoapUIProViewFactory.ProjectApisTableModel;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.google.inject.Guice;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.ready.apis.toolbar.ApiModuleNewItemAction;
import com.welvitro.ready.apis.toolbar.GenericAddRequestToTestCaseAction;
import com.welvitro.ready.apis.toolbar.SendRequestAction;
import com.welvitro.ready.apis.toolbar.SendRequestFromToolbarAction;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.ReadyApiServiceLocator;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.ui.ReadyApiScannedReflectionsProvider;
import com.welvitro.ready.ui.toolbar.ReadyApiToolbarBuilder;
import com.welvitro.soapui.ui.components.toolbar.ToolbarButtonWrapper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The APIs module's toolbar (new item, send, auth &amp; security), its content provider and its Tools
 * group. Desktop tests: run under Xvfb.
 */
class ApisToolbarTest {
    /**
     * Group id of the APIs module's toolbar; the tests build toolbars from it, and the content
     * provider reports it as the main toolbar group for an API item.
     */
    private static final String TOOLBAR = "ApisModuleToolbarComponents";

    /**
     * Fresh for each test; it holds the project files, the settings file and the tool script, so
     * nothing written here carries into the next test.
     */
    @TempDir
    Path dir;

    /**
     * Core in place before setUp, put back in tearDown so the replacement core and its settings do
     * not outlive the test.
     */
    private SoapUICore previousCore;

    @BeforeEach
    void setUp() {
        ReadyApiScannedReflectionsProvider.initialize();
        // toolbar actions get their actions injected
        ReadyApiServiceLocator.getInstance().setInjector(Guice.createInjector());
        previousCore = ApplicationEnvironment.getSoapUICore();
        // The settings file sits in the temporary folder, so settings a test writes, such as the
        // wsimport location, stay with that test.
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(dir.resolve("settings.xml").toString()), false);
    }

    @AfterEach
    void tearDown() {
        ReadyApiServiceLocator.getInstance().setInjector(null);
        ApplicationEnvironment.setSoapUICore(previousCore, false);
        // Dialogs a test leaves open, such as the Move REST Resources dialog, would otherwise be
        // found by the next test's answer() polling. Disposal is queued on the event thread and
        // not awaited.
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                SwingUtilities.invokeLater(window::dispose);
            }
        }
    }

    /**
     * Writes a project with one interface, Orders, with a single operation, and loads it. The file
     * name is fixed, so a second call in the same test overwrites the first file.
     */
    private static WsdlProjectPro project(Path dir) throws Exception {
        Path file = dir.resolve("p.xml");
        Files.writeString(file, "<con:soapui-project xmlns:con=\"http://eviware.com/soapui/config\" name=\"Shop\">"
                + "<con:interface name=\"Orders\"><con:operation name=\"place\"/></con:interface></con:soapui-project>");
        return new WsdlProjectPro(file.toString());
    }

    @Test
    void newOnTheToolbarAddsAResourceMethodAndRequestToTheSelectedApi() throws Exception {
        WsdlProjectPro project = project(dir);
        AbstractRestService pets = (AbstractRestService) project.addNewInterface("Pets", AbstractRestService.TYPE);
        // Looked up by its action's class, since the button's label changes with the selection.
        AbstractButton newButton = button(ReadyApiToolbarBuilder.buildModuleToolbar(TOOLBAR), ApiModuleNewItemAction.class);

        // Selection goes through the event bus; the button's action relabels itself for the kind
        // of item selected.
        select(pets);
        assertEquals("REST Resource", newButton.getAction().getValue(Action.NAME));
        // clickAnswering types /pets into the input dialog and gives back the dialog's question.
        assertEquals("Specify path of resource", clickAnswering(newButton, "/pets"));
        // The API had no resources before, so the new one is at index 0.
        RestResource resource = pets.getResourceList().get(0);
        assertEquals("/pets", resource.getPath());

        select(resource);
        assertEquals("REST Method", newButton.getAction().getValue(Action.NAME));
        clickAnswering(newButton, "list");
        RestMethod method = resource.getRestMethodList().get(0);
        assertEquals("list", method.getName());

        select(method);
        clickAnswering(newButton, "first");
        assertEquals("first", method.getRequestList().get(0).getName());

        // a request is nothing the button creates under: it keeps its last label and does nothing
        select(method.getRequestList().get(0));
        assertEquals("Command not applicable to the selected item", newButton.getAction().getValue(Action.SHORT_DESCRIPTION));
        // No answer() is running here, so an opened dialog would leave this call blocked; the
        // request count staying at 1 shows the click created nothing.
        SwingUtilities.invokeAndWait(newButton::doClick);
        assertEquals(1, method.getRequestList().size());
    }

    @Test
    void sendOnTheToolbarSendsTheSelectedRestRequestAndItGetsTheResponse() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address; a backlog of 0 leaves
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        List<String> seen = new ArrayList<>();
        // Records the method and path of each exchange and answers every path with the same JSON
        // body and status 200.
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] body = "[{\"name\":\"Rex\"}]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            AbstractRestService pets = (AbstractRestService) project(dir).addNewInterface("Pets", AbstractRestService.TYPE);
            RestRequest request = pets.addNewResource("pets", "/pets").addNewMethod("list").addNewRequest("all");
            // The endpoint takes the port actually bound, read back from the server.
            request.setEndpoint("http://127.0.0.1:" + server.getAddress().getPort());
            AbstractButton send = button(ReadyApiToolbarBuilder.buildModuleToolbar(TOOLBAR), SendRequestFromToolbarAction.class);

            select(request);
            // The click only starts the send; the response arrives later, hence the polling below.
            SwingUtilities.invokeAndWait(send::doClick);

            waitFor(() -> request.getResponse() != null);
            assertEquals("[{\"name\":\"Rex\"}]", request.getResponse().getContentAsString());
            // The endpoint has no path of its own, so the path the server sees is the resource
            // path alone.
            assertEquals(List.of("GET /pets"), seen);
            // After the send, the button's action name has to settle on the send label.
            waitFor(() -> SendRequestAction.SEND_REQUEST_LABEL.equals(send.getAction().getValue(Action.NAME)));
        } finally {
            // Stopped in finally with no delay, so a failed assertion still frees the port.
            server.stop(0);
        }
    }

    @Test
    void toolbarPlacesAuthAndSecurityBetweenTheIndexedActions() throws Exception {
        // Kept so that finally can restore it; the toolbar below is built with no navigator.
        com.eviware.soapui.ui.Navigator navigator = ApplicationEnvironment.getNavigator();
        ApplicationEnvironment.setNavigator(null);
        try {
            JToolBar toolbar = ReadyApiToolbarBuilder.buildModuleToolbar(TOOLBAR);
            List<String> order = new ArrayList<>();
            ToolbarButtonWrapper auth = null;
            // Wrappers are checked first: the wrapped button's action name is recorded, and the
            // last wrapper seen is kept for the enabled check. Components that are neither
            // wrappers nor buttons add nothing to the order.
            for (Component component : toolbar.getComponents()) {
                if (component instanceof ToolbarButtonWrapper) {
                    auth = (ToolbarButtonWrapper) component;
                    order.add(String.valueOf(auth.getButton().getAction().getValue(Action.NAME)));
                } else if (component instanceof AbstractButton) {
                    order.add(String.valueOf(((AbstractButton) component).getAction().getValue(Action.NAME)));
                }
            }
            assertEquals(List.of(SendRequestAction.SEND_REQUEST_LABEL, "Save", "New", "Create Test", "Auth & Security", "Refactoring"),
                    order);
            // with no navigator there is no project to secure
            assertFalse(auth.getButton().isEnabled());
        } finally {
            ApplicationEnvironment.setNavigator(navigator);
        }
    }

    @Test
    void contentProviderShowsTheMenusOfTheSelectedApisKindAndHidesTheInspector() throws Exception {
        WsdlProjectPro project = project(dir);
        AbstractRestService pets = (AbstractRestService) project.addNewInterface("Pets", AbstractRestService.TYPE);
        WsdlInterface orders = (WsdlInterface) project.getInterfaceByName("Orders");
        // APIs node of the project, used below for its children and its context menu.
        InterfacesModelItem apis = new InterfacesModelItem("APIs", null, project);
        List<String> inspector = new ArrayList<>();
        // Records each show and hide call, so the effect of the selection messages on the
        // inspector can be checked in order.
        InspectorHost host = new InspectorHost() {
            public void showInspector(InspectorPanel inspectorPanel) {
                inspector.add("show");
            }

            public void hideInspector() {
                inspector.add("hide");
            }
        };
        // Built on the shared event bus, so selection messages posted by this test reach the
        // provider.
        ApisContentProvider provider = new ApisContentProvider(EventBus.getEventBus(), host);

        // A project is not an API: it gets no menus and no toolbar group.
        assertNull(provider.getMainMenuItems(project, null));
        assertNull(provider.getMainToolbarGroupId(project));
        assertEquals(TOOLBAR, provider.getMainToolbarGroupId(pets));
        assertEquals(List.of(pets, orders).size(), apis.getChildren().size());

        // These menu objects stay in use; toggleMenus below only changes which of them are
        // visible.
        List<JMenu> menus = provider.getMainMenuItems(pets, null);
        assertEquals(13, menus.size());
        assertTrue(menus.get(0).isVisible() && !menus.get(3).isVisible(), "REST API menu for a REST API");
        assertTrue(menus.get(5).isVisible() && !menus.get(4).isVisible(), "Resource, not Operation, menu");

        provider.toggleMenus(orders);
        assertTrue(!menus.get(0).isVisible() && menus.get(3).isVisible(), "SOAP API menu for a WSDL API");
        assertTrue(menus.get(4).isVisible() && menus.get(10).isVisible() && !menus.get(9).isVisible());

        // the Tools menu lists the tools for the selected WSDL API
        EventBus.getEventBus().post(new ModelItemSelectionMessage(orders, this));
        JMenu tools = menus.get(12);
        List<String> names = new ArrayList<>();
        // Menu components are touched on the event thread; selecting the menu is what makes it
        // list its items.
        SwingUtilities.invokeAndWait(() -> {
            tools.setSelected(true);
            for (Component item : tools.getMenuComponents()) {
                if (item instanceof JMenuItem) {
                    names.add(((JMenuItem) item).getText());
                }
            }
        });
        assertEquals(15, names.size(), names.toString());
        assertEquals("JBossWS Artifacts", names.get(0));
        assertEquals("Capture Traffic", names.get(14));

        // the APIs node's context menu is the project's APIs-node group
        ActionList nodeActions = provider.getActionListBuilder(apis).buildActionList(apis);
        ActionList projectActions = ActionListBuilder.buildActions("InterfacesModelItemActions", project, true);
        assertTrue(nodeActions.getActionCount() > 0);
        assertEquals(projectActions.getActionCount(), nodeActions.getActionCount());
        assertEquals(projectActions.getActionAt(0).getValue(Action.NAME), nodeActions.getActionAt(0).getValue(Action.NAME));
        // Earlier posts may have called the host, so the record is cleared before the three
        // messages below.
        inspector.clear();
        EventBus.getEventBus().post(new ModelItemSelectionMessage(pets, this));
        EventBus.getEventBus().post(new ModelItemSelectionMessage(pets, host));
        EventBus.getEventBus().post(new ModelItemSelectionMessage(project, this));
        assertEquals(List.of("hide"), inspector);
    }

    @Test
    void toolActionRunsTheConfiguredToolOnTheApisDefinitionAndSaysWhenItIsNotConfigured() throws Exception {
        Path file = dir.resolve("stock.xml");
        // The interface carries only a definition URL; that URL is what the tool must receive as
        // its fourth argument.
        Files.writeString(file, "<con:soapui-project xmlns:con=\"http://eviware.com/soapui/config\" name=\"Stock\">"
                + "<con:interface name=\"Stock\"><con:definitionUrl>file:/defs/stock.wsdl</con:definitionUrl></con:interface>"
                + "</con:soapui-project>");
        WsdlInterface stock = (WsdlInterface) new WsdlProjectPro(file.toString()).getInterfaceByName("Stock");
        WSImportAction action = new WSImportAction();

        // Started before perform because perform shows its message in a modal dialog; answer(null)
        // just closes it and gives its text.
        CompletableFuture<String> notConfigured = answer(null);
        action.perform(stock, null);
        assertTrue(notConfigured.get(10, TimeUnit.SECONDS).contains("is not configured"));

        // A tool home in the temporary folder: its bin/wsimport.sh writes the arguments it gets
        // into args.txt and prints generated.
        Path home = dir.resolve("jaxws");
        Path args = dir.resolve("args.txt");
        Files.createDirectories(home.resolve("bin"));
        Path script = Files.writeString(home.resolve("bin/wsimport.sh"), "#!/bin/sh\necho \"$@\" > " + args + "\necho generated\n");
        // setExecutable returns false when the permission could not be set, and the script could
        // not run then.
        assertTrue(script.toFile().setExecutable(true));
        // Pointing the setting at the home is what makes the tool configured for the second run.
        ApplicationEnvironment.getSettings().setString(ToolsSettings.JAXWS_WSIMPORT_LOCATION, home.toString());

        CompletableFuture<String> result = answer(null);
        action.perform(stock, null);
        String shown = result.get(10, TimeUnit.SECONDS);
        assertTrue(shown.contains("exit code 0") && shown.contains("generated"), shown);
        // The script echoed its arguments on one line. Split on spaces, index 0 is the first flag,
        // index 2 the folder the message names and index 3 the definition URL.
        String[] given = Files.readString(args).trim().split(" ");
        assertEquals("-keep", given[0]);
        assertTrue(shown.contains("Output folder: " + given[2]), shown);
        assertEquals("file:/defs/stock.wsdl", given[3]);
    }

    /**
     * A workspace with project Shop: REST API Pets (/pets, its method "list" with request "all")
     * and Kafka API Events (channel "orders" with its publish and subscribe operations).
     */
    private WorkspaceImpl workspace() throws Exception {
        Path file = Files.writeString(dir.resolve("shop.xml"), "<con:soapui-project xmlns:con=\"http://eviware.com/soapui/config\" name=\"Shop\">"
                + "<con:interface type=\"rest\" name=\"Pets\"><con:resource name=\"pets\" path=\"/pets\">"
                + "<con:method name=\"list\" method=\"GET\"><con:request name=\"all\"/></con:method></con:resource></con:interface>"
                + "<con:interface type=\"messagedrivenservice\" name=\"Events\"><con:endpoints><con:endpoint>127.0.0.1:1</con:endpoint></con:endpoints>"
                + "<con:operation name=\"orders\" id=\"ch-orders\"><con:publish name=\"Publish\" id=\"pub-orders\"/>"
                + "<con:subscribe name=\"Subscribe\" id=\"sub-orders\"/></con:operation></con:interface></con:soapui-project>");
        // A new workspace file; importing adds the Shop project to it.
        WorkspaceImpl workspace = new WorkspaceImpl(dir.resolve("workspace.xml").toString());
        workspace.importProject(file.toString());
        return workspace;
    }

    @Test
    void theModulesTreeReachesAResourceItsMethodAndANewRequestForTheToolbar() throws Exception {
        // Built apart from the GUI; the tree selection below still reaches this button.
        AbstractButton newButton = button(ReadyApiToolbarBuilder.buildModuleToolbar(TOOLBAR), ApiModuleNewItemAction.class);
        JTree tree = tree(new ApisModuleGui(new ApisProjectOverviewPanelBuilder(new SoapUIProViewFactory()), workspace()));

        select(tree, "Shop", "Pets", "pets");
        assertEquals("REST Method", newButton.getAction().getValue(Action.NAME));
        select(tree, "Shop", "Pets", "pets", "list");
        // The answer names the new request created under the selected method.
        clickAnswering(newButton, "second");
        // the new request shows under its method; selected, it is what the toolbar acts on
        select(tree, "Shop", "Pets", "pets", "list", "second");
        assertEquals("Command not applicable to the selected item", newButton.getAction().getValue(Action.SHORT_DESCRIPTION));
    }

    @Test
    @SuppressWarnings("unchecked")
    void aProjectMadeInAnEmptyWorkspaceShowsAtOnceAndAnXmlRpcServiceAddedToItStaysAfterReopening() throws Exception {
        // An empty workspace: the tree starts with no rows.
        WorkspaceImpl workspace = new WorkspaceImpl(dir.resolve("workspace.xml").toString());
        ApisModuleGui gui = new ApisModuleGui(new ApisProjectOverviewPanelBuilder(new SoapUIProViewFactory()), workspace);
        JTree tree = tree(gui);
        // the tree's pane opens wide enough to read the names, though the workspace is empty
        int[] paneWidth = new int[1];
        // Laid out in a 1000 by 600 frame on the event thread and measured through the scroll pane
        // that holds the tree; the frame is disposed once measured.
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            frame.add(gui.getComponent());
            frame.pack();
            frame.setSize(1000, 600);
            frame.validate();
            paneWidth[0] = SwingUtilities.getAncestorOfClass(JScrollPane.class, tree).getWidth();
            frame.dispose();
        });
        assertTrue(paneWidth[0] >= 150, "tree pane width " + paneWidth[0]);
        Path file = dir.resolve("shop.xml");
        // Created after the GUI exists, so the tree has to pick the project up on its own; one row
        // means the project shows.
        WsdlProjectPro project = (WsdlProjectPro) workspace.createProject("Shop", file.toFile());
        waitFor(() -> tree.getRowCount() == 1);

        // Finds the action by its label in the project's action list, unwraps the Swing delegate
        // and calls perform with Calc as the parameter, which becomes the service's name in the
        // tree.
        ActionList actions = ApisModuleGui.buildProjectActions(project);
        for (int i = 0; i < actions.getActionCount(); i++) {
            if ("Add XML-RPC Service".equals(actions.getActionAt(i).getValue(Action.NAME))) {
                ((SoapUIAction<ModelItem>) ((SwingActionDelegate) actions.getActionAt(i)).getAction()).perform(project, "Calc");
            }
        }
        // The new service is the project's only API and has no operations yet.
        assertEquals("1 APIs, 0 operations", new ProjectApisTableModel(project).getSummary());
        select(tree, "Shop", "Calc");
        // Saved and reloaded from the file, so the interface type is checked as stored and not as
        // held in memory.
        project.save();
        assertEquals(AddXmlRpcAction.XML_RPC_TYPE, new WsdlProjectPro(file.toString()).getInterfaceByName("Calc").getInterfaceType());
    }

    @Test
    void theApiOperationMethodAndRequestMenusHoldTheActionsOfTheSelectedKind() throws Exception {
        ApisModuleGui gui = new ApisModuleGui(new ApisProjectOverviewPanelBuilder(new SoapUIProViewFactory()), workspace());
        JTree tree = tree(gui);
        // The GUI's menus; entries() reads whichever menu with the title is visible for the
        // current selection.
        List<JMenu> menus = gui.getMenus();

        select(tree, "Shop", "Pets");
        assertEquals(List.of("New Resource"), entries(menus, "API"));
        select(tree, "Shop", "Pets", "pets");
        assertEquals(List.of("New Method", "Clone REST Resources", "Move REST Resources"), entries(menus, "Operation"));
        // the resource's move dialog opens from its entry
        SwingUtilities.invokeLater(item(menus, "Operation", "Move REST Resources")::doClick);
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(window -> window.isShowing()
                && window instanceof JDialog && "Move REST Resources".equals(((JDialog) window).getTitle())));
        select(tree, "Shop", "Pets", "pets", "list");
        assertEquals(List.of("New Request", "Clone REST Methods"), entries(menus, "Method"));
        select(tree, "Shop", "Pets", "pets", "list", "all");
        assertEquals(List.of("Clone REST Requests"), entries(menus, "Request"));
        select(tree, "Shop", "Events", "orders", "Subscribe");
        assertEquals(List.of("Add to Test Case"), entries(menus, "Operation"));
    }

    @Test
    void createTestOfARestRequestAndAddToTestCaseOfAKafkaOperationOpenBehindTheLicenceCheck() throws Exception {
        AbstractButton createTest = button(ReadyApiToolbarBuilder.buildModuleToolbar(TOOLBAR), GenericAddRequestToTestCaseAction.class);
        ApisModuleGui gui = new ApisModuleGui(new ApisProjectOverviewPanelBuilder(new SoapUIProViewFactory()), workspace());
        JTree tree = tree(gui);
        List<JMenu> menus = gui.getMenus();

        // A REST request enables Create Test, and its click goes on to the licence check.
        select(tree, "Shop", "Pets", "pets", "list", "all");
        assertTrue(createTest.isEnabled());
        assertEquals(LICENCE_REFUSAL, refusalAfter(createTest::doClick));

        // For the Subscribe operation the toolbar button is off, so its menu entry is used to
        // reach the same check.
        select(tree, "Shop", "Events", "orders", "Subscribe");
        assertFalse(createTest.isEnabled());
        assertEquals(LICENCE_REFUSAL, refusalAfter(item(menus, "Operation", "Add to Test Case")::doClick));
    }

    /**
     * Text of the refusal that both paths show when no licence is installed.
     */
    private static final String LICENCE_REFUSAL = "This feature needs a valid license, which is not installed.";

    /**
     * Clicks; answers the licence refusal it shows and cancels the licence file chooser that
     * follows; gives the refusal.
     */
    private static String refusalAfter(Runnable click) throws Exception {
        // Started before the click, so the refusal dialog is caught as soon as it shows.
        CompletableFuture<String> refusal = answer(null);
        // Queued and not awaited: the click shows modal dialogs, and invokeAndWait would block
        // until they closed.
        SwingUtilities.invokeLater(click);
        String message = refusal.get(10, TimeUnit.SECONDS);
        // Then polls every 20 ms, for up to 10 s, for a showing dialog whose content holds a file
        // chooser. Cancelling it closes the chooser so it does not outlive the test.
        long end = System.currentTimeMillis() + 10_000;
        JFileChooser chooser = null;
        while (chooser == null && System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    chooser = find(((JDialog) window).getContentPane(), JFileChooser.class);
                }
            }
            Thread.sleep(20);
        }
        SwingUtilities.invokeAndWait(chooser::cancelSelection);
        return message;
    }

    private static JTree tree(ApisModuleGui gui) throws Exception {
        JTree[] tree = new JTree[1];
        // Searched on the event thread; this is the first JTree met depth-first in the GUI's
        // component.
        SwingUtilities.invokeAndWait(() -> tree[0] = find(gui.getComponent(), JTree.class));
        return tree[0];
    }

    /**
     * Selects the node reached through the named children, as a click on it does.
     */
    private static void select(JTree tree, String... names) throws Exception {
        // Walks from the root, matching each name against the children's model item names in
        // order. The first child with the name wins, and a missing name fails the assertion.
        // Example: Shop, Pets, pets goes from the root to project Shop, then API Pets, then
        // resource pets.
        SwingUtilities.invokeAndWait(() -> {
            TreeModel model = tree.getModel();
            List<Object> path = new ArrayList<>(List.of(model.getRoot()));
            for (String name : names) {
                Object parent = path.get(path.size() - 1);
                int index = 0;
                while (index < model.getChildCount(parent)
                        && !name.equals(((ModelItem) model.getChild(parent, index)).getName())) {
                    index++;
                }
                assertTrue(index < model.getChildCount(parent), "no " + name + " in the tree");
                path.add(model.getChild(parent, index));
            }
            // Setting the selection path fires the tree's selection listeners, as a click would.
            tree.setSelectionPath(new TreePath(path.toArray()));
        });
        // Empty task: by the time it runs, anything the selection queued with invokeLater has run
        // too.
        SwingUtilities.invokeAndWait(() -> {
        });
    }

    private static JMenuItem item(List<JMenu> menus, String title, String text) throws Exception {
        // Position among the entry texts; entries() also opens the menu, so its items are current.
        // Separators are not JMenuItems in either list, so the positions line up. A text that is
        // not present gives -1, and get throws.
        int index = entries(menus, title).indexOf(text);
        return (JMenuItem) Arrays.stream(visible(menus, title).getMenuComponents())
                .filter(JMenuItem.class::isInstance).toList().get(index);
    }

    private static JMenu visible(List<JMenu> menus, String title) {
        // First menu that is both visible and has this title; when there is none, orElseThrow
        // throws NoSuchElementException.
        return menus.stream().filter(menu -> menu.isVisible() && title.equals(menu.getText())).findFirst().orElseThrow();
    }

    /**
     * The entries the shown menu of that title has when it opens.
     */
    private static List<String> entries(List<JMenu> menus, String title) throws Exception {
        List<String> names = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            JMenu menu = visible(menus, title);
            // Deselecting first makes the select a change, so the menu's open listeners fire even
            // if an earlier call left it selected.
            menu.setSelected(false);
            menu.setSelected(true);
            for (Component item : menu.getMenuComponents()) {
                if (item instanceof JMenuItem) {
                    names.add(((JMenuItem) item).getText());
                }
            }
        });
        return names;
    }

    private static void select(Object item) {
        // Used where no tree exists; toolbars built on their own react to this message.
        EventBus.getEventBus().post(new ModelItemSelectionMessage((com.eviware.soapui.model.ModelItem) item, "navigator"));
    }

    private static AbstractButton button(JToolBar toolbar, Class<?> actionClass) {
        for (Component component : toolbar.getComponents()) {
            // Returns the first button whose action is an instance of the class, subclasses
            // included; buttons nested in other containers are not searched.
            if (component instanceof AbstractButton && actionClass.isInstance(((AbstractButton) component).getAction())) {
                return (AbstractButton) component;
            }
        }
        throw new AssertionError("no button for " + actionClass.getSimpleName());
    }

    /**
     * Clicks the button and answers the input dialog it opens; gives the dialog's question.
     */
    private static String clickAnswering(AbstractButton button, String answer) throws Exception {
        // The answering task must be running before the click: invokeAndWait does not return while
        // the modal input dialog is open, and only the pool thread can close it.
        CompletableFuture<String> question = answer(answer);
        SwingUtilities.invokeAndWait(button::doClick);
        // Waits up to 10 s for the question; a timeout throws TimeoutException.
        return question.get(10, TimeUnit.SECONDS);
    }

    /**
     * Waits for the next option-pane dialog, enters the answer (none: just closes it) and gives its
     * message.
     */
    private static CompletableFuture<String> answer(String answer) {
        // Runs on the common pool, away from the event thread, so it can keep polling while a
        // modal dialog holds the click.
        return CompletableFuture.supplyAsync(() -> {
            long end = System.currentTimeMillis() + 10_000;
            while (System.currentTimeMillis() < end) {
                for (Window window : Window.getWindows()) {
                    // Searches only showing dialogs, each for the first option pane in its
                    // content.
                    JOptionPane pane = window instanceof JDialog && window.isShowing() ? find(((JDialog) window).getContentPane()) : null;
                    // A pane still at UNINITIALIZED_VALUE has not been answered yet. A pane whose
                    // value is already set is passed over, so each dialog is answered once.
                    if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                        // The pane is changed on the event thread, and setting its value closes
                        // the dialog it sits in. A null answer sets no input and only confirms.
                        SwingUtilities.invokeLater(() -> {
                            if (answer != null) {
                                pane.setInputValue(answer);
                            }
                            pane.setValue(JOptionPane.OK_OPTION);
                        });
                        // The message is read and returned at once, before the queued answer runs.
                        return String.valueOf(pane.getMessage());
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            // After 10 s with no fresh dialog the future completes exceptionally, and the caller's
            // get reports it.
            throw new AssertionError("no dialog opened");
        });
    }

    private static JOptionPane find(Container container) {
        return find(container, JOptionPane.class);
    }

    private static <T> T find(Container container, Class<T> type) {
        // Depth-first in child order: a component is tested before its own children, and the first
        // match anywhere ends the search; null when none matches.
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // The condition is tested before the deadline, so one that is already true returns at
        // once; otherwise it is rechecked every 20 ms for up to 10 s.
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }
}
