/*
 * Drives ServiceV Swing dialogs and editors directly on the event thread. Each test builds a
 * component and finds its parts with a recursive search of the component tree. It then feeds in
 * key events or clicks and checks what reaches the data being edited. Hex editing goes through a
 * small in-memory byte holder. Opened windows are collected and disposed after each test, and a
 * settings core is installed once for the class.
 */
package com.welvitro.servicev.core.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.ready.virt.mock.CustomMockServiceRegistry;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.util.search.SearchField;
import com.welvitro.servicev.controller.virt.dialog.CreateVirtServerDialog;
import com.welvitro.servicev.core.builder.TcpMockServiceProvider;
import com.welvitro.servicev.core.model.editor.ActionRoutingScriptGroovyEditorModel;
import com.welvitro.servicev.core.model.editor.GlobalRoutingScriptGroovyEditorModel;
import com.welvitro.servicev.core.model.impl.tcp.TcpDataHolder;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockOperation;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;
import com.welvitro.servicev.core.ui.dialogs.HexViewerDialog;
import com.welvitro.servicev.view.virt.ProjectSearchSelectorDialog;
import com.welvitro.soapui.ui.components.textfield.TextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.exbin.deltahex.swing.CodeArea;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ServiceV dialogs: the hex editor (embedded and in its own window: edits written back, undo
 * and redo, OK against Cancel, the read-only viewer), the searchable project picker and the
 * dialog that adds a remote VirtServer; and the TCP routing-script editors with their Run actions.
 */
class ServiceVDialogsTest {

    /**
     * Static because the BeforeAll method writes its settings file here before any instance
     * exists.
     */
    @TempDir
    static Path dir;

    /**
     * Every window a test opens is added here, so dispose can close it even when an assertion
     * failed midway.
     */
    private final List<Window> windows = new ArrayList<>();

