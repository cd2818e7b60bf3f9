package com.welvitro.readyapi.integrations.common;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.io.File;

/**
 * Keeps the number of integrations in use: the projects of the workspace whose project file
 * lies inside a Git working tree. The integrations module shows it.
 */
public class IntegrationStateUpdater
{
	private static final IntegrationStateUpdater instance = new IntegrationStateUpdater();

	private volatile int integrationCount;

	public static IntegrationStateUpdater getInstance()
	{
		return instance;
	}

	public void updateIntegrationCount()
	{
		int count = 0;
		Workspace workspace = ApplicationEnvironment.getWorkspace();
		if( workspace != null )
		{
			for( Project project : workspace.getProjectList() )
			{
				String path = project instanceof WsdlProject ? ( ( WsdlProject )project ).getPath() : null;
				if( path != null && isInGitWorkingTree( new File( path ).getAbsoluteFile() ) )
					count++ ;
			}
		}
		integrationCount = count;
	}

	public int getIntegrationCount()
	{
		return integrationCount;
	}

	private static boolean isInGitWorkingTree( File file )
	{
		for( File dir = file.getParentFile(); dir != null; dir = dir.getParentFile() )
		{
			if( new File( dir, ".git" ).exists() )
				return true;
		}
		return false;
	}
}
