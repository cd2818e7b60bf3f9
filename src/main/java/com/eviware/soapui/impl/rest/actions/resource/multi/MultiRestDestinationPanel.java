package com.eviware.soapui.impl.rest.actions.resource.multi;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.support.UISupport;

/**
 * The destination tree of the multi copy and move dialogs of REST methods, requests and
 * resources: the workspace's projects with their REST services and resources, and the resources'
 * methods when requests are copied. The source resources (and what is below them) are left out,
 * so a resource is never copied into itself. The chosen destination is kept by id and looked up
 * again in the workspace when the dialog copies.
 */
public class MultiRestDestinationPanel
{
	/**
	 * What a copy goes into: a resource (methods, resources) or a method (requests).
	 */
	public enum GENERATE_NAME_LEVEL
	{
		REST_RESOURCE_LEVEL, REST_METHOD_LEVEL
	}

	/**
	 * The kind of the chosen destination.
	 */
	public enum REST_RESOURCE_SPECIAL_NODE_TYPE
	{
		TARGET_SERVICE, TARGET_RESOURCE, TARGET_METHOD
	}

	private final boolean showMethods;
	private final boolean serviceAsTarget;
	private final Set<String> sourceResourceIds = new HashSet<>();
	private JTree tree;
	private String selectedId;
	private REST_RESOURCE_SPECIAL_NODE_TYPE selectedType;

	/**
	 * @param showMethods     whether methods are shown and are the destinations (copies of
	 *                        requests)
	 * @param serviceAsTarget whether a service may be the destination (copies of resources)
	 */
	public MultiRestDestinationPanel( boolean showMethods, boolean serviceAsTarget )
	{
		this.showMethods = showMethods;
		this.serviceAsTarget = serviceAsTarget;
	}

	public void addSourceResourceId( String id )
	{
		sourceResourceIds.add( id );
	}

	/**
	 * The tree of the workspace of the first source item, with the source's parent (its resource,
	 * method or service) chosen at first.
	 */
	public JPanel createHelperDestinationPanel( List<?> sourceItems )
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode( "Projects" );
		ModelItem first = sourceItems.isEmpty() ? null : ( ModelItem )sourceItems.get( 0 );
		WsdlProject sourceProject = first == null ? null : ModelSupport.getModelItemProject( first );
		WorkspaceImpl workspace = sourceProject == null ? null : sourceProject.getWorkspace();
		if( workspace != null )
		{
			for( WsdlProject project : workspace.getProjectList() )
				root.add( projectNode( project ) );
		}
		else if( sourceProject != null )
			root.add( projectNode( sourceProject ) );

		tree = new JTree( new DefaultTreeModel( root ) );
		tree.setRootVisible( false );
		tree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
		tree.setCellRenderer( new NameRenderer() );
		tree.addTreeSelectionListener( e -> select( tree.getSelectionPath() == null ? null : ( ( DefaultMutableTreeNode )tree
				.getSelectionPath().getLastPathComponent() ).getUserObject() ) );
		for( int i = 0; i < tree.getRowCount(); i++ )
			tree.expandRow( i );

		if( first instanceof RestMethod )
			setDestinationObject( ( ( RestMethod )first ).getResource() );
		else if( first instanceof RestRequest )
			setDestinationObject( ( ( RestRequest )first ).getRestMethod() );
		else if( first instanceof RestResource )
		{
			RestResource parent = ( ( RestResource )first ).getParentResource();
			setDestinationObject( parent != null ? parent : ( ( RestResource )first ).getService() );
		}

