/*
 * Drives the panel that lists a security scan's assertions, and the panel of security test
 * options, through their Swing components. An assertion type registered once for the class gives
 * the scans something to add. Scan stands in for a security scan: a dynamic proxy that passes
 * calls on to an AssertionsSupport, which keeps its configs in a plain list. Buttons are found by
 * the name of their action and that action is run directly. Modal option panes are answered by a
 * background thread that watches the open windows, so answerNextDialog has to be called before the
 * action that opens the dialog.
 */
package com.eviware.soapui.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.impl.wsdl.support.assertions.AssertableConfig;
import com.eviware.soapui.impl.wsdl.support.assertions.AssertionsSupport;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.security.SecurityScan;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.AssertionException;
import com.eviware.soapui.security.assertion.SecurityAssertionPanel;
import com.welvitro.ready.security.view.SecurityTestOptionsPanel;
import com.welvitro.soapui.ui.components.emptystatepanel.EmptyStatePanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job: the security-scan assertions inspector and the security-test options (desktop, under Xvfb).
 */
class SecurityAssertionsInspectorTest {
    /**
     * Both the registry key and the label of the first assertion of this type. A second one added
     * to the same scan is labelled "No Error Text 2".
     */
    private static final String NO_ERRORS = "No Error Text";

    @BeforeAll
    static void registerAssertion() {
        // The message-assertion factory builds a NoErrorTextAssertion for this name. The second
        // registration maps the same name to a factory that returns null whatever the assertable.
        TestAssertionRegistry.addMessageAssertionFactory(NO_ERRORS, NoErrorTextAssertion::new);
        TestAssertionRegistry.addFactory(NO_ERRORS, assertable -> null);
    }

    @Test
    void inspectorListsTheScansAssertionsAndAddsAndRemovesThem() throws Exception {
        Scan scan = new Scan("SQL Injection");
        // The assertion is added through the support before the panel is built, so the panel's
        // list starts with one entry.
        scan.support.addWsdlAssertion(NO_ERRORS);
        SecurityAssertionPanel panel = new SecurityAssertionPanel(scan.proxy());
        assertEquals("Assertions for SQL Injection", panel.getLabel());
        assertEquals(1, panel.getAssertionList().getModel().getSize());
        assertEquals(NO_ERRORS, panel.getAssertionList().getModel().getElementAt(0).getLabel());
        // plain assertions are not configured from this list
        assertFalse(panel.getAssertionList().getModel().getElementAt(0).isConfigurable());

        // Add: the user picks the assertion type
        answerNextDialog(NO_ERRORS);
        // The Add action asks for an assertion type, and the answer is already queued. The new
        // assertion gets the next numbered name and is left selected at index 1.
        runAction(panel, "Add Assertion");
        assertEquals(2, scan.support.getAssertionCount());
        assertEquals(NO_ERRORS + " 2", panel.getAssertionList().getModel().getElementAt(1).getLabel());
        assertEquals(1, panel.getAssertionList().getSelectedIndex());

        // Move up follows the scan's order
        runAction(panel, "Move Up");
        // Move Up changes the order in the support and the order in the list model together.
        assertEquals(NO_ERRORS + " 2", scan.support.getAssertionAt(0).getName());
        assertEquals(NO_ERRORS + " 2", panel.getAssertionList().getModel().getElementAt(0).getLabel());

        // Remove both after confirming: the empty state shows
        panel.getAssertionList().setSelectionInterval(0, 1);
        // Both rows are selected and the confirmation is answered yes, so every assertion is
        // removed and the empty-state panel is shown.
        answerNextDialog(JOptionPane.YES_OPTION);
        runAction(panel, "Remove");
        assertEquals(0, scan.support.getAssertionCount());
        assertTrue(find(panel, EmptyStatePanel.class).get(0).isVisible());

        // After release the panel stops following the support. The assertion added afterwards
        // leaves the list at the size 0 it had before.
        panel.release();
        scan.support.addWsdlAssertion(NO_ERRORS);
        assertEquals(0, panel.getAssertionList().getModel().getSize());
    }

    @Test
    void removingNeedsConfirmation() throws Exception {
        Scan scan = new Scan("XSS");
        scan.support.addWsdlAssertion(NO_ERRORS);
        SecurityAssertionPanel panel = new SecurityAssertionPanel(scan.proxy());
        panel.getAssertionList().setSelectedIndex(0);
        // Answering no leaves the assertion in the scan, and the empty-state panel stays hidden.
        answerNextDialog(JOptionPane.NO_OPTION);
        runAction(panel, "Remove");
        assertEquals(1, scan.support.getAssertionCount());
        assertFalse(find(panel, EmptyStatePanel.class).get(0).isVisible());
    }

    @Test
    void optionsPanelWritesTheTestsOptions() {
        SecurityTest test = new SecurityTest();
        SecurityTestOptionsPanel panel = new SecurityTestOptionsPanel(test);
        List<JCheckBox> boxes = find(panel, JCheckBox.class);
        // find returns checkboxes in layout order, so the order here is abort, fail on scan
        // errors, then skip data source loops.
        JCheckBox abort = boxes.get(0);
        JCheckBox fail = boxes.get(1);
        JCheckBox skip = boxes.get(2);
        assertTrue(fail.isSelected());
        assertTrue(fail.isEnabled());

        // Each click is written to the test at once. Turning abort on disables the fail checkbox.
        abort.doClick();
        assertTrue(test.getAbortOnError());
        assertFalse(fail.isEnabled());

        // Abort is turned off first because clicking a disabled checkbox does nothing. The fail
        // box can only be cleared once abort has enabled it again.
        abort.doClick();
        fail.doClick();
        skip.doClick();
        assertFalse(test.getAbortOnError());
        assertFalse(test.getFailSecurityTestOnScanErrors());
        assertTrue(test.getSkipDataSourceLoops());
    }

