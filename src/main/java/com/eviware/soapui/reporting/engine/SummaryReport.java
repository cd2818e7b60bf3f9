/*
 * Builds one row per step result of each test case run the report has collected, then writes those
 * rows once per requested format. generate computes the rows once and reuses them for every
 * format; the formats differ only in markup. Rows follow the order of the collected runs and,
 * within a run, the order of its step results.
 */
package com.eviware.soapui.reporting.engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.report.JUnitReportCollector;
import com.eviware.soapui.reporting.GeneratableReport;
import com.eviware.soapui.reporting.reports.support.AbstractModelItemReport;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

/**
 * One line per test step run (suite, case, step, status, time, messages), written as PDF, HTML,
 * XML or CSV to <code>&lt;item&gt;-&lt;report&gt;.&lt;format&gt;</code>.
 */
public class SummaryReport implements GeneratableReport
{
	/**
	 * Header and column order; every row from rows() has exactly these six cells in this order,
	 * which the PDF table and the CSV rely on.
	 */
	private static final String[] COLUMNS = { "TestSuite", "TestCase", "TestStep", "Status", "Time (ms)", "Messages" };

	/**
	 * Supplies the runs, the model item whose name starts each file name, and the report name.
	 */
	private final AbstractModelItemReport report;

	public SummaryReport( AbstractModelItemReport report )
	{
		this.report = report;
	}

	public String getName()
	{
		return report.getReportName();
	}

	public String[] generate( Settings settings, String[] formats, String folder ) throws Exception
	{
		// The folder is created when missing; a failure to create it shows up when the first file
		// is written.
		File dir = new File( folder );
		dir.mkdirs();
		List<String[]> rows = rows();
		List<String> paths = new ArrayList<>();
		for( String format : formats )
		{
			// Formats are matched case-sensitively below but lower-cased for the extension, so
			// "PDF" for item "My Project" and report "Project Report" writes
			// My_Project-Project_Report.pdf.
			File file = new File( dir, ( report.getModelItem().getName() + "-" + getName() ).replaceAll( "[^\\w.-]", "_" ) + "."
					+ format.toLowerCase() );
			// Only upper-case PDF, HTML, XML and CSV are accepted; "pdf" reaches the default case.
			switch( format )
			{
			case "PDF" :
				writePdf( file, rows );
				break;
			case "HTML" :
				writeText( file, html( rows ) );
				break;
			case "XML" :
				writeText( file, xml( rows ) );
				break;
			case "CSV" :
				writeText( file, csv( rows ) );
				break;
			default :
				// An unknown format stops the loop; files already written for earlier formats stay
				// on disk and their paths are not returned.
				throw new IllegalArgumentException( "Unsupported report format [" + format + "]" );
			}
			paths.add( file.getAbsolutePath() );
		}
		return paths.toArray( new String[0] );
	}

	private List<String[]> rows()
	{
		List<String[]> rows = new ArrayList<>();
		for( TestCaseRunner run : report.getRuns() )
		{
			for( TestStepResult result : run.getResults() )
			{
				// A step's messages are joined with "; " into one cell, and the time is the step's
				// own time taken in milliseconds.
				rows.add( new String[] { run.getTestCase().getTestSuite().getName(), run.getTestCase().getName(),
						result.getTestStep().getName(), result.getStatus().name(), String.valueOf( result.getTimeTaken() ),
						String.join( "; ", result.getMessages() ) } );
			}
		}
		return rows;
	}

	private void writePdf( File file, List<String[]> rows ) throws IOException, DocumentException
	{
		Document document = new Document();
		try( OutputStream out = new FileOutputStream( file ) )
		{
			// The writer must be attached before open(); closing the document inside the try
			// finishes the PDF before the stream is closed.
			PdfWriter.getInstance( document, out );
			document.open();
			document.add( new Paragraph( getName() + ": " + report.getModelItem().getName() ) );
			// Cells fill left to right and wrap every six cells, so header and data rows line up
			// because each row has six cells.
			PdfPTable table = new PdfPTable( COLUMNS.length );
			for( String column : COLUMNS )
				table.addCell( column );
			for( String[] row : rows )
			{
				for( String cell : row )
					table.addCell( cell );
			}
			document.add( table );
			document.close();
		}
	}

	private String html( List<String[]> rows )
	{
		// Column names are fixed text and are not escaped; the report name and every cell value
		// are.
		StringBuilder html = new StringBuilder( "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" )
				.append( JUnitReportCollector.escape( getName() ) ).append( "</title></head><body><table border=\"1\"><tr>" );
		for( String column : COLUMNS )
			html.append( "<th>" ).append( column ).append( "</th>" );
		html.append( "</tr>\n" );
		for( String[] row : rows )
		{
			html.append( "<tr>" );
			for( String cell : row )
				html.append( "<td>" ).append( JUnitReportCollector.escape( cell ) ).append( "</td>" );
			html.append( "</tr>\n" );
		}
		return html.append( "</table></body></html>\n" ).toString();
	}

	private String xml( List<String[]> rows )
	{
		StringBuilder xml = new StringBuilder( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<report name=\"" )
				.append( JUnitReportCollector.escape( getName() ) ).append( "\">\n" );
		for( String[] row : rows )
		{
			// Status and time go in unescaped: they come from an enum name and a number.
			xml.append( "  <step testSuite=\"" ).append( JUnitReportCollector.escape( row[0] ) ).append( "\" testCase=\"" )
					.append( JUnitReportCollector.escape( row[1] ) ).append( "\" name=\"" ).append( JUnitReportCollector.escape( row[2] ) )
					.append( "\" status=\"" ).append( row[3] ).append( "\" timeTaken=\"" ).append( row[4] ).append( "\">" )
					.append( JUnitReportCollector.escape( row[5] ) ).append( "</step>\n" );
		}
		return xml.append( "</report>\n" ).toString();
	}

	private static String csv( List<String[]> rows )
	{
		// The header line is not quoted, since the column names hold no commas or quotes.
		StringBuilder csv = new StringBuilder( String.join( ",", COLUMNS ) ).append( '\n' );
		for( String[] row : rows )
		{
			for( int i = 0; i < row.length; i++ )
				csv.append( i == 0 ? "" : "," ).append( '"' ).append( row[i].replace( "\"", "\"\"" ) ).append( '"' );
			csv.append( '\n' );
		}
		return csv.toString();
	}

	private static void writeText( File file, String text ) throws IOException
	{
		Files.write( file.toPath(), text.getBytes( StandardCharsets.UTF_8 ) );
	}
}
