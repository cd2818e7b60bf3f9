/*
 * Adds a hidden assertion strip, a label plus a "Clear" link, to the left side of the content
 * header. Other code shows the strip and sets its text through setProperty, and the link sends a
 * clear request to the header's single listener. The strip is only created when initialize builds
 * the toolbar, so the assertion properties must not be set before that.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.content.header;

import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.LabelFactory;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ContentHeaderAssertablePanel extends ContentHeaderPanel
{
	private static final String CLEAR_TEXT = "Clear";
	public static final String ASSERTION_PANEL_VISIBLE_PROPERTY_NAME = "assertion_panel_visible";
	public static final String ASSERTION_LABEL_TEXT_PROPERTY_NAME = "assertion_label_text";
	public static final String CLEAR_ASSERTION_FILTER_PROPERTY_NAME = "clear_assertion_panel";
	private static final int STRUT_WIDTH = 20;

	private JPanel assertionPanel = null;
	private JLabel assertionLabel = null;

	@Override
	protected JPanel buildLeftToolbar()
	{
		// Starts hidden; only ASSERTION_PANEL_VISIBLE_PROPERTY_NAME set to true shows it.
		assertionPanel = new JPanel();
		assertionPanel.setVisible( false );

		assertionLabel = LabelFactory.createDefaultLabel( "" );
		JButton button = ButtonFactory.createLinkButton( new ClearAssertionFilterAction() );

		assertionPanel.add( assertionLabel );
		assertionPanel.add( button );

		// The parent creates the title label first, so the strip sits to the right of the title,
		// 20 pixels apart.
		JPanel leftToolbar = super.buildLeftToolbar();
		leftToolbar.add( Box.createHorizontalStrut( STRUT_WIDTH ) );
		leftToolbar.add( assertionPanel );

		return leftToolbar;
	}

	public ContentHeaderAssertablePanel( boolean request )
	{
		super( request );
	}

	@Override
	public void setProperty( String propertyName, Object value )
	{
		// The parent handles only the message type names, and these two names are not among them,
		// so at most one branch acts on any given name.
		super.setProperty( propertyName, value );

		if( ASSERTION_PANEL_VISIBLE_PROPERTY_NAME.equals( propertyName ) )
		{
			setAssertionVisible( ( Boolean )value );
		}
		else if( ASSERTION_LABEL_TEXT_PROPERTY_NAME.equals( propertyName ) )
		{
			setAssertionText( ( String )value );
		}
	}

	private void setAssertionVisible( boolean visible )
	{
		assertionPanel.setVisible( visible );
	}

	private void setAssertionText( String text )
	{
		assertionLabel.setText( text );
	}

	void fireClearAssertionFilter()
	{
		// Old and new values are both null because the event only signals the request; it goes
		// straight to the listener, or nowhere if none is set.
		propertyChange( new PropertyChangeEvent( this, CLEAR_ASSERTION_FILTER_PROPERTY_NAME, null, null ) );
	}

	private class ClearAssertionFilterAction extends AbstractAction
	{
		public ClearAssertionFilterAction()
		{
			super( CLEAR_TEXT );
		}

		@Override
		public void actionPerformed( ActionEvent actionEvent )
		{
			fireClearAssertionFilter();
		}
	}
}
