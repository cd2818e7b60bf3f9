/*
 * Drives two message-driven-operation dialogs on the Swing event thread against a small project
 * built from inline XML. The first test adds a Kafka subscriber step to the project's only test
 * case. The second picks either an operation or a channel in an API tree and reads back what the
 * dialog returns. Both tests reach their controls by searching the component tree with find, by
 * type and optional component name, and then check the result after invokeAndWait returns.
 */
package com.welvitro.ready.ui.dialogs;

import com.eviware.soapui.config.MultiConfigurationStepConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.messagedrivenservice.BaseMessageDrivenOperation;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenService;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenSubscribeOperation;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaSubscriberStep;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

/**
 * The dialog that adds an API Connection step for a Kafka operation (under a display), driven from
 * behind its licence check.
 */
class AddApiConnectionStepDialogTest {

    @Test
    void addsAKafkaStepForTheOperationItWasOpenedFrom() throws Exception {
        WsdlProjectPro project = project();
        WsdlTestCase testCase = project.getTestSuiteList().get(0).getTestCaseList().get(0);
        // The project's one interface is a message-driven service whose first channel, orders, has
        // a publish child and a subscribe child; the subscribe child is chosen by its type.
        BaseMessageDrivenOperation<?> subscribe = ((MessageDrivenService) project.getInterfaceList().get(0))
                .getOperationList().get(0).getChildren().stream()
                .filter(operation -> operation instanceof MessageDrivenSubscribeOperation).findFirst().get();

        // invokeAndWait blocks until the dialog has been built, filled in and confirmed, so the
        // assertions below already see the new step.
        SwingUtilities.invokeAndWait(() -> {
            AddKafkaEventDrivenTestStepDialog dialog = new AddKafkaEventDrivenTestStepDialog(subscribe);
            // The UI is built explicitly here, before the named components are looked up.
            dialog.buildUi();
            find(dialog.getContentPane(), JTextField.class, "stepName").setText("Orders in");
            // The names "stepName" and "okButton" must match the names the dialog gives its
            // components; if they do not, find returns null and the call throws a
            // NullPointerException.
            find(dialog.getContentPane(), AbstractButton.class, "okButton").doClick();
            dialog.dispose();
        });

        assertEquals(1, testCase.getTestStepList().size());
        WsdlTestStep step = testCase.getTestStepList().get(0);
        assertEquals("Orders in", step.getName());
        assertInstanceOf(KafkaSubscriberStep.class, step);
        // The step's config wraps a multi-configuration config whose Kafka subscribe part holds
        // the operation id. "sub-orders" is the id of the subscribe element in the XML, which ties
        // the step to the operation the dialog was opened from.
        MultiConfigurationStepConfig config = (MultiConfigurationStepConfig) ((TestStepConfig) step.getConfig()).getConfig();
        assertEquals("sub-orders", config.getKafkaSubscribeStep().getOperationId());
    }

    private static WsdlProjectPro project() throws Exception {
        // This is a minimal project: one message-driven interface with channel orders (operation
        // ids pub-orders and sub-orders) and suite S with an empty case C, so the step count
        // starts at 0.
        String xml = "<con:soapui-project xmlns:con='http://eviware.com/soapui/config' name='Dialogs'>"
                + "<con:interface type='messagedrivenservice' name='Shop'><con:endpoints><con:endpoint>127.0.0.1:1</con:endpoint></con:endpoints>"
                + "<con:operation name='orders' id='ch-orders'><con:publish name='Publish' id='pub-orders'/>"
                + "<con:subscribe name='Subscribe' id='sub-orders'/></con:operation></con:interface>"
                + "<con:testSuite name='S'><con:testCase name='C'/></con:testSuite></con:soapui-project>";
        // The project is read from an in-memory stream rather than from a file.
        return new WsdlProjectPro(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void linkDialogGivesThePickedOperationAndNothingForAChannel() throws Exception {
        WsdlProjectPro project = project();
        com.eviware.soapui.impl.messagedrivenservice.MessageDrivenChannel channel =
                ((MessageDrivenService) project.getInterfaceList().get(0)).getOperationList().get(0);
        BaseMessageDrivenOperation<?> publish = channel.getChildren().stream()
                .filter(operation -> !(operation instanceof MessageDrivenSubscribeOperation)).findFirst().get();
        BaseMessageDrivenOperation<?> subscribe = channel.getChildren().stream()
                .filter(operation -> operation instanceof MessageDrivenSubscribeOperation).findFirst().get();
        // Results are passed out of the event-thread lambda through this array, because the lambda
        // cannot assign local variables.
        Object[] picked = new Object[2];

        SwingUtilities.invokeAndWait(() -> {
            // Each pass uses a fresh dialog. Pass 0 selects the subscribe operation and pass 1
            // selects the channel itself.
            for (int i = 0; i < 2; i++) {
                com.eviware.soapui.ui.readydialog.support.AddMessageDrivenOperationDialog dialog =
                        com.eviware.soapui.support.UISupport.createAddMessageDrivenOperationDialog("Link", "Pick", project, publish);
                // The tree panel is found by type alone; a null name matches any name.
                find(dialog.getContentPane(), com.welvitro.soapui.ui.components.ApisTreePanel.class, null)
                        .setSelectedItem(i == 0 ? subscribe : channel);
                find(dialog.getContentPane(), AbstractButton.class, "okButton").doClick();
                picked[i] = dialog.getSelection();
            }
        });

        assertEquals(subscribe, picked[0]);
        // Confirming with a channel selected yields null, because a channel is not an operation.
        assertEquals(null, picked[1]);
    }

    /**
     * Searches depth-first in component order and returns the first match, checking each child
     * before descending into it. A null name matches any name, and the method returns null when
     * nothing matches.
     */
    private static <T> T find(Container container, Class<T> type, String name) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && (name == null || name.equals(child.getName()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
