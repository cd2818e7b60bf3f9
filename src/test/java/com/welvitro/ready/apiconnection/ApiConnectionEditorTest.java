/*
 * Exercises the API Connection step editor on the Swing event thread against the Kafka broker and
 * schema registry that KafkaApiConnectionStepTest starts, reusing its project, step and publishing
 * helpers. Each test builds a desktop panel or dialog inside invokeAndWait, acts on its components
 * found by type or label, waits for background work by polling, and closes the panel in a finally
 * block. Static helpers at the end search component trees, open inspector tabs, run code on the
 * event thread with the task's exceptions handed back to the caller, and poll with a 30-second
 * limit.
 */
package com.welvitro.ready.apiconnection;

import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.AuthRepository.Impl.AuthRepositoryImpl;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaPublisherStep;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaSubscriberStep;
import com.eviware.soapui.impl.multiconfiguration.panels.EditConnectionSettingsDialog;
import com.eviware.soapui.impl.multiconfiguration.panels.MultiConfigurationTestStepDesktopPanel;
import com.eviware.soapui.impl.multiconfiguration.panels.assertions.MultiConfigurationAssertionsPanel;
import com.eviware.soapui.impl.support.TestStepAuthProfilesComboBoxModel;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.subscribe.SubscribeMessagePanel;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.model.environment.DefaultEnvironment;
import com.eviware.soapui.support.log.JLogList;
import com.welvitro.soapui.ui.components.textfield.TextField;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The API Connection step editor (under a display) against the in-process broker of
 * KafkaApiConnectionStepTest: Connect on a publish and a subscribe step shows the result, the
 * assertions show per-message or aggregated results, and the connection settings dialog saves to
 * the step or to the active environment.
 */
class ApiConnectionEditorTest {
    @BeforeAll
    static void start() throws Exception {
        // Shares the other class's static cluster and registry; that setup also registers the
        // "Contains ok" assertion type used by the subscribe test.
        KafkaApiConnectionStepTest.startBrokerAndRegistry();
    }

    @AfterAll
    static void stop() throws Exception {
        KafkaApiConnectionStepTest.stop();
    }

    @Test
    void publishEditorSendsTheEditedMessageAndLogsTheResult() throws Exception {
        KafkaPublisherStep step = KafkaApiConnectionStepTest.publisher(KafkaApiConnectionStepTest.testCase("edited"), "edited");
        // Swing components are created on the event thread.
        MultiConfigurationTestStepDesktopPanel panel = onEdt(() -> new MultiConfigurationTestStepDesktopPanel(step));
        try {
            // Text is set and the run started in one event-thread task, so the run sends the
            // edited text.
            SwingUtilities.invokeAndWait(() -> {
                org.fife.ui.rsyntaxtextarea.RSyntaxTextArea editor = find(panel, org.fife.ui.rsyntaxtextarea.RSyntaxTextArea.class).get(0);
                editor.setText("{\"from\":\"editor\"}");
                panel.startTestStep();
            });
            // The Log inspector is opened after the run starts; waitFor polls because the entry
            // may arrive after this call returns.
            JList<?> log = find(openInspector(panel, "Log", JLogList.class), JList.class).get(0);
            waitFor(() -> log.getModel().getSize() > 0);

            String line = (String) log.getModel().getElementAt(0);
            assertTrue(line.endsWith("The message was published successfully."), line);
            // Reads the topic directly from the broker to check the edited text was what went out.
            ConsumerRecord<String, String> record = KafkaApiConnectionStepTest.readOne("edited");
            assertEquals("{\"from\":\"editor\"}", record.value());
        } finally {
            // Closed in finally so the panel is released even when an assertion fails.
            SwingUtilities.invokeAndWait(() -> panel.onClose(true));
        }
    }

