/*
 * Drives VirtServerTransactionLogTableView, shown in a real JFrame, through an SvpServerProxy in
 * two tests. The first test uses a VirtServer started in a child JVM, and the second uses an
 * anonymous proxy subclass that answers from fixed lists. Fetches run on the test's executor, so
 * every check polls with waitFor. Private fields are read by reflection, and components are found
 * by walking the Swing tree. After each test, close releases the view, stops the executor and then
 * disposes the frames, in that order.
 */
package com.welvitro.servicev.view.virt.log.virtserver.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.servicev.core.model.ActivityLog;
import com.welvitro.servicev.core.model.DeployResponse;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.http.impl.SerializableMockResultMessageExchange;
import com.welvitro.servicev.json.HttpVirtResponseJsonMapper;
import com.welvitro.servicev.provider.HttpLocalVirtResourcesProvider;
import com.welvitro.servicev.server.proxy.SvpServerProxy;
import com.welvitro.servicev.server.proxy.SvpServerProxyTest;
import com.welvitro.servicev.server.proxy.response.ActivityLogResponse;
import com.welvitro.servicev.server.proxy.response.DeploymentListResponse;
import com.welvitro.servicev.server.proxy.response.SvpProxyResponse.Response;
import com.welvitro.servicev.server.proxy.response.TransactionLogResponse;
import com.welvitro.servicev.view.virt.VirtServerActivityLogView;

import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The VirtServer transaction log: the deployments of the server in the combo box, the log of the
 * selected one fetched through the remote client, only entries newer than the last one added, and
 * the failure card; and the server's activity log.
 */
class VirtServerTransactionLogTableViewTest {

    @TempDir
    static Path home;

    /**
     * The cached pool is handed to the view so that its fetches run off the event thread. The
     * close method shuts it down and requires it to end.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Every frame that show opens is kept here so that close can dispose it on the event thread.
     */
    private final List<JFrame> frames = new ArrayList<>();
    /**
     * The show method sets this inside its event-thread lambda. The first test also declares a
     * local of the same name, but close still releases the view through this field.
     */
    private VirtServerTransactionLogTableView view;

    /**
     * This no-op host is enough because neither test checks the inspectors the view opens.
     */
    private static final InspectorHost HOST = new InspectorHost() {
        public void showInspector(InspectorPanel inspectorPanel) {
        }

        public void hideInspector() {
        }
    };

