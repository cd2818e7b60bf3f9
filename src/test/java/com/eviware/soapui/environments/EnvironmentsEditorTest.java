/*
 * Drives the environment editing screens on a real display. It covers the dialog that adds or
 * edits a service endpoint, copying and moving checked custom properties between environments, the
 * name check of the environment creation dialog, and the environments panel. Each test installs a
 * new core whose settings file sits in a temporary folder, and puts the earlier core back
 * afterwards. Modal dialogs are opened through withDialog, which opens them on the event thread,
 * polls the open windows until the wanted dialog shows, and runs the test's work on it back on the
 * event thread. find and click walk the component tree to reach fields, combo boxes and buttons by
 * type, text or tooltip.
 */
package com.eviware.soapui.environments;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.config.ServiceConfig;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.actions.environment.EditServiceValuesAction;
import com.eviware.soapui.impl.wsdl.panels.environment.CreateEnvironmentDialog;
import com.eviware.soapui.impl.wsdl.panels.environment.CustomPropertiesTableModel;
import com.eviware.soapui.impl.wsdl.panels.environment.EnvironmentPropertyHolderTable;
import com.eviware.soapui.impl.wsdl.panels.environment.ServicesTableModel;
import com.eviware.soapui.impl.wsdl.panels.project.EnvironmentsPanel;
import com.eviware.soapui.model.environment.EnvironmentImpl;
import com.eviware.soapui.model.environment.Service;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.soapui.ui.environment.endpoint.AddAndEditEndpointDialog;
import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The environments editor under a display: the endpoint dialog and copying or moving custom
 * properties between environments.
 */
class EnvironmentsEditorTest {

    /**
     * JUnit creates this folder anew for each test, so settings written during one test do not
     * carry into the next.
     */
    @TempDir
    Path dir;
    /**
     * The core in place before the test, kept so restore can put it back after the test replaced
     * it.
     */
    private SoapUICore previous;

