package com.eviware.soapui.model.testsuite;

/**
 * Told when the properties of a property holder are added, removed, renamed, changed or moved.
 */
public interface TestPropertyListener {
	void propertyAdded( String name );

	void propertyRemoved( String name );

	void propertyRenamed( String oldName, String newName );

	void propertyValueChanged( String name, String oldValue, String newValue );

	void propertyMoved( String name, int oldIndex, int newIndex );
}
