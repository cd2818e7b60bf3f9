package com.eviware.soapui.model.workspace;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;

import java.util.List;

/**
 * The root of the desktop's model: the projects the user has open or known to the desktop.
 */
public interface Workspace extends ModelItem
{
	List<? extends Project> getProjectList();
}
