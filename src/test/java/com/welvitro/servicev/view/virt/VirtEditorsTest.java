/*
 * Tests the virt editor views by building real Swing components on the event dispatch thread,
 * driving them with synthetic mouse and action events, and checking both the widgets and the mock
 * service model behind them. Each test gets a fresh REST mock service and its LocalHttpVirtItem.
 * The core settings file and the JMS provider are registered once for the whole class. Inspectors
 * come from a dynamic proxy factory that records every request in made, and the host records every
 * shown panel in shown, so a test reads the ends of those two lists to see which inspector was
 * asked for and for which operation. The helpers find components depth-first by type or text, lay
 * out detached renderer components so their children get real bounds, and turn button positions
 * into table coordinates for dispatched events.
 */
package com.welvitro.servicev.view.virt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatchRegistry;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockService;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.eviware.soapui.ready.virt.constraints.VirtConstraintsImpl;
import com.eviware.soapui.ready.virt.mock.CustomMockServiceRegistry;
import com.eviware.soapui.ready.virt.rest.RESTMockServicePro;
import com.eviware.soapui.support.action.SoapUIActionRegistry;
import com.eviware.soapui.support.factory.SoapUIFactoryRegistry;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.event.bus.impl.MBassadorEventBus;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.action.BuyOrTrialAction;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.servicev.core.builder.JmsMockServiceProvider;
import com.welvitro.servicev.core.engine.impl.DefaultSvpEngine;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.model.impl.JmsMockService;
import com.welvitro.servicev.core.virt.http.LocalHttpVirtItem;
import com.welvitro.servicev.view.ServiceVInspectorFactory;
import com.welvitro.servicev.view.virt.behavior.JmsVirtBehaviorView;
import com.welvitro.servicev.view.virt.behavior.VirtBehaviorView;
import com.welvitro.servicev.view.virt.http.HttpVirtSetupView;
import com.welvitro.servicev.view.virt.http.HttpVirtViewNorthPanelComponent;
import com.welvitro.servicev.view.virt.http.VirtPortPanel;
import com.welvitro.servicev.view.virt.inspectors.RouteScriptInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtDispatchInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtOperationInspector;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.FilterPipeline;
import org.jdesktop.swingx.decorator.PatternFilter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The virt editors: the setup table of a REST virt, the JMS behaviour view, the port and address of
 * an HTTP virt and the response header check. Needs a display (Xvfb): the table's mouse handling and
 * the text fields do, and a rejected value shows the error dialog.
 */
class VirtEditorsTest {

    @TempDir
    static Path dir;

    /**
     * Every panel handed to the host, oldest first; last() returns the newest, and a test can skip
     * to a saved size to see only the panels shown after a given step.
     */
    private final List<InspectorPanel> shown = new ArrayList<>();
    /**
     * One entry per factory call, made of the method name, a space and the operation name, for
     * example "createRouteScriptInspector /items". The entry is added before the switch, so an
     * unsupported method is recorded too before it throws.
     */
    private final List<String> made = new ArrayList<>();
    /**
     * Records shown panels and ignores hide requests, so the list keeps every panel ever shown
     * rather than only the current one.
     */
    private final InspectorHost host = new InspectorHost() {
        @Override
        public void showInspector(InspectorPanel inspectorPanel) {
            shown.add(inspectorPanel);
        }

        @Override
        public void hideInspector() {
        }
    };
    /**
     * The same action is shared by the operation inspectors the proxy builds and by the setup
     * views under test.
     */
    private final BuyOrTrialAction buyOrTrial = new BuyOrTrialAction(LicensedModule.ServiceV);
    /** Makes the inspectors the factory would and notes which were asked for, with their operation. */
    private final ServiceVInspectorFactory inspectors = (ServiceVInspectorFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {ServiceVInspectorFactory.class}, (proxy, method, args) -> {
                // Every supported factory method takes the operation as its first argument; its
                // name ends the entry in made.
                MockOperation<?, ?> operation = (MockOperation<?, ?>) args[0];
                made.add(method.getName() + " " + operation.getName());
                switch (method.getName()) {
                    case "createVirtOperationInspector":
                        return new VirtOperationInspector(operation, LicenseManagerServiceFactory.getInstance()
                                .getLicenseManager(LicensedModule.ServiceV), buyOrTrial);
                    case "createRouteScriptInspector":
                        return new RouteScriptInspector(operation, host);
                    case "createVirtDispatchInspector":
                        // The second argument is the virt item the caller passes on; the third
                        // constructor argument is left null.
                        return new VirtDispatchInspector(operation, (VirtItem) args[1], null);
                    default:
                        // Any other factory method fails at once, so a view that asks for an
                        // unexpected inspector is noticed.
                        throw new UnsupportedOperationException(method.getName());
                }
            });

