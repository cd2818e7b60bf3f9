/*
 * Checks, without opening a window, rules of the ServiceV desktop views and actions on models
 * built in memory: GenerateVirtPanel creating a virt from recorded traffic, typed paths or an
 * imported definition; the setup table writing routing and dispatch to each operation; the
 * capacity presets; the transaction log's row limit, pause queue and clear; the start/stop
 * action's choice for a mixed selection; and the operation inspector without a licence. Headless
 * mode and a settings file in a temporary folder are set once for the class, and each test gets a
 * new project with one REST mock service. VirtItem, VirtController, Workspace, SvpEngine and
 * SoapUIVirtFactory are stood up as dynamic proxies or small anonymous classes that answer only
 * the calls these tests need. The private addLine of the transaction log model is called through
 * reflection.
 */
package com.welvitro.servicev.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.actions.VirtTransactionLogPrefs;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatchRegistry;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ready.virt.constraints.VirtConstraintsImpl;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.action.BuyOrTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.servicev.action.virt.StartStopVirtAction;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.event.VirtItemsSelectedMessage;
import com.welvitro.servicev.model.VirtController;
import com.welvitro.servicev.ui.GenerateVirtPanel;
import com.welvitro.servicev.ui.SelectRoutingUrlPanel;
import com.welvitro.servicev.view.virt.RoutingMethod;
import com.welvitro.servicev.view.virt.inspectors.VirtOperationInspector;
import com.welvitro.servicev.view.virt.VirtSetupView;
import com.welvitro.servicev.view.virt.VirtTableModel;
import com.welvitro.servicev.view.virt.behavior.ServerCapacityActionListener;
import com.welvitro.servicev.view.virt.behavior.ServerCapacityType;
import com.welvitro.servicev.view.virt.log.table.PauseButtonAction;
import com.welvitro.servicev.view.virt.log.table.TransactionLogItem;
import com.welvitro.servicev.view.virt.log.table.VirtTransactionLogTableModel;
import com.welvitro.servicev.view.virt.model.VirtItemWrapper;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rules of the ServiceV views that the desktop jobs rest on, without a window: quick-create of a
 * virtual API, the setup table of a
 * virt, the server capacity presets, the transaction log's row limit and pause, and the
 * start/stop toolbar button, and the licence refusal of the operation inspector.
 */
class ServiceVViewRulesTest {

    @TempDir
    static Path dir;

    /**
     * Rebuilt before each test, so operations added by one test are not seen by the next.
     */
    private RestMockService mockService;

