/*
 * Builds a transaction log panel with a toolbar above a JXTable that shows a
 * VirtTransactionLogTableModel. The toolbar holds an optional preferences button, a pause and
 * resume button, a clear button and a filter field. Rows arrive through addRow, which converts
 * each message container with the log adaptor and passes the result to the model; the constructor
 * that takes an engine first replays the runner's stored transactions. The pause flag is created
 * here and shared by the model and the pause action. Selecting a cell picks a request or response
 * inspector, and a mouse press on the table asks the inspector host to show it.
 */
package com.welvitro.servicev.view.virt.log.table;

import com.eviware.soapui.impl.wsdl.actions.iface.AbstractSwingAction;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.model.iface.MessageContainer;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.swing.JTableFactory;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.ready.history.view.SoapUIResultsStyles;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.ready.ui.panel.ReadyApiModulePanel;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.TransactionLog;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.view.virt.VirtTableCellHeaderRenderer;
import com.welvitro.servicev.view.virt.log.TransactionLogView;
import com.welvitro.servicev.view.virt.log.VirtTransactionLogAdaptor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.JTableHeader;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.FilterPipeline;
import org.jdesktop.swingx.decorator.PatternFilter;

public class VirtTransactionLogTableView extends ReadyApiModulePanel implements TransactionLogView
{
	public static final String FILTER_LABEL_TEXT = "Filter";
	/**
	 * Turns containers into row text and supplies inspectors; it must be set before addRow or
	 * onCellSelection runs, because both use it directly.
	 */
	private VirtTransactionLogAdaptor logAdaptor;
	private VirtTransactionLogTableModel tableModel;
	private final InspectorHost inspectorHost;
	private JXTable table;
	private boolean setupButtonVisible;
	private final AtomicBoolean transactionLogPaused;
	/**
	 * Chooses the toolbar's top gap in build: 0 when true and 8 pixels when false.
	 */
	private boolean isSubPanel;

	private class ClearButtonAction extends AbstractSwingAction<WsdlDataSourceTestStep>
	{
		public static final String ACTION_DESCRIPTION = "Clear the transaction log";
		public static final String ACTION_ICON_PATH = "/brush.png";

		public ClearButtonAction()
		{
			super( "", ACTION_DESCRIPTION, ACTION_ICON_PATH );
		}

		@Override
		public void actionPerformed( ActionEvent event, WsdlDataSourceTestStep step )
		{
			clearRows();
		}
	}

	/**
	 * Inspector picked by the latest onCellSelection; a mouse press shows it, and it stays set
	 * when a later selection picks no new one.
	 */
	private InspectorPanel rowInspector = null;
	private TransactionLogItem currentSelectionItem = null;
	private int currentColumn = -1;

	public VirtTransactionLogTableView( final InspectorHost inspectorHost )
	{
		this( inspectorHost, true );
	}

	/**
	 * Neither builds the panel nor sets an adaptor, so the caller must call setLogAdaptor before
	 * any rows are added.
	 */
	public VirtTransactionLogTableView( final InspectorHost inspectorHost, boolean setupButtonVisible )
	{
		this.inspectorHost = inspectorHost;
		this.setupButtonVisible = setupButtonVisible;
		// Each view creates its own flag and passes it to its model, so pausing one view's log
		// does not pause another's.
		this.transactionLogPaused = new AtomicBoolean( false );
		this.tableModel = new VirtTransactionLogTableModel( transactionLogPaused );
		this.isSubPanel = true;
		setLayout( new MigLayout("wrap", "0[grow,fill]0", "0[grow,fill]0" ));
	}

	public VirtTransactionLogTableView( final InspectorHost inspectorHost, SvpEngine engine, VirtItem virtItem, VirtTransactionLogAdaptor logAdaptor )
	{
		this( inspectorHost );
		// Set before older entries are replayed, because addRow uses the adaptor for every entry.
		this.logAdaptor = logAdaptor;
		if( engine != null )
		{
			// virtItem must be non-null whenever an engine is given.
			final VirtRunner virtRunner = engine.getVirtRunner( virtItem.getVirt() );
			if( virtRunner != null )
			{
				populateLogWithOlderEntries( virtRunner );
			}
		}
		// Cleared only after the one-argument constructor set it, so doBuild lays out the toolbar
		// with the 8-pixel top gap.
		this.isSubPanel = false;
		doBuild();
	}

	public void setLogAdaptor( VirtTransactionLogAdaptor logAdaptor )
	{
		this.logAdaptor = logAdaptor;
	}

	public JXTable getTable()
	{
		return table;
	}

	private void populateLogWithOlderEntries( VirtRunner virtRunner )
	{
		TransactionLog tLog = virtRunner.getTransactionLog();
		if( tLog != null )
		{
			List<? extends List<? extends MessageContainer>> transactions = tLog.getTransactions();
			if( ( transactions != null ) && ( transactions.size() > 0 ) )
			{
				// Each transaction is a list of containers, and every container becomes its own
				// row in stored order, subject to the model's row limit.
				for( List<? extends MessageContainer> vte : transactions )
				{
					vte.forEach( ll -> addRow( ll ) );
				}
			}
		}
	}

	@Override
	public void addRow( MessageContainer container )
	{
		VirtTransactionLogAdaptor.VirtTransactionLogEntry item = logAdaptor.entryFrom( container );
		// The container is kept in the row so that inspectors can be built from it when the row is
		// selected.
		TransactionLogItem txLogItem = new TransactionLogItem( item.getIncoming(), item.getOutgoing(), item.getError(), container );
		tableModel.addLine( txLogItem );
	}

	@Override
	public void activate()
	{
	}

	@Override
	public void deactivate()
	{
	}

