package com.eviware.soapui.support.action.swing;

/**
 * A named list of actions (for example the actions offered for a mock result).
 */
public interface ActionList
{
	String getLabel();

	int getActionCount();

	javax.swing.Action getActionAt( int index );

	/**
	 * @return the place in a row of buttons for these actions where the space between the left and the
	 *         right buttons goes, or -1 for none
	 */
	int getGlueIndex();
}
