/*
 * Checks what the integration panel offers and when the integration dialog closes itself, against
 * a core and workspace kept in a temporary folder. setUp installs a fresh core whose settings file
 * lives in that folder, then builds the workspace; tearDown puts back the core that was there
 * before, because the application environment holds it for every test in the JVM. The panel test
 * walks the built component tree for action buttons. The dialog test adds projects to the
 * workspace and reads isDisplayable to see whether the dialog has disposed itself in response.
 */
package com.welvitro.ready.ui.project.integration;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.actions.ImportMethodFactory;
import com.eviware.soapui.impl.actions.SwaggerImportMethodFactory;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Create Project via Integration dialog (under Xvfb): the integrations it offers and when it closes.
 */
class IntegrationDialogTest {
    @TempDir
    Path dir;

    private SoapUICore previousCore;
    private WorkspaceImpl workspace;

    @BeforeEach
    void setUp() {
        // Saved first so tearDown can reinstate it after the test has swapped the shared core.
        previousCore = ApplicationEnvironment.getSoapUICore();
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(dir.resolve("settings.xml").toString()), false);
        // Built after the core swap so the workspace is created under the test's core, with its
        // file in the temporary folder.
        workspace = new WorkspaceImpl(dir.resolve("workspace.xml").toString());
    }

    @AfterEach
    void tearDown() {
        ApplicationEnvironment.setSoapUICore(previousCore, true);
    }

    /** The action buttons (the scroll bars' arrow buttons have none). */
    private static void buttons(Container root, List<String> texts) {
        // Depth-first walk that records the text of every JButton carrying an Action. A JButton
        // without an action is still a Container, so it falls to the recursive branch and adds
        // nothing of its own.
        for (Component child : root.getComponents()) {
            if (child instanceof JButton && ((JButton) child).getAction() != null) {
                texts.add(((JButton) child).getText());
            } else if (child instanceof Container) {
                buttons((Container) child, texts);
            }
        }
    }

    @Test
    void panelOffersTheRegisteredImportMethodsButTheDefinitionKinds() throws Exception {
        // Precondition: the Swagger import method is registered in this core. The single gRPC
        // button below therefore shows that the panel leaves it out, not that the factory was
        // absent.
        assertTrue(ApplicationEnvironment.getSoapUICore().getFactoryRegistry().getFactories(ImportMethodFactory.class)
                .stream().anyMatch(factory -> factory instanceof SwaggerImportMethodFactory));
        List<String> texts = new ArrayList<>();
        // The panel is built and searched on the event thread. invokeAndWait returns only after
        // the list is filled, so the assertion reads a complete list.
        SwingUtilities.invokeAndWait(() -> buttons(new IntegrationPanel(workspace), texts));
        assertEquals(List.of("gRPC"), texts);
    }

    @Test
    void dialogClosesOnceAnAddedProjectHasAnApi() throws Exception {
        AtomicReference<IntegrationDialog> first = new AtomicReference<>();
        // pack makes the dialog displayable without showing it, so a later false from
        // isDisplayable means the dialog was disposed.
        SwingUtilities.invokeAndWait(() -> {
            first.set(new IntegrationDialog(workspace));
            first.get().pack();
        });
        WsdlProject project = workspace.createProject("Empty", dir.resolve("empty.xml").toFile());
        // Checked right after createProject returns, so the dialog has to react to workspace
        // events synchronously.
        assertTrue(first.get().isDisplayable(), "a project without APIs leaves the dialog open");
        project.addNewInterface("Pets", AbstractRestService.TYPE);
        assertFalse(first.get().isDisplayable(), "the API added to that project closes it");

        // Saved so the file now holds the Pets API; importing it below adds a project that already
        // has an API when it arrives.
        project.save();
        AtomicReference<IntegrationDialog> second = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            second.set(new IntegrationDialog(workspace));
            second.get().pack();
        });
        workspace.importProject(dir.resolve("empty.xml").toString());
        assertFalse(second.get().isDisplayable(), "a project added with an API closes it at once");
    }
}
