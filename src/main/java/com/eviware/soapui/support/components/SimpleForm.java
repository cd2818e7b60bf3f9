package com.eviware.soapui.support.components;

import com.eviware.soapui.support.types.StringToStringMap;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * A form of labelled fields, one row each. Every field is kept under its label, which is also its
 * key in the value maps of {@link #setValues} and {@link #getValues}.
 */
public class SimpleForm
{
	private static final int DEFAULT_SPACE = 5;

	private final JPanel panel;
	private final Map<String, JComponent> components = new LinkedHashMap<>();
	private int defaultTextFieldColumns = 30;

	public SimpleForm()
	{
		panel = new JPanel( new MigLayout( "wrap 2, insets 4", "[][grow,fill]", "" ) );
		panel.setBorder( BorderFactory.createEmptyBorder() );
	}

	public JPanel getPanel()
	{
		return panel;
	}

	public void setDefaultTextFieldColumns( int columns )
	{
		this.defaultTextFieldColumns = columns;
	}

	public void addSpace()
	{
		addSpace( DEFAULT_SPACE );
	}

	public void addSpace( int size )
	{
		panel.add( Box.createVerticalStrut( size ), "span 2" );
	}

	/**
	 * A component over the whole width of the form, without a label and not one of the form's
	 * values.
	 */
	public void addComponent( JComponent component )
	{
		panel.add( component, "span 2, growx" );
	}

	public <T extends JComponent> T append( String label, T component )
	{
		addRow( label, component );
		components.put( label, component );
		return component;
	}

	/**
	 * Places the label and its field; a subclass may lay them out otherwise.
	 */
	protected void addRow( String label, JComponent component )
	{
		panel.add( new JLabel( label ) );
		panel.add( component );
	}

	public JCheckBox appendCheckBox( String label, String description, boolean selected )
	{
		JCheckBox checkBox = new JCheckBox( description, selected );
		return append( label, checkBox );
	}

	public JTextField appendTextField( String label, String tooltip )
	{
		JTextField textField = new JTextField( defaultTextFieldColumns );
		textField.setToolTipText( tooltip );
		return append( label, textField );
	}

	public JPasswordField appendPasswordField( String label, String tooltip )
	{
		JPasswordField passwordField = new JPasswordField( defaultTextFieldColumns );
		passwordField.setToolTipText( tooltip );
		return append( label, passwordField );
	}

	/**
	 * A button beside the label; the caller gives it its action.
	 */
	public JButton appendButton( String label, String tooltip )
	{
		JButton button = new JButton();
		button.setToolTipText( tooltip );
		return append( label, button );
	}

	/**
	 * A button showing the text itself, on a row of its own.
	 */
	public JButton appendButtonWithoutLabel( String text, Action action )
	{
		JButton button = new JButton( action );
		button.setText( text );
		panel.add( button, "skip, growx 0" );
		components.put( text, button );
		return button;
	}

	public JComponent getComponent( String label )
	{
		return components.get( label );
	}

	/**
	 * The text of a text field, "true"/"false" of a check box, the path of a file field; null for a
	 * label the form does not hold.
	 */
	public String getComponentValue( String label )
	{
		JComponent component = components.get( label );
		// an editor appended in its scroll pane gives its own value
		if( component instanceof javax.swing.JScrollPane )
			component = ( JComponent )( ( javax.swing.JScrollPane )component ).getViewport().getView();
		if( component instanceof JTextComponent )
			return ( ( JTextComponent )component ).getText();
		if( component instanceof JCheckBox )
			return String.valueOf( ( ( JCheckBox )component ).isSelected() );
		if( component instanceof FileFormComponent )
			return ( ( FileFormComponent )component ).getValue();
		if( component instanceof AbstractButton )
			return ( ( AbstractButton )component ).getText();
		return null;
	}

	public void setComponentValue( String label, String value )
	{
		JComponent component = components.get( label );
		// an editor appended in its scroll pane gets the value itself
		if( component instanceof javax.swing.JScrollPane )
			component = ( JComponent )( ( javax.swing.JScrollPane )component ).getViewport().getView();
		if( component instanceof JTextComponent )
			( ( JTextComponent )component ).setText( value );
		else if( component instanceof JCheckBox )
			( ( JCheckBox )component ).setSelected( Boolean.parseBoolean( value ) );
		else if( component instanceof FileFormComponent )
			( ( FileFormComponent )component ).setValue( value );
	}

	/**
	 * Fills the fields whose labels the map holds; the others keep their values.
	 */
	public void setValues( StringToStringMap values )
	{
		for( Map.Entry<String, String> entry : values.entrySet() )
		{
			if( components.containsKey( entry.getKey() ) && !( components.get( entry.getKey() ) instanceof JButton ) )
				setComponentValue( entry.getKey(), entry.getValue() );
		}
	}

	/**
	 * Puts the value of every field (buttons aside) into the map under its label.
	 */
	public void getValues( StringToStringMap values )
	{
		for( String label : components.keySet() )
		{
			if( !( components.get( label ) instanceof JButton ) )
				values.put( label, getComponentValue( label ) );
		}
	}
}
