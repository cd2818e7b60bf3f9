/*
 * Renders the cells of the data-and-metadata content tree table and colours each row by the
 * assertion state stored for its XML node. For each cell it maps the row to a tree path, builds an
 * XPath from the node's DOM node, and looks that XPath up in the message content. The lookup tells
 * it whether the element's assertion failed, whether the element is enabled, and whether its
 * operator is EXISTS or NOT_EXISTS. The column then picks one of a few shared components: an
 * operator combo box, an expected-value label, a node-text label or a selection cell. Because
 * those components are reused for every cell, each branch resets text, tooltip and colours on
 * every call so that nothing carries over from the previous row.
 */
package com.eviware.soapui.impl.wsdl.teststeps.assertions.support.dataandmetadata;

import com.eviware.soapui.assertion.messagecontent.MessageContent;
import com.eviware.soapui.assertion.messagecontent.MessageContentElement;
import com.eviware.soapui.assertion.messagecontent.Operator;
import com.eviware.soapui.impl.support.xml.ProXmlUtils;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.support.SelectElementCell;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.editor.views.xml.outline.support.XmlTreeNode;
import com.eviware.soapui.support.xml.XmlUtils;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.RoundedCornerBorder;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.TreePath;
import javax.validation.constraints.NotNull;

class DataAndMetadataTreeNodeTableCellRenderer extends DefaultTableCellRenderer {
    private final static MessageSupport messages = MessageSupport.getMessages(DataAndMetadataTreeNodeTableCellRenderer.class);
    private final MessageContent messageContent;

    /**
     * The labels, combo box and selection cell below are single instances handed out for every
     * matching cell, so their properties must be set on each render.
     */
    private JLabel emptyLabel = new JLabel();
    private JLabel expectedValueLabel = new JLabel();
    private JLabel nodeTextLabel = new JLabel();
    private SelectElementCell selectElementCell = new SelectElementCell();
    private JComboBox operatorComboBox = new JComboBox(Operator.values());
    private JLabel blankLabel = new JLabel("");

