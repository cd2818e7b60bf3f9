/*
 * Holds a file path in a text field with a Browse button to its right. The button opens a file
 * dialog, passing it the current text, and writes the chosen file's absolute path into the field.
 */
package com.eviware.soapui.support.components;

import com.eviware.soapui.support.UISupport;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A form field for a file: its path and a Browse button that fills in the file the user picks.
 */
public class FileFormComponent extends JPanel
{
	private final JTextField textField = new JTextField( 30 );

	public FileFormComponent( String tooltip )
	{
		super( new BorderLayout( 4, 0 ) );
		textField.setToolTipText( tooltip );
		JButton browseButton = new JButton( "Browse..." );
		browseButton.setToolTipText( tooltip );
		browseButton.addActionListener( e -> {
			String current = textField.getText();
			File file = UISupport.getFileDialogs().openFile( this, tooltip, null, null, current );
			// A null result from the dialog leaves the field's text unchanged.
			if( file != null )
				textField.setText( file.getAbsolutePath() );
		} );
		add( textField, BorderLayout.CENTER );
		add( browseButton, BorderLayout.EAST );
	}

	/**
	 * Returns the raw field text, which may be typed by hand and is not checked here.
	 */
	public String getValue()
	{
		return textField.getText();
	}

	public void setValue( String value )
	{
		textField.setText( value );
	}
}