    @BeforeEach
    void core() {
        // The current core must be read before setSoapUICore replaces it, or restore would have
        // nothing to return to.
        previous = ApplicationEnvironment.getSoapUICore();
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(dir.resolve("settings.xml").toString()), false);
    }

    @AfterEach
    void restore() {
        ApplicationEnvironment.setSoapUICore(previous, false);
    }

    /**
     * Depth first and in child order: a component is tested before its own children are searched,
     * so a matching container comes before its matching descendants. Tests pick results with
     * get(0), get(1) and so on, so this order decides which field or combo box they reach. The
     * container passed in is not itself tested.
     */
    private static <T extends Component> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }

    /**
     * Runs the action (which opens a modal dialog) on the event thread, works the dialog of the
     * type once it shows, and waits for the action to end.
     */
    private static <D extends JDialog> void withDialog(Runnable action, Class<D> type, Consumer<D> work) throws Exception {
        // Counted down in finally, so an action that throws still releases the wait at the end.
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // invokeLater rather than invokeAndWait, because the action blocks inside the modal
        // dialog's event loop and the test thread must stay free to look for that dialog.
        SwingUtilities.invokeLater(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        D dialog = null;
        // Polls every 25 ms for up to 400 rounds, about 10 seconds in all. If nothing matches,
        // dialog stays null and work is given null.
        for (int i = 0; i < 400 && dialog == null; i++) {
            Thread.sleep(25);
            for (Window window : Window.getWindows()) {
                // isShowing skips windows of the same type that were hidden or disposed earlier.
                // If several are showing, the last one in the window list is kept.
                if (type.isInstance(window) && window.isShowing()) {
                    dialog = type.cast(window);
                }
            }
        }
        D found = dialog;
        // The work runs on the event thread, where Swing components have to be touched. This still
        // proceeds while the dialog is modal, because the modal loop keeps dispatching events.
        SwingUtilities.invokeAndWait(() -> work.accept(found));
        // Once the work has closed the dialog, the action returns and counts down the latch. The
        // test fails if that takes longer than 5 seconds.
        assertTrue(done.await(5, java.util.concurrent.TimeUnit.SECONDS));
    }

    /**
     * Clicks only the first button, in find's order, whose text or tooltip equals the given
     * string. doClick runs the button's listeners before it returns.
     */
    private static void click(Container container, String text) {
        for (AbstractButton button : find(container, AbstractButton.class)) {
            if (text.equals(button.getText()) || text.equals(button.getToolTipText())) {
                button.doClick();
                return;
            }
        }
        throw new AssertionError("No button " + text);
    }

    @Test
    void endpointOfAServiceIsAddedThenEditedWithItsCredentials() throws Exception {
        WsdlProjectPro project = new WsdlProjectPro();
        // The interface name is what the dialog offers in its service combo box.
        project.addNewInterface("Petstore", "rest");
        EnvironmentImpl dev = project.addNewEnvironment("Dev");
        JXTable table = new JXTable(new ServicesTableModel(dev));

        // Given the REST type and no selected service, the action opens the dialog in its add
        // form.
        EditServiceValuesAction add = new EditServiceValuesAction(table, null, project, "Dev", ServiceConfig.Type.REST);
        withDialog(() -> add.actionPerformed(null), AddAndEditEndpointDialog.class, dialog -> {
            JTabbedPane tabs = find(dialog, JTabbedPane.class).get(0);
            // The tab at index 1 must be enabled in the add form.
            assertTrue(tabs.isEnabledAt(1));
            // The first tab's text fields are, in order, the endpoint, the user name and the
            // password.
            List<JTextField> fields = find((Container) tabs.getComponentAt(0), JTextField.class);
            fields.get(0).setText("http://127.0.0.1:9/api");
            fields.get(1).setText("alice");
            fields.get(2).setText("secret");
            // The second combo box holds the service, which is already set to the project's only
            // interface.
            assertEquals("Petstore", find(dialog, JComboBox.class).get(1).getSelectedItem());
            click(dialog, "Save");
        });
        Service service = dev.getService("Petstore", ServiceConfig.Type.REST);
        assertEquals("http://127.0.0.1:9/api", service.getEndpoint().getEndpointString());
        assertEquals("alice", service.getEndpoint().getConfig().getUsername());
        // No authorization profile was picked, so the saved endpoint carries "No Authorization".
        assertEquals("No Authorization", service.getEndpoint().getConfig().getAuthProfile());

        // With a null type and a selected service at row 0, the same action edits that service
        // instead of adding one.
        EditServiceValuesAction edit = new EditServiceValuesAction(table, null, project, "Dev", null);
        edit.setSelectedService(service, 0);
        withDialog(() -> edit.actionPerformed(null), AddAndEditEndpointDialog.class, dialog -> {
            List<JTextField> fields = find(dialog, JTextField.class);
            assertEquals("alice", fields.get(1).getText());
            fields.get(0).setText("http://127.0.0.1:10/api");
            // Cancel must drop the typed endpoint, which the next assertion checks.
            click(dialog, "Cancel");
        });
        assertEquals("http://127.0.0.1:9/api", dev.getService("Petstore", ServiceConfig.Type.REST).getEndpoint().getEndpointString());

        withDialog(() -> edit.actionPerformed(null), AddAndEditEndpointDialog.class, dialog -> {
            find(dialog, JTextField.class).get(0).setText("http://127.0.0.1:10/api");
            click(dialog, "Save");
        });
        Service edited = dev.getService("Petstore", ServiceConfig.Type.REST);
        assertEquals("http://127.0.0.1:10/api", edited.getEndpoint().getEndpointString());
        // The password was not typed again in the edit, yet it is kept from the first save.
        assertEquals("secret", edited.getEndpoint().getConfig().getPassword());
        // Saving leaves row 0 of the services table selected.
        assertEquals(0, table.getSelectedRow());
    }

    @Test
    void aServiceWithoutAnEndpointGetsOneWhenItIsEditedOrSet() throws Exception {
        WsdlProjectPro project = new WsdlProjectPro();
        project.addNewInterface("Petstore", "rest");
        EnvironmentImpl dev = project.addNewEnvironment("Dev");
        // addNewService creates the service with no endpoint set. The dialog must still be able to
        // save one for it.
        Service service = dev.addNewService("Petstore", ServiceConfig.Type.REST);
        EditServiceValuesAction edit = new EditServiceValuesAction(new JXTable(new ServicesTableModel(dev)), null, project, "Dev", null);
        edit.setSelectedService(service, 0);
        withDialog(() -> edit.actionPerformed(null), AddAndEditEndpointDialog.class, dialog -> {
            find(dialog, JTextField.class).get(0).setText("http://127.0.0.1:9/api");
            click(dialog, "Save");
        });
        assertEquals("http://127.0.0.1:9/api", dev.getService("Petstore", ServiceConfig.Type.REST).getEndpoint().getEndpointString());

        // getEndpoint on a service that was just added returns an endpoint whose string can be set
        // directly.
        dev.addNewService("Inventory", ServiceConfig.Type.REST).getEndpoint().setEndpointString("http://127.0.0.1:10/api");
        assertEquals("http://127.0.0.1:10/api", dev.getService("Inventory", ServiceConfig.Type.REST).getEndpoint().getEndpointString());
    }

    @Test
    void checkedPropertiesAreCopiedOrMovedOnlyWhereTheTargetHasThem() throws Exception {
        WsdlProjectPro project = new WsdlProjectPro();
        EnvironmentImpl dev = project.addNewEnvironment("Dev");
        dev.addNewProperty("host", "dev.local");
        dev.addNewProperty("token", "t1");
        dev.addNewProperty("only", "x");
        EnvironmentImpl prod = project.addNewEnvironment("Prod");
        prod.addNewProperty("host", "prod.local");
        prod.addNewProperty("token", "t1");

        // Rows follow the order in which the properties were added: host 0, token 1, only 2.
        // Column 0 is the check box.
        CustomPropertiesTableModel model = new CustomPropertiesTableModel(dev);
        EnvironmentPropertyHolderTable[] table = new EnvironmentPropertyHolderTable[1];
        // The table is built and its model changed on the event thread, as Swing requires.
        SwingUtilities.invokeAndWait(() -> {
            table[0] = new EnvironmentPropertyHolderTable(project, model, "none");
            model.setValueAt(true, 0, 0);
            model.setValueAt(true, 2, 0);
            // One row is also selected; the checked rows, not the selected one, decide what is
            // copied, as the assertions after the copy show.
            table[0].getPropertiesTable().setRowSelectionInterval(1, 1);
        });
        JButton copy = find(table[0], JButton.class).stream()
                .filter(b -> "Copy the selected property to another environment".equals(b.getToolTipText())).findFirst().get();
        withDialog(copy::doClick, EnvironmentPropertyHolderTable.SelectEnvironmentDialog.class, dialog -> {
            // The target list offers "No Environment" and Prod but not Dev, the environment being
            // edited.
            assertEquals(List.of("No Environment", "Prod"), itemsOf(find(dialog, JComboBox.class).get(0)));
            find(dialog, JComboBox.class).get(0).setSelectedItem("Prod");
            click(dialog, "Copy");
        });
        // host existed in Prod and was checked, so Prod now has Dev's value. only was checked too,
        // but Prod had no such property, so none is created.
        assertEquals("dev.local", prod.getProperty("host").getValue());
        assertNull(prod.getProperty("only"));
        assertEquals("dev.local", dev.getProperty("host").getValue());
        // A finished copy clears every check in the model.
        assertTrue(model.getSelectedProperties().isEmpty());

        SwingUtilities.invokeAndWait(() -> {
            model.setValueAt(true, 1, 0);
            table[0].getPropertiesTable().setRowSelectionInterval(1, 1);
        });
        JButton move = find(table[0], JButton.class).stream()
                .filter(b -> "Move the selected property to another environment".equals(b.getToolTipText())).findFirst().get();
        withDialog(move::doClick, EnvironmentPropertyHolderTable.SelectEnvironmentDialog.class, dialog -> {
            find(dialog, JComboBox.class).get(0).setSelectedItem("Prod");
            click(dialog, "Move");
        });
        assertEquals("t1", prod.getProperty("token").getValue());
        // A move sets the value in the source to null but leaves the property itself in Dev.
        assertNull(dev.getProperty("token").getValue());
        // release runs on the event thread, where the table was created.
        SwingUtilities.invokeAndWait(() -> table[0].release());
    }

    /**
     * Collects the combo box items in their list order.
     */
    private static List<Object> itemsOf(JComboBox<?> comboBox) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            items.add(comboBox.getItemAt(i));
        }
        return items;
    }

    /**
     * Exposes the dialog's own buildContent and handleOk so a name can be tried without showing
     * the dialog.
     */
    private static class NameDialog extends CreateEnvironmentDialog {
        NameDialog(WsdlProjectPro project) {
            super(project);
        }

        boolean tryName(String name) {
            // The name field is taken to be the first text field in the content that buildContent
            // returns.
            find((Container) buildContent(), JTextField.class).get(0).setText(name);
            return handleOk();
        }
    }

    @Test
    void aNameAlreadyTakenIsRefusedButAnotherCaseIsNot() throws Exception {
        WsdlProjectPro project = new WsdlProjectPro();
        project.addNewEnvironment("Dev");
        NameDialog[] dialog = new NameDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new NameDialog(project));
        // Starts as true, so the assertion below proves that tryName returned false rather than
        // that nothing was written.
        boolean[] accepted = {true};
        // The name with spaces matches the existing Dev after trimming. The refusal opens a modal
        // message, and disposing the first showing JDialog found lets tryName return.
        withDialog(() -> accepted[0] = dialog[0].tryName(" Dev "), JDialog.class, JDialog::dispose);
        assertFalse(accepted[0]);
        assertFalse(dialog[0].isApproved());

        // Names are compared case-sensitively, so "dev" is accepted next to "Dev".
        assertTrue(dialog[0].tryName("dev"));
        assertEquals("dev", dialog[0].getEnvironmentName());
        SwingUtilities.invokeAndWait(dialog[0]::dispose);
    }

    @Test
    void theEditorShowsTheServicesAndPropertiesOfTheSelectedEnvironmentAndActivatesIt() throws Exception {
        WsdlProjectPro project = new WsdlProjectPro();
        project.addNewInterface("Petstore", "rest");
        EnvironmentImpl dev = project.addNewEnvironment("Dev");
        dev.addNewService("Petstore", ServiceConfig.Type.REST);
        dev.addNewProperty("host", "dev.local");
        EnvironmentsPanel[] panel = new EnvironmentsPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new EnvironmentsPanel(project);
            // updateList(0) selects the first environment, so the tables below show Dev's services
            // and properties.
            panel[0].updateList(0);
        });
        assertEquals(1, find(panel[0], JXTable.class).get(0).getRowCount());
        // Column 1 of the properties table holds the property name.
        assertEquals("host", find(panel[0], EnvironmentPropertyHolderTable.class).get(0).getPropertiesTable().getValueAt(0, 1));
        // The button is found by its tooltip and clicked on the event thread.
        SwingUtilities.invokeAndWait(() -> click(panel[0], "Makes the selected environment the active one"));
        assertEquals("Dev", project.getActiveEnvironment().getName());
        SwingUtilities.invokeAndWait(() -> panel[0].release());
    }
}
