package com.eviware.soapui.impl.wsdl.panels.teststeps;

import com.eviware.soapui.impl.support.AbstractMockResponse;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor of a mock response shared by the REST and SOAP panel builders: its HTTP status and its
 * content, each written to the response as it is edited. Builders add their own fields to the
 * header row.
 */
class MockResponseEditorPanel extends JPanel
{
	final JPanel header = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
	final JTextField status = new JTextField( 4 );
	final JTextArea content = new JTextArea( 12, 60 );

	MockResponseEditorPanel( final AbstractMockResponse<?> response )
	{
		super( new BorderLayout() );
		status.setText( String.valueOf( response.getResponseHttpStatus() ) );
		status.addActionListener( e -> writeStatus( response ) );
		status.addFocusListener( new FocusAdapter()
		{
			@Override
			public void focusLost( FocusEvent e )
			{
				writeStatus( response );
			}
		} );
		header.add( new JLabel( "HTTP status" ) );
		header.add( status );

		content.setText( response.getResponseContent() );
		content.getDocument().addDocumentListener( new DocumentListener()
		{
			@Override
			public void insertUpdate( DocumentEvent e )
			{
				response.setResponseContent( content.getText() );
			}

			@Override
			public void removeUpdate( DocumentEvent e )
			{
				response.setResponseContent( content.getText() );
			}

			@Override
			public void changedUpdate( DocumentEvent e )
			{
			}
		} );
		add( header, BorderLayout.NORTH );
		add( new JScrollPane( content ), BorderLayout.CENTER );
	}

	/**
	 * A status that is not a number from 100 to 599 is put back to the response's status.
	 */
	void writeStatus( AbstractMockResponse<?> response )
	{
		try
		{
			int code = Integer.parseInt( status.getText().trim() );
			if( code >= 100 && code <= 599 )
			{
				response.setResponseHttpStatus( code );
				return;
			}
		}
		catch( NumberFormatException e )
		{
			// shown again below
		}
		status.setText( String.valueOf( response.getResponseHttpStatus() ) );
	}
}
