/*
 * Builds a five-column Swing tree table over an XML message in which each leaf can carry an
 * assertion: an operator, an expected value, the current value and an active checkbox. All five
 * columns are read and written through a DataAndMetadataTreeModel bound to a MessageContent. The
 * public constructor first delegates to the private one for fixed display settings, then installs
 * renderers, column widths and editors. Choosing an operator or ticking the checkbox calls
 * initValidValue, which seeds a null expected value of the selected leaf from its current value.
 * The checkbox editor and a table-model listener report analytics actions chosen by the active
 * module type, and lastSelectedRow and lastOperator keep a repeated operator choice on one row
 * from being reported twice.
 */
package com.eviware.soapui.impl.wsdl.teststeps.assertions.support.dataandmetadata;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.assertion.messagecontent.MessageContent;
import com.eviware.soapui.assertion.messagecontent.MessageContentElement;
import com.eviware.soapui.assertion.messagecontent.Operator;
import com.eviware.soapui.impl.support.xml.ProXmlUtils;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.support.SelectedCellEditor;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.editor.views.xml.outline.XmlTreeNodeCellEditor;
import com.eviware.soapui.support.editor.views.xml.outline.support.XmlObjectTree;
import com.eviware.soapui.support.editor.views.xml.outline.support.XmlTreeNode;
import com.eviware.soapui.support.propertyexpansion.PropertyExpansionUI;
import com.eviware.soapui.support.xml.XmlUtils;
import com.welvitro.ready.core.module.ModuleType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.annotation.Nullable;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.jdesktop.swingx.JXTreeTable;

public class DataAndMetadataContentTree extends XmlObjectTree {

    /**
     * Pixel sizes for rows and columns; column indexes follow
     * DataAndMetadataTreeModel.columnNames, so 1 is Validation, 2 Valid Value, 3 Current Value and
     * 4 Active.
     */
    private static final int ROW_HEIGHT = 20;
    private static final int MIN_WIDTH_COLUMN_3 = 120;
    private static final int MIN_WIDTH_COLUMN_2 = 120;
    private static final int ACTIVE_COLUMN_WIDTH = 20;
    private static final int OPERATOR_COLUMN_WIDTH = 95;

    private ModelItem modelItem;
    /**
     * Shared with TableModelHandler: the row and operator of the last reported operator change, -1
     * and null until the first one arrives.
     */
    private int lastSelectedRow = -1;
    private Operator lastOperator = null;

