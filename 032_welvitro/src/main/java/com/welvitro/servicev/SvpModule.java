package com.welvitro.servicev;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.google.inject.Inject;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.core.module.support.PrivateReadyApiModule;
import com.welvitro.ready.core.module.support.SimpleModuleGui;
import com.welvitro.ready.ui.actions.file.QuickCreateVirtAction;
import com.welvitro.servicev.view.virt.behavior.VirtBehaviorView;

import java.awt.BorderLayout;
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
import javax.swing.JToolBar;

/**
 * The virtualization module of the desktop (licensed as ServiceV): the virtual services of the
 * workspace's projects and the quick-create action for a new virt.
 */
public final class SvpModule extends PrivateReadyApiModule
{
	public static final String ID = ModuleType.SERVICE_V.getId();

	public SvpModule()
	{
		super( ID, "Virtualization", 30, SvpModuleGui.class );
	}

	public static class SvpModuleGui extends SimpleModuleGui
	{
		private final Workspace workspace;
		private final DefaultListModel<String> virts = new DefaultListModel<>();
		private final List<GenericMockService> listedVirts = new ArrayList<>();
		// one behaviour view per virt: its panels listen to the virt's constraints for good
		private final Map<GenericMockService, VirtBehaviorView> behaviorViews = new HashMap<>();
		private final JSplitPane split = new JSplitPane();

		@Inject
		public SvpModuleGui( Workspace workspace )
		{
			super( "Service virtualization" );
			this.workspace = workspace;
		}

		@Override
		protected JComponent buildUI()
		{
			JToolBar toolbar = new JToolBar();
			toolbar.setFloatable( false );
			toolbar.add( new JButton( new QuickCreateVirtAction() ) );
			JPanel panel = new JPanel( new BorderLayout() );
			panel.add( toolbar, BorderLayout.NORTH );
			JList<String> list = new JList<>( virts );
			list.addListSelectionListener( e -> showBehavior( list.getSelectedIndex() ) );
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
		 * Shows the behaviour (server capacity, network, errors) of the selected virt beside the list.
		 */
		void showBehavior( int index )
		{
			int divider = split.getDividerLocation();
			if( index < 0 || index >= listedVirts.size() )
				split.setRightComponent( new JPanel() );
			else
				split.setRightComponent( behaviorViews.computeIfAbsent( listedVirts.get( index ),
						virt -> new VirtBehaviorView( virt.getConstraints() ) ) );
			split.setDividerLocation( divider );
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
			List<JMenu> menus = new ArrayList<>();
			menus.add( menu );
			return menus;
		}
	}
}
