/*
 * Holds the XPath-addressed elements a message-content assertion checks, keeping them in step with
 * the assertion's XML config, whose element list mirrors the in-memory list by index. Elements
 * come from config at construction or through addElement. They read their current values from the
 * last XML passed to setCurrent or removeMissing, and compare checks them, recording failures in a
 * CompareResult. Each element reports its property changes here, and propertyChange copies the
 * changed element's config into the same index of the config list. Failure text comes from
 * CompareResult, or from a field-oriented subclass when the assertion is a
 * DataAndMetadataAssertion.
 */
package com.eviware.soapui.assertion.messagecontent;

import com.eviware.soapui.config.MessageContentAssertionConfig;
import com.eviware.soapui.config.MessageContentElementConfig;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.DataAndMetadataAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.support.MessageContentTreeModel;
import com.eviware.soapui.model.propertyexpansion.DefaultPropertyExpansionContext;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.xml.XmlUtils;
import com.welvitro.ready.core.Logging;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

public class MessageContent implements PropertyChangeListener {
    /**
     * Keeps insertion order and matches the config element list index for index; elementsByXpath
     * is only a lookup, so two elements with one xpath leave just the later one in the map.
     */
    private List<MessageContentElement> elements = new ArrayList<>();
    private Map<String, MessageContentElement> elementsByXpath = new HashMap<>();
    private MessageContentAssertionConfig config;
    /**
     * This initializer runs before the constructor stores assertion, so until the first compare it
     * is always a plain CompareResult.
     */
    private CompareResult compareResult = createCompareResult();
    private String currentXml;
    /**
     * The context given to the last compare, possibly null, which recompare reuses.
     */
    private PropertyExpansionContext expansionContext;
    private final Assertable assertable;
    private boolean configured;
    private WsdlMessageAssertion assertion;
    private final boolean aiMode;

    public MessageContent(MessageContentAssertionConfig config, Assertable assertable, boolean isConfigured, boolean aiMode, WsdlMessageAssertion assertion) {
        this.config = config;
        this.assertable = assertable;
        this.configured = isConfigured;
        this.aiMode = aiMode;
        this.assertion = assertion;

        // Builds one element per saved config entry in order, which sets up the index alignment
        // with the config list.
        for (MessageContentElementConfig elementConfig : getConfig().getElementsList()) {
            addElementInternal(new MessageContentElement(elementConfig));
        }
    }

