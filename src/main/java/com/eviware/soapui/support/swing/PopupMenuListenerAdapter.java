package com.eviware.soapui.support.swing;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A popup menu listener that ignores every event; subclasses override the ones they handle.
 */
public abstract class PopupMenuListenerAdapter implements PopupMenuListener
{
	@Override
	public void popupMenuWillBecomeVisible( PopupMenuEvent e )
	{
	}

	@Override
	public void popupMenuWillBecomeInvisible( PopupMenuEvent e )
	{
	}

	@Override
	public void popupMenuCanceled( PopupMenuEvent e )
	{
	}
}
