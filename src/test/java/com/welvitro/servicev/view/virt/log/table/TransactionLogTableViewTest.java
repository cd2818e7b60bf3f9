/*
 * Tests the transaction log table view over JDK dynamic proxies whose methods answer from a map
 * keyed by method name, so engine, runner, log, item and exchanges are built in a few lines. The
 * first test replays three exchanges as rows. It checks the case-insensitive, literal filter over
 * both sides, the response inspector, the column redirect and clearing. The second test exports
 * two rows to JSON through TransactionLogData and checks the virt name, the exporting user and
 * each row's fields.
 */
package com.welvitro.servicev.view.virt.log.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.actions.VirtTransactionLogPrefs;
import com.eviware.soapui.impl.rest.panels.mock.MockResultMessageExchange;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.ui.InspectorHost;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.TransactionLog;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.view.virt.log.HttpVirtTransactionLogAdaptor;
import com.welvitro.servicev.view.virt.log.MessageContentInspector;
import com.welvitro.servicev.view.virt.log.table.exporter.Exporter;
import com.welvitro.servicev.view.virt.log.table.model.TransactionLogData;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The local virt transaction log table: rows replayed from the virt's runner, the literal filter
 * over both sides, clearing, the request/response inspectors and the JSON export.
 */
class TransactionLogTableViewTest {

    @TempDir
    static Path dir;

