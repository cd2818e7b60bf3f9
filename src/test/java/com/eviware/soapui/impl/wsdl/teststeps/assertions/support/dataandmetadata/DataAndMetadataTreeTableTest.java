/*
 * Checks the tree table that the Data & Metadata assertion shows over a message: rows come from
 * the nodes of the original XML given to setContent, while current values are read from the
 * MessageContent's current message. Each test builds a MessageContent and a
 * DataAndMetadataContentTree over it, then drives the DataAndMetadataTreeModel by row node and
 * column index. Column 1 is the operator, 2 the expected value, 3 the current value and 4 whether
 * the check is active. Edits through the model create, change or remove element checks in that
 * same MessageContent, so later compare and isFailed calls on it see them.
 */
package com.eviware.soapui.impl.wsdl.teststeps.assertions.support.dataandmetadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.assertion.messagecontent.MessageContent;
import com.eviware.soapui.assertion.messagecontent.Operator;
import com.eviware.soapui.model.propertyexpansion.DefaultPropertyExpansionContext;
import com.eviware.soapui.support.editor.views.xml.outline.support.XmlTreeNode;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Job: the Data &amp; Metadata assertion's tree table over a message (stored original as the
 * structure, values of the current message).
 */
class DataAndMetadataTreeTableTest {
    /**
     * Both messages have the same shape but differ in id (5 against 6) and in the line's code
     * attribute (A1 against B7), so a shown value tells which message it came from.
     */
    private static final String ORIGINAL = "<order><id>5</id><line code='A1'><qty>2</qty></line></order>";
    private static final String CURRENT = "<order><id>6</id><line code='B7'><qty>2</qty></line></order>";

    private static DataAndMetadataContentTree tree(MessageContent content) {
        DataAndMetadataContentTree tree = new DataAndMetadataContentTree(content, null);
        // The rows are built from this original, not from the current message held by content.
        tree.setContent(ORIGINAL);
        return tree;
    }

    private static MessageContent content() {
        MessageContent content = new MessageContent(null, null, true, false, null);
        content.setCurrent(CURRENT);
        // the context the later recompares use
        content.compare(new DefaultPropertyExpansionContext(null));
        return content;
    }

    @Test
    void rowsShowTheOriginalsNodesWithCurrentValuesAndEditsMakeChecks() {
        MessageContent content = content();
        DataAndMetadataContentTree tree = tree(content);
        DataAndMetadataTreeModel model = tree.getTreeTableModel();
        // id, line, @code, qty
        assertEquals(4, tree.getRowCount());
        // Row 0 is id; the root order element has no row of its own.
        XmlTreeNode id = (XmlTreeNode) tree.getPathForRow(0).getLastPathComponent();
        assertEquals("id", id.toString());
        // Column 3 shows 6 from the current message, not 5 from the original; with no check yet,
        // the operator column is empty and the active flag is false.
        assertEquals("6", model.getValueAt(id, 3));
        assertEquals("", model.getValueAt(id, 1));
        assertEquals(false, model.getValueAt(id, 4));

        // choosing an operator makes the element check, seeded from the current value
        model.setValueAt(Operator.EQUALS, id, 1);
        assertNotNull(content.getByXpath("/order/id"));
        assertEquals(Operator.EQUALS, model.getValueAt(id, 1));
        // The expected value is seeded with 6, so a new EQUALS check would pass against the
        // current message.
        assertEquals("6", model.getValueAt(id, 2));

        // a valid value that the current message does not have fails the check, once it is active
        model.setValueAt(false, id, 4);
        // While the check is inactive, setting 5 as expected does not mark it failed; activating
        // it re-evaluates at once, and 5 against 6 fails.
        model.setValueAt("5", id, 2);
        assertFalse(content.isFailed("/order/id"));
        model.setValueAt(true, id, 4);
        assertTrue(content.isFailed("/order/id"));
        assertFalse(content.compare(new DefaultPropertyExpansionContext(null)));
        Component cell = tree.getCellRenderer(0, 3).getTableCellRendererComponent(tree, "6", false, false, 0, 3);
        // The current-value cell of a failing row is drawn in red.
        assertEquals(Color.RED, cell.getForeground());

        // no operator drops the check
        model.setValueAt(Operator.NO_OPERATOR, id, 1);
        assertNull(content.getByXpath("/order/id"));
        assertTrue(content.compare(new DefaultPropertyExpansionContext(null)));
    }

