/*
 * These tests build virt and operation inspectors headless, from models made in code, and check
 * that edits in their controls reach the models. Before each test a new REST mock service gets one
 * GET operation with responses "a" and "b". Dynamic proxies supply a virt, a virt item, JMS
 * messages and an inspector factory that answer only the calls the inspectors make. The views are
 * read through the all, texts and rows helpers, or through the inspectors' licensed builders
 * called directly. The inspector host counts hideInspector calls in hidden, so tests can see when
 * an inspector takes itself away.
 */
package com.welvitro.servicev.view.virt.inspectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.config.VirtDataSourceConfig;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatchRegistry;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterOperation;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterRule;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterType;
import com.eviware.soapui.impl.wsdl.mock.dispatch.RestParameterDispatcher;
import com.eviware.soapui.support.components.GroovyEditorComponent;
import com.eviware.soapui.ready.jms.ManualJmsConfiguration;
import com.eviware.soapui.ready.virt.mock.CustomMockServiceRegistry;
import com.welvitro.servicev.core.builder.JmsMockServiceProvider;
import com.welvitro.servicev.core.model.impl.JmsMockService;
import com.welvitro.servicev.core.model.impl.jms.JmsMessageType;
import com.welvitro.servicev.core.model.impl.jms.JmsMockResponse;
import com.welvitro.servicev.core.model.impl.jms.JmsMockOperation;
import com.welvitro.servicev.core.model.impl.jms.JmsMockRequest;
import com.welvitro.servicev.core.model.impl.jms.JmsMockResult;
import com.welvitro.servicev.core.model.impl.jms.JmsVirtRequest;
import com.welvitro.servicev.core.model.impl.jms.MessageRoute;
import com.welvitro.servicev.view.ServiceVInspectorFactory;
import com.eviware.soapui.ready.virt.rest.RESTMockServicePro;
import com.eviware.soapui.support.factory.SoapUIFactoryRegistry;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;
import com.welvitro.servicev.core.engine.impl.DefaultSvpEngine;
import com.welvitro.servicev.core.engine.impl.soapui.RestVirtItemBuilder;
import com.welvitro.servicev.view.ServiceInspectorFactoryImpl;
import com.welvitro.servicev.view.SvpViewFactoryImpl;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.ready.ui.style.links.ActivateTrialLink;
import com.welvitro.servicev.core.VirtItemHelper;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.virt.RemoteVirtItem;
import com.welvitro.servicev.provider.HttpLocalVirtResourcesProvider;
import com.welvitro.servicev.view.virt.RoutingMethod;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jakarta.jms.BytesMessage;
import jakarta.jms.Message;
import jakarta.jms.TextMessage;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The inspectors of a virt's operations and of the virt itself, without a window: dispatch, route
 * script, details and data sources, the virt's inspector view holding them, a JMS response and a
 * JMS virt's logged message route.
 */
class VirtInspectorsTest {

    @TempDir
    static Path dir;

    private RestMockService mockService;
    private RestMockAction action;
    /**
     * JUnit makes a new instance per test, so the count starts at 0 in each test.
     */
    private int hidden;
    /**
     * Showing is ignored, and hiding is only counted.
     */
    private final InspectorHost host = new InspectorHost() {
        @Override
        public void showInspector(InspectorPanel inspectorPanel) {
        }

        @Override
        public void hideInspector() {
            hidden++;
        }
    };