    /**
     * Takes the first button whose action has this name and throws NoSuchElementException if there
     * is none. The action is run directly with a new event, whether or not the button is enabled.
     */
    private static void runAction(SecurityAssertionPanel panel, String name) throws Exception {
        javax.swing.JButton button = find(panel, javax.swing.JButton.class).stream()
                .filter(b -> name.equals(b.getAction() == null ? null : b.getAction().getValue(javax.swing.Action.NAME)))
                .findFirst().orElseThrow();
        button.getAction().actionPerformed(new java.awt.event.ActionEvent(button, 0, name));
    }

    /**
     * Answers the next option pane that shows: a choice value or an option constant.
     */
    private static void answerNextDialog(Object answer) {
        // The flag ends the polling once a pane has been answered. The thread looks up to 200
        // times at 50 ms gaps, about ten seconds, and then stops without an error.
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        Thread answering = new Thread(() -> {
            for (int i = 0; i < 200 && !done.get(); i++) {
                for (Window window : Window.getWindows()) {
                    // Only dialogs on screen are checked, and in each one only the first option
                    // pane found is used.
                    if (window instanceof JDialog && window.isShowing()) {
                        List<JOptionPane> panes = find((JDialog) window, JOptionPane.class);
                        if (!panes.isEmpty()) {
                            JOptionPane pane = panes.get(0);
                            // The answer is set on the event thread. An Integer is an option
                            // constant such as YES_OPTION. Any other value is a chosen input,
                            // confirmed with OK.
                            SwingUtilities.invokeLater(() -> {
                                if (answer instanceof Integer) {
                                    pane.setValue(answer);
                                } else {
                                    pane.setInputValue(answer);
                                    pane.setValue(JOptionPane.OK_OPTION);
                                }
                            });
                            done.set(true);
                        }
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // A daemon thread, so a dialog that never appears cannot keep the JVM running.
        answering.setDaemon(true);
        answering.start();
    }

    /**
     * Walks the whole component tree depth first, placing each match ahead of the matches nested
     * inside it.
     */
    private static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                result.add(type.cast(child));
            }
            if (child instanceof Container) {
                result.addAll(find((Container) child, type));
            }
        }
        return result;
    }

    /** A scan whose assertions are kept in an assertions support over a list of configs. */
    private static class Scan implements AssertableConfig {
        private final String name;
        private final List<TestAssertionConfig> configs = new ArrayList<>();
        private final SecurityScan proxy;
        final AssertionsSupport support;

        Scan(String name) {
            this.name = name;
            // The panel and the support only ever see this proxy as the scan, and every method
            // called on it ends up in invoke.
            this.proxy = (SecurityScan) Proxy.newProxyInstance(SecurityScan.class.getClassLoader(), new Class<?>[]{SecurityScan.class},
                    (p, method, args) -> invoke(method, args));
            // The support needs the proxy as its owner, so the proxy is created first. It gets
            // this object to keep its configs in.
            this.support = new AssertionsSupport(proxy, this);
        }

        SecurityScan proxy() {
            return proxy;
        }

        /**
         * A few methods are answered here by name. equals holds only for the proxy itself, and
         * hashCode uses this object's identity hash. Any other method goes to the
         * AssertionsSupport method with the same name and parameter types, which throws
         * NoSuchMethodException if the support has none.
         */
        private Object invoke(Method method, Object[] args) throws Exception {
            switch (method.getName()) {
                case "getName":
                    return name;
                case "addAssertion":
                    // Adding by type name on the scan does the same as adding through the support.
                    return support.addWsdlAssertion((String) args[0]);
                case "hashCode":
                    return System.identityHashCode(this);
                case "equals":
                    return args[0] == proxy;
                case "toString":
                    return name;
                default:
                    return AssertionsSupport.class.getMethod(method.getName(), method.getParameterTypes()).invoke(support, args);
            }
        }

        /**
         * The list the support reads, and the one it changes through the three methods below.
         */
        public List<TestAssertionConfig> getAssertionList() {
            return configs;
        }

        public TestAssertionConfig addNewAssertion() {
            // A new empty config is added at the end of the list.
            TestAssertionConfig config = TestAssertionConfig.Factory.newInstance();
            configs.add(config);
            return config;
        }

        public TestAssertionConfig insertAssertion(TestAssertionConfig source, int index) {
            // A copy of the source is stored, not the source itself, and it goes in at the given
            // index, pushing later entries one place right.
            TestAssertionConfig config = (TestAssertionConfig) source.copy();
            configs.add(index, config);
            return config;
        }

        public void removeAssertion(int index) {
            // Later entries move one place left.
            configs.remove(index);
        }
    }

    /** Passes a response without the word "error". */
    static class NoErrorTextAssertion extends WsdlMessageAssertion {
        NoErrorTextAssertion(TestAssertionConfig config, Assertable assertable) {
            super(config, assertable, true, false, true, true);
        }

        @Override
        protected String internalAssertResponse(MessageExchange exchange, SubmitContext context) throws AssertionException {
            // The check is case sensitive and looks for the substring anywhere in the response. A
            // match fails the assertion with an error, and otherwise the status text is returned.
            if (exchange.getResponseContent().contains("error")) {
                throw new AssertionException(new com.eviware.soapui.model.testsuite.AssertionError("error text found"));
            }
            return "no error text";
        }
    }
}