    @BeforeAll
    static void settings() {
        // The application settings are pointed at a file inside the temporary directory.
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(home.resolve("settings.xml").toString()), true);
    }

    @AfterEach
    void close() throws Exception {
        // The view stays null if show failed before the view was constructed.
        if (view != null) {
            view.release();
        }
        // The shutdownNow call interrupts fetches still in progress. The assertion fails the test
        // if any task keeps running past 10 seconds.
        executor.shutdownNow();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        // Frames are disposed on the event thread, and invokeAndWait returns only once all of them
        // are gone.
        SwingUtilities.invokeAndWait(() -> frames.forEach(JFrame::dispose));
    }

    /**
     * The view and its frame are built on the event thread. Because invokeAndWait blocks until the
     * lambda has run, the assignment to view is complete before this method returns it.
     */
    private VirtServerTransactionLogTableView show(SvpServerProxy proxy) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            view = new VirtServerTransactionLogTableView(HOST, executor, proxy, Set.of(new HttpLocalVirtResourcesProvider()));
            JFrame frame = new JFrame();
            frames.add(frame);
            frame.add(view);
            frame.setSize(600, 400);
            frame.setVisible(true);
        });
        return view;
    }

    /**
     * The field is always looked up on VirtServerTransactionLogTableView itself, whatever the
     * owner's type. Only fields declared by that class are reachable, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = VirtServerTransactionLogTableView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * This polls up to 200 times, 50 ms apart, for about 10 seconds in all. The final assertion
     * evaluates the condition once more, so the test fails only if it is still false after the
     * last sleep.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The children of contentPanel are taken to be in the order of the cards array. The method
     * returns the name of the first visible child, or null when none is visible. For example, if
     * child 1 is visible, it returns FAILED_TO_FETCH_LOG.
     */
    private static String visibleCard(VirtServerTransactionLogTableView view) throws Exception {
        JPanel content = (JPanel) field(view, "contentPanel");
        String[] cards = {VirtServerTransactionLogTableView.TRANSACTION_LOG_VIEW, VirtServerTransactionLogTableView.FAILED_TO_FETCH_LOG,
                VirtServerTransactionLogTableView.TRANSITION_VIEW};
        for (int i = 0; i < content.getComponentCount(); i++) {
            if (content.getComponent(i).isVisible()) {
                return cards[i];
            }
        }
        return null;
    }

    private static void refresh(VirtServerTransactionLogTableView view) throws Exception {
        // the selection row: label, deployments, refresh button, spinner
        JButton button = (JButton) ((JPanel) view.getComponent(0)).getComponent(2);
        // The click is made on the event thread and returns once its listeners have run. Any fetch
        // the click starts carries on in the executor.
        SwingUtilities.invokeAndWait(button::doClick);
    }

    /**
     * The search is depth-first. Each component is tested before its children, so the first match
     * in component order wins, and the method returns null when nothing matches.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(java.awt.Container container, Class<T> type, java.util.function.Predicate<T> test) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && test.test((T) c)) {
                return (T) c;
            }
            if (c instanceof java.awt.Container) {
                T found = find((java.awt.Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TableModel rows(VirtServerTransactionLogTableView view) {
        // This takes the first JXTable in the view. It throws a NullPointerException if the view
        // has none.
        return find(view, JXTable.class, t -> true).getModel();
    }

    @Test
    void pollsTheLogOfTheSelectedDeploymentFromTheVirtServer() throws Exception {
        Path output = home.resolve("server.log");
        // The child JVM runs VirtServerMain on this test's classpath, with user.home set to the
        // temporary directory. Its combined output goes to server.log.
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Duser.home=" + home,
                "-cp", System.getProperty("java.class.path"), SvpServerProxyTest.VirtServerMain.class.getName(), home.toString())
                .redirectErrorStream(true).redirectOutput(output.toFile()).start();
        try {
            String url = null;
            // The output is read every 100 ms, up to 600 times (about 60 seconds), for a line
            // "SERVING <url>". The call substring(8) drops that 8-character prefix. The loop stops
            // early if the process dies.
            for (int i = 0; i < 600 && url == null && server.isAlive(); i++) {
                Thread.sleep(100);
                url = Files.readAllLines(output).stream().filter(l -> l.startsWith("SERVING ")).map(l -> l.substring(8)).findFirst().orElse(null);
            }
            // On a timeout, the assertion message shows the last 3000 characters of the server's
            // output.
            assertTrue(url != null, () -> tail(output));
            // The counter counts only successful transaction-log fetches, so reaching 1 proves
            // that the refresh got an answer from the real server.
            AtomicInteger polls = new AtomicInteger();
            try (SvpServerProxy proxy = new SvpServerProxy(url, false) {
                @Override
                public TransactionLogResponse getTransactionLog(String virtId) {
                    TransactionLogResponse response = super.getTransactionLog(virtId);
                    if (response.getResponse() == Response.SUCCESS) {
                        polls.incrementAndGet();
                    }
                    return response;
                }
            }) {
                // The proxy must be logged in before it can deploy.
                assertEquals(Response.SUCCESS, proxy.login("deployer", "Deploy123").getResponse());
                Path projectFile = home.resolve("shop-project.xml");
                // Each run writes a project with a single REST mock service at /shop, carrying a
                // fresh random id.
                Files.writeString(projectFile, "<con:soapui-project name=\"shop\" xmlns:con=\"http://eviware.com/soapui/config\">"
                        + "<con:restMockService id=\"" + UUID.randomUUID() + "\" name=\"shop\" port=\"0\" path=\"/shop\"/></con:soapui-project>");
                WsdlProjectPro project = new WsdlProjectProFactory().createNew(projectFile.toString());
                GenericMockService service = project.getRestMockServiceByName("shop");
                DeployResponse<DeploymentSummary> deployed = proxy.deployVirt(service, service.getId());
                assertTrue(deployed instanceof DeployResponse.SuccessResponse);
                // This is the deployment id assigned by the server, which the combo box item must
                // carry.
                String id = ((DeployResponse.SuccessResponse<DeploymentSummary>) deployed).result.getDeploymentID();

                VirtServerTransactionLogTableView view = show(proxy);
                JComboBox<?> combo = (JComboBox<?>) field(view, "deploymentComboBox");
                // The deployment list is filled in the background, so the test waits for exactly
                // one item.
                waitFor(() -> combo.getItemCount() == 1);
                assertEquals(id, ((VirtComboItem) combo.getItemAt(0)).getDeploymentID());
                // The item's text is the virt's title.
                assertEquals("shop", combo.getItemAt(0).toString());

                refresh(view);
                waitFor(() -> polls.get() == 1);
                waitFor(() -> {
                    try {
                        return VirtServerTransactionLogTableView.TRANSACTION_LOG_VIEW.equals(visibleCard(view));
                    } catch (Exception e) {
                        return false;
                    }
                });
                // the server cannot run the virt without a licence, so it has logged nothing
                assertEquals(0, rows(view).getRowCount());
            }
        } finally {
            // This runs in finally, so the server stops even after a failed assertion. It is
            // killed forcibly if it has not exited within 30 seconds.
            server.destroy();
            if (!server.waitFor(30, TimeUnit.SECONDS)) {
                server.destroyForcibly().waitFor();
            }
        }
    }

    /**
     * Returns at most the last 3000 characters; a shorter text comes back whole. For example, a
     * length of 1200 gives substring(0). A read error returns the exception's text, so the
     * assertion message can still be built.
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
     * The entry is built through the JSON mapper. For example, entry(600) has timestamp 600,
     * endpoint "/shop/600" and response content "ok".
     */
    private static SerializableMockResultMessageExchange entry(long timestamp) throws IOException {
        return HttpVirtResponseJsonMapper.getMapper().readValue("{\"timestamp\":" + timestamp + ",\"endpoint\":\"/shop/" + timestamp
                + "\",\"responseContent\":\"ok\"}", SerializableMockResultMessageExchange.class);
    }

    @Test
    void addsOnlyEntriesNewerThanTheLastAndShowsAFailedFetch() throws Exception {
        RemoteVirtState state = new RemoteVirtState("v-1");
        state.setVirtType("REST");
        state.setTitle("orders");
        // This creates deployment d-1 of virt v-1, a REST virt titled "orders".
        DeploymentSummary deployment = new DeploymentSummary(state, "application/xml", "d-1", "deployer", null);
        // The stub consumes one answer per fetch, in this order: first entries 400, 500 and 600,
        // then 500, 700 and 650, then a FAILURE answer. A fourth fetch would throw from remove(0).
        List<TransactionLogResponse> answers = new ArrayList<>(List.of(
                new TransactionLogResponse(Response.SUCCESS, List.of(entry(400), entry(500), entry(600))),
                new TransactionLogResponse(Response.SUCCESS, List.of(entry(500), entry(700), entry(650))),
                new TransactionLogResponse()));
        answers.get(2).setResponse(Response.FAILURE);
        // Once the test clears this list, the stub answers UNAUTHORIZED with the message "log in
        // first".
        List<ActivityLog> activity = new ArrayList<>(List.of(
                new ActivityLog(ActivityLog.ActivityType.DEPLOY, 1000, "orders", "127.0.0.1"),
                new ActivityLog(ActivityLog.ActivityType.START, 2000, "orders", "127.0.0.1")));
        SvpServerProxy proxy = new SvpServerProxy("http://127.0.0.1:9", false, false) {
            @Override
            public DeploymentListResponse getDeployments() {
                return new DeploymentListResponse(0, List.of(deployment), null);
            }

            @Override
            public ActivityLogResponse getActivityLogs() {
                // Each response gets a copy of the list, so clearing it later does not change a
                // response already handed out.
                ActivityLogResponse response = new ActivityLogResponse(activity.isEmpty() ? Response.UNAUTHORIZED : Response.SUCCESS);
                response.setActivityLogs(new ArrayList<>(activity));
                response.setErrorMessage(activity.isEmpty() ? "log in first" : null);
                return response;
            }

            @Override
            public synchronized TransactionLogResponse getTransactionLog(String virtId) {
                assertEquals("d-1", virtId);
                return answers.remove(0);
            }
        };
        VirtServerTransactionLogTableView view = show(proxy);
        JComboBox<?> combo = (JComboBox<?>) field(view, "deploymentComboBox");
        waitFor(() -> combo.getItemCount() == 1);

        refresh(view);
        // The first answer gives three rows. Row 2, column 1 holds the entry for timestamp 600.
        waitFor(() -> rows(view).getRowCount() == 3);
        assertTrue(((String) rows(view).getValueAt(2, 1)).contains("/shop/600"));
        // a refresh of the first deployment starts the log again; 650 comes after the newer 700
        // and is skipped
        refresh(view);
        waitFor(() -> rows(view).getRowCount() == 2 && ((String) rows(view).getValueAt(1, 1)).contains("/shop/700"));
        // Row 0 comes from the second answer, so the rows from the first answer were cleared
        // rather than kept. Tracing the second answer: 500 is added, 700 is newer so it is added,
        // and 650 is older than 700 so it is skipped. That leaves two rows.
        assertTrue(((String) rows(view).getValueAt(0, 1)).contains("/shop/500"));

        // The third answer is a FAILURE, so the view switches to the failed-fetch card.
        refresh(view);
        waitFor(() -> {
            try {
                return VirtServerTransactionLogTableView.FAILED_TO_FETCH_LOG.equals(visibleCard(view));
            } catch (Exception e) {
                return false;
            }
        });

        // the activity log: one row per entry; a refused fetch keeps the rows and says why
        VirtServerActivityLogView activityView = new VirtServerActivityLogView(proxy, executor);
        // No refresh is called before this wait, so the activity view's first fetch starts on its
        // own once it is built.
        waitFor(() -> activityView.getModel().getRowCount() == 2);
        // Column 1 holds the activity type, and the rows keep the stub's order: DEPLOY, then
        // START.
        assertEquals(ActivityLog.ActivityType.START, activityView.getModel().getValueAt(1, 1));
        // With the list emptied, the next refresh gets the UNAUTHORIZED answer.
        activity.clear();
        activityView.refresh();
        waitFor(() -> activityView.getStatus().endsWith("log in first"));
        assertEquals(2, activityView.getModel().getRowCount());
        // This proxy is not in a try block, so it is closed here by hand.
        proxy.close();
    }
}