    @BeforeAll
    static void headless() {
        // AWT reads this property when it first starts, so it is set before the core or any
        // component is made.
        System.setProperty("java.awt.headless", "true");
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath()), true);
    }

    @BeforeEach
    void operationWithTwoResponses() {
        mockService = new WsdlProjectProFactory().createNew().addNewRestMockService("orders");
        action = mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/orders");
        action.addNewMockResponse("a");
        action.addNewMockResponse("b");
    }

    /**
     * A virt of this program's mock service, supporting every dispatch style but RANDOM.
     */
    private VirtItem virtItem() {
        // Answers getGenericMockService with this test's mock service, and null for every other
        // method.
        Virt virt = (Virt) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Virt.class},
                (proxy, method, args) -> method.getName().equals("getGenericMockService") ? mockService : null);
        return (VirtItem) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {VirtItem.class},
                (proxy, method, args) -> switch (method.getName()) {
                    // Every style but RANDOM is reported as supported, which the dispatch test
                    // sees as a missing "Random" entry.
                    case "supportsDispatchType" -> !MockOperationDispatchRegistry.RANDOM.equals(args[0]);
                    case "getVirt" -> virt;
                    default -> null;
                });
    }

    @Test
    void dispatchInspectorSetsStyleAndDefaultResponseAndOffersATrialForTheScript() {
        VirtDispatchInspector inspector = new VirtDispatchInspector(action, virtItem(), new StartTrialAction());
        JComponent component = inspector.getComponent();
        // In tree order the first combo box is the dispatch style and the second is the default
        // response.
        List<JComboBox<?>> combos = all(component, JComboBox.class);
        JComboBox<?> styles = combos.get(0);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < styles.getItemCount(); i++) {
            names.add(styles.getItemAt(i));
        }
        assertTrue(names.contains("Script") && names.contains("Query Match"));
        assertFalse(names.contains("Random"));

        // Selecting a name sets the style on the operation at once. Without a licence the settings
        // area shows the message and one trial link instead of a script editor.
        styles.setSelectedItem("Script");
        assertEquals(MockOperationDispatchRegistry.SCRIPT, action.getDispatchStyle());
        // no ServiceV licence: the script is not offered, a trial is
        assertTrue(texts(component).contains(VirtDispatchInspector.NO_LICENSE_MESSAGE));
        assertEquals(1, all(component, ActivateTrialLink.class).size());
        assertTrue(all(component, GroovyEditorComponent.class).isEmpty());

        // Leaving Script removes the licence message again.
        styles.setSelectedItem("Sequence");
        assertEquals(MockOperationDispatchRegistry.SEQUENCE, action.getDispatchStyle());
        assertFalse(texts(component).contains(VirtDispatchInspector.NO_LICENSE_MESSAGE));

        JComboBox<?> defaults = combos.get(1);
        defaults.setSelectedItem("b");
        assertEquals("b", action.getDefaultResponse());
        // This entry clears the default response to null rather than naming a response.
        defaults.setSelectedItem(VirtDispatchInspector.NO_DEFAULT_RESPONSE);
        assertNull(action.getDefaultResponse());
    }

    @Test
    void licensedDispatchSettingsEditTheScriptAndListTheRules() {
        VirtDispatchInspector inspector = new VirtDispatchInspector(action, virtItem(), new StartTrialAction());
        action.setDispatchStyle(MockOperationDispatchRegistry.SCRIPT);
        // Calls the builder used once the licence check has passed, so the script editor is tested
        // directly; text typed there goes straight to the operation's script.
        GroovyEditorComponent editor = (GroovyEditorComponent) inspector.buildLicensedStyleSettings(MockOperationDispatchRegistry.SCRIPT);
        editor.getEditor().setText("return 'b'");
        assertEquals("return 'b'", action.getScript());

        action.setDispatchStyle(MockOperationDispatchRegistry.PARAMETER);
        // The cast holds because setting the PARAMETER style on the line above made the
        // operation's dispatcher a RestParameterDispatcher.
        ParameterRule rule = ((RestParameterDispatcher) action.getDispatcher()).addRule("by id");
        rule.addCondition(ParameterType.QUERY, "id", "7", ParameterOperation.EQUALS);
        rule.setReturnResponseName("a");
        JList<?> rules = (JList<?>) ((JScrollPane) inspector.buildLicensedStyleSettings(MockOperationDispatchRegistry.PARAMETER))
                .getViewport().getView();
        assertEquals(1, rules.getModel().getSize());
        // Each rule is listed as its name, its conditions and the response it returns.
        assertEquals("by id: QUERY id EQUALS 7; -> a", rules.getModel().getElementAt(0));
    }

    @Test
    void routeScriptIsWrittenToTheOperationAndTheInspectorLeavesWhenRoutingIsNoLongerConditional() {
        // Conditional routing is set before the inspector is made, since it is the only method of
        // the three for which the script is kept shown.
        RoutingMethod.CONDITIONAL.applyTo(action);
        RouteScriptInspector inspector = new RouteScriptInspector(action, host);
        GroovyEditorComponent editor = (GroovyEditorComponent) inspector.getComponent();
        editor.getEditor().setText("mockRequest.path.contains('7')");
        assertEquals("mockRequest.path.contains('7')", action.getRouteScript());
        assertEquals(0, hidden);

        // routing everything: the script no longer matters
        RoutingMethod.ALL.applyTo(action);
        assertEquals(1, hidden);
        RoutingMethod.NONE.applyTo(action);
        assertEquals(1, hidden);
    }

    @Test
    void detailsInspectorShowsTheDeployedVirtAndWhetherItsKindHasALog() {
        // These settings give the expected rows: name "orders", port 8089, start with the server,
        // running, and one received request.
        RemoteVirtState state = new RemoteVirtState("v1");
        state.setTitle("orders");
        state.setVirtType("SoapUIHttpVirt");
        VirtItemHelper.setPortOn(state, 8089);
        VirtItemHelper.setAutoStartVirt(state, true);
        state.setRunningAndResetTimerAndCounter(true);
        state.addRequest();
        RemoteVirtItem item = new RemoteVirtItem(state, "d1", "server one", "http://127.0.0.1:9090");
        // Called before the inspector reads the item.
        item.init();

        // For the "SoapUIHttpVirt" type the HTTP provider gives "Yes" for the transaction log row.
        JComponent component = new VirtDetailsInspector(item, Set.of(new HttpLocalVirtResourcesProvider()), Set.of()).getComponent();
        Map<String, String> rows = rows(component);
        assertEquals("orders", rows.get("Name:"));
        assertEquals("Running", rows.get("Status:"));
        assertEquals("server one", rows.get("Location:"));
        assertEquals("http://127.0.0.1:9090", rows.get("URL:"));
        assertEquals("1", rows.get("Received:"));
        assertEquals("Yes", rows.get("Starts with the server:"));
        assertEquals("Yes", rows.get("Transaction log:"));
        // The first table lists settings as name/value pairs in columns 0 and 1, which contains
        // searches.
        TableModel settings = all(component, JTable.class).get(0).getModel();
        assertTrue(contains(settings, "Port", "8089"));

        // no provider handles a JMS virt
        state.setVirtType("JmsVirt");
        JComponent jms = new VirtDetailsInspector(item, Set.of(new HttpLocalVirtResourcesProvider()), Set.of()).getComponent();
        assertEquals("Not for this kind of virt", rows(jms).get("Transaction log:"));
    }

    @Test
    void dataSourceInspectorListsTheMockServicesDataSourcesOrTheReportedStatuses() throws Exception {
        // users.csv has the header "id,name", shown as "id, name" in column 3. "gone" names a file
        // that was never written, so its column 3 starts with "unreadable".
        addDataSource("users", Files.writeString(dir.resolve("users.csv"), "id,name\n1,ann\n").toString());
        addDataSource("gone", dir.resolve("missing.csv").toString());
        TableModel local = new VirtDataSourceInspector(virtItem()).buildModel();
        assertEquals(2, local.getRowCount());
        assertEquals("users", local.getValueAt(0, 0));
        assertEquals("File", local.getValueAt(0, 1));
        assertEquals("id, name", local.getValueAt(0, 3));
        assertTrue(String.valueOf(local.getValueAt(1, 3)).startsWith("unreadable"));

        RemoteVirtState state = new RemoteVirtState("v2");
        state.addDataSourceStatus(new com.eviware.soapui.ready.virt.datasource.impl.DataSourceStatus("rows", "Grid", 3));
        // A remote item reads no files. Its row comes from the reported status, whose count 3 is
        // in column 4.
        TableModel remote = new VirtDataSourceInspector(new RemoteVirtItem(state, "d2", "s", "http://x")).buildModel();
        assertEquals(1, remote.getRowCount());
        assertEquals(3, remote.getValueAt(0, 4));
    }

    @Test
    void itemInspectorViewHoldsTheFactorysInspectorsAndLeavesWhenTheVirtIsDeleted() throws Exception {
        // Built on the global event bus, the same bus the deletion messages are posted to below.
        DefaultSvpEngine engine = new DefaultSvpEngine(EventBus.getEventBus(), new SoapUIFactoryRegistry(), Set.of());
        VirtItem item = new RestVirtItemBuilder().createVirtItem(engine, (RESTMockServicePro) mockService, new ListenerRegistry());
        ServiceInspectorFactoryImpl factory = new ServiceInspectorFactoryImpl();
        // Sets private fields by name. Each name must match a field declared on
        // ServiceInspectorFactoryImpl itself, or getDeclaredField throws.
        inject(factory, "inspectorHost", host);
        // Runs tasks on the calling thread, so the view is complete by the time
        // createVirtItemInspectorView returns.
        inject(factory, "executor", (java.util.concurrent.Executor) Runnable::run);
        inject(factory, "localResourcesProviders", Set.of(new HttpLocalVirtResourcesProvider()));
        inject(factory, "remoteResourcesProviders", Set.of());
        inject(factory, "viewFactory", new SvpViewFactoryImpl());

        VirtItemInspectorView view = factory.createVirtItemInspectorView(item);
        JTabbedPane tabs = (JTabbedPane) view.getComponent();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i));
        }
        // The third tab is titled with the label of the factory's assertion results inspector for
        // the same item.
        assertEquals(List.of("Details", "Data Sources", factory.createVirtAssertionResultsInspector(item).getLabel()), titles);
        assertEquals("Yes", rows((JComponent) tabs.getComponentAt(0)).get("Transaction log:"));

        // Deleting only the operation leaves the view open; deleting the mock service hides it
        // once.
        EventBus.getEventBus().post(new ModelItemDeletionMessage(action));
        assertEquals(0, hidden);
        EventBus.getEventBus().post(new ModelItemDeletionMessage(mockService));
        assertEquals(1, hidden);
        item.release();
    }

    @Test
    void jmsResponseInspectorWritesTypeBodyAndPropertiesToTheResponse() {
        JmsMockResponse response = jmsResponse();
        // Adds a property row whose value starts as "${region}", checked below.
        response.propertyAdded("region");

        JComponent component = new JmsResponseInspector(response).getComponent();
        JComboBox<?> type = all(component, JComboBox.class).get(0);
        // Choosing MAP sets the response type and labels the body as a script.
        type.setSelectedItem(JmsMessageType.MAP);
        assertEquals(JmsMessageType.MAP, response.getType());
        assertTrue(texts(component).contains("Script building the message:"));
        // Text set in the area becomes the response content at once.
        all(component, JTextArea.class).get(0).setText("message.setString('status', 'ok')");
        assertEquals("message.setString('status', 'ok')", response.getResponseContent());
        JTable properties = all(component, JTable.class).get(0);
        int region = 0;
        // Finds the row of the "region" property, wherever the table places it.
        while (!"region".equals(properties.getValueAt(region, 0))) {
            region++;
        }
        assertEquals("${region}", properties.getValueAt(region, 1));
        properties.setValueAt("eu", region, 1);
        assertEquals("eu", response.getPropertyValue("region"));
    }

    @Test
    void messageRouteInspectorShowsBothMessagesAndTheAnsweringResponse() {
        JmsMockResponse response = jmsResponse();
        response.setResponseContent("order accepted");
        JmsMockOperation operation = (JmsMockOperation) response.getMockOperation();
        // The request wraps a text message "order 1", and the reply below is a bytes message with
        // no text.
        JmsMockRequest request = new JmsMockRequest(new JmsVirtRequest(message(TextMessage.class, "order 1"), operation, null), null);
        MessageRoute route = new JmsMockResult(request, response, message(BytesMessage.class, null), 1, 1).getMessageRoute();
        // Whatever factory method is called, it returns a JmsResponseInspector for its first
        // argument.
        ServiceVInspectorFactory factory = (ServiceVInspectorFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ServiceVInspectorFactory.class}, (proxy, method, args) -> new JmsResponseInspector((JmsMockResponse) args[0]));

        // The boolean picks the selected tab: true gives RESPONSE_TAB and false gives REQUEST_TAB.
        // The tabs are request, reply and the answering response titled "accepted".
        JTabbedPane tabs = (JTabbedPane) new MessageRouteTransactionInspector(route, true, factory).getComponent();
        assertEquals(3, tabs.getTabCount());
        assertEquals("accepted", tabs.getTitleAt(2));
        assertEquals(MessageRouteTransactionInspector.RESPONSE_TAB, tabs.getSelectedIndex());
        List<JTextArea> texts = all(tabs, JTextArea.class);
        assertTrue(texts.get(0).getText().endsWith("order 1"));
        // a bytes reply has no text form
        assertTrue(texts.get(1).getText().endsWith("no text content]"));
        assertEquals("order accepted", texts.get(2).getText());

        tabs = (JTabbedPane) new MessageRouteTransactionInspector(route, false, factory).getComponent();
        assertEquals(MessageRouteTransactionInspector.REQUEST_TAB, tabs.getSelectedIndex());
    }

    @Test
    void operationInspectorShowsWhatAppliesToAJmsRoute() {
        JmsMockOperation route = (JmsMockOperation) jmsResponse().getMockOperation();
        // what the inspector shows once its licence check has passed
        JComponent component = new VirtOperationInspector(route, null, null).buildLicensedDetails();
        List<String> texts = texts(component);
        assertTrue(texts.contains("Dispatch:") && texts.contains("Default response:"), texts::toString);
        // A JMS operation shows dispatch and default response, but no routing row.
        assertFalse(texts.contains("Routing:"));
        List<JList<?>> responses = all(component, JList.class);
        assertEquals("accepted", responses.get(0).getModel().getElementAt(0));
    }

    private static JmsMockResponse jmsResponse() {
        // The provider is registered before the project creates the JMS service.
        CustomMockServiceRegistry.addProvider(JmsMockServiceProvider.JMS_MOCKSERVICE_TYPE, new JmsMockServiceProvider());
        JmsMockService service = (JmsMockService) new WsdlProjectProFactory().createNew()
                .addNewCustomMockService("queues", JmsMockServiceProvider.JMS_MOCKSERVICE_TYPE);
        ManualJmsConfiguration route = new ManualJmsConfiguration();
        route.setReceiveDestinationJndiName("orders");
        // The route receives from "orders", and the returned response is named "accepted".
        return service.createNewMockOperation(route).addNewMockResponse("accepted");
    }

    /**
     * A JMS message with no headers or properties and, for a text message, the given text.
     */
    private static Message message(Class<? extends Message> type, String text) {
        // Methods with a primitive return type get false, 0 or 0L, because a proxy returning null
        // for a primitive throws NullPointerException. Enumerations come back empty, so there are
        // no property names. toString gives the simple name, such as "TextMessage".
        return (Message) Proxy.newProxyInstance(VirtInspectorsTest.class.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Class<?> returns = method.getReturnType();
            if (method.getName().equals("getText")) {
                return text;
            }
            if (returns == Enumeration.class) {
                return Collections.emptyEnumeration();
            }
            if (returns == boolean.class) {
                return false;
            }
            if (returns == int.class) {
                return 0;
            }
            if (returns == long.class) {
                return 0L;
            }
            return method.getName().equals("toString") ? type.getSimpleName() : null;
        });
    }

    /**
     * getDeclaredField looks only at the target's own class, not its superclasses.
     */
    private static void inject(Object target, String name, Object value) throws Exception {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private void addDataSource(String name, String file) {
        // Writes straight into the mock service's configuration, with a comma separator to match
        // the CSV written by the test.
        VirtDataSourceConfig config = mockService.getConfig().addNewVirtDataSource();
        config.setName(name);
        config.setFile(file);
        config.setSeparator(",");
    }

    /**
     * True when some row has the name in column 0 and the value in column 1.
     */
    private static boolean contains(TableModel model, String name, String value) {
        for (int row = 0; row < model.getRowCount(); row++) {
            if (name.equals(model.getValueAt(row, 0)) && value.equals(model.getValueAt(row, 1))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Label pairs of the details grid, caption to value.
     */
    private static Map<String, String> rows(JComponent component) {
        // Pairs labels in tree order, caption then value. A trailing odd label is dropped, and a
        // repeated caption keeps the last value.
        List<JLabel> labels = all(component, JLabel.class);
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i + 1 < labels.size(); i += 2) {
            rows.put(labels.get(i).getText(), labels.get(i + 1).getText());
        }
        return rows;
    }

    /**
     * Label texts in tree order, used to check which messages and captions a view shows.
     */
    private static List<String> texts(Container container) {
        List<String> texts = new ArrayList<>();
        for (JLabel label : all(container, JLabel.class)) {
            texts.add(label.getText());
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> all(Container container, Class<? super T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add((T) component);
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }
}
