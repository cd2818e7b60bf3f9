package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.impl.wsdl.WsdlProject;

/**
 * Makes the navigator node of a project.
 */
public interface ProjectTreeNodeFactory
{
	ProjectTreeNode createProjectTreeNode( WsdlProject project );
}
