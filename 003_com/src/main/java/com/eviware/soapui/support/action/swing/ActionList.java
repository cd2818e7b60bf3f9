package com.eviware.soapui.support.action.swing;

/**
 * A named list of actions (for example the actions offered for a mock result).
 */
public interface ActionList
{
	String getLabel();
}
