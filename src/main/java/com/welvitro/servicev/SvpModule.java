/*
 * Registers the desktop virtualization module and its Guice bindings, then builds its GUI: a list
 * of projects, each followed by its virts, a detail area on the right, and an inspector below the
 * detail view. The list, the model-item list and the editor cache stay aligned by refresh, which
 * listeners schedule again on the Swing thread whenever a virt is added, removed or renamed.
 * Selecting a row shows a cached editor and posts the navigator selection. The nested feed class
 * receives response events from the event bus and adds each exchange to the log table of one local
 * virt.
 */
package com.welvitro.servicev;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.project.ProjectListener;
import com.eviware.soapui.model.support.ProjectListenerAdapter;
import com.eviware.soapui.model.tree.nodes.support.MockServicesModelItem;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.virt.LocalVirtItem;
import com.welvitro.servicev.core.virt.http.LocalHttpVirtItem;
import com.welvitro.servicev.event.SvpOnResponseMessage;
import com.welvitro.servicev.provider.HttpLocalVirtResourcesProvider;
import com.welvitro.servicev.provider.JdbcLocalVirtResourcesProvider;
import com.welvitro.servicev.provider.JmsLocalVirtResourcesProvider;
import com.welvitro.servicev.provider.TcpLocalVirtResourcesProvider;
import com.welvitro.servicev.view.virt.log.table.VirtTransactionLogTableView;
import com.google.inject.Inject;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.core.module.support.PrivateReadyApiModule;
import com.welvitro.ready.core.module.support.SimpleModuleGui;
import com.welvitro.ready.ui.actions.file.QuickCreateVirtAction;
import com.welvitro.servicev.action.SvpModuleActionListBuilder;
import com.welvitro.servicev.view.virt.behavior.VirtBehaviorView;
import com.welvitro.servicev.provider.LocalVirtResourcesProvider;
import com.welvitro.servicev.provider.RemoteVirtResourcesProvider;
import com.welvitro.servicev.utils.VirtSelectionModel;
import com.welvitro.servicev.view.ServiceInspectorFactoryImpl;
import com.welvitro.servicev.view.ServiceVInspectorFactory;
import com.welvitro.servicev.view.SvpViewFactory;
import com.welvitro.servicev.view.SvpViewFactoryImpl;
import com.welvitro.servicev.core.virt.custom.LocalJmsVirtItem;
import com.welvitro.servicev.core.virt.jdbc.LocalJdbcVirtItem;
import com.welvitro.servicev.core.virt.tcp.LocalTcpVirtItem;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.Releasable;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

/**
 * The virtualization module of the desktop (licensed as ServiceV): the virtual services of the
 * workspace's projects and the quick-create action for a new virt.
 */
public final class SvpModule extends PrivateReadyApiModule
{
	/**
	 * The module id is taken from the ServiceV module type, so it matches the id used elsewhere
	 * for that type.
	 */
	public static final String ID = ModuleType.SERVICE_V.getId();
	/**
	 * The name of the action group whose actions fill the module toolbar in buildUI.
	 */
	static final String TOOLBAR_ACTIONS = "SvpModuleTopLevelToolsActions";

	public SvpModule()
	{
		super( ID, "Virtualization", 30, SvpModuleGui.class );
	}

	/**
	 * The module's views and inspectors come from the factories; the module GUI is the host their
	 * inspectors show in.
	 */
	@Override
	protected void configure()
	{
		super.configure();
		// Binding InspectorHost to the singleton GUI class means anything that asks for a host
		// gets this same GUI instance.
		bind( SvpModuleGui.class ).in( Singleton.class );
		bind( InspectorHost.class ).to( SvpModuleGui.class );
		bind( SvpViewFactory.class ).to( SvpViewFactoryImpl.class );
		bind( ServiceVInspectorFactory.class ).to( ServiceInspectorFactoryImpl.class ).in( Singleton.class );
		// Set binders for the same type add to one set, so each provider class ends up in both the
		// local and the remote provider sets, four of each.
		Multibinder.newSetBinder( binder(), LocalVirtResourcesProvider.class ).addBinding().to( HttpLocalVirtResourcesProvider.class );
		Multibinder.newSetBinder( binder(), RemoteVirtResourcesProvider.class ).addBinding().to( HttpLocalVirtResourcesProvider.class );
		Multibinder.newSetBinder( binder(), LocalVirtResourcesProvider.class ).addBinding().to( JmsLocalVirtResourcesProvider.class );
		Multibinder.newSetBinder( binder(), RemoteVirtResourcesProvider.class ).addBinding().to( JmsLocalVirtResourcesProvider.class );
		Multibinder.newSetBinder( binder(), LocalVirtResourcesProvider.class ).addBinding().to( JdbcLocalVirtResourcesProvider.class );
		Multibinder.newSetBinder( binder(), RemoteVirtResourcesProvider.class ).addBinding().to( JdbcLocalVirtResourcesProvider.class );
		Multibinder.newSetBinder( binder(), LocalVirtResourcesProvider.class ).addBinding().to( TcpLocalVirtResourcesProvider.class );
		Multibinder.newSetBinder( binder(), RemoteVirtResourcesProvider.class ).addBinding().to( TcpLocalVirtResourcesProvider.class );
	}

