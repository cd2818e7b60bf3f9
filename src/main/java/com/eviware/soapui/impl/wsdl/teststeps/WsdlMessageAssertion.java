package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.impl.multiconfiguration.AssertionResultsSupport;
import com.eviware.soapui.impl.multiconfiguration.MultipleMessagesAssertionResult;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.AssertionError;
import com.eviware.soapui.model.testsuite.AssertionException;
import com.eviware.soapui.model.testsuite.MultipleMessageStatisticsAggregator;
import com.eviware.soapui.model.testsuite.TestAssertion;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.swing.Icon;

/**
 * An assertion on the messages of an assertable, kept in an assertion element (type, name,
 * configuration). Subclasses check one message; this class keeps the status and errors, and,
 * when the messages come in many, the per-message results.
 */
public abstract class WsdlMessageAssertion implements TestAssertion {
    public static final String STATUS_PROPERTY = WsdlMessageAssertion.class.getName() + "@status";
    public static final String ERRORS_PROPERTY = WsdlMessageAssertion.class.getName() + "@errors";
    public static final String ICON_PROPERTY = WsdlMessageAssertion.class.getName() + "@icon";
    public static final String MESSAGES_STATISTIC_PROPERTY = WsdlMessageAssertion.class.getName() + "@messagesStatistic";

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final String id = UUID.randomUUID().toString();
    private TestAssertionConfig config;
    private final Assertable assertable;
    private Assertable.AssertionStatus status = Assertable.AssertionStatus.UNKNOWN;
    private AssertionError[] errors;
    private MultipleMessageStatisticsAggregator multipleMessageStatisticsAggregator;
    private final boolean configurable;

    protected WsdlMessageAssertion(TestAssertionConfig config, Assertable assertable, boolean cloneable,
                                   boolean configurable, boolean multiple, boolean requiresResponseContent) {
        this.config = config;
        this.assertable = assertable;
        this.configurable = configurable;
    }

    /**
     * Whether the assertion has settings the user can configure.
     */
    public boolean isConfigurable() {
        return configurable;
    }

    /**
     * The text shown for the assertion in lists: its name.
     */
    public String getLabel() {
        return getName();
    }

    /**
     * Checks one received message; throws when the message does not pass. The returned text
     * describes the pass.
     */
    protected abstract String internalAssertResponse(MessageExchange messageExchange, SubmitContext context) throws AssertionException;

    public Assertable.AssertionStatus assertResponse(MessageExchange messageExchange, SubmitContext context) {
        return assertResponse(messageExchange, context, null);
    }

    /**
     * Checks one received request (a virt's incoming request); throws when it does not pass. An
     * assertion that only looks at responses refuses requests.
     */
    protected String internalAssertRequest(MessageExchange messageExchange, PropertyExpansionContext context) throws AssertionException {
        throw new AssertionException(new AssertionError("[" + getName() + "] does not check requests"));
    }

    /**
     * Checks the value of a property of the source; throws when it does not pass. An assertion
     * that only looks at messages refuses properties.
     */
    protected String internalAssertProperty(TestPropertyHolder source, String propertyName, MessageExchange messageExchange,
                                            SubmitContext context) throws AssertionException {
        throw new AssertionException(new AssertionError("[" + getName() + "] does not check properties"));
    }

    /**
     * Checks the request of the exchange and keeps the outcome as this assertion's status and
     * errors; a null exchange clears the status.
     */
    public Assertable.AssertionStatus assertRequest(MessageExchange messageExchange, PropertyExpansionContext context) {
        Assertable.AssertionStatus oldStatus = status;
        AssertionError[] oldErrors = errors;
        errors = null;
        if (messageExchange == null) {
            status = Assertable.AssertionStatus.UNKNOWN;
        } else {
            try {
                internalAssertRequest(messageExchange, context);
                status = Assertable.AssertionStatus.VALID;
            } catch (AssertionException e) {
                status = Assertable.AssertionStatus.FAILED;
                errors = e.getErrors();
            }
        }
        notifyPropertyChanged(STATUS_PROPERTY, oldStatus, status);
        notifyPropertyChanged(ERRORS_PROPERTY, oldErrors, errors);
        return status;
    }

