package com.eviware.soapui.impl.wsdl.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.settings.Settings;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.swing.Icon;

/**
 * A message exchange (a request and its response) as a model item, for the editors that show it;
 * its parent is the item the exchange belongs to. Nothing of it changes, so no property changes
 * are fired.
 */
public class MessageExchangeModelItem implements ModelItem
{
	private final MessageExchange messageExchange;
	private final String id = UUID.randomUUID().toString();
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport( this );

	public MessageExchangeModelItem( MessageExchange messageExchange )
	{
		this.messageExchange = messageExchange;
	}

	/**
	 * Null when the editor shows no exchange.
	 */
	public MessageExchange getMessageExchange()
	{
		return messageExchange;
	}

	/**
	 * The endpoint the exchange went to.
	 */
	@Override
	public String getName()
	{
		return messageExchange == null || messageExchange.getEndpoint() == null ? "" : messageExchange.getEndpoint();
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public Icon getIcon()
	{
		return getParent() == null ? null : getParent().getIcon();
	}

	@Override
	public String getDescription()
	{
		return getName();
	}

	@Override
	public Settings getSettings()
	{
		return getParent() == null ? ApplicationEnvironment.getSettings() : getParent().getSettings();
	}

	@Override
	public List<? extends ModelItem> getChildren()
	{
		return Collections.emptyList();
	}

	@Override
	public ModelItem getParent()
	{
		return messageExchange == null ? null : messageExchange.getModelItem();
	}

	@Override
	public void addPropertyChangeListener( String propertyName, PropertyChangeListener listener )
	{
		propertyChangeSupport.addPropertyChangeListener( propertyName, listener );
	}

	@Override
	public void addPropertyChangeListener( PropertyChangeListener listener )
	{
		propertyChangeSupport.addPropertyChangeListener( listener );
	}

	@Override
	public void removePropertyChangeListener( PropertyChangeListener listener )
	{
		propertyChangeSupport.removePropertyChangeListener( listener );
	}

	@Override
	public void removePropertyChangeListener( String propertyName, PropertyChangeListener listener )
	{
		propertyChangeSupport.removePropertyChangeListener( propertyName, listener );
	}
}
