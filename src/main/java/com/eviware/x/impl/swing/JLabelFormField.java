package com.eviware.x.impl.swing;

import javax.swing.JLabel;

/**
 * A line of text; its value is the text shown.
 */
public class JLabelFormField extends AbstractSwingXFormField<JLabel>
{
	public JLabelFormField( String text )
	{
		super( new JLabel( text ) );
	}

	@Override
	public String getValue()
	{
		return getComponent().getText();
	}

	@Override
	public void setValue( String value )
	{
		String oldValue = getValue();
		getComponent().setText( value );
		fireValueChanged( value, oldValue );
	}
}
