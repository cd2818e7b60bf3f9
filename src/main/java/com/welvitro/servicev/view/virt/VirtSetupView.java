package com.welvitro.servicev.view.virt;

import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatchRegistry;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.mock.MockOperation;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.ui.style.servicev.VirtSetupViewStyles;
import com.welvitro.servicev.core.model.VirtItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.engio.mbassy.listener.Handler;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTableHeader;

/**
 * The setup table of a virt editor: one row per operation with its incoming side, routing method,
 * dispatch style and outgoing side. Rows can be selected for bulk changes; the operation selected
 * in the navigator is highlighted. Protocol views supply the incoming/outgoing panels, the
 * "Configure" buttons and the cell renderer, and call {@link #buildView()} once they are set up.
 */
public abstract class VirtSetupView extends JPanel implements Releasable
{
	/**
	 * Space kept below the incoming and outgoing panels when a row grows to fit them.
	 */
	public static final int TABLE_ROW_MARGIN = 16;
	private static final int CELL_PADDING = 16;

	private final VirtItem virt;
	private JXTable table;
	private VirtTableModel tableModel;
	private SelectHeaderRenderer selectHeaderRenderer;
	private MockOperation highlightedOperation;

	protected VirtSetupView( VirtItem virt )
	{
		super( new BorderLayout() );
		this.virt = virt;
	}

	protected abstract JPanel buildIncomingPanel( MockOperation operation );

	protected abstract JPanel buildOutgoingPanel( MockOperation operation );

	public abstract JButton buildConfigureRoutingMethodButton();

	public abstract JButton buildConfigureDispatchStrategyButton();

	/**
	 * The renderer of all cells of the table (normally a {@link PanelCellRenderer} of this view).
	 */
	protected abstract TableCellRenderer createCellRenderer();

	protected List<? extends MockOperation> getOperations()
	{
		return virt.getVirt().getGenericMockService().getMockOperationList();
	}

	protected void buildView()
	{
		tableModel = new VirtTableModel( this, getOperations() );
		table = new JXTable( tableModel );
		table.setSortable( false );
		table.setShowGrid( false );
		table.setIntercellSpacing( new Dimension( 0, 0 ) );
		table.setRowHeight( 60 );
		table.getTableHeader().setReorderingAllowed( false );

		TableCellRenderer renderer = createCellRenderer();
		for( int i = 0; i < table.getColumnCount(); i++ )
			table.getColumnModel().getColumn( i ).setCellRenderer( renderer );

		TableColumn selectColumn = table.getColumnModel().getColumn( VirtTableModel.COLUMN_SELECT_OPERATION );
		selectColumn.setMaxWidth( 40 );
		selectHeaderRenderer = new SelectHeaderRenderer( ( JXTableHeader )table.getTableHeader(), this );
		selectColumn.setHeaderRenderer( selectHeaderRenderer );

		table.getColumnModel().getColumn( VirtTableModel.COLUMN_ROUTING_METHOD ).setCellEditor( new RoutingMethodEditor() );
		table.getColumnModel().getColumn( VirtTableModel.COLUMN_DISPATCH_STRATEGY ).setCellEditor( new DispatchStrategyEditor() );
		table.getColumnModel().getColumn( VirtTableModel.COLUMN_INCOMING ).setCellEditor( new PanelEditor() );
		table.getColumnModel().getColumn( VirtTableModel.COLUMN_OUTGOING ).setCellEditor( new PanelEditor() );

		TableCellMouseForwarder forwarder = new TableCellMouseForwarder( table );
		table.addMouseListener( forwarder );
		table.addMouseMotionListener( forwarder );

		if( !isRoutingSupported() )
			table.getColumnExt( VirtTableModel.COLUMN_ROUTING_METHOD ).setVisible( false );

		add( new JScrollPane( table ), BorderLayout.CENTER );
		EventBus.getEventBus().register( this );
	}

	/**
	 * Whether the virt's operations can route requests to a live service (JMS routes cannot); without
	 * it the routing column and the bulk routing menu are left out.
	 */
	protected boolean isRoutingSupported()
	{
		return true;
	}

	public JTable getTable()
	{
		return table;
	}

	public VirtTableModel getTableModel()
	{
		return tableModel;
	}

	public VirtItem getVirt()
	{
		return virt;
	}

	public Iterable<String> getDispatchTypes()
	{
		return Arrays.asList( MockOperationDispatchRegistry.getDispatchStyles() );
	}

	public Boolean isHighlightedOperation( MockOperation operation )
	{
		return operation != null && operation == highlightedOperation;
	}

	/**
	 * Requests of an operation that routes everything never reach its dispatcher.
	 */
	public boolean isDispatchStrategyDisabled( MockOperation operation )
	{
		return isRoutingSupported() && RoutingMethod.of( operation ) == RoutingMethod.ALL;
	}

	/**
	 * SEQUENCE and RANDOM (and no style, which runs as SEQUENCE) have nothing to configure.
	 */
	public boolean isSequenceOrRandomDispatchStrategy( String dispatchStyle )
	{
		return dispatchStyle == null || MockOperationDispatchRegistry.SEQUENCE.equals( dispatchStyle )
				|| MockOperationDispatchRegistry.RANDOM.equals( dispatchStyle );
	}

	/**
	 * Makes a combo or button as wide as its cell, less the cell's padding.
	 */
	public void adjustComponentSize( JComponent component, Rectangle cellRect )
	{
		Dimension size = new Dimension( Math.max( 0, cellRect.width - CELL_PADDING ), component.getPreferredSize().height );
		component.setPreferredSize( size );
		component.setMaximumSize( size );
	}