    /**
     * Runs once before all tests: settings go to a file in the temporary directory, and the log
     * limit of 25 is above the three rows used here.
     */
    @BeforeAll
    static void settings() {
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath()), true);
        ApplicationEnvironment.getSettings().setLong(VirtTransactionLogPrefs.LIMIT, 25);
    }

    /**
     * Each call returns the map's value for the method's name, whatever its arguments; a method
     * not in the map returns null, which throws when the return type is primitive.
     */
    static <T> T proxy(Class<T> type, Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(TransactionLogTableViewTest.class.getClassLoader(), new Class<?>[] {type},
                (p, method, args) -> answers.get(method.getName())));
    }

    /**
     * The status code is answered by a nested MockResult; status and timestamp are boxed, and
     * hasResponse is always true.
     */
    static MockResultMessageExchange exchange(String endpoint, String request, String response, int status, long timestamp) {
        MockResult result = proxy(MockResult.class, Map.of("getStatusCode", status));
        return proxy(MockResultMessageExchange.class, Map.of("getEndpoint", endpoint, "getRequestContent", request,
                "getResponseContent", response, "hasResponse", true, "getMockResult", result, "getTimestamp", timestamp));
    }

    /**
     * The engine gives the runner, the runner gives the log, and the log gives the transactions;
     * each inner list becomes one row, so three lists give three rows.
     */
    private VirtTransactionLogTableView view(List<InspectorPanel> shown, List<List<MockResultMessageExchange>> transactions) {
        TransactionLog<?> log = proxy(TransactionLog.class, Map.of("getTransactions", transactions));
        VirtRunner runner = proxy(VirtRunner.class, Map.of("getTransactionLog", log));
        SvpEngine engine = proxy(SvpEngine.class, Map.of("getVirtRunner", runner));
        VirtItem item = proxy(VirtItem.class, Map.of("getTitle", "shop", "getVirtID", "v-1"));
        InspectorHost host = new InspectorHost() {
            public void showInspector(InspectorPanel inspectorPanel) {
                shown.add(inspectorPanel);
            }

            public void hideInspector() {
            }
        };
        return new VirtTransactionLogTableView(host, engine, item, new HttpVirtTransactionLogAdaptor());
    }

    /**
     * The first JTextField found depth-first in the view is taken as the filter field.
     */
    private static JTextField filterField(java.awt.Container container) {
        for (java.awt.Component c : container.getComponents()) {
            if (c instanceof JTextField) {
                return (JTextField) c;
            }
            if (c instanceof java.awt.Container) {
                JTextField found = filterField((java.awt.Container) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void replaysTheRunnersLogFiltersLiterallyInspectsAndClears() throws Exception {
        List<InspectorPanel> shown = new ArrayList<>();
        VirtTransactionLogTableView[] holder = new VirtTransactionLogTableView[1];
        SwingUtilities.invokeAndWait(() -> holder[0] = view(shown, List.of(
                List.of(exchange("http://127.0.0.1/shop/items", "{\"q\":\"ABC\"}", "[1,2]", 200, 1)),
                List.of(exchange("http://127.0.0.1/shop/orders", "", "not found", 404, 2)),
                List.of(exchange("http://127.0.0.1/shop/a.c", "", "ok", 200, 3)))));
        VirtTransactionLogTableView view = holder[0];
        JXTable table = view.getTable();
        JTextField filter = filterField(view);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(3, table.getRowCount());
            // The outgoing cell joins the status, a newline and the body, so 404 and "not found"
            // give "404\nnot found".
            assertEquals("404\nnot found", table.getModel().getValueAt(1, 2));

            // case-insensitive, on either side of the row
            filter.setText("abc");
            assertEquals(1, table.getRowCount());
            filter.setText("NOT FOUND");
            assertEquals(1, table.getRowCount());
            // the dot is literal, not "any character"
            filter.setText("a.c");
            assertEquals(1, table.getRowCount());
            assertTrue(((String) table.getValueAt(0, 1)).endsWith("/a.c"));
            filter.setText("");
            assertEquals(3, table.getRowCount());

            // the status column moves to the incoming cell; the outgoing cell opens the response
            view.onCellSelection(1, 2);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
            assertEquals(1, shown.size());
            assertEquals("Response", shown.get(0).getLabel());
            assertTrue(((MessageContentInspector) shown.get(0)).getText().contains("not found"));
            // Selecting column 0 must end with column 1 selected.
            view.onCellSelection(0, 0);
            assertEquals(1, table.getSelectedColumn());

            // Clearing empties the table and disables the export button.
            view.clearRows();
            assertEquals(0, table.getRowCount());
            assertFalse(view.exportButton.isEnabled());
        });
    }

    @Test
    void exportWritesEveryRowAndTheExportingUserAsJson() throws Exception {
        List<InspectorPanel> shown = new ArrayList<>();
        VirtTransactionLogTableView view = view(shown, List.of(
                List.of(exchange("http://127.0.0.1/shop", "ping", "pong", 200, 5)),
                List.of(exchange("http://127.0.0.1/shop", "boom", "error", 500, 6))));
        // The exporting user's address comes from the licence service's user identification.
        LicenseService licences = proxy(LicenseService.class, Map.of("getUserIdentificationInformation",
                new com.welvitro.analytics.api.UserIdentificationInformation("tester@example.com")));
        // a model reached through the data exported: rows hidden by the filter are exported too
        java.lang.reflect.Field field = VirtTransactionLogTableView.class.getDeclaredField("tableModel");
        field.setAccessible(true);
        TransactionLogData data = new TransactionLogData(null,
                (VirtTransactionLogTableModel) field.get(view), "shop", "v-1", licences);
        File file = dir.resolve("shop.json").toFile();
        // The json exporter reports success by returning true.
        assertTrue(Exporter.Factory.getExporter("json").export(data, file));

        JsonNode json = new ObjectMapper().readTree(file);
        assertEquals("shop", json.get("virtName").asText());
        assertEquals("tester@example.com", json.get("exportedBy").asText());
        assertEquals(2, json.get("rows").size());
        JsonNode failed = json.get("rows").get(1);
        // Row 1 is the second exchange, with timestamp 6 and status 500; it is marked as an error,
        // and its outgoing text is "500\nerror".
        assertEquals(6, failed.get("timestamp").asLong());
        assertTrue(failed.get("error").asBoolean());
        assertEquals("500\nerror", failed.get("outgoing").asText());
    }
}