    public DataAndMetadataContentTree(MessageContent messageContent, ModelItem modelItem) {
        // The private constructor creates the DataAndMetadataTreeModel over the built-in XmlBeans
        // type system; the message content is only attached to that model on the next lines.
        this(XmlBeans.getBuiltinTypeSystem());
        setRowHeight(ROW_HEIGHT);
        getTreeTableModel().setMessageContent(messageContent);
        setDefaultEditor(XmlTreeNode.class, new XmlTreeNodeCellEditor());

        this.modelItem = modelItem;

        // One renderer instance serves the XmlTreeNode default and columns 1 to 4, so every
        // non-tree cell renders from the same message content.
        DataAndMetadataTreeNodeTableCellRenderer nodeRenderer = new DataAndMetadataTreeNodeTableCellRenderer(
                messageContent);
        setDefaultRenderer(XmlTreeNode.class, nodeRenderer);
        // The tree column gets its own renderer, which colours leaf labels by assertion result.
        setTreeCellRenderer(new MessageContentTreeRenderer(messageContent));
        getColumnModel().getColumn(1).setCellRenderer(nodeRenderer);
        getColumnModel().getColumn(2).setCellRenderer(nodeRenderer);
        getColumnModel().getColumn(3).setCellRenderer(nodeRenderer);
        getColumnModel().getColumn(4).setCellRenderer(nodeRenderer);
        getColumn(3).setMinWidth(MIN_WIDTH_COLUMN_3);
        getColumn(2).setMinWidth(MIN_WIDTH_COLUMN_2);
        getColumn(4).setMinWidth(ACTIVE_COLUMN_WIDTH);
        getColumn(4).setPreferredWidth(ACTIVE_COLUMN_WIDTH);
        getColumn(1).setMinWidth(OPERATOR_COLUMN_WIDTH);
        getColumn(1).setPreferredWidth(OPERATOR_COLUMN_WIDTH);

        // The combo box offers every Operator value, and a selection seeds the expected value so
        // that a leaf given an operator also gets a starting value to compare against.
        final JComboBox operatorComboBox = new JComboBox(Operator.values());
        getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(operatorComboBox));
        operatorComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                initValidValue();
            }
        });

        // Each checkbox change is reported to analytics, but only a tick (true) seeds the expected
        // value; unticking leaves column 2 as it is.
        getColumnModel().getColumn(4).setCellEditor(new SelectedCellEditor() {
            @Override
            public void onEditorValueChanged(boolean newValue) {
                Analytics.trackAction(getElementCheckboxAction());
                if (newValue) {
                    initValidValue();
                }
            }
        });

        JTextField validValueCellEditor = new JTextField();
        // The text editor is installed only when column 2 has no editor yet, so an existing one is
        // kept; the JTextField is created either way.
        if (getColumnModel().getColumn(2).getCellEditor() == null) {
            getColumnModel().getColumn(2).setCellEditor(new MessageContentCellEditor(validValueCellEditor));
        }
        // The handler listens on the table-facing model, so it sees every cell change, not only
        // operator edits.
        getModel().addTableModelListener(new TableModelHandler(this));
    }

    /**
     * Editor for the Valid Value column that adds the property-expansion get-data menu item, bound
     * to modelItem, to the text field each time an edit starts.
     */
    private class MessageContentCellEditor extends DefaultCellEditor {

        public MessageContentCellEditor(JTextField textField) {
            super(textField);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            if (component instanceof JTextField) {
                PropertyExpansionUI.addGetDataMenuItem((JTextField) component, modelItem);
            }
            return component;
        }
    }

    /**
     * Reports operator choices to analytics; the handler reads the selected cell rather than the
     * event's own row and column.
     */
    private class TableModelHandler implements TableModelListener {

        private final JXTreeTable table;

        public TableModelHandler(JXTreeTable table) {
            this.table = table;
        }

        @Override
        public void tableChanged(TableModelEvent e) {
            // Only column 1 is handled; changes while any other column is selected are ignored.
            switch (table.getSelectedColumn()) {
                case 1:      //COMBOBOX
                    // The stored value may be an Operator or another object; the latter is turned
                    // into an Operator through Operator.newInstance on its string form.
                    Object operatorObject = table.getModel().getValueAt(getSelectedRow(), getSelectedColumn());
                    if (operatorObject != null) {
                        Operator operator;
                        if (operatorObject instanceof Operator) {
                            operator = (Operator) operatorObject;
                        } else {
                            operator = Operator.newInstance(operatorObject.toString());
                        }
                        // Reports when the row differs from the last one, or when the row is the
                        // same but the operator changed; choosing EQUALS twice on row 3 reports
                        // once, while EQUALS on row 3 then on row 5 reports twice.
                        if ((lastSelectedRow == getSelectedRow() && lastOperator != operator) || lastSelectedRow != getSelectedRow()) {
                            Analytics.trackAction(getOperatorSelectAction(), "Operator", getOperatorName(operator));
                        }
                        lastSelectedRow = getSelectedRow();
                        lastOperator = operator;
                    }
                    break;
            }
        }
    }


    /**
     * Maps an operator to its analytics label; null or any operator not listed, such as
     * NO_OPERATOR, gives "NoOperator".
     */
    private String getOperatorName(@Nullable Operator operator) {
        if (operator != null) {
            switch (operator) {
                case EQUALS:
                    return "Equals";
                case NOT_EQUALS:
                    return "NotEquals";
                case GREATER_THAN:
                    return "GreaterThan";
                case LESS_THAN:
                    return "LessThan";
                case GREATER_OR_EQUALS_THAN:
                    return "GreaterThanOrEq";
                case LESS_OR_EQUALS_THAN:
                    return "LessThanOrEq";
                case EXISTS:
                    return "Exists";
                case NOT_EXISTS:
                    return "NotExists";
                case CONTAINS:
                    return "Contains";
                case NOT_CONTAINS:
                    return "NotContains";
                case REG_EX:
                    return "Regex";
                default:
            }
        }
        return "NoOperator";
    }

    /**
     * ServiceV and Secure modules get their own checkbox action; a null module type or any other
     * module falls back to the SoapUI action.
     */
    private ReadyApiActions getElementCheckboxAction() {
        ModuleType activeModuleType = UISupport.getLegacyActiveModuleType();
        if (activeModuleType != null) {
            switch (activeModuleType) {
                case SERVICE_V:
                    return ReadyApiActions.MESSAGE_CONTENT_CHECKBOX_ONE_ELEMENT_SERVICE_V;
                case SECURE:
                    return ReadyApiActions.MESSAGE_CONTENT_CHECKBOX_ONE_ELEMENT_SECURE;
                default:

            }
        }
        return ReadyApiActions.MESSAGE_CONTENT_CHECKBOX_ONE_ELEMENT_SOAPUI;
    }

    /**
     * Same module-based choice as getElementCheckboxAction, for the operator-selection action.
     */
    private ReadyApiActions getOperatorSelectAction() {
        ModuleType activeModuleType = UISupport.getLegacyActiveModuleType();
        if (activeModuleType != null) {
            switch (activeModuleType) {
                case SERVICE_V:
                    return ReadyApiActions.MESSAGE_CONTENT_SELECT_OPERATOR_SERVICE_V;
                case SECURE:
                    return ReadyApiActions.MESSAGE_CONTENT_SELECT_OPERATOR_SECURE;
                default:

            }
        }
        return ReadyApiActions.MESSAGE_CONTENT_SELECT_OPERATOR_SOAPUI;
    }

    /**
     * Fixed display settings: root hidden, single row selection, no sorting, dragging or column
     * reordering, no node icons, and a toggle click count of 0 so clicks do not expand or collapse
     * nodes.
     */
    private DataAndMetadataContentTree(SchemaTypeSystem system) {
        super(new DataAndMetadataTreeModel(system), true);
        setScrollsOnExpand(true);
        setShowsRootHandles(true);
        setRootVisible(false);
        setShowVerticalLines(true);
        setColumnMargin(1);
        setShowHorizontalLines(true);
        setHorizontalScrollEnabled(true);
        setRowMargin(1);
        setShowGrid(true);
        setIntercellSpacing(new Dimension(1, 1));
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setDragEnabled(false);
        setSortable(false);
        getTableHeader().setReorderingAllowed(false);
        setExpandsSelectedPaths(true);
        setToggleClickCount(0);
        setLeafIcon(null);
        setClosedIcon(null);
        setOpenIcon(null);
    }

    @Override
    public DataAndMetadataTreeModel getTreeTableModel() {
        return (DataAndMetadataTreeModel) super.getTreeTableModel();
    }

    /**
     * Tree-column renderer that paints a leaf red only when its element is enabled and its
     * assertion failed, and black otherwise; non-leaf nodes keep the default colour.
     */
    protected class MessageContentTreeRenderer extends DefaultTreeCellRenderer {

        private MessageContent messageContent;

        public MessageContentTreeRenderer(MessageContent messageContent) {
            this.messageContent = messageContent;
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
            Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            if (leaf) {
                // The row is mapped back to a path through the outer tree table, and its last
                // component must be an XmlTreeNode for the XPath lookup.
                TreePath path = getPathForRow(row);
                if (path != null) {
                    String xpath = XmlUtils.createXPath(((XmlTreeNode) path.getLastPathComponent()).getDomNode(), true);
                    MessageContentElement element;
                    boolean failed = false;
                    boolean elementChecked = false;

                    if (messageContent != null && !StringUtils.isNullOrEmpty(xpath)) {
                        element = messageContent.getByXpath(xpath);
                        // A missing element counts as neither failed nor checked, so leaves
                        // without an assertion render black.
                        failed = element == null ? false : !element.isAssertionPassed();
                        elementChecked = element == null ? false : element.isEnabled();
                    }

                    if (failed && elementChecked) {
                        component.setForeground(Color.RED);
                    } else {
                        component.setForeground(Color.BLACK);
                    }
                }
            }

            return component;
        }
    }

    /**
     * Acts only on a selected leaf, and writes column 2 only when the expected value read back is
     * null.
     */
    private void initValidValue() {
        XmlTreeNode treeNode = getSelectedTreeNode();
        if (treeNode == null || !ProXmlUtils.isLeaf(treeNode)) {
            return;
        }
        String currentValue = String.valueOf(getTreeTableModel().getValueAt(treeNode, 3));
        if (currentValue != null) {
            Object validValue = getTreeTableModel().getValueAt(treeNode, 2);
            // Column 2 reads as "" when the node has no element, so this null branch applies only
            // to an existing element whose expected value is null.
            String validValueString = validValue == null ? null : String.valueOf(validValue);
            if (validValueString == null) {
                // A current value other than "?" is copied as the expected value (current "42"
                // gives expected "42"); a current value of exactly "?" gives an empty expected
                // value instead.
                if (!"?".equals(currentValue)) {
                    getTreeTableModel().setValueAt(currentValue, treeNode, 2);
                } else {
                    getTreeTableModel().setValueAt("", treeNode, 2);
                }
            }
        }
    }

    @Override
    public void release() {
        // The model is released first, then the default XmlTreeNode editor; the cast expects the
        // XmlTreeNodeCellEditor installed by the constructor.
        getTreeTableModel().release();
        XmlTreeNodeCellEditor editor = (XmlTreeNodeCellEditor) getDefaultEditor(XmlTreeNode.class);
        if (editor != null) {
            editor.release();
        }
    }
}
