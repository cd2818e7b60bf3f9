package com.welvitro.servicev;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.ready.core.ThreadPools;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.servicev.controller.virt.dialog.CreateVirtServerDialog;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.virt.LocalVirtItem;
import com.welvitro.servicev.core.virt.VirtServerItem;
import com.welvitro.servicev.core.virt.http.LocalHttpVirtItem;
import com.welvitro.servicev.event.http.SvpOnHttpResponseMessage;
import com.welvitro.servicev.provider.HttpLocalVirtResourcesProvider;
import com.welvitro.servicev.server.proxy.SvpServerProxy;
import com.welvitro.servicev.view.virt.VirtServerActivityLogView;
import com.welvitro.servicev.view.virt.log.HttpVirtTransactionLogAdaptor;
import com.welvitro.servicev.view.virt.log.table.VirtTransactionLogTableView;
import com.welvitro.servicev.view.virt.log.virtserver.table.VirtServerTransactionLogTableView;
import com.google.inject.Inject;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.core.module.support.PrivateReadyApiModule;
import com.welvitro.ready.core.module.support.SimpleModuleGui;
import com.welvitro.ready.ui.actions.file.QuickCreateVirtAction;
import com.welvitro.servicev.action.SvpModuleActionListBuilder;
import com.welvitro.servicev.view.virt.behavior.VirtBehaviorView;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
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
	public static final String ID = ModuleType.SERVICE_V.getId();
	static final String TOOLBAR_ACTIONS = "SvpModuleTopLevelToolsActions";

	public SvpModule()
	{
		super( ID, "Virtualization", 30, SvpModuleGui.class );
	}

	public static class SvpModuleGui extends SimpleModuleGui implements InspectorHost
	{
		private final Workspace workspace;
		private final SvpEngine svpEngine;
		private final SoapUIVirtFactory virtFactory;
		private final DefaultListModel<String> virts = new DefaultListModel<>();
		private final List<GenericMockService> listedVirts = new ArrayList<>();
		// one editor per virt (behaviour, local transaction log): its panels listen to the virt for good
		private final Map<GenericMockService, JTabbedPane> virtEditors = new HashMap<>();
		private final JSplitPane split = new JSplitPane();
		// the selected virt's editor or a VirtServer's views, over the inspector of the message picked in a log
		private final JSplitPane detailSplit = new JSplitPane( JSplitPane.VERTICAL_SPLIT );
		private final Map<String, JTabbedPane> servers = new HashMap<>();

		@Inject
		public SvpModuleGui( Workspace workspace, SvpEngine svpEngine, SoapUIVirtFactory virtFactory )
		{
			super( "Service virtualization" );
			this.workspace = workspace;
			this.svpEngine = svpEngine;
			this.virtFactory = virtFactory;
		}

		@Override
		protected JComponent buildUI()
		{
			JToolBar toolbar = new JToolBar();
			toolbar.setFloatable( false );
			toolbar.add( new JButton( new QuickCreateVirtAction() ) );
			toolbar.add( new JButton( new AddVirtServerAction() ) );
			// the module's toolbar group: start/stop, save, new virt and operation, deploy, ...
			ActionList toolbarActions = ActionListBuilder.buildToolbarActions( TOOLBAR_ACTIONS );
			for( int i = 0; i < toolbarActions.getActionCount(); i++ )
				toolbar.add( new JButton( toolbarActions.getActionAt( i ) ) );
			JPanel panel = new JPanel( new BorderLayout() );
			panel.add( toolbar, BorderLayout.NORTH );
			JList<String> list = new JList<>( virts );
			list.addListSelectionListener( e -> showBehavior( list.getSelectedIndex() ) );
			// the selected virt is the navigator selection the toolbar follows; its context menu
			// comes from the module's action lists
			list.addListSelectionListener( e -> {
				if( !e.getValueIsAdjusting() && list.getSelectedIndex() >= 0 && list.getSelectedIndex() < listedVirts.size() )
					EventBus.getEventBus().post( new ModelItemSelectionMessage( listedVirts.get( list.getSelectedIndex() ), this ) );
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

				private void showContextMenu( MouseEvent e )
				{
					int index = list.locationToIndex( e.getPoint() );
					if( e.isPopupTrigger() && index >= 0 && index < listedVirts.size() )
					{
						list.setSelectedIndex( index );
						ActionListBuilder.buildPopup( new SvpModuleActionListBuilder().buildActionList( listedVirts.get( index ) ) )
								.show( list, e.getX(), e.getY() );
					}
				}
			} );
			split.setLeftComponent( new JScrollPane( list ) );
			split.setRightComponent( new JPanel() );
			panel.add( split, BorderLayout.CENTER );
			refresh();
			return panel;
		}

		/**
		 * Lists the virts as "project / virt".
		 */
		void refresh()
		{
			virts.clear();
			listedVirts.clear();
			for( Project project : workspace.getProjectList() )
			{
				if( project instanceof WsdlProjectPro )
				{
					for( GenericMockService virt : ( ( WsdlProjectPro )project ).getAllMockServices().values() )
					{
						listedVirts.add( virt );
						virts.addElement( project.getName() + " / " + virt.getName() );
					}
				}
			}
		}

		/**
		 * Shows the editor of the selected virt beside the list: its behaviour (server capacity,
		 * network, errors) and, for a SOAP or REST virt, the transaction log of its local runs.
		 */
		void showBehavior( int index )
		{
			int divider = split.getDividerLocation();
			if( index < 0 || index >= listedVirts.size() )
				split.setRightComponent( new JPanel() );
			else
			{
				detailSplit.setTopComponent( virtEditors.computeIfAbsent( listedVirts.get( index ), this::buildVirtEditor ) );
				detailSplit.setBottomComponent( null );
				detailSplit.setBorder( null );
				split.setRightComponent( detailSplit );
			}
			split.setDividerLocation( divider );
		}

		JTabbedPane buildVirtEditor( GenericMockService virt )
		{
			JTabbedPane editor = new JTabbedPane();
			editor.addTab( "Behavior", new VirtBehaviorView( virt.getConstraints() ) );
			LocalVirtItem<?> item = virt instanceof SvpMockService ? virtFactory.getLocalVirtItem( ( SvpMockService )virt ) : null;
			if( item instanceof LocalHttpVirtItem )
			{
				VirtTransactionLogTableView log = new VirtTransactionLogTableView( this, svpEngine, item, new HttpVirtTransactionLogAdaptor() );
				editor.addTab( "Transaction Log", log );
				// the editor keeps the item (the factory holds it weakly) and the feed (the bus too)
				editor.putClientProperty( LocalTransactionLogFeed.class, new LocalTransactionLogFeed( item, log ) );
			}
			return editor;
		}

		/**
		 * Asks for a VirtServer's name and URL and shows its transaction log and activity log in
		 * place of the virt's behaviour; the same URL is connected once.
		 */
		private class AddVirtServerAction extends AbstractAction
		{
			AddVirtServerAction()
			{
				super( "Add VirtServer..." );
			}

			@Override
			public void actionPerformed( java.awt.event.ActionEvent event )
			{
				CreateVirtServerDialog dialog = new CreateVirtServerDialog();
				dialog.setVisible( true );
				if( !dialog.isOkClick() )
					return;
				if( dialog.getServerHost() == null || dialog.getServerHost().trim().isEmpty() )
				{
					UISupport.showErrorMessage( "Enter the URL of the VirtServer" );
					return;
				}
				showVirtServer( new VirtServerItem( dialog.getServerName(), dialog.getServerHost().trim() ) );
			}
		}

		/**
		 * One set of views per server URL: the transaction log view polls its server for as long
		 * as the program runs, so it is made once.
		 */
		void showVirtServer( VirtServerItem server )
		{
			JTabbedPane views = servers.get( server.getUrl() );
			if( views == null )
			{
				SvpServerProxy proxy;
				try
				{
					proxy = new SvpServerProxy( server.getUrl(), false );
				}
				catch( java.security.GeneralSecurityException | RuntimeException e )
				{
					// the client asks the server for its login when made: an unreachable server fails here
					UISupport.showErrorMessage( "Cannot connect to the VirtServer at " + server.getUrl() + ": " + e.getMessage() );
					return;
				}
				views = new JTabbedPane();
				views.addTab( "Transaction log", new VirtServerTransactionLogTableView( this, ThreadPools.getThreadPool(), proxy,
						Set.of( new HttpLocalVirtResourcesProvider() ) ) );
				views.addTab( "Activity log", new VirtServerActivityLogView( proxy, ThreadPools.getThreadPool() ) );
				servers.put( server.getUrl(), views );
			}
			detailSplit.setTopComponent( views );
			detailSplit.setBottomComponent( null );
			detailSplit.setBorder( javax.swing.BorderFactory.createTitledBorder( server.getName() + " (" + server.getUrl() + ")" ) );
			int divider = split.getDividerLocation();
			split.setRightComponent( detailSplit );
			split.setDividerLocation( divider );
		}

		@Override
		public void showInspector( InspectorPanel inspectorPanel )
		{
			detailSplit.setBottomComponent( inspectorPanel.getComponent() );
			detailSplit.setResizeWeight( 0.6 );
		}

		@Override
		public void hideInspector()
		{
			detailSplit.setBottomComponent( null );
		}

		@Override
		public void activate()
		{
			super.activate();
			refresh();
		}

		@Override
		protected List<JMenu> buildMenus()
		{
			JMenu menu = new JMenu( "Virtualization" );
			menu.add( new QuickCreateVirtAction() );
			menu.add( new AddVirtServerAction() );
			List<JMenu> menus = new ArrayList<>();
			menus.add( menu );
			return menus;
		}
	}

	/**
	 * Adds each exchange a local run of the virt answers to its transaction log table, whichever
	 * runner (a new one each start) answered it.
	 */
	static class LocalTransactionLogFeed
	{
		private final LocalVirtItem<?> item;
		private final VirtTransactionLogTableView log;

		LocalTransactionLogFeed( LocalVirtItem<?> item, VirtTransactionLogTableView log )
		{
			this.item = item;
			this.log = log;
			EventBus.getEventBus().register( this );
		}

		@Handler
		public void handleHttpVirtResponse( SvpOnHttpResponseMessage message )
		{
			if( message.getMessageExchange() != null && item.getVirtID().equals( message.getVirtRunner().getVirt().getVirtID() ) )
				SwingUtilities.invokeLater( () -> log.addRow( message.getMessageExchange() ) );
		}
	}
}
