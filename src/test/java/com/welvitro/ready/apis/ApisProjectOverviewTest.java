package com.welvitro.ready.apis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.tree.nodes.support.InterfacesModelItem;
import com.eviware.soapui.ui.SoapUIProViewFactory;
import com.eviware.soapui.ui.SoapUIProViewFactory.ProjectApisTableModel;
import com.eviware.soapui.ui.desktop.DesktopPanel;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApisProjectOverviewTest {
    @TempDir
    Path dir;

    private WsdlProjectPro project() throws Exception {
        Path file = dir.resolve("p.xml");
        Files.writeString(file, "<con:soapui-project xmlns:con=\"http://eviware.com/soapui/config\" name=\"Shop\">"
                + "<con:interface name=\"Orders\"><con:operation name=\"place\"/><con:operation name=\"cancel\"/></con:interface>"
                + "<con:interface name=\"Stock\"><con:operation name=\"count\"/></con:interface></con:soapui-project>");
        return new WsdlProjectPro(file.toString());
    }

    @Test
    void overviewCountsTheProjectsApisAndFollowsRemoval() throws Exception {
        WsdlProjectPro project = project();
        ProjectApisTableModel model = new ProjectApisTableModel(project);
        assertEquals("2 APIs, 3 operations", model.getSummary());
        assertEquals("Orders", model.getValueAt(0, 0));
        assertEquals(2, model.getValueAt(0, 2));

        project.removeInterface(project.getInterfaceByName("Orders"));
        assertEquals(1, model.getRowCount());
        assertEquals("1 APIs, 1 operations", model.getSummary());

        model.release();
        project.removeInterface(project.getInterfaceByName("Stock"));
        assertEquals(1, model.getRowCount());
    }

    @Test
    void builderGivesTheOverviewForAnOpenProjectAndTheClosedTabAfterClosing() throws Exception {
        WsdlProjectPro project = project();
        ApisProjectOverviewPanelBuilder builder = new ApisProjectOverviewPanelBuilder(new SoapUIProViewFactory());
        InterfacesModelItem apis = new InterfacesModelItem("APIs", null, project);

        DesktopPanel open = builder.buildDesktopPanel(apis);
        assertTrue(open.getComponent() instanceof JTabbedPane);
        assertTrue(open.onClose(false));

        project.release();
        DesktopPanel closed = builder.buildDesktopPanel(apis);
        assertTrue(!(closed.getComponent() instanceof JTabbedPane));
    }
}
