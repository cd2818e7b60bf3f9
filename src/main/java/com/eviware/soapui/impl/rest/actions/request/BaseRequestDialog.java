/*
 * Base dialog for actions that work on several REST requests at once. It keeps the chosen requests
 * and lists them in a read-only table (name, HTTP method, resource path) as the source panel of
 * the inherited multi-item dialog. A subclass assigns destinationHelper when it builds its
 * destination content, and setDestinationObject passes a preset target on to it only after that.
 * setSourceManagerCaption changes the title of the one border around the table, whether it is
 * called before or after the panel is built.
 */
package com.eviware.soapui.impl.rest.actions.request;

import com.eviware.soapui.impl.actions.multi.MultiBaseDialog;
import com.eviware.soapui.impl.rest.RestRequest;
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
public abstract class BaseRequestDialog extends MultiBaseDialog
{
	protected MultiRestDestinationPanel destinationHelper;
	protected List<RestRequest> sourceRequests;
	/**
	 * The field is final, so the border attached in buildSourcePanel is the same object that later
	 * caption changes update.
	 */
	private final TitledBorder sourceTitleBorder = new TitledBorder( "" );

	public BaseRequestDialog( Frame parent, String caption, List<RestRequest> sourceRequests )
	{
		super( parent, caption );

		this.sourceRequests = sourceRequests;
		setSize( 430, 380 );
		setBackground( GlobalStyles.Common.BACKGROUND_COLOR );
	}

	public void setSourceManagerCaption( String sourceManagerCaption )
	{
		sourceTitleBorder.setTitle( sourceManagerCaption );
	}

	@Override
	protected JPanel buildSourcePanel()
	{
		JTable sourceTable = new JTable( new SourceTableModel() );

		// The name column gets a small preferred width, and the last column, the resource path,
		// takes any extra width.
		sourceTable.getColumnModel().getColumn( 0 ).setPreferredWidth( 60 );
		sourceTable.setAutoResizeMode( JTable.AUTO_RESIZE_LAST_COLUMN );
		sourceTable.setOpaque( false );
		sourceTable.setBackground( GlobalStyles.Table.BACKGROUND_COLOR );
		sourceTable.getTableHeader().setBackground( new Color( 225, 225, 225 ) );
		sourceTable.setFocusable( false );

		// The scroll pane and its viewport are set non-opaque, so they paint no background of
		// their own and the area behind them shows through.
		CommonJScrollPane jHelpPane = new CommonJScrollPane( sourceTable );
		jHelpPane.setOpaque( false );
		jHelpPane.getViewport().setOpaque( false );
		jHelpPane.setBackground( GlobalStyles.Common.BACKGROUND_COLOR );
		jHelpPane.setBorder( sourceTitleBorder );

		JPanel sourceManager = new JPanel( new BorderLayout() );
		sourceManager.add( jHelpPane );

		return sourceManager;
	}

	/**
	 * Returns the source list itself; subclasses pass it to the destination panel when they build
	 * it.
	 */
	protected List<RestRequest> getSelectedItemsList()
	{
		return sourceRequests;
	}

	public void setDestinationObject( Object param )
	{
		// Calls made before a subclass has created destinationHelper, or with a null argument, do
		// nothing.
		if( param != null && destinationHelper != null )
			destinationHelper.setDestinationObject( param );
	}

	private class SourceTableModel extends AbstractTableModel
	{

		public int getRowCount()
		{
			return sourceRequests.size();
		}

		public int getColumnCount()
		{
			return 3;
		}

		public Object getValueAt( int rowIndex, int columnIndex )
		{
			switch( columnIndex )
			{
				case 0:
					return sourceRequests.get( rowIndex ).getName();
				case 1:
					// Shows the enum constant name of the request's HTTP method.
					return sourceRequests.get( rowIndex ).getMethod().name();
				case 2:
					return sourceRequests.get( rowIndex ).getResource().getFullPath( true );
				default:
					// JTable never asks for this column, because getColumnCount returns 3; the
					// fallback keeps the switch total.
					return "Unknown Value";
			}
		}

		@Override
		public String getColumnName( int c )
		{
			switch( c )
			{
				case 0:
					return "Name";
				case 1:
					return "Method";
				case 2:
					return "Resource Path";
				default:
					return "Unknown Column";
			}
		}
	}
}
