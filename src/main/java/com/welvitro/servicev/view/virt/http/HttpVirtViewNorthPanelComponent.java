package com.welvitro.servicev.view.virt.http;

import com.welvitro.servicev.core.engine.impl.soapui.SoapUIHttpVirt;
import com.welvitro.servicev.core.virt.http.LocalHttpVirtItem;

import java.awt.FlowLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The top of an HTTP virt's editor: the address it answers on, and its port, path and whether it
 * serves HTTPS, each written to the virt as it is edited.
 */
public class HttpVirtViewNorthPanelComponent extends JPanel
{
	private final LocalHttpVirtItem item;
	private final SoapUIHttpVirt<?> virt;
	private final JLabel url = new JLabel();
	private final VirtPortPanel portPanel;
	private final JTextField pathField = new JTextField( 16 );
	private final JCheckBox https = new JCheckBox( "HTTPS" );

	public HttpVirtViewNorthPanelComponent( LocalHttpVirtItem item )
	{
		super( new FlowLayout( FlowLayout.LEFT, 8, 4 ) );
		this.item = item;
		this.virt = item.getVirt();
		portPanel = new VirtPortPanel( item );
		portPanel.addPropertyChangeListener( VirtPortPanel.PORT_PROPERTY, e -> refreshUrl() );

		pathField.setText( virt.getPath() == null ? "/" : virt.getPath() );
		pathField.addActionListener( e -> commitPath() );
		pathField.addFocusListener( new FocusAdapter()
		{
			@Override
			public void focusLost( FocusEvent e )
			{
				commitPath();
			}
		} );
		https.setSelected( virt.isHttpSecure() );
		https.addActionListener( e -> {
			virt.setHttpSecure( https.isSelected() );
			refreshUrl();
		} );

		add( url );
		add( portPanel );
		add( new JLabel( "Path" ) );
		add( pathField );
		add( https );
		refreshUrl();
	}

	/**
	 * A path always starts with "/"; an empty one is the root.
	 */
	void commitPath()
	{
		String path = pathField.getText().trim();
		if( !path.startsWith( "/" ) )
			path = "/" + path;
		if( !path.equals( virt.getPath() ) )
			virt.setPath( path );
		pathField.setText( path );
		refreshUrl();
	}

	private void refreshUrl()
	{
		url.setText( item.getUrl() );
	}
}
