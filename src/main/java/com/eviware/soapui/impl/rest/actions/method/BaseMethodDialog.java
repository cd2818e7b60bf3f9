/*
 * Base dialog for actions that work on several REST methods at once. It holds the chosen methods
 * and shows them in a read-only two-column table (name, resource path) as the source panel of the
 * inherited multi-item dialog. Subclasses supply the destination side by assigning
 * destinationHelper when they build their destination content. setDestinationObject forwards a
 * preset target to that helper only once it exists. The caption from setSourceManagerCaption goes
 * onto a single titled border that wraps the table.
 */
package com.eviware.soapui.impl.rest.actions.method;

import com.eviware.soapui.impl.actions.multi.MultiBaseDialog;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.actions.resource.multi.MultiRestDestinationPanel;
import com.eviware.soapui.support.CommonJScrollPane;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

@SuppressWarnings( "serial" )
public abstract class BaseMethodDialog extends MultiBaseDialog
{
	protected List<RestMethod> sourceMethods;
	protected MultiRestDestinationPanel destinationHelper;
	/**
	 * A single border instance is kept so the caption can be set before or after buildSourcePanel
	 * attaches it to the scroll pane.
	 */
	private TitledBorder sourceTitleBorder = new TitledBorder( "" );

	public BaseMethodDialog( Frame parent, String caption, List<RestMethod> sourceMethods )
	{
		super( parent, caption );

		this.sourceMethods = sourceMethods;
		setSize( 430, 380 );
		setBackground( GlobalStyles.Common.BACKGROUND_COLOR );
	}

	public void setSourceManagerCaption( String sourceManagerCaption )
	{
		sourceTitleBorder.setTitle( sourceManagerCaption );
	}

	/**
	 * Returns the source list as given, not a selection read back from the table; subclasses pass
	 * it to the destination panel.
	 */
	protected List<RestMethod> getSelectedItemsList()
	{
		return sourceMethods;
	}


	@Override
	protected JPanel buildSourcePanel()
	{
		JTable sourceTable = new JTable( new SourceTableModel() );

		// The name column gets a narrow preferred width, and AUTO_RESIZE_LAST_COLUMN lets the
		// resource path column take the remaining width.
		sourceTable.getColumnModel().getColumn( 0 ).setPreferredWidth( 60 );
		sourceTable.setAutoResizeMode( JTable.AUTO_RESIZE_LAST_COLUMN );
		sourceTable.setOpaque( false );
		sourceTable.setBackground( GlobalStyles.Table.BACKGROUND_COLOR );
		sourceTable.getTableHeader().setBackground( new Color( 225, 225, 225 ) );
		sourceTable.setFocusable( false );

		CommonJScrollPane jHelpPane = new CommonJScrollPane( sourceTable );
		jHelpPane.setOpaque( false );
		jHelpPane.getViewport().setOpaque( false );
		jHelpPane.setBackground( GlobalStyles.Common.BACKGROUND_COLOR );
		jHelpPane.setBorder( sourceTitleBorder );

		JPanel sourceManager = new JPanel( new BorderLayout() );
		sourceManager.add( jHelpPane );

		return sourceManager;
	}

	public void setDestinationObject( Object param )
	{
		// destinationHelper stays null until a subclass builds its destination content, so a call
		// made earlier, or with a null argument, is silently dropped.
		if( param != null && destinationHelper != null )
			destinationHelper.setDestinationObject( param );
	}

	private class SourceTableModel extends AbstractTableModel
	{

		public int getRowCount()
		{
			// Rows are read from the live list on every call, so the table shows the list's
			// contents at the time it renders.
			return sourceMethods.size();
		}

		public int getColumnCount()
		{
			return 2;
		}

		public Object getValueAt( int rowIndex, int columnIndex )
		{
			switch( columnIndex )
			{
				case 0:
					return sourceMethods.get( rowIndex ).getName();
				case 1:
					return sourceMethods.get( rowIndex ).getResource().getFullPath( true );
				default:
					return "Unknown Value";
			}
		}

		public String getColumnName( int c )
		{
			switch( c )
			{
				case 0:
					return "Name";
				case 1:
					return "Resource Path";
				default:
					return "Unknown Column";
			}
		}
	}
}
