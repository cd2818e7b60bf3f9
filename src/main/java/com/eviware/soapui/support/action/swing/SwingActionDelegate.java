package com.eviware.soapui.support.action.swing;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.SoapUIAction;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * A menu or button entry that runs a program action on its target items with the entry's
 * parameter. A licensed action whose licence is not valid runs its start-trial action instead.
 */
public class SwingActionDelegate extends AbstractAction
{
	private final SoapUIAction<ModelItem> action;
	private final ModelItem[] targets;
	private final Object param;

	@SuppressWarnings( "unchecked" )
	public SwingActionDelegate( SoapUIAction<?> action, Object param, ModelItem... targets )
	{
		this.action = ( SoapUIAction<ModelItem> )action;
		this.param = param;
		this.targets = targets;
	}

	public SoapUIAction<?> getAction()
	{
		return action;
	}

	@Override
	@SuppressWarnings( "unchecked" )
	public void actionPerformed( ActionEvent e )
	{
		if( action instanceof AbstractSoapUIAction && !( ( AbstractSoapUIAction<?> )action ).isLicenseValid() )
		{
			AbstractSoapUIAction<ModelItem> trialAction = ( ( AbstractSoapUIAction<?> )action ).getStartTrialAction();
			if( trialAction != null )
				trialAction.perform( targets[0], ( ( AbstractSoapUIAction<?> )action ).getStartTrialActionParameters() );
			return;
		}
		for( ModelItem target : targets )
			action.perform( target, param );
	}
}
