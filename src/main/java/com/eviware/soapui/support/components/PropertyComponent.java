package com.eviware.soapui.support.components;

import javax.swing.JComponent;

/**
 * A component placed on a form row of its own, without a label of a property.
 */
public class PropertyComponent
{
	private final JComponent component;

	public PropertyComponent( JComponent component )
	{
		this.component = component;
	}

	public JComponent getComponent()
	{
		return component;
	}
}