    @Test
    void attributesAreLeavesAndOnlyLeavesAreEditable() {
        MessageContent content = content();
        DataAndMetadataContentTree tree = tree(content);
        DataAndMetadataTreeModel model = tree.getTreeTableModel();
        XmlTreeNode line = (XmlTreeNode) tree.getPathForRow(1).getLastPathComponent();
        // Row 1 is the line element and row 2 its code attribute, which is listed before the
        // line's child qty.
        XmlTreeNode code = (XmlTreeNode) tree.getPathForRow(2).getLastPathComponent();
        assertEquals("@code", code.toString());
        assertEquals("B7", model.getValueAt(code, 3));
        // Only a leaf's operator cell is editable; the current-value column never is, and line has
        // a child, so it takes no check.
        assertTrue(model.isCellEditable(code, 1));
        assertFalse(model.isCellEditable(code, 3));
        assertFalse(model.isCellEditable(line, 1));

        // unchecking a row that has no check makes none
        model.setValueAt(false, code, 4);
        assertNull(content.getByXpath("/order/line/@code"));
        // "exists" shows a hint instead of a valid value
        model.setValueAt(Operator.EXISTS, code, 1);
        assertNotNull(content.getByXpath("/order/line/@code"));
        JLabel expected = (JLabel) tree.getCellRenderer(2, 2).getTableCellRendererComponent(tree, model.getValueAt(code, 2), false, false, 2, 2);
        // The gray foreground marks the hint shown in place of an expected value.
        assertEquals(Color.GRAY, expected.getForeground());
        // The attribute exists in the current message, so compare passes with the EXISTS check.
        assertTrue(content.compare(new DefaultPropertyExpansionContext(null)));
    }

    @Test
    void namespacedNodesAreFoundInTheCurrentMessageWhateverItsPrefixes() {
        MessageContent content = new MessageContent(null, null, true, false, null);
        content.setCurrent("<s:order xmlns:s='urn:shop'><s:id>6</s:id></s:order>");
        DataAndMetadataContentTree tree = new DataAndMetadataContentTree(content, null);
        // Same namespace URI under different prefixes, s and o; the lookup goes by namespace
        // rather than prefix, so 6 is found.
        tree.setContent("<o:order xmlns:o='urn:shop'><o:id>5</o:id></o:order>");
        XmlTreeNode id = (XmlTreeNode) tree.getPathForRow(0).getLastPathComponent();
        assertEquals("6", tree.getTreeTableModel().getValueAt(id, 3));
    }

    @Test
    void assertionDialogShowsTheStoredOriginalAsTheTreeTable() throws Exception {
        MessageContent content = content();
        // The original is stored compressed inside the assertion's config, and the dialog reads it
        // from there, with no setContent call here.
        com.eviware.soapui.impl.wsdl.support.CompressedStringSupport.setString(content.getConfig().addNewOriginalMessage(), ORIGINAL);
        // built and read on the event thread, as the program does
        SwingUtilities.invokeAndWait(() -> {
            com.eviware.soapui.impl.wsdl.teststeps.assertions.support.DataAndMetadataAssertionDialog dialog =
                    new com.eviware.soapui.impl.wsdl.teststeps.assertions.support.DataAndMetadataAssertionDialog(content, null);
            try {
                DataAndMetadataContentTree tree = find(dialog.getContentPane(), DataAndMetadataContentTree.class);
                assertEquals(4, tree.getRowCount());
                assertEquals("6", tree.getTreeTableModel().getValueAt(tree.getPathForRow(0).getLastPathComponent(), 3));
            } finally {
                // Disposed in finally so a failed assertion leaves no open window; invokeAndWait
                // rethrows that failure wrapped in InvocationTargetException, which fails the
                // test.
                dialog.dispose();
            }
        });
    }

    /**
     * Depth-first search that checks each child before descending into it and returns the first
     * component of the type, or null when none matches.
     */
    private static <T extends Component> T find(java.awt.Container root, Class<T> type) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof java.awt.Container) {
                T found = find((java.awt.Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
