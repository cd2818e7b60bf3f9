package com.eviware.soapui.ui;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel that asks the user to act: messages in the title font, followed by the subclass's
 * actions.
 */
public class BaseCallToActionPanel extends JPanel
{
	public BaseCallToActionPanel( LayoutManager layout )
	{
		super( layout );
		setBackground( GlobalStyles.defaultPanelBackgroundColor() );
	}

	public void addMessage( String message )
	{
		JLabel label = new JLabel( message );
		label.setFont( GlobalStyles.titleFont() );
		add( label );
	}
}
