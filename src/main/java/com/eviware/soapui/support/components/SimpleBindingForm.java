/*
 * Builds a two-column MigLayout form whose fields read a bean's properties through JavaBeans
 * getters and write back through setters by reflection. Each field finds its property through a
 * PropertyDescriptor and reads its initial value once. A listener added afterwards writes every
 * later edit or selection, so the initial fill writes nothing. The layout's hidemode 3 gives
 * hidden components no space, and append hides a label along with its field, so a hidden row
 * disappears whole.
 */
package com.eviware.soapui.support.components;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * A form whose fields are bound to properties of a bean: a field shows the property's value when
 * added and writes each change back through the property's setter. A field's label shows and hides
 * with it.
 */
public class SimpleBindingForm
{
	private final Object bean;
	/**
	 * "wrap 2" starts a new row after every second component, so each label and field pair fills
	 * one row, and the second column grows to fill the width.
	 */
	private final JPanel panel = new JPanel( new MigLayout( "wrap 2, insets 4, hidemode 3", "[][grow,fill]", "" ) );

	public SimpleBindingForm( Object bean )
	{
		this.bean = bean;
	}

	public JPanel getPanel()
	{
		return panel;
	}

	public void addSpace( int size )
	{
		panel.add( Box.createVerticalStrut( size ), "span 2" );
	}

	public JTextField appendTextField( String propertyName, String label, String tooltip )
	{
		PropertyDescriptor property = property( propertyName );
		// A null property value shows as an empty text rather than "null".
		JTextField textField = new JTextField( String.valueOf( read( property ) == null ? "" : read( property ) ) );
		textField.setToolTipText( tooltip );
		// Every insert, removal or attribute change writes the whole current text, so the setter
		// must take a String.
		textField.getDocument().addDocumentListener( new DocumentListener()
		{
			public void insertUpdate( DocumentEvent e )
			{
				write( property, textField.getText() );
			}

			public void removeUpdate( DocumentEvent e )
			{
				write( property, textField.getText() );
			}

			public void changedUpdate( DocumentEvent e )
			{
				write( property, textField.getText() );
			}
		} );
		append( label, textField );
		return textField;
	}

	/**
	 * A combo box of the values, bound to a text property: it shows the property's value and writes
	 * the chosen value's text.
	 */
	public JComboBox<Object> appendComboBox( String propertyName, String label, Object[] values, String tooltip )
	{
		PropertyDescriptor property = property( propertyName );
		JComboBox<Object> comboBox = appendComboBox( label, new DefaultComboBoxModel<>( values ), tooltip );
		Object current = read( property );
		comboBox.setSelectedItem( current );
		// A null property value leaves nothing selected.
		if( current == null )
			comboBox.setSelectedIndex( -1 );
		// Added after the initial selection, so setting it up writes nothing back. The chosen
		// value's toString is written, or null when nothing is selected.
		comboBox.addActionListener( e -> write( property, comboBox.getSelectedItem() == null ? null : comboBox.getSelectedItem().toString() ) );
		return comboBox;
	}

	/**
	 * A combo box over a model, not bound to a property; the caller follows its selection.
	 */
	public JComboBox<Object> appendComboBox( String label, ComboBoxModel<Object> model, String tooltip )
	{
		JComboBox<Object> comboBox = new JComboBox<>( model );
		comboBox.setToolTipText( tooltip );
		append( label, comboBox );
		return comboBox;
	}

	public void append( PropertyComponent propertyComponent )
	{
		// "skip" leaves the label column empty, and "growx 0" keeps the component at its natural
		// width.
		panel.add( propertyComponent.getComponent(), "skip, growx 0" );
	}

	public void append( String label, JComponent component )
	{
		JLabel labelComponent = new JLabel( label );
		labelComponent.setLabelFor( component );
		// the label follows the field's visibility
		component.addComponentListener( new java.awt.event.ComponentAdapter()
		{
			public void componentShown( java.awt.event.ComponentEvent e )
			{
				labelComponent.setVisible( true );
			}

			public void componentHidden( java.awt.event.ComponentEvent e )
			{
				labelComponent.setVisible( false );
			}
		} );
		panel.add( labelComponent );
		panel.add( component );
	}

	private PropertyDescriptor property( String name )
	{
		try
		{
			// This constructor finds the getter and setter by the JavaBeans naming pattern and
			// fails when either is absent, which surfaces here as an IllegalArgumentException.
			return new PropertyDescriptor( name, bean.getClass() );
		}
		catch( IntrospectionException e )
		{
			throw new IllegalArgumentException( "No property " + name + " of " + bean.getClass().getName(), e );
		}
	}

	private Object read( PropertyDescriptor property )
	{
		try
		{
			return property.getReadMethod().invoke( bean );
		}
		catch( IllegalAccessException | InvocationTargetException e )
		{
			throw new IllegalStateException( "Cannot read " + property.getName(), e );
		}
	}

	private void write( PropertyDescriptor property, Object value )
	{
		try
		{
			// Reflection failures are rethrown unchecked, so a write made from a field listener
			// fails on the event thread.
			property.getWriteMethod().invoke( bean, value );
		}
		catch( IllegalAccessException | InvocationTargetException e )
		{
			throw new IllegalStateException( "Cannot write " + property.getName(), e );
		}
	}
}