    @BeforeAll
    static void headless() {
        // Set before any Swing component is built, so the views can be made without a display.
        System.setProperty("java.awt.headless", "true");
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath()), true);
    }

    @BeforeEach
    void makeMockService() throws Exception {
        // Each test gets its own new project holding a REST mock service named "setup".
        mockService = new WsdlProjectProFactory().createNew().addNewRestMockService("setup");
    }

    private static class TestSetupView extends VirtSetupView {
        private final List<? extends MockOperation> operations;

        TestSetupView(List<? extends MockOperation> operations) {
            // The proxy answers supportsDispatchType with true and every other call with null; a
            // null for a method with a primitive return type would throw NullPointerException, so
            // the view may call only methods that tolerate null.
            super((VirtItem) Proxy.newProxyInstance(ServiceVViewRulesTest.class.getClassLoader(), new Class<?>[] {VirtItem.class},
                    (proxy, method, args) -> method.getName().equals("supportsDispatchType") ? Boolean.TRUE : null));
            this.operations = operations;
            // Called after operations is assigned, because getOperations, which the build reads,
            // returns that field.
            buildView();
        }

        @Override
        protected List<? extends MockOperation> getOperations() {
            return operations;
        }

        @Override
        protected JPanel buildIncomingPanel(MockOperation operation) {
            return new JPanel();
        }

        @Override
        protected JPanel buildOutgoingPanel(MockOperation operation) {
            return new JPanel();
        }

        @Override
        public JButton buildConfigureRoutingMethodButton() {
            return new JButton("Configure");
        }

        @Override
        public JButton buildConfigureDispatchStrategyButton() {
            return new JButton("Configure");
        }

        @Override
        protected TableCellRenderer createCellRenderer() {
            return new DefaultTableCellRenderer();
        }
    }

    @Test
    void quickCreateFromRecordedTrafficAddsARecordingVirtToTheProject() throws Exception {
        WsdlProject project = mockService.getProject();
        GenerateVirtPanel panel = new GenerateVirtPanel(true, GenerateVirtPanel.PreviousStep.Routing);
        panel.getContext().put(GenerateVirtPanel.PROJECT, project);
        panel.getContext().put(SelectRoutingUrlPanel.RECORDING_TARGET_ENDPOINT, "http://localhost:9");
        panel.getContext().put(SelectRoutingUrlPanel.RECORDING_TARGET_PATH, "/shop");
        int before = project.getRestMockServiceCount();
        // proceed uses the project, endpoint and path from the context, and leaves the new virt
        // under GENERATED_VIRT.
        assertTrue(panel.proceed());

        RestMockService virt = (RestMockService) panel.getContext().get(GenerateVirtPanel.GENERATED_VIRT);
        assertEquals(before + 1, project.getRestMockServiceCount());
        assertEquals("/shop", virt.getPath());
        // The route endpoint is the recording endpoint joined with the path.
        assertEquals("http://localhost:9/shop", virt.getRouteEndpoint());
        assertTrue(virt.isRouteModeEnabled() && virt.isRouteUnmatchedOperation() && virt.isAddUnmatchedOperation());

        // from REST resources: one GET operation per path typed in
        GenerateVirtPanel scratch = new GenerateVirtPanel(false, GenerateVirtPanel.PreviousStep.Scratch);
        scratch.getContext().put(GenerateVirtPanel.PROJECT, project);
        scratch.getContext().put(GenerateVirtPanel.REST_RESOURCE_PATHS, List.of("/a", "/b"));
        assertTrue(scratch.proceed());
        assertEquals(2, ((RestMockService) scratch.getContext().get(GenerateVirtPanel.GENERATED_VIRT)).getMockOperationCount());

        // from an API definition, imported as the definition step does: one operation per method
        GenerateVirtPanel definition = new GenerateVirtPanel(false, GenerateVirtPanel.PreviousStep.Definition);
        definition.getContext().put(GenerateVirtPanel.PROJECT, project);
        // The definition is imported from a test resource, and the panel makes one operation for
        // each of its 2 methods.
        definition.getContext().put(GenerateVirtPanel.DEFINITION_SERVICES, List.of(new com.welvitro.swagger.OpenAPI3Importer(
                project, "application/json", true).importDefinition(getClass().getResource("/import/pets-openapi.json").toString())));
        assertTrue(definition.proceed());
        assertEquals(2, ((RestMockService) definition.getContext().get(GenerateVirtPanel.GENERATED_VIRT)).getMockOperationCount());
    }

    @Test
    void setupTableWritesRoutingAndDispatchOfEachOperation() {
        RestMockAction get = mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/a");
        RestMockAction post = mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.POST, "/b");
        TestSetupView view = new TestSetupView(List.of(get, post));
        VirtTableModel model = view.getTableModel();
        try {
            assertEquals(2, model.getRowCount());
            // Cells in the routing column hold ordinals of RoutingMethod, not the enum itself; a
            // new operation starts at NONE.
            assertEquals(RoutingMethod.NONE.ordinal(), model.getValueAt(0, VirtTableModel.COLUMN_ROUTING_METHOD));

            // Writing a routing cell changes the operation itself: CONDITIONAL turns on routing
            // and conditional routing, and dispatch stays editable.
            model.setValueAt(RoutingMethod.CONDITIONAL.ordinal(), 0, VirtTableModel.COLUMN_ROUTING_METHOD);
            assertTrue(get.isRouteEnabled());
            assertTrue(get.isConditionalRoutingEnabled());
            assertTrue(model.isCellEditable(0, VirtTableModel.COLUMN_DISPATCH_STRATEGY));

            // routing every request leaves nothing to dispatch
            model.setValueAt(RoutingMethod.ALL.ordinal(), 0, VirtTableModel.COLUMN_ROUTING_METHOD);
            assertTrue(get.isRouteEnabled());
            assertFalse(get.isConditionalRoutingEnabled());
            assertFalse(model.isCellEditable(0, VirtTableModel.COLUMN_DISPATCH_STRATEGY));

            // Row 1 is the POST operation; the dispatch cell writes the operation's dispatch
            // style.
            model.setValueAt(MockOperationDispatchRegistry.RANDOM, 1, VirtTableModel.COLUMN_DISPATCH_STRATEGY);
            assertEquals(MockOperationDispatchRegistry.RANDOM, post.getDispatchStyle());
            assertTrue(view.isSequenceOrRandomDispatchStrategy(post.getDispatchStyle()));
            assertEquals("Query Match", MockOperationDispatchRegistry.toDisplayName(MockOperationDispatchRegistry.QUERY_MATCH));

            model.setValueAt(Boolean.TRUE, 1, VirtTableModel.COLUMN_SELECT_OPERATION);
            // Only the row ticked in the select column is returned; row 0 stays unticked.
            assertEquals(List.of(post), model.getSelectedOperations());
            assertEquals(Boolean.FALSE, model.getValueAt(0, VirtTableModel.COLUMN_SELECT_OPERATION));
            // the cell panels are built once per operation
            assertTrue(model.getValueAt(1, VirtTableModel.COLUMN_INCOMING) == model.getValueAt(1, VirtTableModel.COLUMN_INCOMING));
        } finally {
            // Releases the view even when an assertion fails.
            view.release();
        }
    }

    @Test
    void serverCapacityPresetWritesThreadsAndDelay() {
        VirtConstraintsImpl constraints = (VirtConstraintsImpl) mockService.getConstraints();
        List<String> changed = new ArrayList<>();
        constraints.addPropertyChangeListener(event -> changed.add(event.getPropertyName()));
        ServerCapacityType m = ServerCapacityType.M;
        // The listener takes the maximum thread count before the minimum, and writes the minimum
        // to the core pool and the maximum to the max pool.
        new ServerCapacityActionListener(constraints, m.getMaxThread(), m.getMinThread(), m.getResponseDelay()).actionPerformed(null);
        assertEquals(m.getMinThread(), constraints.getCorePoolCapacity());
        assertEquals(m.getMaxThread(), constraints.getMaxThreadPoolCapacity());
        assertEquals(m.getResponseDelay(), constraints.getMinApplicationDelay());
        // the hardware panel refreshes its fields from these property names
        assertTrue(changed.containsAll(List.of("corePoolCapacity", "maxThreadPoolCapacity", "minApplicationDelay")));
        for (ServerCapacityType preset : List.of(ServerCapacityType.S, ServerCapacityType.M, ServerCapacityType.L, ServerCapacityType.XL)) {
            // Each preset keeps 1 <= minimum threads <= maximum threads.
            assertTrue(preset.getMinThread() >= 1 && preset.getMinThread() <= preset.getMaxThread());
        }
    }

    @Test
    void transactionLogKeepsTheLimitAndQueuesRowsWhilePaused() throws Exception {
        // The limit of 3 rows goes into the shared settings before the model is built.
        ApplicationEnvironment.getSettings().setLong(VirtTransactionLogPrefs.LIMIT, 3);
        AtomicBoolean paused = new AtomicBoolean(false);
        VirtTransactionLogTableModel model = new VirtTransactionLogTableModel(paused);
        // addLine is private, so it is reached through reflection.
        Method addLine = VirtTransactionLogTableModel.class.getDeclaredMethod("addLine", TransactionLogItem.class);
        addLine.setAccessible(true);
        for (int i = 1; i <= 5; i++) {
            // Only row 5 is marked as an error.
            addLine.invoke(model, new TransactionLogItem("in" + i, "out" + i, i == 5, null));
        }
        // the oldest rows went; the hidden column joins both sides for the filter
        assertEquals(3, model.getRowCount());
        // Five rows under a limit of 3 keep in3, in4 and in5; column 1 shows the incoming side.
        assertEquals("in3", model.getValueAt(0, 1));
        // Column 3 joins incoming and outgoing with a backtick, giving "in5`out5".
        assertEquals("in5`out5", model.getValueAt(2, 3));
        assertTrue(model.getValueAt(2).isError());

        PauseButtonAction pause = new PauseButtonAction(paused);
        // The action flips the AtomicBoolean it shares with the model, so this first call pauses.
        pause.actionPerformed(null);
        assertTrue(paused.get());
        addLine.invoke(model, new TransactionLogItem("in6", "out6", false, null));
        // While paused, in6 is held back and the table still starts with in3.
        assertEquals("in3", model.getValueAt(0, 1));

        Thread.sleep(300);
        // The second call resumes; the held rows arrive without a fixed time, so the loop waits up
        // to 5 seconds for in6.
        pause.actionPerformed(null);
        long deadline = System.currentTimeMillis() + 5000;
        while (!"in6".equals(model.getValueAt(2, 1)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals("in6", model.getValueAt(2, 1));
        // in6 joins and in3 goes, leaving in4, in5, in6 within the limit of 3.
        assertEquals(3, model.getRowCount());
    }

    @Test
    void transactionLogClearedWhilePausedQueuesTheNextRowsUpToTheLimit() throws Exception {
        ApplicationEnvironment.getSettings().setLong(VirtTransactionLogPrefs.LIMIT, 3);
        AtomicBoolean paused = new AtomicBoolean(false);
        VirtTransactionLogTableModel model = new VirtTransactionLogTableModel(paused);
        Method addLine = VirtTransactionLogTableModel.class.getDeclaredMethod("addLine", TransactionLogItem.class);
        addLine.setAccessible(true);
        PauseButtonAction pause = new PauseButtonAction(paused);
        pause.actionPerformed(null);
        for (String name : List.of("a", "b", "c")) {
            addLine.invoke(model, new TransactionLogItem(name, "", false, null));
        }
        // Clearing while paused drops a, b and c, so only d, e and f are held back.
        model.clear();
        for (String name : List.of("d", "e", "f")) {
            addLine.invoke(model, new TransactionLogItem(name, "", false, null));
        }

        Thread.sleep(300);
        pause.actionPerformed(null);
        long deadline = System.currentTimeMillis() + 5000;
        while (model.getRowCount() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(3, model.getRowCount());
        assertEquals("d", model.getValueAt(0, 1));
        // After the resume the table holds d, e and f in arrival order.
        assertEquals("f", model.getValueAt(2, 1));
    }

    @Test
    void startStopButtonFollowsTheMajorityOfTheSelectedVirts() {
        List<String> calls = new ArrayList<>();
        AtomicBoolean[] running = {new AtomicBoolean(true), new AtomicBoolean(false), new AtomicBoolean(false)};
        List<VirtItemWrapper> selection = new ArrayList<>();
        for (int i = 0; i < running.length; i++) {
            AtomicBoolean state = running[i];
            String name = "virt" + i;
            // Each proxy answers isRunning from its own flag and getCompleteAnalyticsStrings with
            // an empty array; any other call gets null.
            VirtItem item = (VirtItem) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {VirtItem.class},
                    (proxy, method, args) -> switch (method.getName()) {
                        case "isRunning" -> state.get();
                        case "getCompleteAnalyticsStrings" -> new String[0];
                        default -> null;
                    });
            // The controller records each call and flips the same flag, so a later selection sees
            // the new state.
            selection.add(new VirtItemWrapper(item, new VirtController() {
                public void start() {
                    calls.add("start " + name);
                    state.set(true);
                }

                public void stop() {
                    calls.add("stop " + name);
                    state.set(false);
                }
            }));
        }
        Workspace workspace = (Workspace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Workspace.class},
                (proxy, method, args) -> null);
        StartStopVirtAction action = new StartStopVirtAction(workspace, null, null);
        // No selection yet, so the action is disabled.
        assertFalse(action.isEnabled());

        // one of three running: the button starts the others
        action.handleVirtSelection(new VirtItemsSelectedMessage(selection));
        assertTrue(action.isEnabled());
        assertEquals("Start", action.getValue(Action.NAME));
        action.actionPerformed(null);
        // Only virt1 and virt2 get started; virt0 is already running.
        assertEquals(List.of("start virt1", "start virt2"), calls);
        // After the start all three run, so the label turns to Stop.
        assertEquals("Stop", action.getValue(Action.NAME));

        // two of three running is still a majority: the button stops the running ones
        running[0].set(false);
        action.handleVirtSelection(new VirtItemsSelectedMessage(selection));
        assertEquals("Stop", action.getValue(Action.NAME));
        calls.clear();
        action.actionPerformed(null);
        assertEquals(List.of("stop virt1", "stop virt2"), calls);
        // Only the running virt1 and virt2 are stopped, after which the label is Start again.
        assertEquals("Start", action.getValue(Action.NAME));
    }

    @Test
    void startStopButtonLeavesAServiceWhenAnOperationOfAnotherServiceIsSelected() {
        RestMockService other = mockService.getProject().addNewRestMockService("other");
        RestMockAction otherOperation = other.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/b");
        Workspace workspace = (Workspace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Workspace.class},
                (proxy, method, args) -> null);
        // The engine and factory proxies answer every call with null; only the selection handling
        // is checked here.
        SvpEngine engine = (SvpEngine) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SvpEngine.class},
                (proxy, method, args) -> null);
        SoapUIVirtFactory factory = (SoapUIVirtFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SoapUIVirtFactory.class}, (proxy, method, args) -> null);
        StartStopVirtAction action = new StartStopVirtAction(workspace, engine, factory);

        action.handleModelItemSelection(new ModelItemSelectionMessage(mockService, null));
        // Selecting the service itself enables the action.
        assertTrue(action.isEnabled());
        // an operation of the other service is not part of the selected one: the button lets go of it
        action.handleModelItemSelection(new ModelItemSelectionMessage(otherOperation, null));
        assertFalse(action.isEnabled());
    }

    @Test
    void operationInspectorShowsTheLicenceRefusalWithoutALicence() {
        RestMockAction action = mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/a");
        LicenseManagerService licence = LicenseManagerServiceFactory.getInstance().getLicenseManager(LicensedModule.ServiceV);
        // Without a ServiceV licence the inspector shows a refusal in place of the operation's
        // view.
        VirtOperationInspector inspector = new VirtOperationInspector(action, licence, new BuyOrTrialAction(LicensedModule.ServiceV));
        JComponent component = inspector.getComponent();
        // The refusal is the first child of the component, a label with NO_LICENSE_MESSAGE.
        assertEquals(VirtOperationInspector.NO_LICENSE_MESSAGE, ((JLabel) component.getComponent(0)).getText());
        // The source is the very operation passed in, compared by identity.
        assertTrue(inspector.getSource() == action);
    }
}