    @BeforeAll
    static void settings() {
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(dir.resolve("settings.xml").toString()), true);
    }

    @AfterEach
    void dispose() throws Exception {
        // Disposal runs on the event thread, where the windows were made.
        SwingUtilities.invokeAndWait(() -> windows.forEach(Window::dispose));
    }

    /**
     * Keeps the array it is given and returns that same reference, so a test sees exactly what an
     * editor passes to setBinaryData.
     */
    static class Holder implements TcpDataHolder {
        byte[] data;

        Holder(byte... data) {
            this.data = data;
        }

        public byte[] getBinaryData() {
            return data;
        }

        public void setBinaryData(byte[] binaryData) {
            data = binaryData;
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && test.test((T) c)) {
                return (T) c;
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sends key-typed events straight to the code area's command handler, so no focus or visible
     * window is needed. A key-typed event carries its char, with VK_UNDEFINED as the key code.
     */
    private static void type(CodeArea codeArea, char... keys) {
        for (char key : keys) {
            codeArea.getCommandHandler().keyTyped(new KeyEvent(codeArea, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, key));
        }
    }

    private static void keyAction(CodeArea codeArea, int key) {
        // Uses the Ctrl binding the code area registers itself: Z for undo and Y for redo in the
        // test below.
        Object name = codeArea.getInputMap().get(KeyStroke.getKeyStroke(key, InputEvent.CTRL_MASK));
        codeArea.getActionMap().get(name).actionPerformed(new ActionEvent(codeArea, ActionEvent.ACTION_PERFORMED, ""));
    }

    @Test
    void embeddedHexEditorWritesEveryEditBackAndUndoesIt() throws Exception {
        Holder holder = new Holder((byte) 0x01, (byte) 0x02);
        // All Swing work runs inside invokeAndWait on the event thread. A failed assertion there
        // comes back out of invokeAndWait as an exception and fails the test.
        SwingUtilities.invokeAndWait(() -> {
            CodeArea codeArea = find(TcpVirtGuiUtils.buildHexEditorPanel(holder, true), CodeArea.class, c -> true);
            // In hex mode, two typed digits fill both halves of the first byte, so 01 becomes ff
            // while the second byte stays 02.
            type(codeArea, 'f', 'f');
            byte[] edited = holder.getBinaryData();
            assertEquals((byte) 0xff, edited[0]);

            // Each typed digit is undone on its own. Two undos are needed to get back to 01 02,
            // and two redos to reach the edited bytes again.
            keyAction(codeArea, KeyEvent.VK_Z);
            keyAction(codeArea, KeyEvent.VK_Z);
            assertArrayEquals(new byte[] {0x01, 0x02}, holder.getBinaryData());
            keyAction(codeArea, KeyEvent.VK_Y);
            keyAction(codeArea, KeyEvent.VK_Y);
            assertArrayEquals(edited, holder.getBinaryData());

            // read-only: typing changes nothing
            Holder fixed = new Holder((byte) 0x05);
            CodeArea readOnly = find(TcpVirtGuiUtils.buildHexEditorPanel(fixed, false), CodeArea.class, c -> true);
            type(readOnly, 'a');
            assertArrayEquals(new byte[] {0x05}, fixed.getBinaryData());
        });
    }

    @Test
    void hexEditorWindowWritesBackOnOkOnly() throws Exception {
        Holder holder = new Holder((byte) 0x10, (byte) 0x20);
        SwingUtilities.invokeAndWait(() -> {
            TcpHexEditorDialog cancelled = new TcpHexEditorDialog(holder, true);
            windows.add(cancelled);
            // The code area is searched for only after initLayout has built the dialog's content.
            cancelled.initLayout();
            // Typing 7 over 0x10 sets the high half of the first byte to 7. The masks below check
            // only that half, so for example 0x70 passes.
            type(find(cancelled.getContentPane(), CodeArea.class, c -> true), '7');
            find(cancelled.getContentPane(), AbstractButton.class, b -> "Cancel".equals(b.getText())).doClick();
            assertTrue(cancelled.isCanceled());
            assertNotNull(cancelled.getSettings());
            assertArrayEquals(new byte[] {0x10, 0x20}, holder.getBinaryData());
            // the holder's bytes were copied in, not edited in place
            assertEquals(0x70, cancelled.getData()[0] & 0xf0);

            TcpHexEditorDialog approved = new TcpHexEditorDialog(holder, true);
            windows.add(approved);
            approved.initLayout();
            type(find(approved.getContentPane(), CodeArea.class, c -> true), '7');
            find(approved.getContentPane(), AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
            assertFalse(approved.isCanceled());
            // OK writes the edited copy back, so the holder's first byte now has 7 in its high
            // half.
            assertEquals(0x70, holder.getBinaryData()[0] & 0xf0);

            HexViewerDialog viewer = new HexViewerDialog();
            windows.add(viewer);
            // The plain viewer takes its bytes through setData before initLayout.
            viewer.setData(new byte[] {0x33});
            viewer.initLayout();
            CodeArea codeArea = find(viewer.getContentPane(), CodeArea.class, c -> true);
            type(codeArea, '1');
            // Reads back the bytes the area holds, still 0x33 after the typed 1.
            assertArrayEquals(new byte[] {0x33}, TcpVirtGuiUtils.getByteArrayFromCodeArea(codeArea));
        });
    }

    @Test
    void projectPickerFiltersByCaseInsensitiveSubstring() throws Exception {
        // The chosen project is read after the event-thread block has ended, so the dialog is
        // passed out through this reference.
        AtomicReference<ProjectSearchSelectorDialog> dialog = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            ProjectSearchSelectorDialog picker = new ProjectSearchSelectorDialog(List.of("Shop API", "Payments", "Shipping"), "Payments");
            windows.add(picker);
            picker.initLayout();
            JList<?> list = find(picker.getContentPane(), JList.class, l -> true);
            AbstractButton ok = find(picker.getContentPane(), AbstractButton.class, b -> "Ok".equals(b.getText()));
            SearchField search = find(picker.getContentPane(), SearchField.class, f -> true);

            // "sH" matches "Shop API" and "Shipping" but not "Payments", ignoring case, and the
            // first match, "Shop API", is selected.
            search.setText("sH");
            assertEquals(2, list.getModel().getSize());
            assertEquals("Shop API", list.getSelectedValue());
            search.setText("xyz");
            assertEquals(0, list.getModel().getSize());
            // With nothing listed, OK is disabled.
            assertFalse(ok.isEnabled());
            search.setText("");
            assertEquals(3, list.getModel().getSize());
            // "ipp" leaves only "Shipping", which the OK click then approves.
            search.setText("ipp");
            ok.doClick();
            assertTrue(picker.isApproved());
            dialog.set(picker);
        });
        assertEquals("Shipping", dialog.get().getSelectedProject());

        SwingUtilities.invokeAndWait(() -> {
            ProjectSearchSelectorDialog picker = new ProjectSearchSelectorDialog(List.of("Shop API", "Payments"), "Payments");
            windows.add(picker);
            picker.initLayout();
            find(picker.getContentPane(), SearchField.class, f -> true).setText("shop");
            // Cancel after filtering down to "Shop API" keeps the initial choice, "Payments".
            find(picker.getContentPane(), AbstractButton.class, b -> "Cancel".equals(b.getText())).doClick();
            assertFalse(picker.isApproved());
            assertEquals("Payments", picker.getSelectedProject());
        });
    }

    @Test
    void addVirtServerDialogKeepsTheTextAsTypedOnOkOnly() throws Exception {
        // An array so the lambdas on the event thread can fill in the dialogs built there.
        CreateVirtServerDialog[] dialogs = new CreateVirtServerDialog[2];
        SwingUtilities.invokeAndWait(() -> {
            dialogs[0] = new CreateVirtServerDialog();
            dialogs[1] = new CreateVirtServerDialog();
            windows.add(dialogs[0]);
            windows.add(dialogs[1]);
        });
        // the dialog is modal: it is answered from the event queue while it shows
        SwingUtilities.invokeAndWait(() -> {
            // Queued now but run only once setVisible below blocks inside the modal dialog's own
            // event loop.
            SwingUtilities.invokeLater(() -> {
                List<TextField> fields = new ArrayList<>();
                // ArrayList.add always returns true, so this predicate is always false. find
                // therefore visits and collects every TextField in component order and returns
                // null. The first one collected takes the name and the second the host, as the
                // getters below show.
                find(dialogs[0].getContentPane(), TextField.class, f -> !fields.add(f));
                fields.get(0).setText(" staging ");
                fields.get(1).setText("http://127.0.0.1:9090");
                find(dialogs[0].getContentPane(), AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
            });
            dialogs[0].setVisible(true);
        });
        // Read after setVisible has returned, that is after OK closed the dialog. The name keeps
        // its surrounding spaces.
        assertTrue(dialogs[0].isOkClick());
        assertEquals(" staging ", dialogs[0].getServerName());
        assertEquals("http://127.0.0.1:9090", dialogs[0].getServerHost());

        SwingUtilities.invokeAndWait(() -> {
            SwingUtilities.invokeLater(() -> {
                // Only the first text field gets text before Cancel, and after the cancel the name
                // reads null.
                find(dialogs[1].getContentPane(), TextField.class, f -> true).setText("ignored");
                find(dialogs[1].getContentPane(), AbstractButton.class, b -> "Cancel".equals(b.getText())).doClick();
            });
            dialogs[1].setVisible(true);
        });
        assertFalse(dialogs[1].isOkClick());
        assertNull(dialogs[1].getServerName());
    }

    @Test
    void routingScriptEditorsWriteTheScriptTheRunActionRuns() throws Exception {
        // Registers the TCP provider so the project can make a TCP mock service.
        CustomMockServiceRegistry.addProvider(TcpMockServiceProvider.TCP_MOCKSERVICE_TYPE, new TcpMockServiceProvider());
        TcpVirtMockService service = (TcpVirtMockService) new WsdlProjectProFactory().createNew().addNewCustomMockService("tcp", "TCP");
        TcpMockOperation operation = service.createNewMockOperation("ping");
        // These bytes become the bodyTemplate the per-operation script reads, so its Run should
        // leave "ping" in the property.
        operation.setBinaryData("ping".getBytes(StandardCharsets.UTF_8));

        ActionRoutingScriptGroovyEditorModel perOperation = new ActionRoutingScriptGroovyEditorModel(operation);
        // The script leaves its result in a system property, which the test reads after running
        // it.
        perOperation.setScript("System.setProperty('svui.route', new String(bodyTemplate)); true");
        assertEquals(perOperation.getScript(), operation.getRequestRouteScript());
        // A null event is passed. clearProperty then returns the value the script set and removes
        // it, so no state carries over into other tests.
        perOperation.createRunAction().actionPerformed(null);
        assertEquals("ping", System.clearProperty("svui.route"));

        GlobalRoutingScriptGroovyEditorModel global = new GlobalRoutingScriptGroovyEditorModel(service);
        global.setScript("System.setProperty('svui.global', 'ran'); false");
        // A second model over the same service reads back the same script, so setScript stores it
        // on the service rather than in the model.
        assertEquals(global.getScript(), new GlobalRoutingScriptGroovyEditorModel(service).getScript());
        global.createRunAction().actionPerformed(null);
        assertEquals("ran", System.clearProperty("svui.global"));
    }
}
