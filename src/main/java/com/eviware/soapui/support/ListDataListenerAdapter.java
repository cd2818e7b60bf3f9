package com.eviware.soapui.support;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A list data listener that ignores every event; subclasses override the ones they handle.
 */
public abstract class ListDataListenerAdapter implements ListDataListener
{
	@Override
	public void intervalAdded( ListDataEvent e )
	{
	}

	@Override
	public void intervalRemoved( ListDataEvent e )
	{
	}

	@Override
	public void contentsChanged( ListDataEvent e )
	{
	}
}
