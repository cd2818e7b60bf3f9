package com.eviware.soapui.support.components;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A form laid out as a list: each label on its own line, its field on the line below.
 */
public class ListStyleForm extends SimpleForm
{
	@Override
	protected void addRow( String label, JComponent component )
	{
		getPanel().add( new JLabel( label ), "span 2" );
		getPanel().add( component, "span 2, growx" );
	}
}