    private CompareResult createCompareResult() {
        if (assertion != null && assertion instanceof DataAndMetadataAssertion) {
            return new DataAndMetadataAssertionCompareResult();
        } else {
            return new CompareResult();
        }
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    /**
     * The element counts as existing only when the XPath matches at least one node, and its value
     * becomes the first node's value. withOperator also copies that value into the expected value.
     */
    private void updateElement(MessageContentElement mcElement, String xpath, String current, boolean withOperator) {
        //reset status
        XmlObject[] nodes = XmlUtils.getXPathNodes(current, xpath);
        mcElement.setExists(nodes != null && nodes.length > 0);
        String value = XmlUtils.getFirstNodeValue(nodes);
        mcElement.setValue(value);
        if (withOperator) {
            mcElement.setExpectedValue(value);
        }
    }

    /**
     * First finds every element whose XPath selects nothing in the new content; if the content
     * does not parse, the error is logged and nothing is removed. It then drops all in-memory
     * elements and rebuilds them from the remaining config entries against the new content, and
     * initOperator resets each one's operator and expected value.
     */
    public void removeMissing(MessageContentAssertionConfig assertionConfig, String content) {
        List<String> removedXpaths = new ArrayList<>();
        try {
            XmlObject xmlObject = XmlObject.Factory.parse(content);
            for (MessageContentElement element : elements) {
                XmlObject[] nodes = xmlObject.selectPath(element.getXpath());
                if (nodes == null || nodes.length == 0) {
                    removedXpaths.add(element.getXpath());
                }
            }
        } catch (XmlException exception) {
            Logging.logError(exception);
        }
        // Xpaths are collected first and removed afterwards because removeElement changes the
        // elements list being iterated.
        for (String xpath : removedXpaths) {
            removeElement(xpath);
        }
        elements.clear();
        elementsByXpath.clear();
        currentXml = content;
        for (MessageContentElementConfig elementConfig : getConfig().getElementsList()) {
            MessageContentElement element = new MessageContentElement(elementConfig);
            addElementInternal(element);
            initOperator(element);
        }
    }

    /**
     * Uses the same two-step removal as removeMissing, then also clears the config element list
     * itself.
     */
    public void removeAllElements() {
        List<String> removedXpaths = new ArrayList<>();
        for (MessageContentElement element : elements) {
            removedXpaths.add(element.getXpath());
        }
        for (String xpath : removedXpaths) {
            removeElement(xpath);
        }
        elements.clear();
        elementsByXpath.clear();
        config.getElementsList().clear();
    }

    private void addElementInternal(MessageContentElement element) {
        elements.add(element);
        elementsByXpath.put(element.getXpath(), element);
        element.addPropertyChangeListener(this);
    }

    /**
     * Every element counts toward the compared total, enabled or not, but only enabled ones can
     * fail. For example, three elements with one disabled and one failing give "failed/compared =
     * 1/3". A null context is replaced by a default built from the assertable's model item for
     * this run, yet null is what gets stored for recompare.
     */
    public boolean compare(PropertyExpansionContext context) {
        boolean success = true;
        compareResult = createCompareResult();

        PropertyExpansionContext effectiveContext = context == null
                ? new DefaultPropertyExpansionContext(assertable.getModelItem()) : context;

        for (MessageContentElement element : elements) {
            if (element.isEnabled() && !element.compare(effectiveContext)) {
                success = false;
                compareResult.incrementFailed(element);
            }
            compareResult.incrementCompared();
        }

        this.expansionContext = context;
        return success;
    }

    public void setCurrent(String content) {
        // Identical non-null content skips the re-evaluation, while null content is always passed
        // on to updateElement.
        if (content != null && content.equals(currentXml)) {
            return;
        }

        for (MessageContentElement element : elements) {
            updateElement(element, element.getXpath(), content, false);
        }

        currentXml = content;
    }

    /**
     * An element whose current value has content expects exactly that value with EQUALS, so a
     * value "42" becomes expected "42". An empty or missing value falls back to EXISTS.
     */
    private void initOperator(MessageContentElement element) {
        if (currentXml != null) {
            updateElement(element, element.getXpath(), currentXml, false);
        }
        String value = element.getValue();
        if (StringUtils.hasContent(value)) {
            element.setExpectedValue(value);
            element.setOperator(Operator.EQUALS);
        } else {
            element.setOperator(Operator.EXISTS);
        }
    }

    /**
     * Adds the element in memory and appends its config at the end, keeping the indexes aligned;
     * initOperator then sets its operator from the current XML.
     */
    public MessageContentElement addElement(String xpath, String value, String expectedValue, boolean exists) {
        MessageContentElement messageContentElement = new MessageContentElement(xpath, value, expectedValue, exists);
        addElementInternal(messageContentElement);
        addConfigElement(messageContentElement);
        initOperator(messageContentElement);
        return messageContentElement;
    }

    public String selectFromCurrent(String xpath) {
        return (currentXml == null) ? null : XmlUtils.getXPathValue(currentXml, xpath);
    }

    public MessageContentElement getByXpath(String xpath) {
        return elementsByXpath.get(xpath);
    }

    public boolean isFailed(String xpath) {
        return compareResult.failedByXpath.containsKey(xpath);
    }

    /**
     * Drops the config entry at the element's list index, which relies on the two lists being
     * aligned, then removes every in-memory element with that xpath. Returns false when no element
     * has the xpath.
     */
    public boolean removeElement(String xpath) {
        MessageContentElement element = getByXpath(xpath);
        int index = elements.indexOf(element);
        if (index != -1) {
            getConfig().removeElements(index);
            elementsByXpath.remove(xpath);
            for (Iterator<MessageContentElement> i = elements.iterator(); i.hasNext(); ) {
                if (xpath.equals(i.next().getXpath())) {
                    i.remove();
                }
            }
            return true;
        }
        return false;
    }

    private void addConfigElement(MessageContentElement messageContentElement) {
        getConfig().getElementsList().add(messageContentElement.getElementConfig());
    }

    /**
     * Replaces the config entry at the element's list index with the element's current config.
     */
    public void updateConfig(MessageContentElement messageContentElement) {
        int idx = elements.indexOf(messageContentElement);
        getConfig().getElementsList().set(idx, messageContentElement.getElementConfig());
    }

    public MessageContentAssertionConfig getConfig() {
        if (config == null) {
            config = MessageContentAssertionConfig.Factory.newInstance();
        }
        return config;
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    public CompareResult getCompareResult() {
        return compareResult;
    }

    /**
     * Counts compared and failed elements and keeps failures both in order, for the report, and by
     * xpath, for isFailed.
     */
    public static class CompareResult {
        private static final String zeroCountFormat = "failed/compared = %d/%d";
        private static final String failedInfixMessage = "Failed \"%s %s %s\" for path [%s]";
        private static final String failedSimpleMessage = "Failed \"%s\" for path [%s]";
        private static final String failedRegexMessage = "Failed \"%s matches regex %s\" for path [%s]";

        int comparedCount;
        int failedCount;
        List<MessageContentElement> failedElements = new ArrayList<>();
        Map<String, MessageContentElement> failedByXpath = new HashMap<>();

        public void incrementFailed(MessageContentElement element) {
            failedCount++;
            failedElements.add(element);
            failedByXpath.put(element.getXpath(), element);
        }

        public void incrementCompared() {
            comparedCount++;
        }

        @Override
        public String toString() {
            // The report starts with the counts line, followed by one indented line per failure in
            // comparison order.
            StringBuffer result = new StringBuffer(String.format(zeroCountFormat, failedCount, comparedCount));
            for (MessageContentElement failedElement : failedElements) {
                result.append("\n ").append(getFailedConditionMessage(failedElement));
            }
            return result.toString();
        }

        protected String getFailedConditionMessage(MessageContentElement failedElement) {
            Operator operator = failedElement.getOperator();
            // EXISTS and NOT_EXISTS show only the operator and path, and REG_EX shows the value
            // and pattern. Every other operator shows an infix condition whose operands swap to
            // actual-first when MessageContentTreeModel.needsToInvertOperator is true.
            switch (operator) {
                case EXISTS:
                case NOT_EXISTS:
                    return String.format(failedSimpleMessage, operator, failedElement.getXpath());
                case REG_EX:
                    return String.format(failedRegexMessage, failedElement.getValue(), failedElement.getExpectedValue(), failedElement.getXpath());
                default:
                    return String.format(failedInfixMessage, MessageContentTreeModel.needsToInvertOperator() ? failedElement.getValue() : failedElement
                            .getExpectedValue(), MessageContentTreeModel.invertAccordingToColumns(operator), MessageContentTreeModel.needsToInvertOperator() ? failedElement
                            .getExpectedValue()
                            : failedElement.getValue(), failedElement.getXpath());
            }
        }
    }

    /**
     * Used for DataAndMetadataAssertion; its report leaves out the counts line and names each
     * failed field with the operator's display failure message.
     */
    public static class DataAndMetadataAssertionCompareResult extends CompareResult {
        private static final String fieldFailedFormat = "Field '%s' %s";
        private static final String fieldValueFailedFormat = "Field '%s' %s '%s'; received: '%s'";

        @Override
        public String toString() {
            StringBuffer result = new StringBuffer();
            for (MessageContentElement failedElement : failedElements) {
                result.append("\n ").append(getFailedConditionMessage(failedElement));
            }
            return result.toString();
        }

        @Override
        protected String getFailedConditionMessage(MessageContentElement failedElement) {
            Operator operator = failedElement.getOperator();
            switch (operator) {
                case EXISTS:
                case NOT_EXISTS:
                    return String.format(fieldFailedFormat, failedElement.getElement(), operator.getDisplayFailureMessage());
                default:
                    return String.format(fieldValueFailedFormat, failedElement.getElement(), operator.getDisplayFailureMessage(),
                            failedElement.getExpectedValue(), failedElement.getValue());
            }

        }
    }

    /**
     * Runs compare again with the context from the last compare, so a stored null again falls back
     * to the default context.
     */
    public void recompare() {
        compare(expansionContext);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Writes the changed element's config into the slot at its list index, keeping the XML
        // config current after edits.
        MessageContentElement el = (MessageContentElement) evt.getSource();
        int idx = elements.indexOf(el);
        getConfig().getElementsList().set(idx, el.getElementConfig());
    }

    public List<MessageContentElement> getMessageList() {
        return elements;
    }

    public Assertable getAssertable() {
        return assertable;
    }

    public boolean isAiMode() {
        return aiMode;
    }
}
