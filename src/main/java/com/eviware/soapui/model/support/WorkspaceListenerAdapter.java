package com.eviware.soapui.model.support;

import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.WorkspaceListener;

/**
 * A workspace listener that ignores every event; subclasses override the ones they handle.
 */
public abstract class WorkspaceListenerAdapter implements WorkspaceListener
{
	@Override
	public void projectAdded( Project project )
	{
	}

	@Override
	public void projectRemoved( Project project )
	{
	}
}
