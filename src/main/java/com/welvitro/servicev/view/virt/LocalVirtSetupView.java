package com.welvitro.servicev.view.virt;

import com.eviware.soapui.impl.support.AbstractMockService;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockServiceListener;
import com.eviware.soapui.model.support.MockServiceListenerAdapter;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.license.action.BuyOrTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.view.ServiceVInspectorFactory;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

/**
 * The setup table of a virt of the open project: selecting an operation shows its inspector, the
 * "Configure" buttons of a row show the operation's route script or dispatch inspector, and a
 * response of a row opens in its own inspector, all in the inspector host. The table follows
 * operations added to or removed from the virt. Without a valid ServiceV licence a notice with the
 * offer to buy one or start a trial stands above the table.
 */
public abstract class LocalVirtSetupView extends VirtSetupView
{
	public static final String NO_LICENSE_MESSAGE = "Running virtual services needs a ServiceV license.";

	protected final InspectorHost inspectorHost;
	protected final ServiceVInspectorFactory inspectorFactory;
	private final AbstractMockService<?, ?, ?> mockService;
	private final JPanel northPanel = new JPanel( new BorderLayout() );
	private JButton configureRoutingButton;
	private JButton configureDispatchButton;

	private final MockServiceListener operationsListener = new MockServiceListenerAdapter()
	{
		@Override
		public void mockOperationAdded( MockOperation operation )
		{
			refreshOperations();
		}

		@Override
		public void mockOperationRemoved( MockOperation operation )
		{
			refreshOperations();
		}

		@Override
		public void mockResponseAdded( GenericMockResponse response )
		{
			refreshOperations();
		}

		@Override
		public void mockResponseRemoved( GenericMockResponse response )
		{
			refreshOperations();
		}
	};

	protected LocalVirtSetupView( VirtItem virt, InspectorHost inspectorHost, ServiceVInspectorFactory inspectorFactory,
			LicenseManagerService licenseManager, final BuyOrTrialAction buyOrTrialAction )
	{
		super( virt );
		this.inspectorHost = inspectorHost;
		this.inspectorFactory = inspectorFactory;
		this.mockService = ( AbstractMockService<?, ?, ?> )virt.getVirt().getGenericMockService();
		if( !licenseManager.isLicenseValid() )
		{
			JPanel notice = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
			notice.add( new JLabel( NO_LICENSE_MESSAGE ) );
			JButton offer = new JButton( buyOrTrialAction.isTrialAvailable() ? "Start trial or buy" : "Buy license" );
			offer.addActionListener( e -> buyOrTrialAction.perform( null, null ) );
			notice.add( offer );
			northPanel.add( notice, BorderLayout.NORTH );
		}
		add( northPanel, BorderLayout.NORTH );
	}

