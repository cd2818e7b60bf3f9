package com.eviware.soapui.impl.wsdl.actions.iface;

import com.eviware.soapui.support.UISupport;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * A Swing action typed by the model item it acts on. The actions made with a name, tooltip and
 * icon alone act on their view and get no target (null).
 *
 * @param <T> type of the target
 */
public abstract class AbstractSwingAction<T> extends AbstractAction
{
	/**
	 * @param name        label; empty for an icon-only button
	 * @param description tooltip
	 * @param iconPath    classpath path of the icon
	 */
	public AbstractSwingAction( String name, String description, String iconPath )
	{
		super( name );
		putValue( Action.SHORT_DESCRIPTION, description );
		putValue( Action.SMALL_ICON, UISupport.createImageIcon( iconPath ) );
	}

	@Override
	public final void actionPerformed( ActionEvent event )
	{
		actionPerformed( event, null );
	}

	public abstract void actionPerformed( ActionEvent event, T targetedObject );
}
