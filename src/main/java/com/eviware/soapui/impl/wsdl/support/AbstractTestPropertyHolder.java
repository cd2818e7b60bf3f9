/*
 * Subclasses call the protected fire methods after each change to their properties. Each fire
 * method walks the listener list in registration order and passes its arguments unchanged to the
 * matching callback.
 */
package com.eviware.soapui.impl.wsdl.support;

import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.testsuite.TestPropertyListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners of a property holder and tells them of added, removed, renamed, moved and
 * changed properties.
 */
public abstract class AbstractTestPropertyHolder implements TestPropertyHolder {
	/**
	 * Copy-on-write means each notification loop walks a snapshot: a listener may add or remove
	 * listeners during a callback without a ConcurrentModificationException, and the change
	 * applies from the next event. A listener added twice is notified twice.
	 */
	private final List<TestPropertyListener> listeners = new CopyOnWriteArrayList<>();

	public void addTestPropertyListener(TestPropertyListener listener) {
		listeners.add(listener);
	}

	public void removeTestPropertyListener(TestPropertyListener listener) {
		// Removes only the first registration of the listener.
		listeners.remove(listener);
	}

	protected void firePropertyAdded(String name) {
		for (TestPropertyListener listener : listeners) {
			listener.propertyAdded(name);
		}
	}

	protected void firePropertyRemoved(String name) {
		for (TestPropertyListener listener : listeners) {
			listener.propertyRemoved(name);
		}
	}

	protected void firePropertyRenamed(String oldName, String newName) {
		for (TestPropertyListener listener : listeners) {
			listener.propertyRenamed(oldName, newName);
		}
	}

	protected void firePropertyValueChanged(String name, String oldValue, String newValue) {
		for (TestPropertyListener listener : listeners) {
			listener.propertyValueChanged(name, oldValue, newValue);
		}
	}

	/**
	 * oldIndex and newIndex are the property's positions before and after the move.
	 */
	protected void firePropertyMoved(String name, int oldIndex, int newIndex) {
		for (TestPropertyListener listener : listeners) {
			listener.propertyMoved(name, oldIndex, newIndex);
		}
	}
}
