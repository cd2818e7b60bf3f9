package com.welvitro.servicev.view.virt;

import com.eviware.soapui.model.mock.MockOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;

/**
 * One row per operation of the virt in the setup table: whether the row is selected (for bulk
 * actions), the operation's incoming side, its routing method (as an ordinal of
 * {@link RoutingMethod}), its dispatch style and its outgoing side. The incoming and outgoing cells
 * hold panels the setup view builds; they are built once per operation and rebuilt on request.
 */
public class VirtTableModel extends AbstractTableModel
{
	public static final int COLUMN_SELECT_OPERATION = 0;
	public static final int COLUMN_INCOMING = 1;
	public static final int COLUMN_ROUTING_METHOD = 2;
	public static final int COLUMN_DISPATCH_STRATEGY = 3;
	public static final int COLUMN_OUTGOING = 4;

	private static final String[] COLUMN_NAMES = { "", "Incoming", "Routing", "Dispatch", "Outgoing" };

	private final VirtSetupView setupView;
	private final List<MockOperation> operations = new ArrayList<>();
	private final Set<MockOperation> selectedOperations = new HashSet<>();
	private final Map<MockOperation, JPanel> incomingPanels = new HashMap<>();
	private final Map<MockOperation, JPanel> outgoingPanels = new HashMap<>();

	public VirtTableModel( VirtSetupView setupView, List<? extends MockOperation> operations )
	{
		this.setupView = setupView;
		this.operations.addAll( operations );
	}

	@Override
	public int getRowCount()
	{
		return operations.size();
	}

	@Override
	public int getColumnCount()
	{
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName( int column )
	{
		return COLUMN_NAMES[column];
	}

	@Override
	public Class<?> getColumnClass( int column )
	{
		switch( column )
		{
			case COLUMN_SELECT_OPERATION:
				return Boolean.class;
			case COLUMN_ROUTING_METHOD:
				return Integer.class;
			case COLUMN_DISPATCH_STRATEGY:
				return String.class;
			default:
				return JPanel.class;
		}
	}

	@Override
	public boolean isCellEditable( int row, int column )
	{
		return column != COLUMN_DISPATCH_STRATEGY || !setupView.isDispatchStrategyDisabled( getOperationAt( row ) );
	}

	/**
	 * Shows these operations from now on (after operations were added to or removed from the virt);
	 * selections of operations still listed are kept, all cell panels are built again.
	 */
	public void setOperations( List<? extends MockOperation> newOperations )
	{
		operations.clear();
		operations.addAll( newOperations );
		selectedOperations.retainAll( operations );
		incomingPanels.clear();
		outgoingPanels.clear();
		fireTableDataChanged();
	}

	public MockOperation getOperationAt( int row )
	{
		return operations.get( row );
	}

	public List<MockOperation> getSelectedOperations()
	{
		List<MockOperation> selected = new ArrayList<>();
		for( MockOperation operation : operations )
			if( selectedOperations.contains( operation ) )
				selected.add( operation );
		return selected;
	}

	public void selectOperation( MockOperation operation, boolean selected )
	{
		if( selected )
			selectedOperations.add( operation );
		else
			selectedOperations.remove( operation );
	}

	/**
	 * Tells the table the operation's row changed; with rebuildPanels its incoming and outgoing
	 * panels are built again from the operation.
	 */
	public void invalidateOperationRow( MockOperation operation, boolean rebuildPanels )
	{
		if( rebuildPanels )
		{
			incomingPanels.remove( operation );
			outgoingPanels.remove( operation );
		}
		int row = operations.indexOf( operation );
		if( row >= 0 )
			fireTableRowsUpdated( row, row );
	}

	@Override
	public Object getValueAt( int row, int column )
	{
		MockOperation operation = operations.get( row );
		switch( column )
		{
			case COLUMN_SELECT_OPERATION:
				return selectedOperations.contains( operation );
			case COLUMN_INCOMING:
				return incomingPanels.computeIfAbsent( operation, setupView::buildIncomingPanel );
			case COLUMN_ROUTING_METHOD:
				return RoutingMethod.of( operation ).ordinal();
			case COLUMN_DISPATCH_STRATEGY:
				return operation.getDispatchStyle();
			case COLUMN_OUTGOING:
				return outgoingPanels.computeIfAbsent( operation, setupView::buildOutgoingPanel );
			default:
				return null;
		}
	}

	/**
	 * Edits from the cell editors: the select checkbox, the routing combo (an index into
	 * {@link RoutingMethod#values()}) and the dispatch combo (a dispatch style).
	 */
	@Override
	public void setValueAt( Object value, int row, int column )
	{
		MockOperation operation = operations.get( row );
		switch( column )
		{
			case COLUMN_SELECT_OPERATION:
				selectOperation( operation, Boolean.TRUE.equals( value ) );
				break;
			case COLUMN_ROUTING_METHOD:
				RoutingMethod.values()[( ( Number )value ).intValue()].applyTo( operation );
				break;
			case COLUMN_DISPATCH_STRATEGY:
				operation.setDispatchStyle( ( String )value );
				break;
			default:
				return;
		}
		fireTableRowsUpdated( row, row );
	}
}