    /**
     * Checks the value of a property of the source and keeps the outcome as this assertion's status
     * and errors.
     */
    public Assertable.AssertionStatus assertProperty(TestPropertyHolder source, String propertyName,
                                                     MessageExchange messageExchange, SubmitContext context) {
        Assertable.AssertionStatus oldStatus = status;
        AssertionError[] oldErrors = errors;
        errors = null;
        try {
            internalAssertProperty(source, propertyName, messageExchange, context);
            status = Assertable.AssertionStatus.VALID;
        } catch (AssertionException e) {
            status = Assertable.AssertionStatus.FAILED;
            errors = e.getErrors();
        }
        notifyPropertyChanged(STATUS_PROPERTY, oldStatus, status);
        notifyPropertyChanged(ERRORS_PROPERTY, oldErrors, errors);
        return status;
    }

    /**
     * Lets the user set the assertion up; false when it was cancelled. An assertion without settings
     * has nothing to ask and is always set up.
     */
    public boolean configure() {
        return true;
    }

    /**
     * Checks a message. With results support, the result is added to the per-message results of
     * this assertion and the status becomes FAILED once any message failed; a null exchange clears
     * the status.
     */
    public Assertable.AssertionStatus assertResponse(MessageExchange messageExchange, SubmitContext context,
                                                     AssertionResultsSupport resultsSupport) {
        Assertable.AssertionStatus oldStatus = status;
        AssertionError[] oldErrors = errors;
        if (messageExchange == null) {
            status = Assertable.AssertionStatus.UNKNOWN;
            errors = null;
        } else {
            Assertable.AssertionStatus messageStatus;
            AssertionError[] messageErrors = null;
            try {
                internalAssertResponse(messageExchange, context);
                messageStatus = Assertable.AssertionStatus.VALID;
            } catch (AssertionException e) {
                messageStatus = Assertable.AssertionStatus.FAILED;
                messageErrors = e.getErrors();
            }
            if (resultsSupport != null) {
                MultipleMessagesAssertionResult result = resultsSupport.saveAssertionResult(getName(), messageStatus, messageErrors);
                status = result.getFailedMessagesCount() > 0 ? Assertable.AssertionStatus.FAILED : Assertable.AssertionStatus.VALID;
                errors = status == Assertable.AssertionStatus.FAILED && messageErrors == null ? errors : messageErrors;
            } else {
                status = messageStatus;
                errors = messageErrors;
            }
        }
        notifyPropertyChanged(STATUS_PROPERTY, oldStatus, status);
        notifyPropertyChanged(ERRORS_PROPERTY, oldErrors, errors);
        return status;
    }

    public Assertable.AssertionStatus getStatus() {
        return status;
    }

    public AssertionError[] getErrors() {
        return errors;
    }

    public Assertable getAssertable() {
        return assertable;
    }

    public TestAssertionConfig getConfig() {
        return config;
    }

    /**
     * The assertion now lives in another config (its step was moved or its assertions reloaded).
     */
    public void updateConfig(TestAssertionConfig config) {
        this.config = config;
    }

    public MultipleMessageStatisticsAggregator getMultipleMessageStatisticsAggregator() {
        return multipleMessageStatisticsAggregator;
    }

    public void setMultipleMessageStatisticsAggregator(MultipleMessageStatisticsAggregator aggregator) {
        this.multipleMessageStatisticsAggregator = aggregator;
    }

    public void notifyPropertyChanged(String name, Object oldValue, Object newValue) {
        propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
    }

    @Override
    public String getName() {
        return config.getName() != null ? config.getName() : config.getType();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public Settings getSettings() {
        return getParent() == null ? null : getParent().getSettings();
    }

    @Override
    public List<? extends ModelItem> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public ModelItem getParent() {
        return assertable == null ? null : assertable.getModelItem();
    }

    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    public void release() {
        for (PropertyChangeListener listener : propertyChangeSupport.getPropertyChangeListeners()) {
            propertyChangeSupport.removePropertyChangeListener(listener);
        }
    }
}
