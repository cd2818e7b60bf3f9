/*
 * Checks how the navigator tree model builds and keeps up to date the APIs node of a project, and
 * how the tree's renderer draws rows. Before each test a new core is installed with its settings
 * file in a JUnit temporary directory, and a listener on the shared model writes every model event
 * into a list as a short string. apisNode then hangs one project node under a workspace root and
 * hands back the project node's first child as the APIs node, so each test can check both the
 * child order and the exact events that later changes fire. After each test the root is cleared
 * and the earlier core is put back.
 */
package com.eviware.soapui.model.tree;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.grpc.GrpcService;
import com.eviware.soapui.impl.grpc.GrpcServiceFactory;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.tree.nodes.InterfacesTreeNode;
import com.eviware.soapui.model.tree.nodes.ModelItemTreeNode;
import com.eviware.soapui.model.tree.nodes.PackageTreeNode;
import com.eviware.soapui.model.tree.nodes.ProjectTreeNode;
import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.ui.NavigatorTree;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NavigatorTreeTest {
    /**
     * JUnit makes a new directory for each test, and both the settings file and the workspace file
     * are created inside it.
     */
    @TempDir
    File dir;
    /**
     * The core that was active before the test, kept so tearDown can restore the global
     * environment for later tests.
     */
    private SoapUICore previousCore;
    /**
     * apisNode sets this model's root, and the listener added in setUp sees every event the model
     * fires while a test runs.
     */
    private final SoapUITreeModel model = new SoapUITreeModel();
    /**
     * Events in firing order; each entry records only the first child and first index of its
     * event.
     */
    private final List<String> events = new ArrayList<>();

    @BeforeEach
    void setUp() {
        // Must be read before the call below replaces the global core.
        previousCore = ApplicationEnvironment.getSoapUICore();
        // The new core reads and writes its settings at a path inside the temporary directory.
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir, "settings.xml").getPath()), false);
        model.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
                events.add("changed");
            }

            public void treeNodesInserted(TreeModelEvent e) {
                // The child's string form is its name, so an insert of the Bravo API at index 2
                // reads "inserted Bravo at 2", which the second test compares word for word.
                events.add("inserted " + e.getChildren()[0] + " at " + e.getChildIndices()[0]);
            }

            public void treeNodesRemoved(TreeModelEvent e) {
                events.add("removed at " + e.getChildIndices()[0]);
            }

            public void treeStructureChanged(TreeModelEvent e) {
                // A structure event may carry no path, and then the entry reads "structure null";
                // otherwise it names the node whose children were rebuilt, such as "structure
                // APIs".
                events.add("structure " + (e.getTreePath() == null ? null : e.getTreePath().getLastPathComponent()));
            }
        });
    }

    @AfterEach
    void tearDown() {
        // The root is cleared while this test's core is still installed, and only then is the
        // earlier core restored.
        model.setRoot(null);
        ApplicationEnvironment.setSoapUICore(previousCore, true);
    }

    /**
     * Type, name and dotted package are all set before addInterface, so the project receives a
     * service that is already complete.
     */
    private static GrpcService grpc(WsdlProject project, String name, String pkg) {
        GrpcService service = new GrpcServiceFactory().build(project, project.getConfig().addNewInterface());
        service.getConfig().setType(GrpcServiceFactory.GRPC_SERVICE);
        service.setName(name);
        service.getConfig().setPackage(pkg);
        project.addInterface(service);
        return service;
    }

    /**
     * The cast depends on the project node's first child being the APIs node. Events are cleared
     * after setRoot, so a test sees only the events caused by changes it makes afterwards.
     */
    private InterfacesTreeNode apisNode(WsdlProject project) {
        ModelItemTreeNode root = new ModelItemTreeNode(new WorkspaceImpl(new File(dir, "ws.xml").getPath()), null, model);
        ProjectTreeNode projectNode = new ProjectTreeNode(project, model);
        root.add(projectNode);
        model.setRoot(root);
        events.clear();
        return (InterfacesTreeNode) projectNode.getChildNode(0);
    }

    /**
     * Names are read in display order. A package node reports one segment of its package as its
     * name, such as "api" for shop.api.
     */
    private static List<String> names(SoapUITreeNode node) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < node.getChildCount(); i++) {
            names.add(node.getChildNode(i).getModelItem().getName());
        }
        return names;
    }

    @Test
    void apisNodeGroupsInterfacesByPackageWithUnpackagedOnesAfterThePackages() {
        WsdlProject project = new WsdlProject();
        project.addNewInterface("Store", "rest");
        grpc(project, "Greeter", "shop.api");
        grpc(project, "Billing", "shop.billing");
        grpc(project, "Ping", "health");

        InterfacesTreeNode apis = apisNode(project);

        assertEquals("APIs", apis.getModelItem().getName());
        assertEquals(List.of("shop", "health", "Store"), names(apis));
        PackageTreeNode shop = apis.getSubPackage("shop");
        assertEquals(List.of("api", "billing"), names(shop));
        assertEquals(List.of("Greeter"), names(shop.getSubPackage("api")));
        assertEquals(List.of("Ping"), names(apis.getSubPackage("health")));
        // A nested package node points back to the package node that holds it, not to the APIs
        // node.
        assertSame(shop, shop.getSubPackage("api").getParentTreeNode());
        // The APIs node has one hover action and a package node has none.
        assertEquals(1, apis.getNodeHoverActionCount());
        assertEquals(0, shop.getNodeHoverActionCount());
    }

    @Test
    void apisNodeFollowsApisAddedRemovedAndRenamed() {
        // With ordering on, APIs without a package are sorted by name, so Alpha comes before
        // Charlie even though it was added later. Packages still come first.
        ApplicationEnvironment.getSettings().setBoolean(UISettings.ORDER_SERVICES, true);
        WsdlProject project = new WsdlProject();
        project.addNewInterface("Charlie", "rest");
        project.addNewInterface("Alpha", "rest");
        grpc(project, "Greeter", "shop.api");
        InterfacesTreeNode apis = apisNode(project);
        assertEquals(List.of("shop", "Alpha", "Charlie"), names(apis));

        // Bravo goes into its sorted place. Index 2 counts shop at 0 and Alpha at 1, and a single
        // insert event is fired.
        AbstractInterface<?, ?> bravo = project.addNewInterface("Bravo", "rest");
        assertEquals(List.of("shop", "Alpha", "Bravo", "Charlie"), names(apis));
        assertEquals(List.of("inserted Bravo at 2"), events);

        // Orders joins the existing shop package as a new orders node after api. The last event is
        // the service going in at index 0, as the only child of its new package node.
        grpc(project, "Orders", "shop.orders");
        assertEquals(List.of("api", "orders"), names(apis.getSubPackage("shop")));
        assertEquals("inserted Orders at 0", events.get(events.size() - 1));

        events.clear();
        // A rename fires one structure event on the APIs node instead of a remove and an insert,
        // and the re-sorted list moves Delta to the end.
        bravo.setName("Delta");
        assertEquals(List.of("shop", "Alpha", "Charlie", "Delta"), names(apis));
        assertEquals(List.of("structure APIs"), events);

        events.clear();
        // The remove event gives the index the API had before it was removed: Delta was at 3,
        // after shop, Alpha and Charlie.
        project.removeInterface(bravo);
        assertEquals(List.of("shop", "Alpha", "Charlie"), names(apis));
        assertEquals(List.of("removed at 3"), events);
    }

    @Test
    void rendererShowsNamesIconsFontsAndDisabledItemsAsTheNodesSetThem() {
        WsdlProject project = new WsdlProject();
        project.setName("Shop");
        AbstractInterface<?, ?> store = project.addNewInterface("Store", "rest");
        store.setDescription("Orders\nand carts");
        grpc(project, "Greeter", "api");
        WsdlTestSuite suite = project.addNewTestSuite("Suite");
        WsdlTestCase testCase = suite.addNewTestCase("Case");
        testCase.getConfig().setDisabled(true);
        InterfacesTreeNode apis = apisNode(project);
        NavigatorTree tree = new NavigatorTree(model);
        SoapUITreeNodeRenderer renderer = (SoapUITreeNodeRenderer) tree.getCellRenderer();
        SoapUITreeNode projectNode = apis.getParentTreeNode();

        // The project node drawn at row 1 is added to the renderer's set of project rows, and its
        // font is kept for comparing with later rows.
        JLabel row = (JLabel) renderer.getTreeCellRendererComponent(tree, projectNode, false, false, false, 1, false);
        assertEquals("Shop", row.getText());
        assertTrue(renderer.getProjectRows().contains(1));
        java.awt.Font topLevelFont = row.getFont();

        // Drawing a package node at the same row 1 takes that row out of the set, so the set
        // follows the node last drawn at each row. The package node's icon is the one its model
        // item gives.
        row = (JLabel) renderer.getTreeCellRendererComponent(tree, apis.getChildNode(0), false, false, false, 1, false);
        assertEquals("api", row.getText());
        assertSame(apis.getChildNode(0).getModelItem().getIcon(), row.getIcon());
        assertFalse(renderer.getProjectRows().contains(1));
        // The APIs node at row 2 gets the very same font object as the project row.
        assertSame(topLevelFont, renderer.getTreeCellRendererComponent(tree, apis, false, false, false, 2, false).getFont());

        // A leaf API at row 4 uses the model item's icon and a font that differs from the
        // top-level one. Its two-line description becomes an HTML tooltip, with the newline turned
        // into <br>.
        row = (JLabel) renderer.getTreeCellRendererComponent(tree, apis.getChildNode(1), false, false, true, 4, false);
        assertEquals("Store", row.getText());
        assertSame(store.getIcon(), row.getIcon());
        assertEquals("<html><body>Orders<br>and carts</body></html>", row.getToolTipText());
        assertTrue(row.isEnabled());
        assertNotSame(topLevelFont, row.getFont());

        // The project's second child holds the test suites, and the first child below it is the
        // suite, not the case.
        SoapUITreeNode caseNode = projectNode.getChildNode(1).getChildNode(0);
        // The case's config is marked disabled, so the label is disabled. The case has no
        // description, so the tooltip is its name.
        row = (JLabel) renderer.getTreeCellRendererComponent(tree, caseNode, false, false, true, 6, false);
        assertEquals("Case", row.getText());
        assertFalse(row.isEnabled());
        assertEquals("Case", row.getToolTipText());
    }
}
