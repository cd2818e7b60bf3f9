package com.eviware.soapui.support.action;

/**
 * A navigator node with actions shown as icons at the end of its row while the mouse is over it.
 */
public interface NavigatorActionProvider {
	int getNodeHoverActionCount();

	NavigatorActionDescription getNodeHoverActionDescription( int actionIdx );

	/**
	 * Runs the action; x and y are the screen point clicked. True when the click was handled.
	 */
	boolean performHoverAction( int actionIdx, int x, int y );
}
