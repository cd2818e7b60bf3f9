/*
 * Tests the VirtServer area of the desktop against a VirtServer run in a child JVM, started once
 * for the class. A Guice injector is built from the core modules plus test bindings, and every
 * view comes from its view factory. Setup deploys "shop" through a separate proxy and then clears
 * the stored token for the server's url. Three tests share one area, built lazily by loggedInView
 * with the server added and logged in; the transaction-log test uses a stub proxy instead. Swing
 * state is read through onEdt, and waitFor also flushes the event queue. Teardown stops the
 * injector's two executors and the server.
 */
package com.welvitro.servicev.view.virt.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.ui.InspectorHost;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.servicev.ServiceVCoreModule;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIHeadlessVirtFactory;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.license.VirtEngineLicense;
import com.welvitro.servicev.core.model.DeployResponse;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.DeploymentTag;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.model.http.impl.DefaultHttpVirtEngineLicense;
import com.welvitro.servicev.core.model.http.impl.SerializableMockResultMessageExchange;
import com.welvitro.servicev.core.virt.RemoteVirtItem;
import com.welvitro.servicev.json.HttpVirtResponseJsonMapper;
import com.welvitro.servicev.provider.HttpLocalVirtResourcesProvider;
import com.welvitro.servicev.provider.LocalVirtResourcesProvider;
import com.welvitro.servicev.provider.RemoteVirtResourcesProvider;
import com.welvitro.servicev.server.proxy.SvpServerClient;
import com.welvitro.servicev.server.proxy.SvpServerProxy;
import com.welvitro.servicev.server.proxy.SvpServerProxyTest;
import com.welvitro.servicev.server.proxy.response.DeploymentListResponse;
import com.welvitro.servicev.server.proxy.response.SvpProxyResponse.Response;
import com.welvitro.servicev.server.proxy.response.TransactionLogResponse;
import com.welvitro.servicev.utils.VirtSelectionModel;
import com.welvitro.servicev.view.ServiceInspectorFactoryImpl;
import com.welvitro.servicev.view.ServiceVInspectorFactory;
import com.welvitro.servicev.view.SvpViewFactory;
import com.welvitro.servicev.view.SvpViewFactoryImpl;
import com.welvitro.servicev.view.virt.VirtServerActivityLogView;
import com.welvitro.servicev.view.virt.VirtMetricsView;
import com.welvitro.servicev.view.virt.VirtServerTagsManagerPanel;
import com.welvitro.servicev.view.virt.inspectors.VirtTagsInspector;
import com.welvitro.servicev.view.virt.log.MessageContentInspector;
import com.welvitro.servicev.view.virt.log.VirtServerTransactionLogView;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The VirtServer area of the desktop against the project's own VirtServer on a free loopback port
 * (the server of the remote client's test, in a process of its own): a server added, logged in to,
 * its deployments listed; tags made and assigned; its activity log and metrics. The views come from
 * the program's view factory. The test adds the server as the add
 * dialog's OK does.
 */
class VirtServerAreaTest {

    /**
     * These are the credentials the child server accepts. Both the setup deployer and the desktop
     * login use them.
     */
    private static final String USER = "deployer";
    private static final String PASSWORD = "Deploy123";

    /**
     * All tests share this directory. It holds server.log, settings.xml, the project file and the
     * child JVM's user.home.
     */
    @TempDir
    static Path home;

    private static Process server;
    private static String url;
    private static Injector injector;
    private static SvpViewFactory viewFactory;
    private static WsdlProjectPro project;
    /**
     * Holds the last panel HOST was asked to show. The transaction-log test reads it to check
     * which inspector opened.
     */
    private static final AtomicReference<InspectorPanel> shownInspector = new AtomicReference<>();

    /**
     * HOST is bound into the injector, so the views the factory builds report their inspectors
     * here.
     */
    private static final InspectorHost HOST = new InspectorHost() {
        public void showInspector(InspectorPanel inspectorPanel) {
            shownInspector.set(inspectorPanel);
        }

        public void hideInspector() {
        }
    };

    @BeforeAll
    static void startServer() throws Exception {
        Path output = home.resolve("server.log");
        // The child JVM runs VirtServerMain on this test's classpath, with user.home set to the
        // temporary directory.
        server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Duser.home=" + home,
                "-cp", System.getProperty("java.class.path"), SvpServerProxyTest.VirtServerMain.class.getName(), home.toString())
                .redirectErrorStream(true).redirectOutput(output.toFile()).start();
        // Output is polled every 100 ms, up to 600 times, for the "SERVING " line. The call
        // substring(8) keeps only the url. The loop stops early if the process dies.
        for (int i = 0; i < 600 && url == null && server.isAlive(); i++) {
            Thread.sleep(100);
            url = Files.readAllLines(output).stream().filter(l -> l.startsWith("SERVING ")).map(l -> l.substring(8)).findFirst().orElse(null);
        }
        // If no url appears, the assertion message shows the last 3000 characters of the server's
        // output.
        assertTrue(url != null, () -> tail(output));

        // The same core instance is set on the application environment and bound in the injector.
        // This way the views and the static settings read from the same settings file.
        SoapUICore core = new DefaultSoapUICore(home.resolve("settings.xml").toString());
        ApplicationEnvironment.setSoapUICore(core, true);
        // The test module binds the headless virt factory, an outside-traffic flag set to false,
        // HOST, the concrete view and inspector factories, and HttpLocalVirtResourcesProvider.
        // That provider is added to both the local and the remote provider sets.
        injector = Guice.createInjector(new ReadyApiCoreModule(), new ServiceVCoreModule(), new AbstractModule() {
            @Override
            protected void configure() {
                bind(SoapUICore.class).toInstance(core);
                bind(VirtEngineLicense.class).to(DefaultHttpVirtEngineLicense.class);
                bind(SoapUIVirtFactory.class).to(SoapUIHeadlessVirtFactory.class);
                bind(Boolean.class).annotatedWith(Names.named("restrictOutsideTraffic")).toInstance(false);
                bind(InspectorHost.class).toInstance(HOST);
                bind(SvpViewFactory.class).to(SvpViewFactoryImpl.class);
                bind(ServiceVInspectorFactory.class).to(ServiceInspectorFactoryImpl.class);
                Multibinder.newSetBinder(binder(), LocalVirtResourcesProvider.class).addBinding().to(HttpLocalVirtResourcesProvider.class);
                Multibinder.newSetBinder(binder(), RemoteVirtResourcesProvider.class).addBinding().to(HttpLocalVirtResourcesProvider.class);
            }
        });
        viewFactory = injector.getInstance(SvpViewFactory.class);

        // one deployment on the server, made by another client; the desktop then has no ticket
        Path projectFile = home.resolve("shop-project.xml");
        Files.writeString(projectFile, "<con:soapui-project name=\"shop\" xmlns:con=\"http://eviware.com/soapui/config\">"
                + "<con:restMockService id=\"" + UUID.randomUUID() + "\" name=\"shop\" port=\"0\" path=\"/shop\"/></con:soapui-project>");
        project = new WsdlProjectProFactory().createNew(projectFile.toString());
        // The deployer proxy logs in, deploys "shop" and is closed before any desktop view exists.
        try (SvpServerProxy deployer = new SvpServerProxy(url, false)) {
            assertEquals(Response.SUCCESS, deployer.login(USER, PASSWORD).getResponse());
            GenericMockService service = project.getRestMockServiceByName("shop");
            assertTrue(deployer.deployVirt(service, service.getId()) instanceof DeployResponse.SuccessResponse);
        }
        // The token setting's key is the constant followed by the url, so only this server's
        // stored entry is cleared. The first area then sees the server as not logged in.
        ApplicationEnvironment.getSettings().setString(SvpServerClient.VIRT_SERVER_TOKEN + url, null);
    }

    @AfterAll
    static void stopServer() throws Exception {
        // The injector is null if startServer failed before creating it. The long-task executor is
        // looked up as an Executor and cast in order to call shutdownNow.
        if (injector != null) {
            ((ExecutorService) injector.getInstance(Key.get(java.util.concurrent.Executor.class,
                    Names.named(ServiceVCoreModule.LONG_TASK_EXECUTOR)))).shutdownNow();
            injector.getInstance(Key.get(ScheduledExecutorService.class, Names.named(ServiceVCoreModule.QUICK_TASK_SCHEDULED_EXECUTOR)))
                    .shutdownNow();
        }
        // The server is asked to stop, then killed forcibly if it has not exited within 30
        // seconds.
        server.destroy();
        if (!server.waitFor(30, TimeUnit.SECONDS)) {
            server.destroyForcibly().waitFor();
        }
    }

    /**
     * Returns at most the last 3000 characters of the output. A read error returns the exception's
     * text instead.
     */
    private static String tail(Path output) {
        try {
            String text = Files.readString(output);
            return text.substring(Math.max(0, text.length() - 3000));
        } catch (IOException e) {
            return e.toString();
        }
    }

    /**
     * This polls up to 300 times, 50 ms apart. After each sleep, an empty invokeAndWait returns
     * only once the event-queue entries posted before it have run, so updates posted by background
     * tasks land before the next check. The message supplier is evaluated only when the final
     * assertion fails.
     */
    private static void waitFor(BooleanSupplier condition, java.util.function.Supplier<String> message) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
            });
        }
        assertTrue(condition.getAsBoolean(), message);
    }

    /**
     * Runs the callable on the event thread and hands back its result. Any exception it throws is
     * carried out through the reference and rethrown on the calling thread.
     */
    private static <T> T onEdt(java.util.concurrent.Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /**
     * The area with the server added and logged in to, once for the tests that need it.
     */
    private static VirtServerView loggedIn;
    private static VirtSelectionModel areaSelection;
    private static VirtServerArea area;

    /**
     * The area is built once, under synchronization, and shared by the three tests that call this
     * method. The name and url are padded with spaces. The expected tab title "local" and the
     * lookup by the unpadded url show that addServer trims both. Before login, the test waits for
     * "Not logged in" and for the activity log's refused fetch. After login, it waits for the one
     * virt deployed in setup. The field is set only after every wait passes, so a failure leaves
     * it null and the next caller tries again.
     */
    private static synchronized VirtServerView loggedInView() throws Exception {
        if (loggedIn == null) {
            areaSelection = new VirtSelectionModel();
            area = onEdt(() -> viewFactory.createVirtServerArea(project, areaSelection));
            SwingUtilities.invokeAndWait(() -> area.addServer(" local ", " " + url + " "));
            waitFor(() -> serverView(area, url) != null, () -> "no view of " + url);
            VirtServerView view = serverView(area, url);
            assertEquals("local", find(area, javax.swing.JTabbedPane.class).getTitleAt(0));
            waitFor(() -> view.getStatus().startsWith("Not logged in"), view::getStatus);
            waitFor(() -> find(view, VirtServerActivityLogView.class).getStatus().startsWith("Failed to fetch the activity log"),
                    find(view, VirtServerActivityLogView.class)::getStatus);

            view.login(USER, PASSWORD);
            waitFor(() -> view.getStatus().startsWith("Connected: 1 virtual services"), view::getStatus);
            loggedIn = view;
        }
        return loggedIn;
    }

    /**
     * The one virt the tiles list, taken as soon as they list it.
     */
    private static VirtItem listed(VirtServerView view) throws Exception {
        AtomicReference<List<VirtItem>> items = new AtomicReference<>(List.of());
        // On every check, updateAndGet replaces the reference with the tile view's current items.
        // When the wait ends, items holds the list that had exactly one element, and that same
        // list is returned without calling getItems again.
        waitFor(() -> items.updateAndGet(old -> view.getTileView().getItems()).size() == 1, () -> "listed: " + items.get());
        return items.get().get(0);
    }

    @Test
    void addedServerListsItsDeploymentsActivityAndMetricsAfterLogin() throws Exception {
        VirtServerView view = loggedInView();
        // The table view must list the deployment as well as the tile view.
        waitFor(() -> view.getTableView().getItems().size() == 1, () -> "listed: " + view.getTableView().getItems());
        VirtItem shop = listed(view);
        assertEquals("shop", shop.getTitle());
        // The listed item is a remote item tied to this server's url.
        assertTrue(shop instanceof RemoteVirtItem remote && remote.getServerUrl().equals(url));

        // the virts picked on the shown server are the area's selection
        SwingUtilities.invokeAndWait(() -> view.getTileView().getSelectionModel().select(shop));
        // The selection made in the shown server's tile view appears in the selection model passed
        // when the area was created.
        assertEquals(List.of(shop), areaSelection.getSelected());

        // refused before the login, the activity log is fetched again after it; the metrics count
        // the deployment, not running without a licence
        waitFor(() -> find(view, VirtServerActivityLogView.class).getStatus().isEmpty(), find(view, VirtServerActivityLogView.class)::getStatus);
        // The table is searched inside the activity view, so that no other table in the server
        // view is picked up.
        javax.swing.JTable activity = find(find(view, VirtServerActivityLogView.class), javax.swing.JTable.class);
        waitFor(() -> activity.getRowCount() == 1, () -> "activity rows: " + activity.getRowCount());
        // The single row is the DEPLOY of "shop" made in setup. Column 1 holds the type and column
        // 2 the virt's name.
        assertEquals("DEPLOY", String.valueOf(activity.getValueAt(0, 1)));
        assertEquals("shop", activity.getValueAt(0, 2));
        waitFor(() -> find(view, VirtMetricsView.class).getSummary().startsWith("Deployed: 1, running: 0"), find(view, VirtMetricsView.class)::getSummary);
        // Row 0 of the metrics model holds the virt's name in column 0 and its running state,
        // "No", in column 1.
        assertEquals("shop", find(view, VirtMetricsView.class).getModel().getValueAt(0, 0));
        assertEquals("No", find(view, VirtMetricsView.class).getModel().getValueAt(0, 1));

        // a second area shows the same known server
        VirtServerArea other = onEdt(() -> viewFactory.createVirtServerArea(project, new VirtSelectionModel()));
        // The second area is never given addServer. It still shows a view for the url, so the
        // known servers reach every area the factory builds.
        waitFor(() -> serverView(other, url) != null, () -> "not shown in another area");
    }

    @Test
    void tagsAreCreatedAssignedRenamedAndDeleted() throws Exception {
        VirtServerView view = loggedInView();
        RemoteVirtItem shop = (RemoteVirtItem) listed(view);
        // The manager panel is found inside the logged-in server view, so its tag calls go to this
        // server.
        VirtServerTagsManagerPanel tags = find(view, VirtServerTagsManagerPanel.class);
        tags.createTag("payments");
        // A new tag gets one row, with its name in column 0 and a usage count of 0 in column 1.
        waitFor(() -> tags.getModel().getRowCount() == 1 && "payments".equals(tags.getModel().getValueAt(0, 0)), tags::getStatus);
        assertEquals(0, tags.getModel().getValueAt(0, 1));

        // The inspector comes from the injector's inspector factory for the remote "shop" item.
        // Its component is built on the event thread before the available tags are polled.
        VirtTagsInspector inspector = injector.getInstance(ServiceVInspectorFactory.class).createVirtTagsInspector(shop, project);
        SwingUtilities.invokeAndWait(inspector::getComponent);
        waitFor(() -> inspector.getAvailableTags().equals(List.of(new DeploymentTag("payments"))), inspector::getStatus);

        // assigning moves the tag to the virt and the manager hears that one deployment uses it
        inspector.assignTag(new DeploymentTag("payments"));
        waitFor(() -> inspector.getAssignedTags().equals(List.of(new DeploymentTag("payments"))) && inspector.getAvailableTags().isEmpty(),
                inspector::getStatus);
        // Column 1 turns to 1. The expression Integer.valueOf(1).equals(...) also copes with a
        // null cell while the wait runs.
        waitFor(() -> Integer.valueOf(1).equals(tags.getModel().getValueAt(0, 1)), tags::getStatus);

        // a rename in the manager reaches the inspector through the bus
        tags.renameTag(new DeploymentTag("payments"), "billing");
        waitFor(() -> inspector.getAssignedTags().equals(List.of(new DeploymentTag("billing"))), inspector::getStatus);

        // Unassigning moves the renamed tag from assigned back to available.
        inspector.unassignTag(new DeploymentTag("billing"));
        waitFor(() -> inspector.getAssignedTags().isEmpty() && inspector.getAvailableTags().equals(List.of(new DeploymentTag("billing"))),
                inspector::getStatus);
        // Deleting the tag removes its row from the manager and also empties the inspector's
        // available list.
        tags.deleteTag(new DeploymentTag("billing"));
        waitFor(() -> tags.getModel().getRowCount() == 0, tags::getStatus);
        waitFor(() -> inspector.getAvailableTags().isEmpty(), inspector::getStatus);

        // a refused change keeps the rows and says why
        tags.deleteTag(new DeploymentTag("missing"));
        // The tag "missing" was never created, so the server refuses the delete and the panel's
        // status starts with "Failed: ".
        waitFor(() -> tags.getStatus().startsWith("Failed: "), tags::getStatus);
    }

    @Test
    void refusedLoginUnreachableServerAndBlankUrlAreShown() throws Exception {
        // Tab counts are taken relative to before, because a fresh area may already show the known
        // server's tab.
        VirtServerArea area = onEdt(() -> viewFactory.createVirtServerArea(project, new VirtSelectionModel()));
        int before = find(area, javax.swing.JTabbedPane.class).getTabCount();
        // A url of only spaces is rejected, addServer returns false and no tab is added.
        assertFalse(onEdt(() -> area.addServer("none", "  ")));
        assertEquals(before, find(area, javax.swing.JTabbedPane.class).getTabCount());

        // nothing listens on a port just freed
        int port;
        // Asking for port 0 makes the system pick a free port. The socket closes at the end of the
        // try block, leaving that port with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String deadUrl = "http://127.0.0.1:" + port;
        // With an empty name, the tab is titled by the url instead.
        SwingUtilities.invokeAndWait(() -> area.addServer("", deadUrl));
        waitFor(() -> find(area, javax.swing.JTabbedPane.class).getTabCount() == before + 1, () -> "no tab");
        assertEquals(deadUrl, find(area, javax.swing.JTabbedPane.class).getTitleAt(before));
        // The new tab at index before holds a label with the connection error, and no server view.
        waitFor(() -> onEdtText(area, before).startsWith("Cannot connect to the VirtServer at " + deadUrl), () -> onEdtText(area, before));
        assertNull(serverView(area, deadUrl));

        // a wrong password leaves the server refusing, with its answer shown
        VirtServerView view = loggedInView();
        // The new controller and proxy for the same server have never logged in. A wrong password
        // therefore gets the server's UNAUTHORIZED answer, which is shown in the status.
        VirtServerView fresh = onEdt(() -> viewFactory.createVirtServerView(view.getServer(), project,
                new com.welvitro.servicev.controller.virt.RemoteServerController(view.getServer(), new SvpServerProxy(url, false),
                        injector.getInstance(SoapUIVirtFactory.class))));
        fresh.login(USER, "Wrong123");
        waitFor(() -> fresh.getStatus().startsWith("Login failed (UNAUTHORIZED)"), fresh::getStatus);
    }

    /**
     * Collects every server view in the area on the event thread and returns the first whose
     * server url matches, or null if none does. Checked failures are wrapped so the method can be
     * called inside BooleanSupplier lambdas.
     */
    private static VirtServerView serverView(VirtServerArea area, String url) {
        try {
            return onEdt(() -> {
                java.util.List<VirtServerView> views = new java.util.ArrayList<>();
                all(area, views);
                return views.stream().filter(view -> view.getServer().getUrl().equals(url)).findFirst().orElse(null);
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the text of the tab's first child when that child is a JLabel, and "" otherwise. The
     * call runs on the event thread and wraps failures for use inside lambdas.
     */
    private static String onEdtText(VirtServerArea area, int tab) {
        try {
            return onEdt(() -> {
                java.awt.Container panel = (java.awt.Container) find(area, javax.swing.JTabbedPane.class).getComponentAt(tab);
                return panel.getComponentCount() > 0 && panel.getComponent(0) instanceof javax.swing.JLabel label ? label.getText() : "";
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * For example, entry(500) has timestamp 500, endpoint "/shop/500" and response content "ok".
     */
    private static SerializableMockResultMessageExchange entry(long timestamp) throws IOException {
        return HttpVirtResponseJsonMapper.getMapper().readValue("{\"timestamp\":" + timestamp + ",\"endpoint\":\"/shop/" + timestamp
                + "\",\"responseContent\":\"ok\"}", SerializableMockResultMessageExchange.class);
    }

    @Test
    void plainTransactionLogListsTheEntriesOfThePickedDeployment() throws Exception {
        // This sets up two deployments: d-1 is REST "orders", and d-2 is "accounts" of type
        // JdbcVirt.
        RemoteVirtState state = new RemoteVirtState("v-1");
        state.setVirtType("REST");
        state.setTitle("orders");
        DeploymentSummary orders = new DeploymentSummary(state, "application/xml", "d-1", USER, null);
        RemoteVirtState jdbcState = new RemoteVirtState("v-2");
        jdbcState.setVirtType("JdbcVirt");
        jdbcState.setTitle("accounts");
        DeploymentSummary accounts = new DeploymentSummary(jdbcState, "application/xml", "d-2", USER, null);
        // Records the id of every fetch. It is appended from background threads, which is why
        // getTransactionLog is synchronized.
        List<String> asked = new ArrayList<>();
        SvpServerProxy proxy = new SvpServerProxy("http://127.0.0.1:9", false, false) {
            @Override
            public DeploymentListResponse getDeployments() {
                return new DeploymentListResponse(0, List.of(orders, accounts), null);
            }

            @Override
            public synchronized TransactionLogResponse getTransactionLog(String virtId) {
                asked.add(virtId);
                try {
                    // Every fetch gets the same two entries, 400 and 500.
                    return new TransactionLogResponse(Response.SUCCESS, List.of(entry(400), entry(500)));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        // No fetch is called here. The view asks for the first deployment's log on its own once it
        // is created.
        VirtServerTransactionLogView log = viewFactory.createVirtServerTransactionLogView(proxy, Set.of(new HttpLocalVirtResourcesProvider()));
        waitFor(() -> log.getRows().size() == 2, log::getStatus);
        // Every id asked for so far is d-1, so the second deployment is not fetched while the
        // first one is picked.
        assertTrue(asked.stream().allMatch("d-1"::equals), asked::toString);
        assertTrue(((SerializableMockResultMessageExchange) log.getRows().get(1)).getEndpoint().endsWith("/shop/500"));

        // a refresh keeps the picked deployment and lists its log once
        SwingUtilities.invokeAndWait(log::refresh);
        // The refresh adds exactly one more fetch, for a total of two.
        waitFor(() -> asked.size() == 2, asked::toString);
        waitFor(() -> log.getRows().size() == 2, () -> "rows: " + log.getRows().size());

        // picking an entry shows its request in the inspector host
        javax.swing.JList<?> list = find(log, javax.swing.JList.class);
        // The assertion right after invokeAndWait shows that the selection listener opens the
        // inspector synchronously on the event thread.
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        assertTrue(shownInspector.get() instanceof MessageContentInspector inspector && "Request".equals(inspector.getLabel()));
        // The inspector's source is the very row object, not a copy.
        assertSame(log.getRows().get(0), shownInspector.get().getSource());

        // a virt kind no provider handles gives no rows but says so
        javax.swing.JComboBox<?> combo = find(log, javax.swing.JComboBox.class);
        // Picking JdbcVirt clears the rows and sets the status within the same event-thread call,
        // since both are checked without waiting.
        SwingUtilities.invokeAndWait(() -> combo.setSelectedIndex(1));
        assertEquals(0, log.getRows().size());
        assertEquals("No transaction log for virtual services of type JdbcVirt", log.getStatus());
        proxy.close();
    }

    /**
     * The search does not descend into a matched view, so a server view nested inside another is
     * not collected.
     */
    private static void all(java.awt.Container container, java.util.List<VirtServerView> views) {
        for (java.awt.Component component : container.getComponents()) {
            if (component instanceof VirtServerView view) {
                views.add(view);
            } else if (component instanceof java.awt.Container inner) {
                all(inner, views);
            }
        }
    }

    /**
     * Depth-first search: each component is tested before its children, and the first match in
     * component order is returned. Returns null when nothing matches.
     */
    @SuppressWarnings("unchecked")
    private static <T> T find(java.awt.Container container, Class<T> type) {
        for (java.awt.Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                return (T) c;
            }
            if (c instanceof java.awt.Container inner) {
                T found = find(inner, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
