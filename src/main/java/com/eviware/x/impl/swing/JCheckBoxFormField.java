/*
 * Checkbox form field whose listeners hear each toggle, whether made by the user or by setValue.
 */
package com.eviware.x.impl.swing;

import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;

/**
 * A checkbox, read as "true" or "false".
 */
public class JCheckBoxFormField extends AbstractSwingXFormField<JCheckBox>
{
	public JCheckBoxFormField( String text )
	{
		super( new JCheckBox( text ) );
		getComponent().addItemListener( e -> {
			boolean selected = e.getStateChange() == ItemEvent.SELECTED;
			// The old value is taken as the opposite of the new one.
			fireValueChanged( String.valueOf( selected ), String.valueOf( !selected ) );
		} );
	}

	@Override
	public String getValue()
	{
		return String.valueOf( getComponent().isSelected() );
	}

	@Override
	public void setValue( String value )
	{
		// Any text other than "true", ignoring case, unchecks the box; "yes", for example, does.
		getComponent().setSelected( Boolean.parseBoolean( value ) );
	}
}