    /**
     * Replaced before each test by restVirt, together with item, so operations added in one test
     * never appear in another.
     */
    private RestMockService mockService;
    private LocalHttpVirtItem item;

    /**
     * Runs once per class. The settings file lives in the temp directory. The JMS provider must be
     * registered here because the JMS test creates a custom mock service of that type.
     */
    @BeforeAll
    static void core() {
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath()), true);
        CustomMockServiceRegistry.addProvider(JmsMockServiceProvider.JMS_MOCKSERVICE_TYPE, new JmsMockServiceProvider());
    }

    @BeforeEach
    void restVirt() {
        // A new project each time; the path "/" is the base the port panel test later extends to
        // "/shop".
        mockService = new WsdlProjectProFactory().createNew().addNewRestMockService("shop");
        mockService.setPath("/");
        // The builder's result is cast to LocalHttpVirtItem; the engine it gets has an empty set
        // as its last argument.
        item = (LocalHttpVirtItem) new com.welvitro.servicev.core.engine.impl.soapui.RestVirtItemBuilder().createVirtItem(
                new DefaultSvpEngine(new MBassadorEventBus(), new SoapUIFactoryRegistry(), Set.of()),
                (RESTMockServicePro) mockService, new ListenerRegistry());
    }

    @Test
    void restSetupTableConfiguresEachOperationAndSelectsOnlyVisibleRows() throws Exception {
        // Row 0 becomes GET /items with a default response "ok". Row 1 becomes POST /orders with
        // no response; the later assertions depend on this row order.
        RestMockAction get = mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/items");
        RestMockResponse ok = get.addNewMockResponse("ok");
        get.setDefaultResponse("ok");
        RestMockAction post = mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.POST, "/orders");
        SoapUIActionRegistry registry = new SoapUIActionRegistry();
        // The view finds its "Add operation" action in this registry by id. This one adds DELETE
        // /orders, so the final check expects a third row with that label.
        registry.addAction(HttpVirtSetupView.ADD_OPERATION_ACTION_ID, new AbstractToolBarAction<MockService>("Operation", "", MockService.class) {
            @Override
            public void perform(MockService target, Object param) {
                ((RestMockService) target).addEmptyMockAction(RestRequestInterface.HttpMethod.DELETE, "/orders");
            }
        });
        // A one-slot holder lets the view made inside the EDT lambda be reached afterwards for the
        // row check and for release.
        HttpVirtSetupView[] views = new HttpVirtSetupView[1];
        onEdt(() -> {
            HttpVirtSetupView view = new HttpVirtSetupView(item, null, LicenseManagerServiceFactory.getInstance()
                    .getLicenseManager(LicensedModule.ServiceV), buyOrTrial, host, inspectors, registry, null);
            views[0] = view;
            try {
                // A real size and a full layout give the table cell rectangles, which press and
                // clickSelectAll need to compute click points.
                view.setSize(1200, 600);
                layOut(view);
                JTable table = view.getTable();
                VirtTableModel model = view.getTableModel();
                // no licence (the stand-in refuses): the offer stands above the table
                assertNotNull(findLabel(view, LocalVirtSetupView.NO_LICENSE_MESSAGE));
                // The incoming column holds a container whose label reads method, space, path.
                assertNotNull(findLabel((Container) model.getValueAt(0, VirtTableModel.COLUMN_INCOMING), "GET /items"));
                assertNotNull(findLabel((Container) model.getValueAt(1, VirtTableModel.COLUMN_INCOMING), "POST /orders"));

                // Selecting row 1 must make the view request an operation inspector for "/orders"
                // and show it.
                table.setRowSelectionInterval(1, 1);
                assertInstanceOf(VirtOperationInspector.class, last());
                assertEquals("createVirtOperationInspector /orders", made.get(made.size() - 1));

                // routing per operation: the Configure button shows up for conditional routing only
                model.setValueAt(RoutingMethod.CONDITIONAL.ordinal(), 0, VirtTableModel.COLUMN_ROUTING_METHOD);
                // press reports true only when the Configure button is both visible and enabled in
                // the rendered cell.
                assertTrue(press(view, 0, VirtTableModel.COLUMN_ROUTING_METHOD));
                assertInstanceOf(RouteScriptInspector.class, last());
                assertEquals("createRouteScriptInspector /items", made.get(made.size() - 1));
                // The dispatched press also selects row 0, and because it lands on the button it
                // does not start editing the combo.
                assertEquals(0, table.getSelectedRow());
                assertTrue(!table.isEditing(), "a press on Configure opens no combo");
                assertTrue(!press(view, 1, VirtTableModel.COLUMN_ROUTING_METHOD), "no routing, nothing to configure");

                // dispatch per operation: a script has something to configure, unless all is routed
                model.setValueAt(MockOperationDispatchRegistry.SCRIPT, 1, VirtTableModel.COLUMN_DISPATCH_STRATEGY);
                // With routing set to ALL, the dispatch cell of row 1 hides its Configure button.
                // press then returns false, and no dispatch inspector appears among the panels
                // shown after before.
                model.setValueAt(RoutingMethod.ALL.ordinal(), 1, VirtTableModel.COLUMN_ROUTING_METHOD);
                int before = shown.size();
                assertTrue(!press(view, 1, VirtTableModel.COLUMN_DISPATCH_STRATEGY));
                assertTrue(shown.stream().skip(before).noneMatch(VirtDispatchInspector.class::isInstance));
                // Back to no routing, the script dispatch shows Configure again, and the request
                // in made names "/orders".
                model.setValueAt(RoutingMethod.NONE.ordinal(), 1, VirtTableModel.COLUMN_ROUTING_METHOD);
                assertTrue(press(view, 1, VirtTableModel.COLUMN_DISPATCH_STRATEGY));
                assertInstanceOf(VirtDispatchInspector.class, last());
                assertEquals("createVirtDispatchInspector /orders", made.get(made.size() - 1));
                // The model writes the dispatch style straight through to the POST operation.
                assertEquals(MockOperationDispatchRegistry.SCRIPT, post.getDispatchStyle());
                // After the conditional choice on row 0, GET is either not routed at all or routed
                // conditionally.
                assertTrue(!get.isRouteEnabled() || get.isConditionalRoutingEnabled());

                // the header checkbox selects the rows the filter leaves visible
                ((JXTable) table).setFilters(new FilterPipeline(
                        new PatternFilter(MockOperationDispatchRegistry.SCRIPT, 0, VirtTableModel.COLUMN_DISPATCH_STRATEGY)));
                // Only row 1 has the SCRIPT dispatch strategy, so one row is left visible. The
                // header checkbox must then select POST alone, not the hidden GET row.
                assertEquals(1, table.getRowCount());
                clickSelectAll(table);
                assertEquals(List.of(post), model.getSelectedOperations());
                ((JXTable) table).setFilters(null);

                // a response opens in the REST response editor, which writes back
                findButton((Container) model.getValueAt(0, VirtTableModel.COLUMN_OUTGOING), "ok (default)").doClick();
                JComponent editor = last().getComponent();
                // Setting the text area's text is enough to change the response content; no commit
                // event is needed.
                find(editor, JTextArea.class).setText("{\"id\":1}");
                assertEquals("{\"id\":1}", ok.getResponseContent());
                JTextField status = find(editor, JTextField.class);
                // 700 is rejected on the action event and the field falls back to "200", the
                // status it held; 404 is then accepted and stored.
                status.setText("700");
                status.postActionEvent();
                assertEquals("200", status.getText());
                status.setText("404");
                status.postActionEvent();
                assertEquals(404, ok.getResponseHttpStatus());

                // "Add operation" runs the program's action on the virt; the table follows
                findButton(view, "Add operation").doClick();
            } catch (Exception e) {
                // Turns checked exceptions into an Error, which onEdt rethrows as it is rather
                // than wrapped.
                throw new AssertionError(e);
            }
        });
        // This separate EDT task runs after any events the click queued, so the table has had its
        // chance to add the new row.
        try {
            onEdt(() -> assertEquals(3, views[0].getTableModel().getRowCount()));
            assertEquals("DELETE /orders", ((JLabel) ((Container) views[0].getTableModel()
                    .getValueAt(2, VirtTableModel.COLUMN_INCOMING)).getComponent(0)).getText());
        } finally {
            // Released in finally so the view stops following the mock service even when an
            // assertion failed.
            views[0].release();
        }
    }

    @Test
    void addedOperationsAppearInTheTableAndSelectionOfTheOthersIsKept() throws Exception {
        RestMockAction get = mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/items");
        HttpVirtSetupView[] view = new HttpVirtSetupView[1];
        onEdt(() -> {
            view[0] = new HttpVirtSetupView(item, null, LicenseManagerServiceFactory.getInstance()
                    .getLicenseManager(LicensedModule.ServiceV), buyOrTrial, host, inspectors, new SoapUIActionRegistry(), null);
            // GET is selected before a second operation exists, so the test can check that adding
            // a row keeps this selection.
            view[0].getTableModel().selectOperation(get, true);
        });
        // Added off the EDT; the empty onEdt that follows waits until the events this change
        // queued on the EDT have run before the assertions.
        mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.PUT, "/items");
        onEdt(() -> {
        });
        try {
            // The PUT row has been added, and the selection still holds GET alone.
            assertEquals(2, view[0].getTableModel().getRowCount());
            assertEquals(List.of(get), view[0].getTableModel().getSelectedOperations());
        } finally {
            view[0].release();
        }
        // released: no longer follows the virt
        mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.HEAD, "/items");
        // The HEAD operation is added after release; flushing the EDT and still seeing two rows
        // shows the view no longer listens.
        onEdt(() -> {
        });
        assertEquals(2, view[0].getTableModel().getRowCount());
    }

    @Test
    void jmsBehaviourSetsConsumersDelayAndLatency() throws Exception {
        WsdlProjectPro project = new WsdlProjectProFactory().createNew();
        // Works only because core() registered the JMS provider under this type.
        JmsMockService jms = (JmsMockService) project.addNewCustomMockService("orders", JmsMockServiceProvider.JMS_MOCKSERVICE_TYPE);
        VirtConstraints constraints = jms.getConstraints();
        List<JTextField> fields = new ArrayList<>();
        onEdt(() -> {
            // Relies on the depth-first order of findAll: first the pool size, then the minimum
            // delay, then the latency.
            fields.addAll(findAll(new JmsVirtBehaviorView(constraints), JTextField.class));
            fields.get(0).setText("4");
            // postActionEvent fires the field's action listeners as Enter would, which is what
            // commits the value.
            fields.get(0).postActionEvent();
            fields.get(1).setText("150");
            fields.get(1).postActionEvent();
            fields.get(2).setText("20");
            fields.get(2).postActionEvent();
        });
        // core and max both set, so the JMS virt keeps them (it resets unequal ones to 1)
        assertEquals(4, jms.getConstraints().getCorePoolCapacity());
        assertEquals(4, jms.getConstraints().getMaxThreadPoolCapacity());
        assertEquals(150, constraints.getMinApplicationDelay());
        assertEquals(20, constraints.getLatency());

        // a rejected value is reported and put back
        SwingUtilities.invokeLater(() -> {
            fields.get(0).setText("0");
            fields.get(0).postActionEvent();
        });
        assertEquals("Please enter an integer number greater than or equal to 1.", closeErrorDialog());
        // The field shows "4" again and the constraint keeps 4, so the rejected 0 changed nothing.
        onEdt(() -> assertEquals("4", fields.get(0).getText()));
        assertEquals(4, constraints.getCorePoolCapacity());

        // edits elsewhere show in the fields
        onEdt(() -> {
            // Set on the EDT within the same task, so the field must already show the new value
            // when the next line reads it.
            constraints.setMinApplicationDelay(7);
            assertEquals("7", fields.get(1).getText());
        });
    }

    @Test
    void behaviourViewOfAnHttpVirtKeepsBandwidthsThatAreNoPreset() throws Exception {
        VirtConstraintsImpl constraints = (VirtConstraintsImpl) ((RESTMockServicePro) mockService).getConstraints();
        // Bandwidths set before the view exists; building the view must leave them unchanged
        // instead of replacing them with a preset.
        constraints.setInputBandwidth(200000);
        constraints.setOutputBandwidth(300000);
        onEdt(() -> new VirtBehaviorView(constraints));
        assertEquals(200000, constraints.getInputBandwidth());
        assertEquals(300000, constraints.getOutputBandwidth());
    }

    @Test
    void portPanelWritesValidPortsAndTheAddressFollows() throws Exception {
        // All Swing work of this test runs in one EDT task.
        onEdt(this::portPanel);
    }

    private void portPanel() {
        // Set before the panel is built, so the field starts with "8091".
        mockService.setPort(8091);
        HttpVirtViewNorthPanelComponent north = new HttpVirtViewNorthPanelComponent(item);
        VirtPortPanel portPanel = find(north, VirtPortPanel.class);
        JTextField port = find(portPanel, JTextField.class);
        // The second label inside the port panel is the status line. The first label of the whole
        // north panel, read at the end, is the address.
        JLabel status = findAll(portPanel, JLabel.class).get(1);
        assertEquals("8091", port.getText());

        // 70000 is above the largest TCP port, 65535. The field reverts to 8091, the status shows
        // the invalid message, and the service port stays unchanged.
        port.setText("70000");
        port.postActionEvent();
        assertEquals("8091", port.getText());
        assertEquals(VirtPortPanel.INVALID_PORT_MESSAGE, status.getText());
        assertEquals(8091, mockService.getPort());

        int free = freePort();
        // A leading space is accepted. The free port is stored, the status line is cleared, and
        // the address label shows the new URL.
        port.setText(" " + free);
        port.postActionEvent();
        assertEquals(free, mockService.getPort());
        assertEquals("", status.getText());
        assertNotNull(findLabel(north, "http://localhost:" + free + "/"));

        // Port 0 makes the socket bind a free port and keeps it held. The panel still stores that
        // port but warns that it is in use.
        try (ServerSocket taken = new ServerSocket(0)) {
            port.setText(String.valueOf(taken.getLocalPort()));
            port.postActionEvent();
            assertEquals(taken.getLocalPort(), mockService.getPort());
            assertTrue(status.getText().contains("in use"), status.getText());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }

        // The second text field of the north panel is the path. "shop" is stored as "/shop", and
        // the address label follows.
        JTextField path = findAll(north, JTextField.class).get(1);
        path.setText("shop");
        path.postActionEvent();
        assertEquals("/shop", mockService.getPath());
        assertTrue(findAll(north, JLabel.class).get(0).getText().endsWith("/shop"));
    }

    @Test
    void headerCheckListsBadNamesEmptyValuesAndLineBreaks() throws Exception {
        onEdt(this::headerCheck);
    }

    private void headerCheck() {
        // Four headers, of which only X-Good is valid: one has a space in its name, one a blank
        // value, one a line break.
        RestMockResponse response = mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/items").addNewMockResponse("ok");
        StringToStringsMap headers = new StringToStringsMap();
        headers.put("X-Good", new ArrayList<>(List.of("1")));
        headers.put("Bad Name", new ArrayList<>(List.of("1")));
        headers.put("X-Empty", new ArrayList<>(List.of(" ")));
        headers.put("X-Split", new ArrayList<>(List.of("a\nb")));
        response.setResponseHeaders(headers);
        VirtHeaderValidatorView view = new VirtHeaderValidatorView(item);
        JTable table = find(view, JTable.class);
        List<String> problems = new ArrayList<>();
        for (int i = 0; i < table.getRowCount(); i++) {
            // Columns 2 and 3 hold the header name and its problem.
            problems.add(table.getValueAt(i, 2) + ": " + table.getValueAt(i, 3));
        }
        // Sorted by natural order because the table's row order is not part of what is checked.
        problems.sort(null);
        assertEquals(List.of("Bad Name: " + VirtHeaderValidatorView.INVALID_NAME, "X-Empty: " + VirtHeaderValidatorView.NO_VALUE,
                "X-Split: " + VirtHeaderValidatorView.LINE_BREAK), problems);

        // After the headers are replaced, only a press on Validate runs the check again; the table
        // empties and the success label appears.
        headers = new StringToStringsMap();
        headers.put("X-Good", new ArrayList<>(List.of("1")));
        response.setResponseHeaders(headers);
        findButton(view, "Validate").doClick();
        assertEquals(0, table.getRowCount());
        assertNotNull(findLabel(view, "All response headers are valid"));
    }

    /**
     * Binds port 0 so the system picks a free port, closes the socket, and returns the number for
     * the port panel to take.
     */
    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the error dialog, closes it and gives its message.
     */
    private static String closeErrorDialog() throws Exception {
        // Polls up to 200 times at 25 ms, about five seconds. It takes the first showing JDialog,
        // disposes it on the EDT and returns its message; with no dialog it fails.
        for (int i = 0; i < 200; i++) {
            for (java.awt.Window window : java.awt.Window.getWindows()) {
                if (window instanceof javax.swing.JDialog && window.isShowing()) {
                    javax.swing.JOptionPane pane = find((Container) window, javax.swing.JOptionPane.class);
                    String message = String.valueOf(pane.getMessage());
                    SwingUtilities.invokeAndWait(window::dispose);
                    return message;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no error dialog");
    }

    /**
     * Fails when nothing has been shown yet, instead of throwing an index error.
     */
    private InspectorPanel last() {
        assertNotEquals(0, shown.size());
        return shown.get(shown.size() - 1);
    }

    /**
     * A press where the cell paints its "Configure" button (none when it is hidden); true when the
     * button was there and enabled.
     */
    private static boolean press(VirtSetupView view, int row, int modelColumn) {
        // The caller gives a model column; the view index can differ, so it is converted before
        // rendering and measuring.
        JTable table = view.getTable();
        int column = table.convertColumnIndexToView(modelColumn);
        // The renderer component is what the cell paints. It sits outside the component tree, so
        // it is sized to the cell and laid out to give its button real bounds.
        Component cell = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
        Rectangle bounds = table.getCellRect(row, column, false);
        cell.setBounds(0, 0, bounds.width, bounds.height);
        layOut(cell);
        // Throws when the cell has no Configure button at all; a hidden one returns false below
        // without any event.
        JButton button = findAll((Container) cell, JButton.class).stream().filter(b -> "Configure".equals(b.getText())).findFirst().orElseThrow();
        if (!button.isVisible()) {
            return false;
        }
        // Button bounds are moved into the cell's coordinates and then offset by the cell
        // rectangle to get table coordinates.
        Rectangle at = SwingUtilities.convertRectangle(button.getParent(), button.getBounds(), cell);
        int x = bounds.x + at.x + at.width / 2;
        // The vertical centre is clamped to stay inside the cell. With the button at y 4, a height
        // of 40 and a cell height of 20, min(20, 15) gives 15, so the click lands at 19, the last
        // row of the cell.
        int y = bounds.y + at.y + Math.min(at.height / 2, bounds.height - at.y - 1);
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
                MouseEvent.BUTTON1));
        // The result is the enabled state of the rendered button, the same one whose position was
        // used for the press.
        return button.isEnabled();
    }

    /**
     * Renders the header of the selection column (row -1), sizes it to the header rectangle, lays
     * it out, and clicks at the centre of its checkbox in header coordinates.
     */
    private static void clickSelectAll(JTable table) {
        int column = table.convertColumnIndexToView(VirtTableModel.COLUMN_SELECT_OPERATION);
        TableCellRenderer renderer = table.getColumnModel().getColumn(column).getHeaderRenderer();
        Component header = renderer.getTableCellRendererComponent(table, null, false, false, -1, column);
        Rectangle rect = table.getTableHeader().getHeaderRect(column);
        header.setBounds(0, 0, rect.width, rect.height);
        layOut(header);
        Rectangle box = find((Container) header, JCheckBox.class).getBounds();
        table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0,
                rect.x + box.x + box.width / 2, rect.y + box.y + box.height / 2, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * Parents are laid out before their children, because a parent's layout sets the child bounds
     * that the child's own layout then uses.
     */
    private static void layOut(Component component) {
        if (component instanceof Container) {
            ((Container) component).doLayout();
            for (Component child : ((Container) component).getComponents()) {
                layOut(child);
            }
        }
    }

    /**
     * Errors such as failed assertions thrown on the EDT are rethrown unwrapped, so the test
     * reports them directly; other causes stay wrapped in InvocationTargetException.
     */
    private static void onEdt(Runnable body) throws Exception {
        try {
            SwingUtilities.invokeAndWait(body);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw e;
        }
    }

    /**
     * The first match in depth-first order, or null when there is none.
     */
    private static <T> T find(Container container, Class<T> type) {
        List<T> all = findAll(container, type);
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Depth-first in child order. A matching component is still searched, so matches nested inside
     * matches are listed as well.
     */
    private static <T> List<T> findAll(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(findAll((Container) component, type));
            }
        }
        return found;
    }

    /**
     * Exact text match; null when no label has it.
     */
    private static JLabel findLabel(Container container, String text) {
        return findAll(container, JLabel.class).stream().filter(label -> text.equals(label.getText())).findFirst().orElse(null);
    }

    /**
     * Fails with the wanted text as the message when no button carries it.
     */
    private static AbstractButton findButton(Container container, String text) {
        AbstractButton button = findAll(container, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElse(null);
        assertNotNull(button, text);
        return button;
    }
}
