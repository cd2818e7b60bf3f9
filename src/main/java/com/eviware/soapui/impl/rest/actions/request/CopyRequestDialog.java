/*
 * Clone dialog for REST requests that builds a method-level destination panel. On OK it lets the
 * helper create names for new destination nodes, resolves the real target method, and clones each
 * source request into it under the request's own name. If name generation returns false, nothing
 * is copied and the dialog stays open. Otherwise the action is tracked and the dialog is hidden.
 */
package com.eviware.soapui.impl.rest.actions.request;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.actions.resource.multi.MultiRestDestinationPanel;
import com.eviware.soapui.support.UISupport;

import java.awt.Frame;
import java.util.List;

import javax.swing.JPanel;

@SuppressWarnings( "serial" )
public class CopyRequestDialog extends BaseRequestDialog
{
	public CopyRequestDialog( List<RestRequest> sourceRequests )
	{
		this( UISupport.getMainFrame(), "Clone REST Requests", sourceRequests );
	}

	public CopyRequestDialog( Frame parent, String caption, List<RestRequest> sourceRequests )
	{
		super( parent, caption, sourceRequests );
	}

	@Override
	protected JPanel buildDestinationContent()
	{
		destinationHelper = new MultiRestDestinationPanel( true, false );
		return destinationHelper.createHelperDestinationPanel( getSelectedItemsList() );
	}

	@Override
	protected void okClick()
	{
		// Only the first request's workspace is read, so an empty source list fails here with an
		// index exception.
		WorkspaceImpl workspace = sourceRequests.get( 0 ).getProject().getWorkspace();
		if( !destinationHelper
				.generateNewNodeNames( MultiRestDestinationPanel.GENERATE_NAME_LEVEL.REST_METHOD_LEVEL, workspace,
						"Clone REST Requests" ) )
			return;

		RestMethod destinationMethod = destinationHelper.getRealTargetMethod( workspace );

		for( RestRequest curRequest : sourceRequests )
		{
			String targetRequestName = curRequest.getName();
			// The original name is passed unchanged, so any name clash is left to cloneRequest to
			// handle.
			destinationMethod.cloneRequest( curRequest, targetRequestName );
		}
		Analytics.trackAction( ReadyApiActions.MULTI_REST_REQUEST_COPY );
		setVisible( false );
	}

	@Override
	protected String getHelpUrl()
	{
		return "/projects/organize/index.html";
	}
}
