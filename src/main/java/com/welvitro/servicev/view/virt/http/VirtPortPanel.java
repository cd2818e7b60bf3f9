package com.welvitro.servicev.view.virt.http;

import com.welvitro.servicev.core.model.TcpVirt;
import com.welvitro.servicev.core.model.VirtItem;

import java.awt.FlowLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.IOException;
import java.net.ServerSocket;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The port a virt listens on. For a virt with its own port (HTTP, JDBC, TCP) the port is edited
 * here: a number from 1 to 65535 is written to the virt (and a "port" property change fired),
 * anything else is put back. A running virt keeps its port until it is started again; a port
 * another program holds is pointed out. Other virts show their location, read only.
 */
public class VirtPortPanel extends JPanel
{
	public static final String PORT_PROPERTY = "port";
	public static final String INVALID_PORT_MESSAGE = "The port must be a number from 1 to 65535";

	private final VirtItem item;
	private final TcpVirt virt;
	private final JTextField portField = new JTextField( 6 );
	private final JLabel status = new JLabel();

	public VirtPortPanel( VirtItem item )
	{
		super( new FlowLayout( FlowLayout.LEFT, 4, 0 ) );
		this.item = item;
		this.virt = item.getVirt() instanceof TcpVirt ? ( TcpVirt )item.getVirt() : null;
		add( new JLabel( "Port" ) );
		add( portField );
		add( status );
		if( virt == null )
		{
			portField.setText( item.getLocation() );
			portField.setEditable( false );
			return;
		}
		portField.setText( String.valueOf( virt.getPort() ) );
		portField.addActionListener( e -> commit() );
		portField.addFocusListener( new FocusAdapter()
		{
			@Override
			public void focusLost( FocusEvent e )
			{
				commit();
			}
		} );
	}

	/**
	 * Writes the typed port to the virt when it is a valid one and differs from the current.
	 */
	public void commit()
	{
		int port;
		try
		{
			port = Integer.parseInt( portField.getText().trim() );
		}
		catch( NumberFormatException e )
		{
			port = -1;
		}
		if( port < 1 || port > 65535 )
		{
			portField.setText( String.valueOf( virt.getPort() ) );
			status.setText( INVALID_PORT_MESSAGE );
			return;
		}
		int old = virt.getPort();
		if( port == old )
			return;
		virt.setPort( port );
		portField.setText( String.valueOf( port ) );
		if( item.isRunning() )
			status.setText( "Restart the virtual service to listen on port " + port );
		else if( !isFree( port ) )
			status.setText( "Port " + port + " is in use by another program" );
		else
			status.setText( "" );
		firePropertyChange( PORT_PROPERTY, old, port );
	}

	private static boolean isFree( int port )
	{
		try( ServerSocket socket = new ServerSocket( port ) )
		{
			return true;
		}
		catch( IOException e )
		{
			return false;
		}
	}
}
