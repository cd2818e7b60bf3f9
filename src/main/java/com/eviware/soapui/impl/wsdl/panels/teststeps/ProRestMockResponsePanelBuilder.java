/*
 * Builds the overview editor of a REST mock response: the shared status and content editor with an
 * extra editable media type box in its header row. Media type changes go straight to the response.
 */
package com.eviware.soapui.impl.wsdl.panels.teststeps;

import com.eviware.soapui.impl.EmptyPanelBuilder;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * The editor of a response of a REST virt: HTTP status, media type and content.
 */
public class ProRestMockResponsePanelBuilder extends EmptyPanelBuilder<RestMockResponse>
{
	static final String[] MEDIA_TYPES = { "application/json", "application/xml", "text/xml", "text/plain", "text/html" };

	@Override
	public Component buildOverviewPanel( final RestMockResponse response )
	{
		MockResponseEditorPanel panel = new MockResponseEditorPanel( response );
		final JComboBox<String> mediaType = new JComboBox<>( MEDIA_TYPES );
		// Editable, so a type outside the list can be typed; setSelectedItem then shows the
		// response's current type even if it is not among MEDIA_TYPES.
		mediaType.setEditable( true );
		mediaType.setSelectedItem( response.getMediaType() );
		mediaType.addActionListener( e -> {
			Object selected = mediaType.getSelectedItem();
			// A blank or null choice is ignored, keeping the previous media type; a kept value is
			// trimmed first.
			if( selected != null && !selected.toString().trim().isEmpty() )
				response.setMediaType( selected.toString().trim() );
		} );
		panel.header.add( new JLabel( "Media type" ) );
		panel.header.add( mediaType );
		return panel;
	}

	@Override
	public boolean hasOverviewPanel()
	{
		return true;
	}
}
