package com.eviware.soapui.support.action.swing;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.SoapUIAction;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import net.engio.mbassy.listener.Handler;

/**
 * A toolbar button for a program action: it acts on the item selected in the navigator, and is
 * enabled only while that item is one the toolbar entry applies to and the action takes. Register
 * it on the event bus.
 */
public class ToolbarActionDelegate extends AbstractAction
{
	private final ActionMapping mapping;
	private final SoapUIAction<?> action;
	private ModelItem target;

	public ToolbarActionDelegate( ActionMapping mapping, SoapUIAction<?> action )
	{
		this.mapping = mapping;
		this.action = action;
		putValue( NAME, action.getName() );
		putValue( SHORT_DESCRIPTION, action.getDescription() );
		setEnabled( false );
	}

	@Handler
	public void onModelItemSelected( ModelItemSelectionMessage message )
	{
		ModelItem item = message.getItemSelected();
		target = item != null && ActionListBuilder.appliesTo( mapping, item ) && ActionListBuilder.takes( action, item ) ? item : null;
		setEnabled( target != null );
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		if( target != null )
			new SwingActionDelegate( action, mapping.param().isEmpty() ? null : mapping.param(), target ).actionPerformed( e );
	}
}
