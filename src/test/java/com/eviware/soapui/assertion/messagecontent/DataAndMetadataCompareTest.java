package com.eviware.soapui.assertion.messagecontent;

import com.eviware.soapui.impl.wsdl.teststeps.assertions.support.MessageContentTreeModel;
import com.eviware.soapui.model.propertyexpansion.DefaultPropertyExpansionContext;
import com.eviware.soapui.support.xml.XmlUtils;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DataAndMetadataCompareTest {

    private static final String ORIGINAL = "<order><id>5</id><total>12.50</total><note/></order>";
    private static final String CURRENT = "<order><id>6</id><total>9.5</total></order>";

    private static MessageContentElement element(String xml, String xpath, Operator operator, String expected) {
        String value = XmlUtils.getXPathValue(xml, xpath);
        MessageContentElement element = new MessageContentElement(xpath, value, expected,
                XmlUtils.getXPathNodes(xml, xpath).length > 0);
        element.setOperator(operator);
        return element;
    }

    @Test
    void elementsOfTheStoredOriginalAreComparedWithTheCurrentMessage() {
        DefaultPropertyExpansionContext context = new DefaultPropertyExpansionContext(null);
        context.setProperty("expectedId", "5");

        MessageContentElement id = element(CURRENT, "/order/id", Operator.EQUALS, "${expectedId}");
        assertFalse(id.compare(context));
        assertEquals("id", id.getElement());
        assertTrue(element(ORIGINAL, "/order/id", Operator.EQUALS, "${expectedId}").compare(context));

        assertFalse(element(CURRENT, "/order/note", Operator.EXISTS, null).compare(context));
        assertTrue(element(CURRENT, "/order/note", Operator.NOT_EXISTS, null).compare(context));
        assertFalse(element(CURRENT, "/order/note", Operator.NOT_EQUALS, "x").compare(context));
    }

    @Test
    void orderingOperatorsCompareNumbersAndReadAsShownInTheTable() {
        DefaultPropertyExpansionContext context = new DefaultPropertyExpansionContext(null);
        // the table row reads "current < valid": 9.5 < 10 (numbers, not texts)
        Operator shown = Operator.LESS_THAN;
        MessageContentElement total = element(CURRENT, "/order/total", MessageContentTreeModel.invertAccordingToColumns(shown), "10");
        assertTrue(total.compare(context));
        total.setExpectedValue("9.50");
        assertFalse(total.compare(context));
        total.setOperator(MessageContentTreeModel.invertAccordingToColumns(Operator.LESS_OR_EQUALS_THAN));
        assertTrue(total.compare(context));
        assertEquals(Operator.EQUALS, MessageContentTreeModel.invertAccordingToColumns(Operator.EQUALS));
    }

    @Test
    void operatorIsStoredInTheConfigAndReadBackFromItsSymbol() {
        MessageContentElement id = element(CURRENT, "/order/id", Operator.REG_EX, "\\d+");
        MessageContentElement copy = new MessageContentElement(id.getElementConfig());
        assertEquals(Operator.REG_EX, copy.getOperator());
        assertTrue(copy.compare(new DefaultPropertyExpansionContext(null)));
        assertEquals(Operator.NOT_CONTAINS, Operator.newInstance("not contains"));
        assertEquals(Operator.NO_OPERATOR, new MessageContentElement("/a", null, null, false).getOperator());
    }
}
