package com.welvitro.ready.cmd.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.report.JUnitReportCollector;
import com.eviware.soapui.reporting.GeneratableReport;
import com.eviware.soapui.reporting.ReportEngineRegistry;
import com.eviware.soapui.reporting.engine.junit.JUnitReportEngine;
import com.eviware.soapui.reporting.reports.project.WsdlProjectReport;
import com.sun.net.httpserver.HttpServer;

/**
 * The functional test runner behind the licence check: a project with a REST request step against
 * a local HTTP server, one test case whose assertions pass and one with a failing assertion.
 */
class SoapUITestCaseRunnerTest
{
	@TempDir
	Path dir;
	private HttpServer server;
	private String project;

	@BeforeEach
	void setUp() throws Exception
	{
		server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/ok", exchange -> {
			byte[] body = "hello world".getBytes( StandardCharsets.UTF_8 );
			exchange.sendResponseHeaders( 200, body.length );
			exchange.getResponseBody().write( body );
			exchange.close();
		} );
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ok";
		project = dir.resolve( "project.xml" ).toString();
		Files.writeString( Path.of( project ), "<con:soapui-project xmlns:con=\"http://eviware.com/soapui/config\" name=\"P\">"
				+ "<con:testSuite name=\"Suite\">" + testCase( "Passing", url, "hello" ) + testCase( "Failing", url, "absent" )
				+ "</con:testSuite></con:soapui-project>" );
	}

	private static String testCase( String name, String url, String token )
	{
		return "<con:testCase name=\"" + name + "\"><con:testStep type=\"httprequest\" name=\"Get\"><con:config method=\"GET\">"
				+ "<con:endpoint>" + url + "</con:endpoint>"
				+ "<con:assertion type=\"Valid HTTP Status Codes\"><con:configuration><codes>200</codes></con:configuration></con:assertion>"
				+ "<con:assertion type=\"Simple Contains\"><con:configuration><token>" + token + "</token></con:configuration></con:assertion>"
				+ "</con:config></con:testStep></con:testCase>";
	}

	@AfterEach
	void tearDown()
	{
		server.stop( 0 );
	}

	private SoapUITestCaseRunner runner( String... args ) throws Exception
	{
		SoapUITestCaseRunner runner = new SoapUITestCaseRunner( "TestCase Runner" );
		assertTrue( runner.initFromCommandLine( args ) );
		return runner;
	}

	@Test
	void runsProjectFailsOnFailedAssertionAndWritesJUnitReport() throws Exception
	{
		SoapUITestCaseRunner runner = runner( "-j", "-f", dir.toString(), project );

		assertFalse( runner.runTests() );
		assertEquals( 1, runner.getFailedTests().size() );
		assertEquals( "Failing", runner.getFailedTests().get( 0 ).getTestCase().getName() );
		String report = Files.readString( dir.resolve( "TEST-Suite.xml" ) );
		assertTrue( report.contains( "tests=\"2\" failures=\"1\"" ), report );
		assertTrue( report.contains( "Missing token [absent]" ), report );
	}

	@Test
	void endpointOptionRedirectsRequestsOfTheSelectedTestCase() throws Exception
	{
		String good = "http://127.0.0.1:" + server.getAddress().getPort() + "/ok";
		Files.writeString( Path.of( project ), Files.readString( Path.of( project ) ).replace( "/ok<", "/missing<" ) );

		assertTrue( runner( "-s", "Suite", "-c", "Passing", "-e", good, project ).runTests() );
		assertFalse( runner( "-s", "Suite", "-c", "Passing", project ).runTests() );
		assertThrows( Exception.class, () -> runner( "-c", "Nothing", project ).runTests() );
	}

	@Test
	void exitCodes() throws Exception
	{
		String settings = dir.resolve( "settings.xml" ).toString();
		assertEquals( -1, new SoapUITestCaseRunner( "r" ).runFromCommandLine( new String[] { "-t", settings, project } ) );
		assertEquals( 0, new SoapUITestCaseRunner( "r" ).runFromCommandLine( new String[] { "-I", "-t", settings, project } ) );
		assertEquals( 1, new SoapUITestCaseRunner( "r" ).runFromCommandLine( new String[] { "-t", settings } ) );
		assertFalse( new File( dir.toFile(), "TEST-Suite.xml" ).exists() );
	}

	@Test
	void reportsOfARunInTheFormatsAsked() throws Exception
	{
		WsdlProjectPro p = new WsdlProjectPro( project );
		WsdlProjectReport report = new WsdlProjectReport( p );
		JUnitReportCollector collector = new JUnitReportCollector();
		for( WsdlTestCase testCase : p.getTestSuiteByName( "Suite" ).getTestCaseList() )
		{
			testCase.addTestRunListener( collector );
			testCase.run();
		}

		GeneratableReport[] reports = ReportEngineRegistry.getAvailableReports( report );
		assertEquals( 1, reports.length );
		assertEquals( WsdlProjectReport.NAME, reports[0].getName() );
		String[] paths = reports[0].generate( p.getSettings(), new String[] { "XML", "CSV", "PDF" }, dir.toString() );
		assertEquals( 3, paths.length );
		String xml = Files.readString( dir.resolve( "P-Project_Report.xml" ) );
		assertTrue( xml.contains( "testCase=\"Failing\" name=\"Get\" status=\"FAILED\"" ), xml );
		assertTrue( xml.contains( "testCase=\"Passing\" name=\"Get\" status=\"OK\"" ), xml );
		assertTrue( Files.size( dir.resolve( "P-Project_Report.pdf" ) ) > 0 );
		assertThrows( IllegalArgumentException.class, () -> reports[0].generate( p.getSettings(), new String[] { "XLS" },
				dir.toString() ) );

		String url = JUnitReportEngine.createReport( dir.toString(), collector, p, JUnitReportEngine.MULTIPLE_PAGES );
		assertTrue( url.endsWith( "junit/index.html" ), url );
		assertTrue( Files.readString( dir.resolve( "junit/suite-Suite.html" ) ).contains( "Missing token [absent]" ) );
	}
}