    @Test
    void editorShowsTheStepsAuthorizationProfileAndLeavesIt() throws Exception {
        KafkaPublisherStep step = KafkaApiConnectionStepTest.publisher(KafkaApiConnectionStepTest.testCase("profiled"), "profiled");
        AuthRepositoryImpl profiles = (AuthRepositoryImpl) step.getProject().getAuthRepository();
        profiles.addEntry(new AuthEntries.BasicAuthEntry("first", "ann", "Secret1"));
        profiles.addEntry(new AuthEntries.BasicAuthEntry("second", "bob", "Secret2"));
        // The second of two profiles is chosen, so a panel that fell back to the first entry would
        // be caught.
        step.setAuthProfile("second");
        MultiConfigurationTestStepDesktopPanel panel = onEdt(() -> new MultiConfigurationTestStepDesktopPanel(step));
        try {
            // Building the panel must not have changed the step's profile.
            assertEquals("second", step.getAuthProfile());
            // The profile box is picked from all combo boxes in the panel by its model type, then
            // its selection is read on the event thread.
            SwingUtilities.invokeAndWait(() -> assertEquals("second",
                    find(panel, JComboBox.class).stream()
                            .filter(box -> box.getModel() instanceof TestStepAuthProfilesComboBoxModel).findFirst().orElseThrow().getSelectedItem()));
        } finally {
            SwingUtilities.invokeAndWait(() -> panel.onClose(true));
        }
    }

    @Test
    void subscribeEditorShowsEachMessageAndItsAssertionResults() throws Exception {
        WsdlTestCase testCase = KafkaApiConnectionStepTest.testCase("shown");
        // Three messages, the middle one without "ok".
        KafkaApiConnectionStepTest.publish(KafkaApiConnectionStepTest.publisher(testCase, "shown"),
                "{\"s\":\"ok\"}", "{\"s\":\"bad\"}", "{\"s\":\"ok\"}");
        // Stops after 3 messages, with 30-second run and idle limits far away.
        KafkaSubscriberStep step = KafkaApiConnectionStepTest.subscriber(testCase, "shown", 30, 30, 3);
        WsdlMessageAssertion assertion = (WsdlMessageAssertion) step.addAssertion(KafkaApiConnectionStepTest.CONTAINS_OK);
        MultiConfigurationTestStepDesktopPanel panel = onEdt(() -> new MultiConfigurationTestStepDesktopPanel(step));
        try {
            SwingUtilities.invokeAndWait(panel::startTestStep);
            // Done once the step has stopped and one SubscribeMessagePanel is shown per message;
            // the component count is read on the event thread.
            waitFor(() -> !step.isTestStepExecuting() && onEdtQuietly(() -> find(panel, SubscribeMessagePanel.class).size()) == 3);

            MultiConfigurationAssertionsPanel assertions = openInspector(panel, "Assertions", MultiConfigurationAssertionsPanel.class);
            // -1 selects all messages, giving the aggregate "2 passed, 1 failed of 3"; 1 selects
            // the middle, "bad" message, and 0 the first, which passes.
            step.updateAssertionsStatus(-1);
            assertEquals("Contains ok - FAILED (2 passed, 1 failed of 3)", assertions.getAssertionText(assertion));
            step.updateAssertionsStatus(1);
            assertEquals("Contains ok - FAILED", assertions.getAssertionText(assertion));
            step.updateAssertionsStatus(0);
            assertEquals("Contains ok - VALID", assertions.getAssertionText(assertion));
        } finally {
            SwingUtilities.invokeAndWait(() -> panel.onClose(true));
        }
    }

    @Test
    void connectionSettingsAreSavedToTheStepOrToTheActiveEnvironment() throws Exception {
        WsdlTestCase testCase = KafkaApiConnectionStepTest.testCase("settings");
        KafkaSubscriberStep step = KafkaApiConnectionStepTest.subscriber(testCase, "settings", 60, 30, 10);
        WsdlProjectPro project = (WsdlProjectPro) testCase.getProject();

        // With the default environment active the value is saved to the step itself.
        saveRunTime(step, "9");
        assertEquals(9, step.getMaxRunTime());

        // Staging's endpoint uses the cs1 settings, whose max run time is 7.
        project.setActiveEnvironment("Staging");
        assertEquals(7, step.getMaxRunTime());
        // Saved while Staging is active, the value goes to that environment's settings, which the
        // step now reads.
        saveRunTime(step, "12");
        assertEquals(12, step.getMaxRunTime());

        project.setActiveEnvironment(DefaultEnvironment.NAME);
        // The step's own 9 shows again, untouched by the Staging save.
        assertEquals(9, step.getMaxRunTime());
    }

