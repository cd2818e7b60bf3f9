package com.welvitro.ready.ui;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.model.tree.nodes.ProjectTreeNode;
import com.eviware.soapui.model.tree.nodes.ProjectTreeNodePro;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DesktopNavigatorAndUpdateTest {
    @TempDir
    File dir;

    @Test
    void navigatorShowsSuitesCasesAndLoadTestsOfTheSavedProject() throws Exception {
        WsdlProjectPro project = new WsdlProjectPro();
        project.setName("Shop");
        WsdlTestSuite suite = project.addNewTestSuite("Orders");
        suite.addNewTestCase("Create order");
        project.addNewLoadUITest("Create order Load Test").getConfig().setTestCase("Create order");
        File file = new File(dir, "shop-project.xml");
        project.saveIn(file);

        ProjectTreeNode node = new ProjectTreeNodePro.ProjectTreeNodeProFactory()
                .createProjectTreeNode(new WsdlProjectPro(file.getAbsolutePath()));

        assertEquals("Shop", node.toString());
        assertEquals(2, node.getChildCount());
        assertEquals("Orders", node.getChildAt(0).toString());
        assertEquals("Create order", node.getChildAt(0).getChildAt(0).toString());
        assertEquals("Create order Load Test", node.getChildAt(1).toString());
    }

    @Test
    void onlyAHigherVersionCountsAsAnUpdate() {
        assertTrue(ReadyApiUpdateProvider.isNewer("1.10.0", "1.9.5"));
        assertTrue(ReadyApiUpdateProvider.isNewer("1.0.1", "1.0"));
        assertFalse(ReadyApiUpdateProvider.isNewer("1.0.0", "1.0"));
        assertFalse(ReadyApiUpdateProvider.isNewer("0.9", "1.0.0"));
        assertFalse(ReadyApiUpdateProvider.isNewer("1.1-beta", "1.1"));
    }
}
