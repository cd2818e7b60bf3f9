/*
 * Lists the header problems of an HTTP virt's responses in a read-only table. validateHeaders
 * clears the table and walks each operation of the virt's mock service and each of its responses.
 * check tests each header of a response, and addProblem adds one row per problem found. The
 * summary label then shows the count. It runs once in the constructor and again on each Validate
 * click; edits alone never update the rows.
 */
package com.welvitro.servicev.view.virt;

import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResponse;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.welvitro.servicev.core.virt.http.LocalHttpVirtItem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Checks the headers of every response of an HTTP virt before it is served: a header name must be
 * an HTTP token, a header needs a value, and a value must not break the line (the server would
 * refuse to send it). Each problem is one row; "Validate" checks again after edits.
 */
public class VirtHeaderValidatorView extends JPanel
{
	/**
	 * The order here matches the row array built in addProblem.
	 */
	static final String[] COLUMNS = { "Operation", "Response", "Header", "Problem" };
	public static final String INVALID_NAME = "Not a valid header name";
	public static final String NO_VALUE = "Has no value";
	public static final String LINE_BREAK = "Value holds a line break";

	/**
	 * The characters of an HTTP token (RFC 7230, tchar).
	 */
	private static final Pattern TOKEN = Pattern.compile( "[!#$%&'*+.^_`|~0-9A-Za-z-]+" );

	private final LocalHttpVirtItem item;
	/**
	 * Cells refuse editing, so the table only reports.
	 */
	private final DefaultTableModel problems = new DefaultTableModel( COLUMNS, 0 )
	{
		@Override
		public boolean isCellEditable( int row, int column )
		{
			return false;
		}
	};
	private final JLabel summary = new JLabel();

	public VirtHeaderValidatorView( LocalHttpVirtItem item )
	{
		super( new BorderLayout() );
		this.item = item;
		JPanel top = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		JButton validate = new JButton( "Validate" );
		validate.addActionListener( e -> validateHeaders() );
		top.add( validate );
		top.add( summary );
		add( top, BorderLayout.NORTH );
		add( new JScrollPane( new JTable( problems ) ), BorderLayout.CENTER );
		validateHeaders();
	}

	public void validateHeaders()
	{
		// Clearing first keeps a repeated validation from adding the same rows twice.
		problems.setRowCount( 0 );
		for( Object each : item.getVirt().getGenericMockService().getMockOperationList() )
		{
			MockOperation<?, ?> operation = ( MockOperation<?, ?> )each;
			for( int i = 0; i < operation.getMockResponseCount(); i++ )
			{
				// Only responses that are MockResponse are checked, since their headers are read
				// through that type.
				if( operation.getMockResponseAt( i ) instanceof MockResponse )
					check( operation, ( MockResponse )operation.getMockResponseAt( i ) );
			}
		}
		// For one row this reads "1 problem", for three "3 problems".
		summary.setText( problems.getRowCount() == 0 ? "All response headers are valid"
				: problems.getRowCount() + ( problems.getRowCount() == 1 ? " problem" : " problems" ) );
	}

	private void check( MockOperation<?, ?> operation, MockResponse response )
	{
		StringToStringsMap headers = response.getResponseHeaders();
		// A response with no header map adds no rows.
		if( headers == null )
			return;
		for( Map.Entry<String, List<String>> header : headers.entrySet() )
		{
			String name = header.getKey();
			// matches() needs the whole name to be token characters, so "X Trace" fails on its
			// space, and a null name also fails.
			if( name == null || !TOKEN.matcher( name ).matches() )
				addProblem( operation, response, name, INVALID_NAME );
			List<String> values = header.getValue();
			// A header counts as having no value when every value is null or blank, as in [" ",
			// null]; the else means such a header is not checked for line breaks, so each header
			// yields at most two rows.
			if( values == null || values.isEmpty() || values.stream().allMatch( v -> v == null || v.trim().isEmpty() ) )
				addProblem( operation, response, name, NO_VALUE );
			else if( values.stream().anyMatch( v -> v != null && ( v.indexOf( '\r' ) >= 0 || v.indexOf( '\n' ) >= 0 ) ) )
				addProblem( operation, response, name, LINE_BREAK );
		}
	}

	private void addProblem( MockOperation<?, ?> operation, MockResponse response, String header, String problem )
	{
		// The header cell may hold null when the name itself was null.
		problems.addRow( new Object[] { operation.getName(), response.getName(), header, problem } );
	}
}
