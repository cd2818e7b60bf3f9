/*
 * Tests the service-virtualization module's context-menu and toolbar actions against a new project
 * holding one JMS virt. One-time setup scans for actions, registers the JMS mock service provider
 * and installs a Guice injector. In that injector the display dispatcher records every display
 * request in a shared list, and the engine and factory are proxies whose calls return null. One
 * test builds the virt's context-menu list and calls its actions directly with parameters. The
 * other posts selection events and checks which model item each toolbar action targets, while a
 * background thread answers any modal dialog with Yes.
 */
package com.welvitro.servicev.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.tree.nodes.support.MockServicesModelItem;
import com.eviware.soapui.ready.virt.mock.CustomMockServiceRegistry;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.support.action.swing.DefaultActionList;
import com.eviware.soapui.support.action.swing.SwingActionDelegate;
import com.google.inject.Guice;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.ReadyApiServiceLocator;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.module.ModuleActivationListener;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.core.module.ReadyApiModule;
import com.welvitro.ready.ui.ReadyApiScannedReflectionsProvider;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;
import com.welvitro.servicev.SvpModule;
import com.welvitro.servicev.action.groups.SvpModuleToolbarActionGroup;
import com.welvitro.servicev.core.builder.JmsMockServiceProvider;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.model.impl.JmsMockService;
import com.welvitro.ready.core.Registries;

