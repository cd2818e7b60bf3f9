package com.eviware.soapui.assertion.messagecontent;

import com.eviware.soapui.config.MessageContentElementConfig;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * One checked element of a message: its xpath, the value found in the current message, whether it
 * exists there, and the operator and expected value it is checked with. Each change is announced
 * to the listeners with this element as the source, so the owner can write the config back.
 */
public class MessageContentElement {
    private final MessageContentElementConfig config;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private boolean assertionPassed = true;

    public MessageContentElement(MessageContentElementConfig config) {
        this.config = (MessageContentElementConfig) config.copy();
    }

    public MessageContentElement(String xpath, String value, String expectedValue, boolean exists) {
        config = MessageContentElementConfig.Factory.newInstance();
        config.setXpath(xpath);
        if (value != null) {
            config.setValue(value);
        }
        if (expectedValue != null) {
            config.setExpectedValue(expectedValue);
        }
        config.setExists(exists);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public MessageContentElementConfig getElementConfig() {
        return config;
    }

    public String getXpath() {
        return config.getXpath();
    }

    /**
     * The name of the element or attribute the xpath ends at, without namespace prefix or
     * position.
     */
    public String getElement() {
        String xpath = getXpath();
        String step = xpath.substring(xpath.lastIndexOf('/') + 1);
        int predicate = step.indexOf('[');
        if (predicate >= 0) {
            step = step.substring(0, predicate);
        }
        return step.substring(step.lastIndexOf(':') + 1).replace("@", "");
    }

    public String getValue() {
        return config.getValue();
    }

    public void setValue(String value) {
        String old = getValue();
        if (value == null) {
            config.unsetValue();
        } else {
            config.setValue(value);
        }
        changes.firePropertyChange("value", old, value);
    }

    public String getExpectedValue() {
        return config.getExpectedValue();
    }

    public void setExpectedValue(String expectedValue) {
        String old = getExpectedValue();
        if (expectedValue == null) {
            config.unsetExpectedValue();
        } else {
            config.setExpectedValue(expectedValue);
        }
        changes.firePropertyChange("expectedValue", old, expectedValue);
    }

    public Operator getOperator() {
        return config.getOperator() == null ? Operator.NO_OPERATOR : Operator.valueOf(config.getOperator());
    }

    public void setOperator(Operator operator) {
        Operator old = getOperator();
        config.setOperator(operator.name());
        changes.firePropertyChange("operator", old, operator);
    }

    public boolean isEnabled() {
        return config.getEnabled();
    }

    public void setEnabled(boolean enabled) {
        boolean old = isEnabled();
        config.setEnabled(enabled);
        changes.firePropertyChange("enabled", old, enabled);
    }

    public boolean isExists() {
        return config.getExists();
    }

    public void setExists(boolean exists) {
        boolean old = isExists();
        config.setExists(exists);
        changes.firePropertyChange("exists", old, exists);
    }

    /**
     * Checks the current value with the operator against the expected value, whose property
     * expansions are expanded in the context first; the outcome is kept for
     * {@link #isAssertionPassed()}.
     */
    public boolean compare(PropertyExpansionContext context) {
        String expected = getExpectedValue() == null ? null : PropertyExpander.expandProperties(context, getExpectedValue());
        assertionPassed = getOperator().matches(isExists(), getValue(), expected);
        return assertionPassed;
    }

    public boolean isAssertionPassed() {
        return assertionPassed;
    }
}
