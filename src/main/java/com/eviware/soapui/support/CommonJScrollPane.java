package com.eviware.soapui.support;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * The scroll pane of the desktop's panels: a thin border and a scroll step of a text line rather
 * than a pixel.
 */
public class CommonJScrollPane extends JScrollPane
{
	private static final int SCROLL_UNIT = 16;

	public CommonJScrollPane( Component view )
	{
		this( view, VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_AS_NEEDED );
	}

	public CommonJScrollPane( Component view, int verticalPolicy, int horizontalPolicy )
	{
		super( view, verticalPolicy, horizontalPolicy );
		setBorder( BorderFactory.createEmptyBorder() );
		getVerticalScrollBar().setUnitIncrement( SCROLL_UNIT );
		getHorizontalScrollBar().setUnitIncrement( SCROLL_UNIT );
	}
}
