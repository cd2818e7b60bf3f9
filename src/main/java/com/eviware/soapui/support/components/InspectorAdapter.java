/*
 * Wraps a given component as an inspector whose title, description and component are fixed at
 * construction, whose icon and help link are null and whose id equals the title. Its only state is
 * an active flag, which activate sets and deactivate clears, and a listener list that release
 * empties.
 */
package com.eviware.soapui.support.components;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * An inspector over a given component, with a fixed title and description and no icon or help
 * page; its id is its title.
 */
public class InspectorAdapter implements Inspector
{
	/**
	 * Listeners registered here get this adapter as the source of their events.
	 */
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport( this );
	private final JComponent component;
	private final String title;
	private final String description;
	private boolean active;

	public InspectorAdapter( JComponent component, String title, String description )
	{
		this.component = component;
		this.title = title;
		this.description = description;
	}

	public JComponent getComponent()
	{
		return component;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public Icon getIcon()
	{
		return null;
	}

	/**
	 * Two adapters with the same title report the same id.
	 */
	public String getInspectorId()
	{
		return title;
	}

	public String getHelpLink()
	{
		return null;
	}

	public boolean isActive()
	{
		return active;
	}

	public void activate()
	{
		active = true;
	}

	public void deactivate()
	{
		active = false;
	}

	public void addPropertyChangeListener( PropertyChangeListener listener )
	{
		propertyChangeSupport.addPropertyChangeListener( listener );
	}

	public void removePropertyChangeListener( PropertyChangeListener listener )
	{
		propertyChangeSupport.removePropertyChangeListener( listener );
	}

	public void release()
	{
		// getPropertyChangeListeners returns an array, so removing each listener inside this loop
		// does not disturb the iteration.
		for( PropertyChangeListener listener : propertyChangeSupport.getPropertyChangeListeners() )
			propertyChangeSupport.removePropertyChangeListener( listener );
	}
}
