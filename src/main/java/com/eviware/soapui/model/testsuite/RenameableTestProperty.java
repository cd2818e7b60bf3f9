package com.eviware.soapui.model.testsuite;

/**
 * A property kept under a name of its own in a property holder (project or environment properties).
 */
public interface RenameableTestProperty extends TestProperty {
}
