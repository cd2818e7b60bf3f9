package com.eviware.soapui.support;

import javax.swing.ImageIcon;

/**
 * Icons shared by collapsible headers: the collapsed and expanded arrows, plain and hovered.
 */
public class IconSupport
{
	public static final ImageIcon COLLAPSED_ICON = UISupport.createImageIcon( "/collapsed.svg" );
	public static final ImageIcon COLLAPSED_HOVER_ICON = UISupport.createImageIcon( "/collapsed_hovered.svg" );
	public static final ImageIcon EXPANDED_ICON = UISupport.createImageIcon( "/expanded.svg" );
	public static final ImageIcon EXPANDED_HOVER_ICON = UISupport.createImageIcon( "/expanded_hovered.svg" );

	private IconSupport()
	{
	}
}