    @Test
    void kafkaServiceOpensInItsEditorOnTheFunctionalModulesDesktop() throws Exception {
        WsdlTestCase testCase = KafkaApiConnectionStepTest.testCase("service");
        // The project's only interface, the Kafka service named "Shop".
        com.eviware.soapui.model.iface.Interface<?> service = testCase.getProject().getInterfaceList().get(0);
        // Constructed only for its side effects; the instance is not kept.
        new com.welvitro.ready.functional.FunctionalModule.FunctionalModuleGui(null);

        com.eviware.soapui.ui.desktop.DesktopPanel panel = onEdt(() ->
                com.welvitro.ready.core.ApplicationEnvironment.getDesktop().showDesktopPanel(service));
        try {
            // The first table in the editor lists the endpoints: the default one and, in row 1,
            // the Staging environment's.
            javax.swing.JTable endpoints = onEdt(() -> find(panel.getComponent(), javax.swing.JTable.class).get(0));
            assertEquals("Shop", panel.getTitle());
            assertEquals(2, endpoints.getRowCount());
            assertEquals("Staging", endpoints.getValueAt(1, 0));
        } finally {
            SwingUtilities.invokeAndWait(() -> com.welvitro.ready.core.ApplicationEnvironment.getDesktop().closeDesktopPanel(panel));
        }
    }

    /**
     * Opens the settings dialog for the step, enters the run time and presses Save, all in one
     * event-thread task; fails if the dialog is not approved afterwards.
     */
    private static void saveRunTime(KafkaSubscriberStep step, String runTime) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            EditConnectionSettingsDialog dialog = new EditConnectionSettingsDialog(step);
            dialog.initLayout();
            List<TextField> fields = find(dialog.getContentPane(), TextField.class);
            // The run-time field is taken to be the last TextField in search order, so a change in
            // the dialog's field order would write another setting.
            fields.get(fields.size() - 1).setText(runTime);
            button(dialog.getContentPane(), "Save").doClick();
            assertTrue(dialog.isApproved());
        });
    }

    // Swing helpers

    private static <T extends Component> T openInspector(Container panel, String title, Class<T> type) throws Exception {
        // Clicks only toggle buttons with the title that are not yet selected, so calling again
        // leaves an open inspector open; then returns the first component of the type anywhere in
        // the panel, throwing IndexOutOfBoundsException when there is none.
        return onEdt(() -> {
            for (JToggleButton button : find(panel, JToggleButton.class)) {
                if (title.equals(button.getText()) && !button.isSelected()) {
                    button.doClick();
                }
            }
            return find(panel, type).get(0);
        });
    }

    /**
     * First button in search order whose text matches exactly; IllegalStateException when none
     * does.
     */
    private static AbstractButton button(Container container, String text) {
        for (AbstractButton button : find(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new IllegalStateException("no button " + text);
    }

    /**
     * Depth-first and pre-order: each child comes before its own descendants, and a matching
     * container is still searched inside, so for a panel holding A (which holds B) and then C, all
     * matching, the list is A, B, C.
     */
    static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    /**
     * Like a Supplier, but may throw checked exceptions, which onEdt hands back.
     */
    interface Task<T> {
        T get() throws Exception;
    }

    static <T> T onEdt(Task<T> task) throws Exception {
        // One-element arrays carry the result and the exception out of the lambda, whose captured
        // locals must be effectively final.
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = task.get();
            } catch (Exception e) {
                // Caught here so the caller gets the task's own exception instead of
                // invokeAndWait's InvocationTargetException; Errors such as failed assertions are
                // not caught and still come back wrapped.
                error[0] = e;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
        // The cast is unchecked, so the caller's T must match what the task returned.
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /**
     * For use inside a BooleanSupplier, which cannot throw checked exceptions; they are wrapped in
     * IllegalStateException.
     */
    private static <T> T onEdtQuietly(Task<T> task) {
        try {
            return onEdt(task);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before the clock, so a condition already true returns without
        // sleeping; otherwise it is retried every 100 ms until 30 seconds have passed.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(100);
        }
    }
}