import java.awt.Window;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SvpActionGroupsTest {
    /**
     * Each entry is an item and module id pair, in call order; the first test reads index 0, so it
     * expects nothing to have been displayed before its own call.
     */
    static final List<Object[]> displayed = new ArrayList<>();

    @TempDir
    java.nio.file.Path dir;

    @BeforeAll
    static void scanAndInject() {
        ReadyApiScannedReflectionsProvider.initialize();
        // Registered under the JMS type so that addNewCustomMockService with that type returns a
        // JmsMockService, as the casts in both tests expect.
        CustomMockServiceRegistry.addProvider(JmsMockServiceProvider.JMS_MOCKSERVICE_TYPE, new JmsMockServiceProvider());
        // Only display has an effect; activation calls are ignored and no module is ever active.
        ReadyApiDisplayDispatcher dispatcher = new ReadyApiDisplayDispatcher() {
            public void setActiveModule(ReadyApiModule activeModule) {
            }

            public ReadyApiModule getActiveModule() {
                return null;
            }

            // The one-argument form forwards with a null module id, so it is recorded as well.
            public Object display(Object o) {
                return display(o, null);
            }

            public Object display(Object item, String moduleId) {
                displayed.add(new Object[]{item, moduleId});
                return null;
            }

            public void addModuleActivationListener(ModuleActivationListener listener) {
            }

            public void removeModuleActivationListener(ModuleActivationListener listener) {
            }

            public void activateModuleWithId(String selectedModuleId) {
            }
        };
        // The locator is a shared singleton, so code under test that resolves these types receives
        // these instances until dropInjector clears it after all tests.
        ReadyApiServiceLocator.getInstance().setInjector(Guice.createInjector(binder -> {
            binder.bind(ReadyApiDisplayDispatcher.class).toInstance(dispatcher);
            binder.bind(SvpEngine.class).toInstance(nothing(SvpEngine.class));
            binder.bind(SoapUIVirtFactory.class).toInstance(nothing(SoapUIVirtFactory.class));
        }));
    }

    /**
     * Proxy.newProxyInstance accepts only interfaces, so type must be one. Every call, including
     * hashCode, equals and toString, returns null, so a method with a primitive return type throws
     * NullPointerException when the null is unboxed.
     */
    private static <T> T nothing(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> null));
    }

    @AfterAll
    static void dropInjector() {
        ReadyApiServiceLocator.getInstance().setInjector(null);
    }

    @Test
    void jmsVirtContextMenuOpensEditorAddsRouteClonesRenamesAndDeletes() throws Exception {
        WsdlProjectPro project = new WsdlProjectProFactory().createNew();
        JmsMockService virt = (JmsMockService) project.addNewCustomMockService("orders", JmsMockServiceProvider.JMS_MOCKSERVICE_TYPE);
        // The cast is needed for getDefaultAction.
        DefaultActionList actions = (DefaultActionList) new SvpModuleActionListBuilder().buildActionList(virt);
        assertEquals(List.of("Show Virt Editor", "-", "Start", "Stop", "-", "Deploy", "-", "Add JMS Route", "Clone", "-",
                "Rename", "Delete"), names(actions));

        // behind the licence check: the entry's own action
        assertSame(actions.getActionAt(0), actions.getDefaultAction());
        // The action is called directly with the virt as target and no parameter, skipping Swing
        // event handling.
        perform(actions, "Show Virt Editor", virt, null);
        assertSame(virt, displayed.get(0)[0]);
        assertEquals(SvpModule.ID, displayed.get(0)[1]);

        // The parameter queue_incoming must produce a first operation named Queue: incoming.
        perform(actions, "Add JMS Route", virt, "queue_incoming");
        assertEquals("Queue: incoming", virt.getMockOperationList().get(0).getName());
        // The clone is appended at index 1 and must carry the one route under a new id.
        perform(actions, "Clone", virt, "orders copy");
        assertEquals(2, project.getCustomMockServiceList().size());
        JmsMockService copy = (JmsMockService) project.getCustomMockServiceList().get(1);
        assertEquals("orders copy", copy.getName());
        assertEquals(1, copy.getMockOperationList().size());
        assertTrue(!copy.getId().equals(virt.getId()));
        // Renaming to the clone's name is expected to raise a dialog, and the name stays orders.
        // The answering thread starts first because the modal dialog blocks this thread until
        // answered.
        Thread refusal = answerYes();
        perform(actions, "Rename", virt, "orders copy");
        refusal.join(10_000);
        assertEquals("orders", virt.getName());
        // This name is unused, so no dialog is expected.
        perform(actions, "Rename", virt, "shipping");
        assertEquals("shipping", virt.getName());

        Thread answer = answerYes();
        // Delete goes through the Swing action with a null event, and its confirmation is answered
        // Yes, which leaves only the clone.
        actions.getActionAt(names(actions).indexOf("Delete")).actionPerformed(null);
        answer.join(10_000);
        assertEquals(List.of(copy), project.getCustomMockServiceList());
    }

    @Test
    void serviceVToolbarActionsFollowTheSelection() throws Exception {
        SvpModuleToolbarActionGroup group = (SvpModuleToolbarActionGroup) Registries.getActionRegistry()
                .getActionGroup("SvpModuleTopLevelToolsActions");
        // The group registered under this id must map exactly 9 actions.
        assertEquals(9, group.getActionMappings().size());
        WsdlProjectPro project = new WsdlProjectProFactory().createNew();
        JmsMockService virt = (JmsMockService) project.addNewCustomMockService("orders", JmsMockServiceProvider.JMS_MOCKSERVICE_TYPE);
        // A stand-alone virts folder node over the project, used only as a selection target.
        MockServicesModelItem virtsNode = new MockServicesModelItem("Virts", null, project);

        AbstractToolBarAction<?> newVirt = toolbarAction("AddNewVirtToolbarAction");
        AbstractToolBarAction<?> operation = toolbarAction("DynamicToolbarVirtOperationAction");
        AbstractToolBarAction<?> save = toolbarAction("SaveProjectFromToolbarAction");
        ActionList toolbar = ActionListBuilder.buildToolbarActions("SvpModuleTopLevelToolsActions");
        Action importDump = toolbar.getActionAt(names(toolbar).indexOf("Import Dump"));
        // The assertions run right after each post, so the actions must have updated their target
        // and enabled state before post returns.
        select(virtsNode);
        // listed for the virts node, but the dump import takes a TCP virt only
        assertTrue(!importDump.isEnabled());
        // The new-virt action targets only the folder node, and the operation action targets
        // neither selection.
        assertSame(virtsNode, newVirt.getTargetModelItem());
        assertNull(operation.getTargetModelItem());
        select(virt);
        assertNull(newVirt.getTargetModelItem());
        assertNull(operation.getTargetModelItem());

        // Save writes the project of the selected virt to its file
        project.saveIn(dir.resolve("virts.xml").toFile());
        virt.setName("renamed");
        assertSame(virt, save.getTargetModelItem());
        save.actionPerformed(null);
        assertEquals("renamed", new WsdlProjectPro(dir.resolve("virts.xml").toString()).getCustomMockServiceList().get(0).getName());
    }

    private static AbstractToolBarAction<?> toolbarAction(String simpleName) {
        // Actions are looked up by simple class name.
        return (AbstractToolBarAction<?>) Registries.getActionRegistry().findAction(simpleName);
    }

    private static void select(ModelItem item) {
        EventBus.getEventBus().post(new ModelItemSelectionMessage(item, null));
    }

    @SuppressWarnings("unchecked")
    private static void perform(ActionList actions, String name, ModelItem target, Object param) {
        // The entry must be a SwingActionDelegate. It is unwrapped so perform can be called with
        // an explicit target and parameter, which the Swing path cannot pass.
        SwingActionDelegate delegate = (SwingActionDelegate) actions.getActionAt(names(actions).indexOf(name));
        ((com.eviware.soapui.support.action.SoapUIAction<ModelItem>) delegate.getAction()).perform(target, param);
    }

    /**
     * Separators, matched by identity with the shared instance, become "-", and other entries
     * become their NAME value; for example Start, separator, Stop gives [Start, -, Stop].
     */
    private static List<String> names(ActionList actions) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < actions.getActionCount(); i++) {
            Action action = actions.getActionAt(i);
            names.add(action == ActionListBuilder.SEPARATOR_ACTION ? "-" : (String) action.getValue(Action.NAME));
        }
        return names;
    }

    /**
     * Answers the next message or confirmation dialog (Yes).
     */
    private static Thread answerYes() {
        // Polls every 20 ms for up to 10 seconds and answers only the first showing JDialog whose
        // first content component is a JOptionPane, then ends. If no dialog appears in that time,
        // it ends without answering.
        Thread thread = new Thread(() -> {
            long end = System.currentTimeMillis() + 10_000;
            while (System.currentTimeMillis() < end) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()
                            && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
                        JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                        // Setting the value on the event thread closes the option pane's dialog
                        // and unblocks the caller waiting on it.
                        SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.YES_OPTION));
                        return;
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupt ends the polling quietly.
                    return;
                }
            }
        });
        thread.start();
        return thread;
    }
}
