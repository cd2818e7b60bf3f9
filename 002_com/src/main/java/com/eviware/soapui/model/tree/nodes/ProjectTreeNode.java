package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.ModelItem;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The navigator node of a project: its APIs, then its test suites with their test cases and test
 * steps. The nodes are a snapshot of the model; refresh builds them again.
 */
public class ProjectTreeNode extends ModelItemTreeNode
{
	public ProjectTreeNode( WsdlProject project )
	{
		super( project );
		refresh();
	}

	public WsdlProject getProject()
	{
		return ( WsdlProject )getModelItem();
	}

	public void refresh()
	{
		removeAllChildren();
		addChildren( getProject() );
	}

	protected void addChildren( WsdlProject project )
	{
		for( AbstractInterface<?, ?> iface : project.getInterfaceList() )
			add( new ModelItemTreeNode( iface ) );
		for( WsdlTestSuite testSuite : project.getTestSuiteList() )
		{
			ModelItemTreeNode suiteNode = new ModelItemTreeNode( testSuite );
			add( suiteNode );
			for( WsdlTestCase testCase : testSuite.getTestCaseList() )
			{
				ModelItemTreeNode caseNode = new ModelItemTreeNode( testCase );
				suiteNode.add( caseNode );
				for( WsdlTestStep step : testCase.getTestStepList() )
					caseNode.add( new ModelItemTreeNode( step ) );
			}
		}
	}
}

/**
 * A tree node showing a model item by its name.
 */
class ModelItemTreeNode extends DefaultMutableTreeNode
{
	ModelItemTreeNode( ModelItem modelItem )
	{
		super( modelItem );
	}

	ModelItem getModelItem()
	{
		return ( ModelItem )getUserObject();
	}

	@Override
	public String toString()
	{
		return getModelItem().getName();
	}
}
