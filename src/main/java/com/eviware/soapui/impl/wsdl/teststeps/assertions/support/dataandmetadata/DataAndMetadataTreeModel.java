/*
 * Tree-table model that gives each XML node five columns: name, operator, expected value, current
 * value and active flag. The values come from the MessageContentElement that the message content
 * holds for the node's XPath. Reads go through getValueAt, and nodes without an element show empty
 * or false values. Writes go through the protected setValueAt override, which receives the node's
 * XPath and element; it updates the element or removes it, and recompares so pass or fail states
 * refresh.
 */
package com.eviware.soapui.impl.wsdl.teststeps.assertions.support.dataandmetadata;

import com.eviware.soapui.assertion.messagecontent.MessageContentElement;
import com.eviware.soapui.assertion.messagecontent.Operator;
import com.eviware.soapui.impl.support.xml.ProXmlUtils;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.support.MessageContentTreeModel;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.editor.views.xml.outline.support.XmlTreeNode;
import com.eviware.soapui.support.xml.XmlUtils;

import org.apache.xmlbeans.SchemaTypeSystem;

public class DataAndMetadataTreeModel extends MessageContentTreeModel {

    /**
     * Column order that both this model and DataAndMetadataContentTree index by number.
     */
    public static final String[] columnNames = new String[]{"Name", "Validation", "Valid Value", "Current Value",
            "Active"};

    public DataAndMetadataTreeModel(SchemaTypeSystem schemaTypeSystem) {
        super(schemaTypeSystem);
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[ column ];
    }

    @Override
    public boolean isCellEditable(Object node, int column) {
        XmlTreeNode xmlNode = (XmlTreeNode) node;

        switch (column) {
            case 1:
            case 2:
            case 4:
                return ProXmlUtils.isLeaf(xmlNode);
            case 0:
            case 3:
            default:
                return false;
        }
    }

    @Override
    public Object getValueAt(Object node, int column) {
        XmlTreeNode xmlNode = (XmlTreeNode) node;
        // The XPath is rebuilt on each call, and a null element means the node carries no
        // assertion.
        String xpath = XmlUtils.createXPath(xmlNode.getDomNode(), true);
        MessageContentElement element = getMessageContent().getByXpath(xpath);
        Operator selectedOperator;
        String value;

        switch (column) {

            case 0:
                return super.getValueAt(node, column);

            case 1:
                if (element != null) {
                    selectedOperator = element.getOperator();
                    // The stored operator passes through invertAccordingToColumns before display,
                    // and the write path in setValueAt applies the same call before storing.
                    return invertAccordingToColumns(selectedOperator);
                } else {
                    return "";
                }
            case 2:
                return element != null ? element.getExpectedValue() : "";

            case 4:
                return element != null ? element.isEnabled() : false;

            case 3:
                // A non-empty value stored on the element wins; otherwise the value is selected
                // from the current message by XPath, and null becomes "".
                if (element != null && !StringUtils.isNullOrEmpty(element.getValue())) {
                    value = element.getValue();
                } else {
                    value = getMessageContent().selectFromCurrent(xpath);
                }
                return value == null ? "" : value;

            default:
                return "";
        }

    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return super.getColumnClass(columnIndex);

            case 4:
                return Boolean.class;

            case 1:
                return Operator.class;

            default:
                return Object.class;
        }
    }

    @Override
    protected void setValueAt(Object value, XmlTreeNode xmlNode, int column, String xpath, MessageContentElement element) {
        switch (column) {

            case 1:
                // NO_OPERATOR removes the whole element, including its expected value; the else
                // branches call element directly, so a non-null element is required there.
                if (value.equals(Operator.NO_OPERATOR)) {
                    getMessageContent().removeElement(xpath);
                } else {
                    element.setOperator(invertAccordingToColumns((Operator) value));
                    getMessageContent().recompare();
                }
                // Fires a structure change for the node so its row repaints with the new state.
                this.fireTreeStructureChanged(xmlNode);
                break;

            case 2:

                // A null expected value removes the element; any other value must be a String.
                if (value == null) {
                    getMessageContent().removeElement(xpath);
                } else {
                    element.setExpectedValue((String) value);
                    getMessageContent().recompare();
                }
                this.fireTreeStructureChanged(xmlNode);
                break;

            case 4:
                // Ticking enables and recompares; unticking removes an element that has no
                // expected value, and merely disables one that has, without recomparing.
                if ((Boolean) value) {
                    element.setEnabled(true);
                    getMessageContent().recompare();
                } else {
                    if (element.getExpectedValue() == null) {
                        getMessageContent().removeElement(xpath);
                    } else {
                        element.setEnabled(false);
                    }
                }
                break;

            default:
                break;
        }
    }
}