	/**
	 * A line below every cell and to the right of every column but the last.
	 */
	public static void setCellBorder( JPanel panel, int column )
	{
		int right = column == VirtTableModel.COLUMN_OUTGOING ? 0 : 1;
		panel.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, right, VirtSetupViewStyles.CELL_BORDER ) );
	}

	/**
	 * Selected rows take the selection colour, otherwise the highlighted operation's row is marked.
	 */
	public static void setCellBackground( JPanel panel, Boolean selected, Boolean highlighted )
	{
		if( Boolean.TRUE.equals( selected ) )
			panel.setBackground( VirtSetupViewStyles.SELECTED_ROW_BACKGROUND );
		else if( Boolean.TRUE.equals( highlighted ) )
			panel.setBackground( VirtSetupViewStyles.HIGHLIGHTED_ROW_BACKGROUND );
		else
			panel.setBackground( VirtSetupViewStyles.ROW_BACKGROUND );
	}

	/**
	 * Offers the routing methods and dispatch styles for all selected operations at once, below the
	 * select column's header. Nothing is shown while no operation is selected.
	 */
	public void showBulkActionsMenu()
	{
		final List<MockOperation> selected = tableModel.getSelectedOperations();
		if( selected.isEmpty() )
			return;

		JPopupMenu menu = new JPopupMenu();
		JMenu routingMenu = new JMenu( "Set routing" );
		for( final RoutingMethod method : RoutingMethod.values() )
		{
			routingMenu.add( new AbstractAction( method.getDisplayName() )
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					for( MockOperation operation : selected )
					{
						method.applyTo( operation );
						tableModel.invalidateOperationRow( operation, false );
					}
				}
			} );
		}
		if( isRoutingSupported() )
			menu.add( routingMenu );

		JMenu dispatchMenu = new JMenu( "Set dispatch" );
		for( final String style : getDispatchTypes() )
		{
			if( !virt.supportsDispatchType( style ) )
				continue;
			dispatchMenu.add( new AbstractAction( MockOperationDispatchRegistry.toDisplayName( style ) )
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					for( MockOperation operation : selected )
					{
						if( !isDispatchStrategyDisabled( operation ) )
							operation.setDispatchStyle( style );
						tableModel.invalidateOperationRow( operation, false );
					}
				}
			} );
		}
		menu.add( dispatchMenu );

		if( table.isShowing() )
		{
			Rectangle header = table.getTableHeader().getHeaderRect( table.convertColumnIndexToView( VirtTableModel.COLUMN_SELECT_OPERATION ) );
			menu.show( table.getTableHeader(), header.x, header.y + header.height );
		}
	}

	@Handler
	public void onModelItemSelected( ModelItemSelectionMessage message )
	{
		ModelItem item = message.getItemSelected();
		if( item instanceof MockOperation && tableModel != null && containsOperation( ( MockOperation )item ) )
		{
			highlightedOperation = ( MockOperation )item;
			table.repaint();
		}
	}

	private boolean containsOperation( MockOperation operation )
	{
		for( int i = 0; i < tableModel.getRowCount(); i++ )
			if( tableModel.getOperationAt( i ) == operation )
				return true;
		return false;
	}

	@Override
	public void release()
	{
		EventBus.getEventBus().unregister( this );
		if( selectHeaderRenderer != null )
			selectHeaderRenderer.release();
	}

	private static class RoutingMethodEditor extends DefaultCellEditor
	{
		RoutingMethodEditor()
		{
			super( new JComboBox<>( RoutingMethod.getAsStringArray() ) );
		}

		@Override
		public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
		{
			JComboBox<?> combo = ( JComboBox<?> )getComponent();
			combo.setSelectedIndex( value instanceof Number ? ( ( Number )value ).intValue() : RoutingMethod.NONE.ordinal() );
			return combo;
		}

		@Override
		public Object getCellEditorValue()
		{
			return ( ( JComboBox<?> )getComponent() ).getSelectedIndex();
		}
	}

	/**
	 * Lists the dispatch styles the virt supports by display name and gives back the style.
	 */
	private class DispatchStrategyEditor extends DefaultCellEditor
	{
		private final List<String> styles = new ArrayList<>();

		DispatchStrategyEditor()
		{
			super( new JComboBox<String>() );
			@SuppressWarnings( "unchecked" )
			JComboBox<String> combo = ( JComboBox<String> )getComponent();
			for( String style : getDispatchTypes() )
			{
				if( virt.supportsDispatchType( style ) )
				{
					styles.add( style );
					combo.addItem( MockOperationDispatchRegistry.toDisplayName( style ) );
				}
			}
		}

		@Override
		public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
		{
			JComboBox<?> combo = ( JComboBox<?> )getComponent();
			combo.setSelectedIndex( styles.indexOf( value ) );
			return combo;
		}

		@Override
		public Object getCellEditorValue()
		{
			int index = ( ( JComboBox<?> )getComponent() ).getSelectedIndex();
			return index < 0 ? null : styles.get( index );
		}
	}

	/**
	 * Shows the cell's own panel while the mouse is over it, so its buttons and fields take input.
	 */
	private static class PanelEditor extends AbstractCellEditor implements TableCellEditor
	{
		private Object panel;

		@Override
		public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
		{
			panel = value;
			return ( Component )value;
		}

		@Override
		public Object getCellEditorValue()
		{
			return panel;
		}
	}
}