	public static class SvpModuleGui extends SimpleModuleGui implements InspectorHost
	{
		private final Workspace workspace;
		private final SoapUIVirtFactory virtFactory;
		private final SvpViewFactory viewFactory;
		/**
		 * One model for the GUI, handed to every project's VirtServer area that is built.
		 */
		private final VirtSelectionModel selectionModel = new VirtSelectionModel();
		/**
		 * Parallel to listedVirts: row i of the list shows item i of listedVirts, which is how
		 * selection indexes are turned into model items.
		 */
		private final DefaultListModel<String> virts = new DefaultListModel<>();
		// the projects, each followed by its virts
		private final List<ModelItem> listedVirts = new ArrayList<>();
		// one view per project or virt: its panels listen to the virt for good
		private final Map<ModelItem, JComponent> virtEditors = new HashMap<>();
		private final JSplitPane split = new JSplitPane();
		// the selected project's or virt's views, over the inspector of what is picked in them
		private final JSplitPane detailSplit = new JSplitPane( JSplitPane.VERTICAL_SPLIT );
		/**
		 * Kept so that it can be released when replaced or hidden.
		 */
		private InspectorPanel shownInspector;
		private JList<String> list;
		/**
		 * Rename events can arrive off the Swing thread, so refresh is always posted onto it.
		 */
		private final PropertyChangeListener renameListener = e -> SwingUtilities.invokeLater( this::refresh );
		private final ProjectListener virtsListener = new ProjectListenerAdapter()
		{
			@Override
			public void mockServiceAdded( GenericMockService<?, ?> mockService )
			{
				SwingUtilities.invokeLater( SvpModuleGui.this::refresh );
			}

			@Override
			public void mockServiceRemoved( GenericMockService<?, ?> mockService )
			{
				SwingUtilities.invokeLater( SvpModuleGui.this::refresh );
			}
		};

		@Inject
		public SvpModuleGui( Workspace workspace, SoapUIVirtFactory virtFactory, SvpViewFactory viewFactory )
		{
			super( "Service virtualization" );
			this.workspace = workspace;
			this.virtFactory = virtFactory;
			this.viewFactory = viewFactory;
		}

