/*
 * Extends the project node's child building. After the base children it appends one node per
 * virtual service and then one per load test, so these come after the test suites in the list. The
 * factory class nested here lets the registry create this node type in place of the base one.
 */
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.tree.SoapUITreeModel;

/**
 * The project node of the licensed product: besides APIs and test suites it lists the project's
 * virtual services and load tests.
 */
public class ProjectTreeNodePro extends ProjectTreeNode
{
	public ProjectTreeNodePro( WsdlProject project, SoapUITreeModel treeModel )
	{
		super( project, treeModel );
	}

	@Override
	protected void addChildren( WsdlProject project )
	{
		super.addChildren( project );
		// A project of any other class gets only the base children.
		if( project instanceof WsdlProjectPro )
		{
			WsdlProjectPro projectPro = ( WsdlProjectPro )project;
			// Virt and load-test nodes are leaves with this project node as their parent.
			for( GenericMockService mockService : projectPro.getAllMockServices().values() )
				add( new ModelItemTreeNode( mockService, this, getTreeModel() ) );
			for( LoadTestModelItem loadTest : projectPro.getLoadUITestList() )
				add( new ModelItemTreeNode( loadTest, this, getTreeModel() ) );
		}
	}

	public static class ProjectTreeNodeProFactory implements ProjectTreeNodeFactory
	{
		@Override
		public ProjectTreeNode createProjectTreeNode( WsdlProject project, SoapUITreeModel treeModel )
		{
			return new ProjectTreeNodePro( project, treeModel );
		}
	}
}
