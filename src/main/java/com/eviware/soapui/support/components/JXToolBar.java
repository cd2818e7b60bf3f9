package com.eviware.soapui.support.components;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * Tool bar that can hold components at their preferred size.
 */
public class JXToolBar extends JToolBar {

	public JXToolBar() {
		setFloatable( false );
	}

	/**
	 * Adds the component capped at its preferred size, so the tool bar does not stretch it.
	 */
	public Component addFixed( JComponent component ) {
		component.setMaximumSize( component.getPreferredSize() );
		return add( component );
	}

	/**
	 * Adds an empty gap of the given width.
	 */
	public Component addSpace( int width ) {
		return add( javax.swing.Box.createHorizontalStrut( width ) );
	}

	/**
	 * Adds the small gap that separates groups of related buttons.
	 */
	public Component addRelatedGap() {
		return addSpace( 6 );
	}
}
