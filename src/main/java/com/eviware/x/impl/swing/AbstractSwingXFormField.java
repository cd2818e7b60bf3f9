package com.eviware.x.impl.swing;

import com.eviware.x.form.XFormField;
import com.eviware.x.form.XFormFieldListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;

/**
 * A form field shown by one Swing component. The label a form puts beside it (JLabel.setLabelFor
 * stores it under the component's "labeledBy" property) is hidden and shown with it.
 */
public abstract class AbstractSwingXFormField<T extends JComponent> implements XFormField
{
	private final T component;
	private final List<XFormFieldListener> listeners = new ArrayList<>();

	protected AbstractSwingXFormField( T component )
	{
		this.component = component;
	}

	public T getComponent()
	{
		return component;
	}

	@Override
	public void setEnabled( boolean enabled )
	{
		component.setEnabled( enabled );
	}

	@Override
	public void setVisible( boolean visible )
	{
		component.setVisible( visible );
		if( component.getClientProperty( "labeledBy" ) instanceof JComponent label )
			label.setVisible( visible );
	}

	@Override
	public void addFormFieldListener( XFormFieldListener listener )
	{
		listeners.add( listener );
	}

	protected void fireValueChanged( String newValue, String oldValue )
	{
		if( Objects.equals( newValue, oldValue ) )
			return;
		for( XFormFieldListener listener : new ArrayList<>( listeners ) )
			listener.valueChanged( this, newValue, oldValue );
	}
}
