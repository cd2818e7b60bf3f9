/*
 * Works on the workspace rather than the selection. After the address prompt it lists the server's
 * deployments, downloads the one the user picks, extracts the project from the archive and imports
 * that file into the workspace. One server client is opened per click and closed when the action
 * ends, and any exception along the way is shown in a dialog.
 */
package com.welvitro.servicev.action.virt;

import com.eviware.soapui.export.ProjectExporter;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.server.proxy.SvpServerProxy;
import com.welvitro.servicev.server.proxy.response.DeploymentListResponse;
import com.welvitro.servicev.server.proxy.response.DownloadedVirtResponse;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * Toolbar "Download": picks one of a VirtServer's deployments and adds the project it came in to
 * the workspace (saved beside the workspace file).
 */
public class DownloadVirtsToolbarAction extends AbstractToolBarAction<ModelItem>
{
	public DownloadVirtsToolbarAction()
	{
		super( "Download", "Download the selected virtual service(s) from VirtServer", ModelItem.class );
	}

	@Override
	public boolean shouldBeEnabledFor( ModelItem item )
	{
		// Enabled only for a WorkspaceImpl, because perform takes the project file's folder from
		// that workspace's path.
		return ApplicationEnvironment.getWorkspace() instanceof WorkspaceImpl;
	}

	@Override
	public ModelItem getTargetModelItem()
	{
		// The target is the workspace itself, whatever is selected. It is null when the workspace
		// is not a WorkspaceImpl.
		return shouldBeEnabledFor( null ) ? ( ModelItem )ApplicationEnvironment.getWorkspace() : null;
	}

	@Override
	public void perform( ModelItem target, Object param )
	{
		String serverUrl = VirtDeployAction.promptServerUrl();
		if( serverUrl == null )
			return;
		try( SvpServerProxy proxy = VirtDeployAction.connect( serverUrl ) )
		{
			DeploymentListResponse deployments = proxy.getDeployments();
			List<DeploymentSummary> summaries = deployments.getDeploymentSummaryList();
			// A failed listing, a missing list and an empty list all get the same message.
			if( !deployments.getResponse().isSuccessful() || summaries == null || summaries.isEmpty() )
			{
				UISupport.showErrorMessage( "No virtual services to download from " + serverUrl );
				return;
			}
			// The user picks by deployment id, and the same id names the saved file.
			String[] ids = summaries.stream().map( DeploymentSummary::getDeploymentID ).toArray( String[]::new );
			Object id = UISupport.prompt( "Virtual service to download", "Download", ids );
			if( id == null )
				return;
			DownloadedVirtResponse downloaded = proxy.downloadVirt( ( String )id );
			if( !downloaded.getResponse().isSuccessful() )
			{
				UISupport.showErrorMessage( "Failed to download " + id + " from " + serverUrl );
				return;
			}
			WorkspaceImpl workspace = ( WorkspaceImpl )ApplicationEnvironment.getWorkspace();
			// For id "orders" the file is "orders-project.xml" in the workspace file's folder. An
			// existing file of that name is replaced.
			File projectFile = new File( new File( workspace.getPath() ).getAbsoluteFile().getParentFile(), id + "-project.xml" );
			try( InputStream in = downloaded.getVirtDownloadData().getContent() )
			{
				// the server sends the project as the archive it was deployed in
				Files.copy( ProjectExporter.extractReadyApiProjectFromProjectZip( in ).toPath(), projectFile.toPath(),
						StandardCopyOption.REPLACE_EXISTING );
			}
			// The import runs only after the copy is complete and the download stream is closed.
			workspace.importProject( projectFile.getPath() );
		}
		catch( Exception e )
		{
			UISupport.showErrorMessage( e );
		}
	}
}