    DataAndMetadataTreeNodeTableCellRenderer(@NotNull MessageContent messageContent) {
        this.messageContent = messageContent;

        // Opaque labels are needed for setBackground to show the selection colour, because a
        // non-opaque JLabel paints no background.
        nodeTextLabel.setOpaque(true);
        nodeTextLabel.setOpaque(true);
        emptyLabel.setOpaque(true);
        expectedValueLabel.setOpaque(true);
        operatorComboBox.setToolTipText(messages.get("MessageContentTreeNodeTableCellRenderer.Operator.Tooltip"));
        // Turns off border painting on button children of the combo box, such as the arrow button
        // added by the look and feel, so that only the rounded border set during rendering is
        // drawn.
        for (int i = 0; i < operatorComboBox.getComponentCount(); i++) {
            if (operatorComboBox.getComponent(i) instanceof AbstractButton) {
                ((AbstractButton) operatorComboBox.getComponent(i)).setBorderPainted(false);
            }
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        TreePath treePath = null;
        // Row-to-path lookup only works on the content tree table; on any other table, or when the
        // row has no path, the default renderer draws the cell.
        if (table instanceof DataAndMetadataContentTree) {
            treePath = ((DataAndMetadataContentTree) table).getPathForRow(row);
        }
        if (treePath == null) {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }

        XmlTreeNode node = (XmlTreeNode) treePath.getLastPathComponent();
        String path = XmlUtils.createXPath(node.getDomNode(), true);
        // These flags stay false when there is no message content, no XPath or no element stored
        // for the XPath, which gives black text, a grey combo border and no expected-value
        // outline.
        boolean isFailed = false;
        boolean isEnabled = false;
        boolean exists = false;
        boolean notExists = false;
        if (messageContent != null && !StringUtils.isNullOrEmpty(path)) {
            MessageContentElement messageContentElement = messageContent.getByXpath(path);
            if (messageContentElement != null) {
                isFailed = !messageContentElement.isAssertionPassed();
                isEnabled = messageContentElement.isEnabled();
                exists = messageContentElement.getOperator() == Operator.EXISTS;
                notExists = messageContentElement.getOperator() == Operator.NOT_EXISTS;
            }
        }
        // Column 3 may receive either the tree node itself, whose node text is shown, or a plain
        // String, which is cast and shown as it is; for node values only column 3 is handled, for
        // other values columns 1 to 4.
        if (value instanceof XmlTreeNode) {
            switch (column) {
                case 3:
                    String nodeText = ((XmlTreeNode) value).getNodeText();
                    nodeTextLabel.setText(nodeText);
                    nodeTextLabel.setToolTipText(StringUtils.hasContent(nodeText) ? StringUtils.toHtml(nodeText, 500) : null);
                    // Red marks a failed assertion only while the element is enabled, so a
                    // disabled failed element stays black.
                    if (isFailed && isEnabled) {
                        nodeTextLabel.setForeground(Color.RED);
                    } else {
                        nodeTextLabel.setForeground(Color.BLACK);
                    }
                    nodeTextLabel.setBackground(isSelected ? table.getSelectionBackground() : this.getBackground());
                    return nodeTextLabel;
            }
        } else {
            switch (column) {
                case 1:
                    // Only leaf nodes get an operator editor, while branch rows show a blank label
                    // in this column.
                    if (ProXmlUtils.isLeaf(node)) {
                        if (isEnabled) {
                            operatorComboBox.setBorder(new RoundedCornerBorder(Color.BLACK, GlobalStyles.defaultBorderArc() - 1));
                        } else {
                            operatorComboBox.setBorder(new RoundedCornerBorder(GlobalStyles.defaultDisabledBackgroundColor(),
                                    GlobalStyles.defaultBorderArc() - 1));
                        }
                        // An empty cell value maps to NO_OPERATOR; any other text is converted by
                        // Operator.newInstance, so the combo shows the operator stored in the
                        // cell.
                        Operator operator = "".equals(value.toString()) ? Operator.NO_OPERATOR : Operator
                                .newInstance(value.toString());
                        operatorComboBox.setSelectedItem(operator);
                        return operatorComboBox;
                    }
                    return blankLabel;
                case 2:
                    if (ProXmlUtils.isLeaf(node)) {
                        // For EXISTS and NOT_EXISTS the cell value is ignored, and a fixed grey
                        // message from the bundle is shown as both text and tooltip.
                        if (exists) {
                            expectedValueLabel.setText(messages
                                    .get("MessageContentTreeNodeTableCellRenderer.ExistsOperator.ExpectedValue"));
                            expectedValueLabel.setToolTipText(messages
                                    .get("MessageContentTreeNodeTableCellRenderer.ExistsOperator.ExpectedValue"));
                            expectedValueLabel.setForeground(Color.GRAY);
                        } else if (notExists) {
                            expectedValueLabel.setText(messages
                                    .get("MessageContentTreeNodeTableCellRenderer.NotExistsOperator.ExpectedValue"));
                            expectedValueLabel.setToolTipText(messages
                                    .get("MessageContentTreeNodeTableCellRenderer.NotExistsOperator.ExpectedValue"));
                            expectedValueLabel.setForeground(Color.GRAY);
                        } else {
                            if (value != null) {
                                expectedValueLabel.setText(value.toString());
                                // An empty string gives a null tooltip, so no tooltip pops up for
                                // an empty expected value.
                                expectedValueLabel.setToolTipText(StringUtils.nullIfEmtpy(value.toString()));
                            } else {
                                expectedValueLabel.setText("");
                                expectedValueLabel.setToolTipText(null);
                            }
                            if (isFailed && isEnabled) {
                                expectedValueLabel.setForeground(Color.RED);
                            } else {
                                expectedValueLabel.setForeground(Color.BLACK);
                            }
                        }
                    } else {
                        // Branch rows show no expected value and no tooltip.
                        expectedValueLabel.setText("");
                        expectedValueLabel.setToolTipText(null);
                    }
                    expectedValueLabel.setBackground(isSelected ? table.getSelectionBackground() : this
                            .getBackground());
                    // A black outline is drawn while the element is enabled and its operator is
                    // not EXISTS; NOT_EXISTS rows keep the outline, while disabled rows and EXISTS
                    // rows lose it.
                    if (isEnabled && !exists) {
                        // The border is created only when absent, so a label that already has it
                        // keeps the same instance across repaints instead of getting a new one per
                        // cell.
                        if (expectedValueLabel.getBorder() == null) {
                            expectedValueLabel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK));
                        }
                    } else {
                        expectedValueLabel.setBorder(null);
                    }
                    return expectedValueLabel;
                case 3:
                    nodeTextLabel.setText((String) value);
                    nodeTextLabel.setToolTipText(StringUtils.nullIfEmtpy((String) value));
                    if (isFailed && isEnabled) {
                        nodeTextLabel.setForeground(Color.RED);
                    } else {
                        nodeTextLabel.setForeground(Color.BLACK);
                    }
                    nodeTextLabel.setBackground(isSelected ? table.getSelectionBackground() : this.getBackground());
                    return nodeTextLabel;
                case 4:
                    // Computed before the leaf check because both the selection cell and the empty
                    // label need it.
                    Color background = isSelected ? table.getSelectionBackground() : this.getBackground();
                    if (ProXmlUtils.isLeaf(node)) {
                        // The column value is cast to Boolean, so this column must hold a Boolean
                        // for leaf rows.
                        selectElementCell.setSelected((Boolean) value);
                        selectElementCell.setBackground(background);
                        if (isFailed && isEnabled) {
                            selectElementCell.setForeground(Color.RED);
                        } else {
                            selectElementCell.setForeground(Color.BLACK);
                        }
                        return selectElementCell;
                    }
                    emptyLabel.setBackground(background);
                    return emptyLabel;
            }
        }
        // Column 0 and any column not handled above are drawn by the default table renderer.
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
