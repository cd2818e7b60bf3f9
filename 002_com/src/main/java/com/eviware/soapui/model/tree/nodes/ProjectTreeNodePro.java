package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.model.mock.GenericMockService;

/**
 * The project node of the licensed product: besides APIs and test suites it lists the project's
 * virtual services and load tests.
 */
public class ProjectTreeNodePro extends ProjectTreeNode
{
	public ProjectTreeNodePro( WsdlProject project )
	{
		super( project );
	}

	@Override
	protected void addChildren( WsdlProject project )
	{
		super.addChildren( project );
		if( project instanceof WsdlProjectPro )
		{
			WsdlProjectPro projectPro = ( WsdlProjectPro )project;
			for( GenericMockService mockService : projectPro.getAllMockServices().values() )
				add( new ModelItemTreeNode( mockService ) );
			for( LoadTestModelItem loadTest : projectPro.getLoadUITestList() )
				add( new ModelItemTreeNode( loadTest ) );
		}
	}

	public static class ProjectTreeNodeProFactory implements ProjectTreeNodeFactory
	{
		@Override
		public ProjectTreeNode createProjectTreeNode( WsdlProject project )
		{
			return new ProjectTreeNodePro( project );
		}
	}
}
