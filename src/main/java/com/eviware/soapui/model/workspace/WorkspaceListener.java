package com.eviware.soapui.model.workspace;

import com.eviware.soapui.model.project.Project;

/**
 * Told when a project is added to or removed from the workspace.
 */
public interface WorkspaceListener
{
	void projectAdded( Project project );

	void projectRemoved( Project project );
}