		JPanel panel = new JPanel( new BorderLayout() );
		panel.add( new JScrollPane( tree ) );
		return panel;
	}

	private DefaultMutableTreeNode projectNode( WsdlProject project )
	{
		DefaultMutableTreeNode node = new DefaultMutableTreeNode( project );
		for( AbstractInterface<?, ?> iface : project.getInterfaceList() )
		{
			if( iface instanceof AbstractRestService )
			{
				DefaultMutableTreeNode serviceNode = new DefaultMutableTreeNode( iface );
				for( RestResource resource : ( ( AbstractRestService )iface ).getResourceList() )
					addResourceNode( serviceNode, resource );
				node.add( serviceNode );
			}
		}
		return node;
	}

	private void addResourceNode( DefaultMutableTreeNode parent, RestResource resource )
	{
		if( sourceResourceIds.contains( resource.getId() ) )
			return;
		DefaultMutableTreeNode node = new DefaultMutableTreeNode( resource );
		if( showMethods )
		{
			for( RestMethod method : resource.getRestMethodList() )
				node.add( new DefaultMutableTreeNode( method ) );
		}
		for( RestResource child : resource.getChildResourceList() )
			addResourceNode( node, child );
		parent.add( node );
	}

	private void select( Object item )
	{
		selectedType = null;
		selectedId = null;
		if( item instanceof AbstractRestService )
			selectedType = REST_RESOURCE_SPECIAL_NODE_TYPE.TARGET_SERVICE;
		else if( item instanceof RestResource )
			selectedType = REST_RESOURCE_SPECIAL_NODE_TYPE.TARGET_RESOURCE;
		else if( item instanceof RestMethod )
			selectedType = REST_RESOURCE_SPECIAL_NODE_TYPE.TARGET_METHOD;
		if( selectedType != null )
			selectedId = ( ( ModelItem )item ).getId();
	}

	/**
	 * Chooses the node of the model item as the destination; an item the tree does not show leaves
	 * the choice as it was.
	 */
	public void setDestinationObject( Object item )
	{
		if( tree == null )
			return;
		DefaultMutableTreeNode root = ( DefaultMutableTreeNode )tree.getModel().getRoot();
		for( java.util.Enumeration<?> nodes = root.depthFirstEnumeration(); nodes.hasMoreElements(); )
		{
			DefaultMutableTreeNode node = ( DefaultMutableTreeNode )nodes.nextElement();
			if( node.getUserObject() == item )
			{
				TreePath path = new TreePath( node.getPath() );
				tree.setSelectionPath( path );
				tree.scrollPathToVisible( path );
				select( item );
				return;
			}
		}
	}

	public REST_RESOURCE_SPECIAL_NODE_TYPE getSelectedResourceType()
	{
		return selectedType;
	}

	/**
	 * Checks that a destination of the level is chosen (for resources a service will do when the
	 * panel allows services); otherwise tells the user under the title and returns false. The
	 * copies' names are made by the dialogs.
	 */
	public boolean generateNewNodeNames( GENERATE_NAME_LEVEL level, WorkspaceImpl workspace, String title )
	{
		boolean fits = level == GENERATE_NAME_LEVEL.REST_METHOD_LEVEL ? selectedType == REST_RESOURCE_SPECIAL_NODE_TYPE.TARGET_METHOD
				: selectedType == REST_RESOURCE_SPECIAL_NODE_TYPE.TARGET_RESOURCE
						|| ( serviceAsTarget && selectedType == REST_RESOURCE_SPECIAL_NODE_TYPE.TARGET_SERVICE );
		if( !fits || find( workspace ) == null )
		{
			UISupport.showErrorMessage( title + ": choose a "
					+ ( level == GENERATE_NAME_LEVEL.REST_METHOD_LEVEL ? "REST method" : serviceAsTarget ? "REST service or resource"
							: "REST resource" ) + " as destination" );
			return false;
		}
		return true;
	}

	private ModelItem find( WorkspaceImpl workspace )
	{
		if( selectedId == null )
			return null;
		DefaultMutableTreeNode root = ( DefaultMutableTreeNode )tree.getModel().getRoot();
		if( workspace != null )
			return ModelSupport.findModelItemById( workspace.getProjectList(), selectedId );
		for( int i = 0; i < root.getChildCount(); i++ )
		{
			ModelItem found = ModelSupport.findModelItemById( selectedId,
					( ModelItem )( ( DefaultMutableTreeNode )root.getChildAt( i ) ).getUserObject() );
			if( found != null )
				return found;
		}
		return null;
	}

	public RestMethod getRealTargetMethod( WorkspaceImpl workspace )
	{
		ModelItem item = find( workspace );
		return item instanceof RestMethod ? ( RestMethod )item : null;
	}

	public RestResource getRealTargetResource( WorkspaceImpl workspace )
	{
		ModelItem item = find( workspace );
		return item instanceof RestResource ? ( RestResource )item : null;
	}

	public AbstractRestService getRealTargetService( WorkspaceImpl workspace )
	{
		ModelItem item = find( workspace );
		return item instanceof AbstractRestService ? ( AbstractRestService )item : null;
	}

	private static class NameRenderer extends DefaultTreeCellRenderer
	{
		@Override
		public Component getTreeCellRendererComponent( JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus )
		{
			Object item = ( ( DefaultMutableTreeNode )value ).getUserObject();
			String text = item instanceof RestResource ? ( ( RestResource )item ).getName() + " ["
					+ ( ( RestResource )item ).getPath() + "]" : item instanceof ModelItem ? ( ( ModelItem )item ).getName()
					: String.valueOf( item );
			return super.getTreeCellRendererComponent( tree, text, selected, expanded, leaf, row, hasFocus );
		}
	}
}
