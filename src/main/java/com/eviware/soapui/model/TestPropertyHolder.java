/*
 * Declares reading and writing a holder's named test properties, by name or by position, and
 * listening to their changes.
 */
package com.eviware.soapui.model;

import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestPropertyListener;

import java.util.List;
import java.util.Map;

/**
 * Holds named test properties, in order, and tells listeners when they change.
 */
public interface TestPropertyHolder {
	String[] getPropertyNames();

	void setPropertyValue( String name, String value );

	String getPropertyValue( String name );

	TestProperty getProperty( String name );

	Map<String, TestProperty> getProperties();

	void addTestPropertyListener( TestPropertyListener listener );

	void removeTestPropertyListener( TestPropertyListener listener );

	boolean hasProperty( String name );

	ModelItem getModelItem();

	int getPropertyCount();

	List<TestProperty> getPropertyList();

	/**
	 * Positions follow the holder's property order.
	 */
	TestProperty getPropertyAt( int index );

	String getPropertiesLabel();
}
