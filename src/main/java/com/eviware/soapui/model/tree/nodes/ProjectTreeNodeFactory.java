package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.tree.SoapUITreeModel;

/**
 * Makes the navigator node of a project.
 */
public interface ProjectTreeNodeFactory
{
	ProjectTreeNode createProjectTreeNode( WsdlProject project, SoapUITreeModel treeModel );
}
