package com.eviware.soapui;

import com.eviware.soapui.model.project.Project;
import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when a project has been removed (closed) from the workspace, so that whatever runs for it
 * (for example its virts) can be stopped.
 */
public class ProjectRemovedMessage implements ReadyApiMessage
{
	private final Project project;

	public ProjectRemovedMessage( Project project )
	{
		this.project = project;
	}

	public Project getProject()
	{
		return project;
	}
}