		@Override
		protected JComponent buildUI()
		{
			JToolBar toolbar = new JToolBar();
			toolbar.setFloatable( false );
			toolbar.add( new JButton( new QuickCreateVirtAction() ) );
			// the module's toolbar group: start/stop, save, new virt and operation, deploy, ...
			ActionList toolbarActions = ActionListBuilder.buildToolbarActions( TOOLBAR_ACTIONS );
			// Each action in the group gets a toolbar button, in group order, after the
			// quick-create button.
			for( int i = 0; i < toolbarActions.getActionCount(); i++ )
				toolbar.add( new JButton( toolbarActions.getActionAt( i ) ) );
			JPanel panel = new JPanel( new BorderLayout() );
			panel.add( toolbar, BorderLayout.NORTH );
			list = new JList<>( virts );
			// This listener also runs for adjusting events, so the detail view follows the
			// selection as it is dragged.
			list.addListSelectionListener( e -> showSelected( list.getSelectedIndex() ) );
			// the selected virt, or a selected project's virts node, is the navigator selection the
			// toolbar follows; a virt's context menu comes from the module's action lists
			list.addListSelectionListener( e -> {
				// Bounds are checked because the list can briefly hold a different number of rows
				// than listedVirts while it is being rebuilt.
				if( !e.getValueIsAdjusting() && list.getSelectedIndex() >= 0 && list.getSelectedIndex() < listedVirts.size() )
				{
					ModelItem selected = listedVirts.get( list.getSelectedIndex() );
					// A project row is posted as its virtual-services node, so the toolbar acts on
					// the project's virts and not on the project itself.
					if( selected instanceof WsdlProjectPro project )
						selected = new MockServicesModelItem( "Virtual services", null, project );
					EventBus.getEventBus().post( new ModelItemSelectionMessage( selected, this ) );
				}
			} );
			list.addMouseListener( new MouseAdapter()
			{
				@Override
				public void mousePressed( MouseEvent e )
				{
					showContextMenu( e );
				}

				@Override
				public void mouseReleased( MouseEvent e )
				{
					showContextMenu( e );
				}

				// Called on both press and release because platforms differ on which of the two
				// events is the popup trigger.
				private void showContextMenu( MouseEvent e )
				{
					int index = list.locationToIndex( e.getPoint() );
					// Only virt rows get a context menu; a project row or a click below the last
					// row gets none.
					if( e.isPopupTrigger() && index >= 0 && index < listedVirts.size() && listedVirts.get( index ) instanceof GenericMockService )
					{
						// Selecting the row first makes the selection listeners show and post it
						// before the menu opens.
						list.setSelectedIndex( index );
						ActionListBuilder.buildPopup( new SvpModuleActionListBuilder().buildActionList( listedVirts.get( index ) ) )
								.show( list, e.getX(), e.getY() );
					}
				}
			} );
			split.setLeftComponent( new JScrollPane( list ) );
			split.setRightComponent( new JPanel() );
			panel.add( split, BorderLayout.CENTER );
			// Runs last, after the list exists, so the first refresh can also restore a selection.
			refresh();
			return panel;
		}

		/**
		 * Lists each project, then its virts as "project / virt", and keeps what was selected. The
		 * list is read again when a listed project gets or loses a virt or a virt is renamed.
		 */
		void refresh()
		{
			// The list is null before buildUI runs; the selected item is captured here because
			// clearing the model drops the selection.
			ModelItem selected = list == null || list.getSelectedIndex() < 0 ? null : listedVirts.get( list.getSelectedIndex() );
			virts.clear();
			listedVirts.clear();
			for( Project project : workspace.getProjectList() )
			{
				if( project instanceof WsdlProjectPro pro )
				{
					// Removing before adding keeps exactly one registration per project however
					// often refresh runs.
					pro.removeProjectListener( virtsListener );
					pro.addProjectListener( virtsListener );
					listedVirts.add( project );
					virts.addElement( project.getName() );
					for( GenericMockService virt : pro.getAllMockServices().values() )
					{
						// Each virt likewise gets the rename listener once; a rename posts another
						// refresh that relabels its row.
						virt.removePropertyChangeListener( ModelItem.NAME_PROPERTY, renameListener );
						virt.addPropertyChangeListener( ModelItem.NAME_PROPERTY, renameListener );
						listedVirts.add( virt );
						virts.addElement( project.getName() + " / " + virt.getName() );
					}
				}
			}
			// Drops cached editors of projects or virts that are no longer listed, so a removed
			// virt's editor is built afresh if it returns.
			virtEditors.keySet().retainAll( listedVirts );
			if( list != null )
				list.setSelectedIndex( listedVirts.indexOf( selected ) );
		}

		/**
		 * Shows beside the list the selected project's virts and VirtServers, or the selected virt's
		 * desktop panel.
		 */
		void showSelected( int index )
		{
			// The divider position is saved and set back after the swap, so changing the
			// right-hand component keeps the width the user chose.
			int divider = split.getDividerLocation();
			if( index < 0 || index >= listedVirts.size() )
				split.setRightComponent( new JPanel() );
			else
			{
				// Each project or virt builds its editor once; later selections reuse the cached
				// component.
				detailSplit.setTopComponent( virtEditors.computeIfAbsent( listedVirts.get( index ), this::buildVirtEditor ) );
				// Switching rows removes any inspector from the bottom of the detail view.
				detailSplit.setBottomComponent( null );
				detailSplit.setBorder( null );
				split.setRightComponent( detailSplit );
			}
			split.setDividerLocation( divider );
		}

