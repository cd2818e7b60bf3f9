package com.eviware.soapui.impl.wsdl.teststeps.assertions.support;

import com.eviware.soapui.assertion.messagecontent.MessageContent;
import com.eviware.soapui.assertion.messagecontent.MessageContentElement;
import com.eviware.soapui.assertion.messagecontent.Operator;
import com.eviware.soapui.support.editor.views.xml.outline.support.XmlObjectTreeModel;
import com.eviware.soapui.support.editor.views.xml.outline.support.XmlTreeNode;
import com.eviware.soapui.support.xml.XmlUtils;

import org.apache.xmlbeans.SchemaTypeSystem;

/**
 * The tree table of a message content assertion. A row reads "current value [operator] valid
 * value", while an element keeps its operator as "valid value [operator] current value", so the
 * ordering operators are shown and taken inverted.
 */
public abstract class MessageContentTreeModel extends XmlObjectTreeModel {

    private static final boolean CURRENT_VALUE_READ_FIRST = true;

    private MessageContent messageContent;

    protected MessageContentTreeModel(SchemaTypeSystem schemaTypeSystem) {
        super(schemaTypeSystem);
    }

    public MessageContent getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(MessageContent messageContent) {
        this.messageContent = messageContent;
    }

    /**
     * A cell of a node edited: the node's element of the message content (made from the current
     * message when the node has none yet and the value starts a check) takes the value.
     */
    @Override
    public void setValueAt(Object value, Object node, int column) {
        XmlTreeNode xmlNode = (XmlTreeNode) node;
        String xpath = XmlUtils.createXPath(xmlNode.getDomNode(), true);
        MessageContentElement element = messageContent.getByXpath(xpath);
        if (element == null) {
            if (value == null || Operator.NO_OPERATOR.equals(value) || Boolean.FALSE.equals(value)) {
                return;
            }
            String current = messageContent.selectFromCurrent(xpath);
            element = messageContent.addElement(xpath, current, null, current != null);
        }
        setValueAt(value, xmlNode, column, xpath, element);
    }

    protected abstract void setValueAt(Object value, XmlTreeNode xmlNode, int column, String xpath, MessageContentElement element);

    @Override
    public void release() {
        super.release();
        messageContent = null;
    }

    public static boolean needsToInvertOperator() {
        return CURRENT_VALUE_READ_FIRST;
    }

    /**
     * The operator as the other side reads it: greater and less (and their or-equal forms) swap,
     * the others stay.
     */
    public static Operator invertAccordingToColumns(Operator operator) {
        if (!needsToInvertOperator()) {
            return operator;
        }
        switch (operator) {
            case GREATER_THAN:
                return Operator.LESS_THAN;
            case LESS_THAN:
                return Operator.GREATER_THAN;
            case GREATER_OR_EQUALS_THAN:
                return Operator.LESS_OR_EQUALS_THAN;
            case LESS_OR_EQUALS_THAN:
                return Operator.GREATER_OR_EQUALS_THAN;
            default:
                return operator;
        }
    }
}
