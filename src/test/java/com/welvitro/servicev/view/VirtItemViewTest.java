/*
 * Tests the Swing editor that SvpViewFactoryImpl builds for a local REST virt, against an
 * HttpVirtEngine serving on a free local port. Setup wires the engines and builds a mock service
 * with two GET actions and two CSV data sources. It then turns that service into a virt item and
 * injects collaborators into the view and inspector factories field by field. Each test builds a
 * view on the event thread, finds its parts by walking the component tree, and drives either the
 * view or the engine. It then polls until the UI shows the change, and teardown releases every
 * recorded view and closes every window.
 */
package com.welvitro.servicev.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.config.VirtDataSourceConfig;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.model.iface.MessageContainer;
import com.eviware.soapui.ready.virt.datasource.VirtDataSource;
import com.eviware.soapui.ready.virt.rest.RESTMockServicePro;
import com.eviware.soapui.support.action.SoapUIActionRegistry;
import com.eviware.soapui.support.components.GroovyEditorComponent;
import com.eviware.soapui.support.factory.SoapUIFactoryRegistry;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.servicev.controller.virt.VirtControllerFactory;
import com.welvitro.servicev.core.engine.impl.DefaultSvpEngine;
import com.welvitro.servicev.core.engine.impl.soapui.RestVirtItemBuilder;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.servicev.core.model.http.HttpVirt;
import com.welvitro.servicev.core.model.http.impl.DefaultHttpVirtEngineLicense;
import com.welvitro.servicev.core.model.http.impl.HttpVirtEngine;
import com.welvitro.servicev.core.model.http.impl.HttpVirtRunner;
import com.welvitro.servicev.core.virt.http.LocalHttpVirtItem;
import com.welvitro.servicev.provider.HttpLocalVirtResourcesProvider;
import com.welvitro.servicev.view.virt.VirtItemView;
import com.welvitro.servicev.view.virt.datasource.VirtDataSourceCollectionView;
import com.welvitro.servicev.view.virt.http.desktop.LocalHttpVirtDesktopPanel;
import com.welvitro.servicev.view.virt.log.HttpVirtTransactionLogAdaptor;
import com.welvitro.servicev.view.virt.log.VirtTransactionLogView;
import com.welvitro.servicev.view.virt.log.table.VirtTransactionLogTableView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A REST virt's editor as the view factory builds it: the desktop panel with its item view, start
 * through the controller, the lifecycle scripts, the data sources and the local transaction logs.
 * Needs a display (the engine's refusal is shown in a dialog).
 */
class VirtItemViewTest {

    /**
     * A new directory per test; it holds the settings file and the CSV files the data sources
     * point at.
     */
    @TempDir
    Path dir;

    private DefaultSvpEngine svpEngine;
    private HttpVirtEngine httpEngine;
    private RestMockService mockService;
    private LocalHttpVirtItem item;
    private SvpViewFactoryImpl viewFactory;
    /**
     * Every inspector panel that a view asks the host to show, in order; the log test reads the
     * last one to see what selecting a row opened.
     */
    private final List<InspectorPanel> shown = new ArrayList<>();
    /**
     * Views made by the tests; teardown casts each one to Releasable, so only objects of that type
     * may be added here.
     */
    private final List<Object> releasable = new ArrayList<>();

    @BeforeEach
    void virtOfAProject() throws Exception {
        // Each test installs a new core whose settings file lies in its own temp directory.
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath()), true);
        svpEngine = new DefaultSvpEngine(EventBus.getEventBus(), new SoapUIFactoryRegistry(), Set.of());
        httpEngine = new HttpVirtEngine(EventBus.getEventBus(), new DefaultHttpVirtEngineLicense(), new MachineResourceService(), false,
                new ConfigurationContainer(), svpEngine);
        // The HTTP engine is registered with the main engine, which the tests then use to run
        // runners and to look up the running one.
        svpEngine.addProtocolEngine(httpEngine);

        mockService = new WsdlProjectProFactory().createNew().addNewRestMockService("items");
        // Binding port 0 makes the OS pick a free port; the socket closes at the end of the block,
        // so the mock service can bind that port when it starts.
        try (ServerSocket socket = new ServerSocket(0)) {
            mockService.setPort(socket.getLocalPort());
        }
        mockService.setPath("/");
        // /items answers [1,2] and is the request the first test checks; /users answers [] and is
        // used by the log test.
        mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/items").addNewMockResponse("items").setResponseContent("[1,2]");
        mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/users").addNewMockResponse("users").setResponseContent("[]");
        // Two data rows under an id,name header; the data source table shows that header as "id,
        // name".
        Path users = Files.writeString(dir.resolve("users.csv"), "id,name\n1,ann\n2,bob\n");
        addDataSource("users", users.toString());
        // This file is never written, so its row in the data source table shows the read error
        // instead of columns.
        addDataSource("gone", dir.resolve("missing.csv").toString());
        // The cast relies on the project factory having created a RESTMockServicePro; the data
        // sources above must already be on the config at this point.
        item = (LocalHttpVirtItem) new RestVirtItemBuilder().createVirtItem(svpEngine, (RESTMockServicePro) mockService, new ListenerRegistry());

        // The host only records inspectors, so no inspector window opens during a test.
        InspectorHost host = new InspectorHost() {
            @Override
            public void showInspector(InspectorPanel inspectorPanel) {
                shown.add(inspectorPanel);
            }

            @Override
            public void hideInspector() {
            }
        };
        viewFactory = new SvpViewFactoryImpl();
        ServiceInspectorFactoryImpl inspectorFactory = new ServiceInspectorFactoryImpl();
        inspectorFactory.inspectorHost = host;
        inspectorFactory.viewFactory = viewFactory;
        // Runnable::run runs each submitted task at once on the calling thread, so work the
        // factories hand off finishes before the call returns.
        inspectorFactory.executor = Runnable::run;
        inspectorFactory.trialActionProvider = StartTrialAction::new;
        inspectorFactory.localResourcesProviders = Set.of(new HttpLocalVirtResourcesProvider());
        inspectorFactory.remoteResourcesProviders = Set.of(new HttpLocalVirtResourcesProvider());
        viewFactory.inspectorFactory = inspectorFactory;
        viewFactory.engine = svpEngine;
        viewFactory.virtControllerFactory = new VirtControllerFactory(svpEngine);
        viewFactory.actionRegistry = new SoapUIActionRegistry();
        viewFactory.inspectorHost = host;
        viewFactory.executor = Runnable::run;
        // The view factory shares the inspector factory's provider sets instead of getting new
        // ones.
        viewFactory.localResourcesProviders = inspectorFactory.localResourcesProviders;
        viewFactory.remoteResourcesProviders = inspectorFactory.remoteResourcesProviders;
    }

    /**
     * Appends a data source entry to the mock service's config; the comma separator matches the
     * CSV files written in setup.
     */
    private void addDataSource(String name, String file) {
        VirtDataSourceConfig config = mockService.getConfig().addNewVirtDataSource();
        config.setName(name);
        config.setFile(file);
        config.setSeparator(",");
    }

    @AfterEach
    void release() throws Exception {
        // Releases the views on the event thread, then disposes every window, including a refusal
        // dialog a test might leave open.
        SwingUtilities.invokeAndWait(() -> {
            for (Object view : releasable) {
                ((com.eviware.soapui.model.Releasable) view).release();
            }
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    /**
     * Builds the panel on the event thread; the one-element array carries the result out of the
     * lambda. Returns the first VirtItemView in a depth-first walk, or null if there is none.
     */
    private VirtItemView desktopPanel() throws Exception {
        LocalHttpVirtDesktopPanel[] panel = new LocalHttpVirtDesktopPanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = viewFactory.createHttpLocalVirtDesktopPanel(item));
        releasable.add(panel[0]);
        return find(panel[0], VirtItemView.class);
    }

    @Test
    void desktopPanelShowsTheVirtsTabsAndItsLiveTransactionLog() throws Exception {
        VirtItemView view = desktopPanel();
        JTabbedPane tabs = find(view, JTabbedPane.class);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i));
        }
        // Order matters here: the transaction log is expected at index 3, as the next line
        // assumes.
        assertEquals(List.of("Setup", "Behavior", "Data Sources", "Transaction Log", "Assertions", "Scripts"), titles);
        VirtTransactionLogTableView log = assertInstanceOf(VirtTransactionLogTableView.class, tabs.getComponentAt(3));
        // The start/stop button is the first JButton the depth-first walk reaches.
        JButton startStop = find(view, JButton.class);
        assertEquals("Start", startStop.getText());

        // run as the engine does once its licence check has passed
        HttpVirtRunner runner = httpEngine.allocate((HttpVirt) item.getVirt(), false);
        svpEngine.run(runner);
        try {
            waitFor(() -> "Stop".equals(startStop.getText()) ? Boolean.TRUE : null);
            assertEquals("[1,2]", get("/items"));
            // One GET gives one row; column 2 holds the status and the body joined by a newline,
            // "200\n[1,2]".
            waitFor(() -> log.getTable().getRowCount() == 1 ? Boolean.TRUE : null);
            SwingUtilities.invokeAndWait(() -> assertEquals("200\n[1,2]", log.getTable().getValueAt(0, 2)));
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            httpEngine.stop(runner);
        }
        waitFor(() -> "Start".equals(startStop.getText()) ? Boolean.TRUE : null);
    }

    @Test
    void startGoesThroughTheControllerToTheEnginesLicenceRefusal() throws Exception {
        JButton startStop = find(desktopPanel(), JButton.class);
        // invokeLater, not invokeAndWait, so the test thread keeps running to find and close the
        // dialog the click opens.
        SwingUtilities.invokeLater(startStop::doClick);
        JDialog dialog = waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    return (JDialog) window;
                }
            }
            return null;
        });
        // The dialog's first content child is taken as the JOptionPane whose message carries the
        // refusal text.
        String refusal = String.valueOf(((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage());
        SwingUtilities.invokeAndWait(dialog::dispose);
        assertEquals("Limit of concurrently running virtual services reached.", refusal);
        SwingUtilities.invokeAndWait(() -> assertEquals("Start", startStop.getText()));
        // After the refusal the engine has no runner for this virt.
        assertNull(svpEngine.getVirtRunner(item.getVirt()));
    }

    @Test
    void lifecycleScriptIsEditedIntoTheVirtAndRunFromItsEditor() throws Exception {
        VirtItemView view = desktopPanel();
        SwingUtilities.invokeAndWait(() -> {
            JTabbedPane tabs = find(view, JTabbedPane.class);
            JTabbedPane scripts = (JTabbedPane) tabs.getComponentAt(tabs.indexOfTab("Scripts"));
            assertEquals("Start Script", scripts.getTitleAt(0));
            GroovyEditorComponent start = (GroovyEditorComponent) scripts.getComponentAt(0);
            // Typing into the editor is expected to write straight through to the mock service's
            // start script, as the next line checks.
            start.getEditor().setText("mockService.description = 'started by ' + mockService.name");
            assertEquals("mockService.description = 'started by ' + mockService.name", mockService.getStartScript());
            // The first button in the start editor runs the script; the description checked after
            // the block shows it ran with mockService bound.
            find(start, JButton.class).doClick();
            // Index 3 of the scripts tabs holds the after-request script editor.
            GroovyEditorComponent afterRequest = (GroovyEditorComponent) scripts.getComponentAt(3);
            afterRequest.getEditor().setText("log.info('done')");
        });
        assertEquals("started by items", mockService.getDescription());
        assertEquals("log.info('done')", mockService.getAfterRequestScript());
    }

    @Test
    void dataSourcesOfTheVirtAreListedWithTheirLoops() throws Exception {
        VirtDataSourceCollectionView view = find(desktopPanel(), VirtDataSourceCollectionView.class);
        JTable table = find(view, JTable.class);
        SwingUtilities.invokeAndWait(() -> {
            // Columns read: 0 name, 1 source type, 3 header columns, 4 loop count, which starts at
            // 0.
            assertEquals(2, table.getRowCount());
            assertEquals("users", table.getValueAt(0, 0));
            assertEquals("File", table.getValueAt(0, 1));
            assertEquals("id, name", table.getValueAt(0, 3));
            assertEquals(0, table.getValueAt(0, 4));
            // a file that cannot be read says so in place of its columns
            assertTrue(String.valueOf(table.getValueAt(1, 3)).startsWith("Cannot read the file"));
        });
        VirtDataSource users = ((RESTMockServicePro) mockService).getDataSources().getVirtDataSource("users");
        // Opening the data source and reading two rows of the two-row file is expected to raise
        // its loop count in column 4 from 0 to 1.
        users.open();
        users.nextRow();
        users.nextRow();
        // read on the event thread, where the view refills its rows
        waitFor(() -> {
            Object[] loops = new Object[1];
            // Null while the table is empty, so the poll tries again rather than reading a missing
            // row.
            SwingUtilities.invokeAndWait(() -> loops[0] = table.getRowCount() > 0 ? table.getValueAt(0, 4) : null);
            return Integer.valueOf(1).equals(loops[0]) ? Boolean.TRUE : null;
        });
    }

    @Test
    void plainTransactionLogListsLiveMessagesUpToTheLimit() throws Exception {
        // The limit is set before the view is created.
        ApplicationEnvironment.getSettings().setLong(com.eviware.soapui.actions.VirtTransactionLogPrefs.LIMIT, 2);
        VirtTransactionLogView[] log = new VirtTransactionLogView[1];
        SwingUtilities.invokeAndWait(() -> log[0] = viewFactory.createVirtTransactionLogView(item, new HttpVirtTransactionLogAdaptor()));
        releasable.add(log[0]);
        JList<MessageContainer> list = find(log[0], JList.class);
        // The GETs below go to the same mock service port, so the runner must be running before
        // they are sent.
        HttpVirtRunner runner = httpEngine.allocate((HttpVirt) item.getVirt(), false);
        svpEngine.run(runner);
        try {
            for (String path : List.of("/items", "/users", "/users?page=2")) {
                get(path);
            }
            // the oldest goes over the limit
            waitFor(() -> list.getModel().getSize() == 2 && firstLine(list).contains("/users -> 200 []") ? Boolean.TRUE : null);
            // Selecting a row makes the view show an inspector through the host; its label is
            // checked from the recorded list.
            SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
            assertEquals("Request", shown.get(shown.size() - 1).getLabel());
        } finally {
            httpEngine.stop(runner);
        }
    }

    /**
     * Renders element 0 with the list's own renderer, unselected and without focus, and reads the
     * label text; the cast assumes the renderer returns a JLabel.
     */
    private static String firstLine(JList<MessageContainer> list) {
        return ((JLabel) list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, false, false)).getText();
    }

    private String get(String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + mockService.getPort() + path)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * Depth-first, pre-order search of the container's descendants, not the container itself;
     * returns the first instance of the type, or null. Some tests call it off the event thread.
     */
    private static <T> T find(Container container, Class<T> type) {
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

    /**
     * Polls up to 200 times, 25 ms apart, so roughly five seconds plus call time; a lookup returns
     * null to mean "not yet", and the first non-null result is returned.
     */
    private static <T> T waitFor(Callable<T> lookup) throws Exception {
        for (int i = 0; i < 200; i++) {
            T found = lookup.call();
            if (found != null) {
                return found;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("not shown in time");
    }
}