		JComponent buildVirtEditor( ModelItem modelItem )
		{
			// A project shows two tabs, its virtual services and its VirtServers.
			if( modelItem instanceof WsdlProjectPro project )
			{
				JTabbedPane views = new JTabbedPane();
				views.addTab( "Virtual services", viewFactory.createProjectVirtsView( project ) );
				views.addTab( "VirtServers", viewFactory.createVirtServerArea( project, selectionModel ) );
				return views;
			}
			GenericMockService virt = ( GenericMockService )modelItem;
			// Only SvpMockService virts are looked up in the virt factory; any other virt gets a
			// null item and the Behavior editor at the end.
			LocalVirtItem<?> item = virt instanceof SvpMockService ? virtFactory.getLocalVirtItem( ( SvpMockService )virt ) : null;
			// The item type chooses the desktop panel: HTTP, JMS, JDBC or TCP, checked in that
			// order.
			if( item instanceof LocalHttpVirtItem http )
				return viewFactory.createHttpLocalVirtDesktopPanel( http );
			if( item instanceof LocalJmsVirtItem jms )
				return viewFactory.createLocalJmsVirtDesktopPanel( jms );
			if( item instanceof LocalJdbcVirtItem jdbc )
				return viewFactory.createLocalJdbcVirtDesktopPanel( jdbc );
			if( item instanceof LocalTcpVirtItem tcp )
				return viewFactory.createLocalTcpVirtDesktopPanel( tcp );
			JTabbedPane editor = new JTabbedPane();
			editor.addTab( "Behavior", new VirtBehaviorView( virt.getConstraints() ) );
			return editor;
		}

		@Override
		public boolean canDisplay( Object item )
		{
			// Only virts of WsdlProjectPro projects can be shown, because refresh lists only those
			// projects.
			return item instanceof GenericMockService && ( ( GenericMockService<?, ?> )item ).getProject() instanceof WsdlProjectPro;
		}

		/**
		 * Selects the virt in the list, which shows its desktop panel, and returns that panel.
		 */
		@Override
		public Object display( Object item )
		{
			// Called before the list is used, because the list field is set only in buildUI.
			getComponent();
			refresh();
			list.setSelectedIndex( listedVirts.indexOf( item ) );
			// Selecting the row built and cached the editor, which is returned here; an item that
			// is not listed gives null.
			return virtEditors.get( item );
		}

		@Override
		public void showInspector( InspectorPanel inspectorPanel )
		{
			// Any earlier inspector is released before the new one takes its place.
			hideInspector();
			shownInspector = inspectorPanel;
			detailSplit.setBottomComponent( inspectorPanel.getComponent() );
			// The top view gets 60% of any extra height when the split pane is resized.
			detailSplit.setResizeWeight( 0.6 );
		}

		@Override
		public void hideInspector()
		{
			// Only inspectors that are Releasable are released; others are simply dropped.
			if( shownInspector instanceof Releasable )
				( ( Releasable )shownInspector ).release();
			shownInspector = null;
			detailSplit.setBottomComponent( null );
		}

		@Override
		public void activate()
		{
			super.activate();
			// Refreshes on each activation, so the list reflects projects opened or closed while
			// the module was not shown.
			refresh();
		}

		@Override
		protected List<JMenu> buildMenus()
		{
			// The module menu holds only the quick-create action.
			JMenu menu = new JMenu( "Virtualization" );
			menu.add( new QuickCreateVirtAction() );
			List<JMenu> menus = new ArrayList<>();
			menus.add( menu );
			return menus;
		}
	}

	/**
	 * Adds each exchange a local run of the virt answers to its transaction log table, whichever
	 * runner (a new one each start) answered it.
	 */
	public static class LocalTransactionLogFeed
	{
		/**
		 * Matched by virt ID against each response, so the feed keeps working across restarts that
		 * create a new runner.
		 */
		private final LocalVirtItem<?> item;
		private final VirtTransactionLogTableView log;

		public LocalTransactionLogFeed( LocalVirtItem<?> item, VirtTransactionLogTableView log )
		{
			this.item = item;
			this.log = log;
			// Registered on construction, so the feed starts receiving responses as soon as it is
			// built.
			EventBus.getEventBus().register( this );
		}

		@Handler
		public void handleVirtResponse( SvpOnResponseMessage<?> message )
		{
			// HTTP: the exchange; JMS: the message route; JDBC, TCP: the mock result's exchange
			com.eviware.soapui.model.iface.MessageContainer container = message.getMessageContainer();
			// Every response on the bus reaches this handler; those with no message container or
			// from another virt are skipped.
			if( container != null && item.getVirtID().equals( message.getVirtRunner().getVirt().getVirtID() ) )
				SwingUtilities.invokeLater( () -> log.addRow( container ) );
		}
	}
}
