/*
 * Extends the mutable assertion summary so that each add or clear fires a change on
 * ASSERTION_SUMMARY_PROPERTY, with the container itself as the new value, for the registered
 * listeners.
 */
package com.welvitro.servicev.core.model.impl;

import com.eviware.soapui.ready.virt.VirtAssertionResult;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

/**
 * Assertion summary of a running virt that tells its listeners when results are added or cleared,
 * so views of the runner can refresh.
 */
public class ObservableMutableAssertionSummaryContainer extends MutableAssertionSummaryContainer {
    public static final String ASSERTION_SUMMARY_PROPERTY = "assertionSummary";

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    @Override
    public void addAssertionResults(String virtName, List<? extends VirtAssertionResult> assertionResults) {
        super.addAssertionResults(virtName, assertionResults);
        // Fired after the superclass call so listeners read the updated results; the null old
        // value makes PropertyChangeSupport fire every time, although the new value is always this
        // same container.
        propertyChangeSupport.firePropertyChange(ASSERTION_SUMMARY_PROPERTY, null, this);
    }

    @Override
    public void clear() {
        super.clear();
        // As in addAssertionResults, the event comes after the clear and its null old value keeps
        // it from being suppressed.
        propertyChangeSupport.firePropertyChange(ASSERTION_SUMMARY_PROPERTY, null, this);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
}
