package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.tree.SoapUITreeModel;

/**
 * The factory the navigator makes its project nodes with; the desktop sets it at start.
 */
public final class ProjectTreeNodeFactoryRegistry
{
	private static volatile ProjectTreeNodeFactory factory = ProjectTreeNode::new;

	private ProjectTreeNodeFactoryRegistry()
	{
	}

	public static void setFactory( ProjectTreeNodeFactory projectTreeNodeFactory )
	{
		factory = projectTreeNodeFactory;
	}

	public static ProjectTreeNode createProjectTreeNode( WsdlProject project, SoapUITreeModel treeModel )
	{
		return factory.createProjectTreeNode( project, treeModel );
	}
}
