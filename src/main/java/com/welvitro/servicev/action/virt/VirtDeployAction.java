package com.welvitro.servicev.action.virt;

import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.servicev.core.model.DeployResponse;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.server.proxy.SvpServerProxy;
import com.welvitro.servicev.server.proxy.response.SvpProxyResponse;
import com.welvitro.servicev.view.virt.server.VirtServerView;

/**
 * Deploys a virt to a VirtServer whose address the user gives (the last one is offered again).
 */
public class VirtDeployAction extends AbstractSoapUIAction<GenericMockService<?, ?>>
{
	private static String lastServerUrl = "";

	public VirtDeployAction()
	{
		super( "Deploy", "Deploys this virtual service to VirtServer" );
	}

	@Override
	public void perform( GenericMockService<?, ?> mockService, Object param )
	{
		String serverUrl = promptServerUrl();
		if( serverUrl != null )
			deploy( mockService, serverUrl );
	}

	/**
	 * The VirtServer address the user gives, or null when cancelled.
	 */
	static String promptServerUrl()
	{
		String serverUrl = UISupport.prompt( "VirtServer URL", "VirtServer", lastServerUrl );
		if( serverUrl == null || serverUrl.trim().isEmpty() )
			return null;
		lastServerUrl = serverUrl.trim();
		return lastServerUrl;
	}

	/**
	 * A client of the server with the desktop's login for it (the ticket kept for this URL, as the
	 * VirtServers tab keeps it); when the server refuses it, the user logs in as there.
	 */
	static SvpServerProxy connect( String serverUrl ) throws Exception
	{
		SvpServerProxy proxy = new SvpServerProxy( serverUrl, false );
		try
		{
			if( proxy.getDeployments().getResponse() == SvpProxyResponse.Response.UNAUTHORIZED )
			{
				String[] login = VirtServerView.askLogin( UISupport.getMainFrame(), serverUrl );
				if( login != null )
					proxy.login( login[0], login[1] );
			}
		}
		catch( Exception e )
		{
			try
			{
				proxy.close();
			}
			catch( Exception closeError )
			{
				e.addSuppressed( closeError );
			}
			throw e;
		}
		return proxy;
	}

	/**
	 * Sends the virt to the server and reports the deployment id or the failure.
	 */
	static void deploy( GenericMockService<?, ?> mockService, String serverUrl )
	{
		try( SvpServerProxy proxy = connect( serverUrl ) )
		{
			DeployResponse<DeploymentSummary> response = proxy.deployVirt( mockService, mockService.getId() );
			if( response instanceof DeployResponse.SuccessResponse )
				UISupport.showInfoMessage( "Deployed [" + mockService.getName() + "] as "
						+ ( ( DeployResponse.SuccessResponse<DeploymentSummary> )response ).result.getDeploymentID() );
			else
				UISupport.showErrorMessage( "Failed to deploy [" + mockService.getName() + "]: "
						+ ( ( DeployResponse.FailureResponse<DeploymentSummary> )response ).errorMessage );
		}
		catch( Exception e )
		{
			UISupport.showErrorMessage( e );
		}
	}
}
