/*
 * Builds the whole subtree of a project once, in the constructor. The APIs node comes first; then
 * each test suite gets a node holding its test-case nodes, and each of those holds its test-step
 * nodes, all in model order. Child queries read the project node's own list. The parent is asked
 * of the tree model on each call, so it is whichever root the model holds at that moment.
 * Subclasses add more children by overriding addChildren and calling add.
 */
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.tree.AbstractModelItemTreeNode;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.tree.SoapUITreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigator node of a project, a child of the tree's root: its APIs node (which follows the
 * project's interfaces), then its test suites with their test cases and test steps.
 */
public class ProjectTreeNode extends AbstractModelItemTreeNode<WsdlProject>
{
	/**
	 * Initialized before the constructor body runs, so it is ready when addChildren is called from
	 * the constructor; a field declared in a subclass is not yet initialized at that point.
	 */
	private final List<SoapUITreeNode> children = new ArrayList<>();

	public ProjectTreeNode( WsdlProject project, SoapUITreeModel treeModel )
	{
		// The parent item is the project's workspace, while the parent tree node is the model's
		// root.
		super( project, project.getWorkspace(), treeModel );
		addChildren( project );
	}

	public WsdlProject getProject()
	{
		return getModelItem();
	}

	protected void addChildren( WsdlProject project )
	{
		add( new InterfacesTreeNode( this ) );
		// Suites, cases and steps are turned into nodes from the lists as they are at this moment.
		for( WsdlTestSuite testSuite : project.getTestSuiteList() )
		{
			ModelItemTreeNode suiteNode = new ModelItemTreeNode( testSuite, this, getTreeModel() );
			add( suiteNode );
			for( WsdlTestCase testCase : testSuite.getTestCaseList() )
			{
				ModelItemTreeNode caseNode = new ModelItemTreeNode( testCase, suiteNode, getTreeModel() );
				suiteNode.add( caseNode );
				for( WsdlTestStep step : testCase.getTestStepList() )
					caseNode.add( new ModelItemTreeNode( step, caseNode, getTreeModel() ) );
			}
		}
	}

	protected void add( SoapUITreeNode child )
	{
		children.add( child );
	}

	@Override
	public int getChildCount()
	{
		return children.size();
	}

	@Override
	public SoapUITreeNode getChildNode( int index )
	{
		return children.get( index );
	}

	@Override
	public int getIndexOfChild( Object child )
	{
		return children.indexOf( child );
	}

	/**
	 * Projects are the children of the tree's root.
	 */
	@Override
	public SoapUITreeNode getParentTreeNode()
	{
		// Null until a root has been set on the model.
		return getTreeModel().getRoot();
	}

	@Override
	public void release()
	{
		children.forEach( SoapUITreeNode::release );
	}
}
