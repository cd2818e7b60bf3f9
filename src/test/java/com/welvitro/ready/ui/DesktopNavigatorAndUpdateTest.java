/*
 * Covers two desktop pieces without a display. The first test saves a project with a suite, a case
 * and a load test, reloads it from the file and checks the navigator tree built for it while a
 * temporary SoapUI core is installed. The second checks which version pairs
 * ReadyApiUpdateProvider.isNewer counts as an update.
 */
package com.welvitro.ready.ui;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.tree.nodes.ProjectTreeNode;
import com.eviware.soapui.model.tree.nodes.ProjectTreeNodePro;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DesktopNavigatorAndUpdateTest {
    /**
     * Not static, so each test gets its own directory.
     */
    @TempDir
    File dir;

    @Test
    void navigatorShowsSuitesCasesAndLoadTestsOfTheSavedProject() throws Exception {
        WsdlProjectPro project = new WsdlProjectPro();
        project.setName("Shop");
        WsdlTestSuite suite = project.addNewTestSuite("Orders");
        suite.addNewTestCase("Create order");
        // The load test is linked to the case by its name, "Create order".
        project.addNewLoadUITest("Create order Load Test").getConfig().setTestCase("Create order");
        File file = new File(dir, "shop-project.xml");
        project.saveIn(file);

        // the APIs node reads the program's settings (the services ordering)
        SoapUICore previousCore = ApplicationEnvironment.getSoapUICore();
        // A core backed by a settings file in the temp directory; the core that was there before
        // is put back in finally.
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir, "settings.xml").getPath()), false);
        ProjectTreeNode node;
        try {
            // Built from a project loaded from the saved file, so the tree shows what was written
            // rather than the object in memory.
            node = new ProjectTreeNodePro.ProjectTreeNodeProFactory()
                    .createProjectTreeNode(new WsdlProjectPro(file.getAbsolutePath()), new SoapUITreeModel());
        } finally {
            ApplicationEnvironment.setSoapUICore(previousCore, true);
        }

        assertEquals("Shop", node.toString());
        // Three children in order: APIs, then the suite, then the load test, which sits on the
        // project rather than under its case.
        assertEquals(3, node.getChildCount());
        assertEquals("APIs", node.getChildNode(0).toString());
        assertEquals("Orders", node.getChildNode(1).toString());
        assertEquals("Create order", node.getChildNode(1).getChildNode(0).toString());
        assertEquals("Create order Load Test", node.getChildNode(2).toString());
    }

    @Test
    void onlyAHigherVersionCountsAsAnUpdate() {
        // Parts are compared as numbers: 10 beats 9.
        assertTrue(ReadyApiUpdateProvider.isNewer("1.10.0", "1.9.5"));
        // A missing part counts as lower, so 1.0.1 is newer than 1.0, while 1.0.0 against 1.0 is
        // equal and not newer.
        assertTrue(ReadyApiUpdateProvider.isNewer("1.0.1", "1.0"));
        assertFalse(ReadyApiUpdateProvider.isNewer("1.0.0", "1.0"));
        assertFalse(ReadyApiUpdateProvider.isNewer("0.9", "1.0.0"));
        // A version with a suffix such as -beta does not count as newer than the same release.
        assertFalse(ReadyApiUpdateProvider.isNewer("1.1-beta", "1.1"));
    }
}