	public void onCellSelection( int row, int column )
	{
		// Negative indexes mean nothing is selected, so they are ignored.
		if( row < 0 || column < 0 ) return;
		if( column == 0 )
		{
			// The icon column has no inspector, so the selection moves to the incoming column of
			// the same row.
			table.changeSelection( row, 1, false, false ); //move to incoming
			return;
		}
		// The table may be filtered or sorted, so the view row is mapped to a model row. Header
		// reordering is off and the hidden column is last, so the column index needs no mapping.
		int modelRow = table.convertRowIndexToModel( row );
		TransactionLogItem item = tableModel.getValueAt( modelRow );
		if( item == null )
			return;
		if( column == currentColumn )
		{
		}
		currentColumn = column;
		currentSelectionItem = item;
		// Column 1 gives a request inspector and column 2 a response inspector; any other column
		// leaves the previous inspector in place.
		switch( column )
		{
		case 1:
			rowInspector = logAdaptor.getRequestInspector( item.getData() );
			break;
		case 2:
			rowInspector = logAdaptor.getResponseInspector( item.getData() );
			break;
		}
	}

	@Override
	public Component build()
	{
		JPanel transactionLogPanel = new JPanel( new MigLayout("wrap", "0[grow,fill]0", "0[][grow, fill]0" ));
		JButton pauseResumeButton = new JButton( new PauseButtonAction( transactionLogPaused ) );
		pauseResumeButton.setOpaque( true );
		pauseResumeButton.setContentAreaFilled( false );
		pauseResumeButton.setBorderPainted( false );
		// The last, growing column pushes the filter panel to the right; the top gap is 0 for a
		// sub panel and 8 otherwise.
		JPanel buttonPanel = new JPanel( new MigLayout("", "0[][][][right, grow, fill]0", isSubPanel ? "0[]0": "8[]0" ));
		buttonPanel.setBackground( GlobalStyles.Common.BACKGROUND_COLOR );
		if( setupButtonVisible )
		{
			JButton setupButton = new JButton( new ShowTransactionLogPreferencesAction() );
			setupButton.setOpaque( true );
			setupButton.setContentAreaFilled( false );
			setupButton.setBorderPainted( false );
			buttonPanel.add( setupButton );
		}
		buttonPanel.add( pauseResumeButton );
		JButton clearButton = new JButton( new ClearButtonAction() );
		clearButton.setOpaque( true );
		clearButton.setContentAreaFilled( false );
		clearButton.setBorderPainted( false );
		buttonPanel.add( clearButton);
		JPanel filterPanel = new JPanel( new MigLayout("","0[][grow,fill]0", "0[]0" ));
		filterPanel.add( new JLabel( FILTER_LABEL_TEXT ));
		JTextField filterText = new JTextField();
		filterText.getDocument().addDocumentListener( new DocumentListener()
		{
			@Override
			public void changedUpdate( DocumentEvent e )
			{
				updateFilter();
			}

			@Override
			public void removeUpdate( DocumentEvent e )
			{
				updateFilter();
			}

			@Override
			public void insertUpdate( DocumentEvent e )
			{
				updateFilter();
			}

			public void updateFilter()
			{
				String text = filterText.getText();
				if( text != null && text.trim().length() != 0 )
				{
					String patternString = ".*" + Pattern.quote( text ) + ".*";//we should make it "invisible" for regex
					// Filters on model column 3, the hidden column with incoming and outgoing
					// text, so a match in either one keeps the row. For example, typing a.b
					// matches the literal text a.b anywhere, ignoring case, but does not match
					// axb.
					FilterPipeline filtePipeline = new FilterPipeline( new PatternFilter( patternString,Pattern.CASE_INSENSITIVE, 3 ) );
					table.setFilters( filtePipeline );
				}
				else
				{
					// Empty or whitespace-only text removes the filter and shows all rows.
					table.setFilters( null );
				}
			}
		} );
		filterPanel.add( filterText );
		buttonPanel.add( filterPanel, "width 100:300:300" );
		transactionLogPanel.add( buttonPanel );
		table = JTableFactory.getInstance().makeJXTable( tableModel );
		table.setPreferredScrollableViewportSize( new Dimension( 100, 100 ) );
		// Column 0 only holds the status icon, so it is kept narrow.
		table.getColumnModel().getColumn( 0 ).setMaxWidth( 32 );
		table.setShowGrid( false );
		table.setCellSelectionEnabled( true );
		table.setShowVerticalLines( false );
		table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		table.setSelectionBackground( SoapUIResultsStyles.tableSelectionForeground() );
		table.setFont(SoapUIResultsStyles.defaultTableFont());
		table.setRowHeight( 60 );
		// Hidden from view but still present in the model, so the pattern filter can read it.
		table.getColumnExt( 3 ).setVisible( false );
		table.getColumnExt( 0 ).setSortable( false );
		JTableHeader header = table.getTableHeader();
		header.setBorder( SoapUIResultsStyles.tableHeaderBorder() );
		header.setDefaultRenderer( new VirtTableCellHeaderRenderer() );
		header.setReorderingAllowed( false );
		transactionLogPanel.add( new CommonJScrollPane( table ) );
		// Listens to both the column and the row selection models, so a change of column within
		// the same row is also reported.
		table.getColumnModel().getSelectionModel().addListSelectionListener( new SelectionListener( this, false ) );
		table.getSelectionModel().addListSelectionListener( new SelectionListener( this, true ) );
		table.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mousePressed( MouseEvent e )
			{
				// Nothing is shown until a cell in column 1 or 2 has been selected.
				if( rowInspector != null )
					inspectorHost.showInspector( rowInspector );
			}
		} );
		return transactionLogPanel;
	}

	@Override
	public void clearRows()
	{
		// Also discards the items queued while the log is paused.
		tableModel.clear();
	}

}