	/**
	 * Builds the table and the toolbar; the protocol views call it at the end of their constructor.
	 */
	protected void buildSetupView()
	{
		buildView();
		List<Action> actions = getToolbarActions();
		if( !actions.isEmpty() )
		{
			JPanel toolbar = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
			for( Action action : actions )
				toolbar.add( new JButton( action ) );
			northPanel.add( toolbar, BorderLayout.SOUTH );
		}

		final JTable table = getTable();
		table.setSelectionMode( javax.swing.ListSelectionModel.SINGLE_SELECTION );
		table.getSelectionModel().addListSelectionListener( e -> {
			MockOperation operation = getSelectedOperation();
			if( !e.getValueIsAdjusting() && operation != null )
			{
				inspectorHost.showInspector( inspectorFactory.createVirtOperationInspector( operation ) );
				// the selected operation is what the module's toolbar acts on (New Assertion)
				EventBus.getEventBus().post( new ModelItemSelectionMessage( operation, this ) );
			}
		} );
		// The routing and dispatch cells start their combo editor on a press; a press on the
		// "Configure" button painted in the cell clicks that button instead.
		for( int column : new int[] { VirtTableModel.COLUMN_ROUTING_METHOD, VirtTableModel.COLUMN_DISPATCH_STRATEGY } )
		{
			int viewColumn = table.convertColumnIndexToView( column );
			if( viewColumn >= 0 )
			{
				TableColumn tableColumn = table.getColumnModel().getColumn( viewColumn );
				tableColumn.setCellEditor( new ConfigureAwareEditor( tableColumn.getCellEditor() ) );
			}
		}
		table.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mousePressed( MouseEvent e )
			{
				JButton button = configureButtonAt( e.getPoint() );
				if( button != null )
				{
					int row = table.rowAtPoint( e.getPoint() );
					table.setRowSelectionInterval( row, row );
					button.doClick();
				}
			}
		} );
		mockService.addMockServiceListener( operationsListener );
	}

	/**
	 * Buttons above the table, run on the virt's mock service; none by default.
	 */
	protected List<Action> getToolbarActions()
	{
		return new ArrayList<>();
	}

	/**
	 * The inspector of one response of an operation (opened from the outgoing cell).
	 */
	protected abstract InspectorPanel createResponseInspector( GenericMockResponse response );

	protected InspectorPanel createDispatchInspector( MockOperation operation )
	{
		return inspectorFactory.createVirtDispatchInspector( operation, getVirt() );
	}

	/**
	 * The operation of the selected row, or null.
	 */
	public MockOperation getSelectedOperation()
	{
		int row = getTable().getSelectedRow();
		return row < 0 ? null : getTableModel().getOperationAt( getTable().convertRowIndexToModel( row ) );
	}

	protected void refreshOperations()
	{
		if( !SwingUtilities.isEventDispatchThread() )
		{
			SwingUtilities.invokeLater( this::refreshOperations );
			return;
		}
		if( getTable().isEditing() )
			getTable().getCellEditor().cancelCellEditing();
		getTableModel().setOperations( getOperations() );
	}

	@Override
	public JButton buildConfigureRoutingMethodButton()
	{
		configureRoutingButton = ButtonFactory.createLinkButton( new AbstractAction( "Configure" )
		{
			@Override
			public void actionPerformed( java.awt.event.ActionEvent e )
			{
				MockOperation operation = getSelectedOperation();
				if( operation != null )
					inspectorHost.showInspector( inspectorFactory.createRouteScriptInspector( operation ) );
			}
		} );
		return configureRoutingButton;
	}

	@Override
	public JButton buildConfigureDispatchStrategyButton()
	{
		configureDispatchButton = ButtonFactory.createLinkButton( new AbstractAction( "Configure" )
		{
			@Override
			public void actionPerformed( java.awt.event.ActionEvent e )
			{
				MockOperation operation = getSelectedOperation();
				if( operation != null && !isDispatchStrategyDisabled( operation ) )
					inspectorHost.showInspector( createDispatchInspector( operation ) );
			}
		} );
		return configureDispatchButton;
	}

	@Override
	protected TableCellRenderer createCellRenderer()
	{
		return new PanelCellRenderer( this );
	}

	/**
	 * The responses of the operation, each a link opening its inspector; the default response is
	 * marked.
	 */
	@Override
	protected JPanel buildOutgoingPanel( MockOperation operation )
	{
		JPanel panel = new JPanel( new MigLayout( "wrap, insets 8", "[grow, fill]" ) );
		if( operation.getMockResponseCount() == 0 )
			panel.add( new JLabel( "No responses" ) );
		for( int i = 0; i < operation.getMockResponseCount(); i++ )
		{
			final GenericMockResponse response = operation.getMockResponseAt( i );
			String name = response.getName();
			if( name != null && name.equals( operation.getDefaultResponse() ) )
				name += " (default)";
			panel.add( ButtonFactory.createLinkButton( new AbstractAction( name )
			{
				@Override
				public void actionPerformed( java.awt.event.ActionEvent e )
				{
					inspectorHost.showInspector( createResponseInspector( response ) );
				}
			} ) );
		}
		return panel;
	}

	/**
	 * The enabled "Configure" button painted at this table point, or null.
	 */
	JButton configureButtonAt( Point point )
	{
		JTable table = getTable();
		int row = table.rowAtPoint( point );
		int column = table.columnAtPoint( point );
		if( row < 0 || column < 0 )
			return null;
		int modelColumn = table.convertColumnIndexToModel( column );
		JButton button = modelColumn == VirtTableModel.COLUMN_ROUTING_METHOD ? configureRoutingButton
				: modelColumn == VirtTableModel.COLUMN_DISPATCH_STRATEGY ? configureDispatchButton : null;
		if( button == null )
			return null;
		Component cell = table.prepareRenderer( table.getCellRenderer( row, column ), row, column );
		Rectangle bounds = table.getCellRect( row, column, false );
		cell.setBounds( 0, 0, bounds.width, bounds.height );
		layOut( cell );
		Component hit = SwingUtilities.getDeepestComponentAt( cell, point.x - bounds.x, point.y - bounds.y );
		return hit == button && button.isVisible() && button.isEnabled() ? button : null;
	}

	private static void layOut( Component component )
	{
		if( component instanceof Container )
		{
			( ( Container )component ).doLayout();
			for( Component child : ( ( Container )component ).getComponents() )
				layOut( child );
		}
	}

	/**
	 * The combo editor of a routing or dispatch cell, which does not start on a press of the
	 * cell's "Configure" button.
	 */
	private class ConfigureAwareEditor implements TableCellEditor
	{
		private final TableCellEditor editor;

		ConfigureAwareEditor( TableCellEditor editor )
		{
			this.editor = editor;
		}

		@Override
		public boolean isCellEditable( EventObject event )
		{
			if( event instanceof MouseEvent && configureButtonAt( ( ( MouseEvent )event ).getPoint() ) != null )
				return false;
			return editor.isCellEditable( event );
		}

		@Override
		public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
		{
			return editor.getTableCellEditorComponent( table, value, isSelected, row, column );
		}

		@Override
		public Object getCellEditorValue()
		{
			return editor.getCellEditorValue();
		}

		@Override
		public boolean shouldSelectCell( EventObject event )
		{
			return editor.shouldSelectCell( event );
		}

		@Override
		public boolean stopCellEditing()
		{
			return editor.stopCellEditing();
		}

		@Override
		public void cancelCellEditing()
		{
			editor.cancelCellEditing();
		}

		@Override
		public void addCellEditorListener( CellEditorListener listener )
		{
			editor.addCellEditorListener( listener );
		}

		@Override
		public void removeCellEditorListener( CellEditorListener listener )
		{
			editor.removeCellEditorListener( listener );
		}
	}

	@Override
	public void release()
	{
		mockService.removeMockServiceListener( operationsListener );
		super.release();
	}
}
