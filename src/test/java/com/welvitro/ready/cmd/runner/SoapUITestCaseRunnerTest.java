/*
 * Runs the command-line functional test runner and its extended subclass end to end against a
 * loopback HTTP server. setUp starts a server with a fixed-text resource and an echo resource on a
 * free port. It then writes a project into the temporary directory with two test cases that differ
 * only in the token their contains assertion expects, plus an environment whose service endpoint
 * is the working URL. Each test builds runners through init, which fails the test unless option
 * parsing succeeds, then checks the result of runTests, the failed-test list and the report files
 * written.
 */
package com.welvitro.ready.cmd.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.eviware.soapui.support.SoapUIException;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.ready.cmd.runner.pro.SoapUIProTestCaseRunner;

/**
 * The functional test runners from the point after the licence check: a project with a REST
 * request step against a local HTTP server, one test case whose assertions pass and one with a
 * failing assertion, and an environment that points the requests elsewhere.
 */
class SoapUITestCaseRunnerTest
{
	/**
	 * JUnit gives each test a fresh directory, which holds the project file and every report the
	 * runs write.
	 */
	@TempDir
	Path dir;
	private HttpServer server;
	/**
	 * Kept as a string because the runners take the project path as a plain command-line argument.
	 */
	private String project;

	@BeforeEach
	void setUp() throws Exception
	{
		// Port 0 lets the system pick a free port, so every URL reads the real port back through
		// getAddress.
		server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/ok", exchange -> {
			// The body contains "hello" but not "absent", which is what makes the Passing case
			// pass and the Failing case fail.
			byte[] body = "hello world".getBytes( StandardCharsets.UTF_8 );
			exchange.sendResponseHeaders( 200, body.length );
			exchange.getResponseBody().write( body );
			exchange.close();
		} );
		// Echoes the request body unchanged, so an assertion on the response sees exactly the
		// envelope the runner sent.
		server.createContext( "/soap", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders( 200, body.length );
			exchange.getResponseBody().write( body );
			exchange.close();
		} );
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ok";
		project = dir.resolve( "project.xml" ).toString();
		// The environment's service is named "api", the same name the steps' config uses, which is
		// what lets choosing the environment replace the steps' endpoint.
		Files.writeString( Path.of( project ), "<con:soapui-project xmlns:con=\"http://eviware.com/soapui/config\" name=\"P\">"
				+ "<con:testSuite name=\"Suite\">" + testCase( "Passing", url, "hello" ) + testCase( "Failing", url, "absent" )
				+ "</con:testSuite><con:environment name=\"Staging\"><con:service name=\"api\"><con:endpoint>" + url
				+ "</con:endpoint></con:service></con:environment></con:soapui-project>" );
	}

	/**
	 * Both assertions must hold for a case to pass; the status check always succeeds against
	 * "/ok", so only the token decides the outcome.
	 */
	private static String testCase( String name, String url, String token )
	{
		return "<con:testCase name=\"" + name + "\"><con:testStep type=\"httprequest\" name=\"Get\">"
				+ "<con:config method=\"GET\" service=\"api\"><con:endpoint>" + url + "</con:endpoint>"
				+ "<con:assertion type=\"Valid HTTP Status Codes\"><con:configuration><codes>200</codes></con:configuration></con:assertion>"
				+ "<con:assertion type=\"Simple Contains\"><con:configuration><token>" + token + "</token></con:configuration></con:assertion>"
				+ "</con:config></con:testStep></con:testCase>";
	}

	@AfterEach
	void tearDown()
	{
		// Zero delay closes the server at once, so nothing is left listening between tests.
		server.stop( 0 );
	}

	/**
	 * Generic so each caller keeps the concrete runner type for its own assertions.
	 */
	private static <T extends SoapUITestCaseRunner> T init( T runner, String... args ) throws Exception
	{
		assertTrue( runner.initFromCommandLine( args ) );
		return runner;
	}

	private static SoapUITestCaseRunner runner( String... args ) throws Exception
	{
		return init( new SoapUITestCaseRunner( "TestCase Runner" ), args );
	}

	private static SoapUIProTestCaseRunner proRunner( String... args ) throws Exception
	{
		return init( new SoapUIProTestCaseRunner(), args );
	}

	/**
	 * Only an endpoint directly followed by an assertion element matches, which is true of the
	 * steps but not of the environment's endpoint, so the environment keeps pointing at "/ok". The
	 * server has no handler for "/missing", so the status assertion fails.
	 */
	private void pointStepsToMissingResource() throws Exception
	{
		Files.writeString( Path.of( project ), Files.readString( Path.of( project ) ).replace( "/ok</con:endpoint><con:assertion",
				"/missing</con:endpoint><con:assertion" ) );
	}

	@Test
	void runsProjectFailsOnFailedAssertionAndWritesJUnitReport() throws Exception
	{
		SoapUITestCaseRunner runner = runner( "-j", "-f", dir.toString(), project );

		// One of the two cases fails, so the run as a whole reports false.
		assertFalse( runner.runTests() );
		assertEquals( 1, runner.getFailedTests().size() );
		assertEquals( "Failing", runner.getFailedTests().get( 0 ).getTestCase().getName() );
		String report = Files.readString( dir.resolve( "TEST-Suite.xml" ) );
		// Both cases are counted and exactly one is a failure; the assertion's message text
		// appears in the report.
		assertTrue( report.contains( "tests=\"2\" failures=\"1\"" ), report );
		assertTrue( report.contains( "Missing token [absent]" ), report );
	}

	@Test
	void endpointOptionRedirectsRequestsOfTheSelectedTestCase() throws Exception
	{
		// Built before the rewrite, because afterwards no step in the file points at "/ok".
		String good = "http://127.0.0.1:" + server.getAddress().getPort() + "/ok";
		pointStepsToMissingResource();

		// With -e the given endpoint replaces the broken one and the selected case passes; without
		// it the same case fails. A case name that matches nothing makes the run throw.
		assertTrue( runner( "-s", "Suite", "-c", "Passing", "-e", good, project ).runTests() );
		assertFalse( runner( "-s", "Suite", "-c", "Passing", project ).runTests() );
		assertThrows( Exception.class, () -> runner( "-c", "Nothing", project ).runTests() );
	}

	@Test
	void exitCodes() throws Exception
	{
		String settings = dir.resolve( "settings.xml" ).toString();
		// Without -I this run returns -1; with -I the same arguments return 0; with no project
		// path the result is 1. None of them writes the JUnit report.
		assertEquals( -1, new SoapUITestCaseRunner( "r" ).runFromCommandLine( new String[] { "-t", settings, project } ) );
		assertEquals( 0, new SoapUITestCaseRunner( "r" ).runFromCommandLine( new String[] { "-I", "-t", settings, project } ) );
		assertEquals( 1, new SoapUITestCaseRunner( "r" ).runFromCommandLine( new String[] { "-t", settings } ) );
		assertFalse( Files.exists( dir.resolve( "TEST-Suite.xml" ) ) );
	}

	@Test
	void proRunnerWritesTheReportsAskedFor() throws Exception
	{
		String out = dir.resolve( "out" ).toString();
		// The run still returns false because the Failing case fails, but every requested output
		// is written under out.
		assertFalse( proRunner( "-R", "project report", "-F", "xml,csv,pdf", "-j", "-g", "-f", out, project ).runTests() );

		String xml = Files.readString( Path.of( out, "P-Project_Report.xml" ) );
		assertTrue( xml.contains( "testCase=\"Failing\" name=\"Get\" status=\"FAILED\"" ), xml );
		assertTrue( xml.contains( "testCase=\"Passing\" name=\"Get\" status=\"OK\"" ), xml );
		assertTrue( Files.exists( Path.of( out, "P-Project_Report.csv" ) ) );
		assertTrue( Files.size( Path.of( out, "P-Project_Report.pdf" ) ) > 0 );
		// Only the report named with -R is produced, not the suite-level report.
		assertFalse( Files.exists( Path.of( out, "Suite-TestSuite_Report.xml" ) ), "only the report named with -R" );
		assertTrue( Files.readString( Path.of( out, "TEST-Suite.xml" ) ).contains( "failures=\"1\"" ) );
		assertTrue( Files.readString( Path.of( out, "junit", "suite-Suite.html" ) ).contains( "Missing token [absent]" ) );
		// Both steps share one request target, which gives the "1 of 1" count on the coverage
		// page.
		assertTrue( Files.readString( Path.of( out, "coverage", "index.html" ) ).contains( "1 of 1 request targets" ) );
	}

	@Test
	void proRunnerOptionRules() throws Exception
	{
		// An unknown report name and an unsupported entry in the format list are rejected while
		// options are parsed, whereas an unknown environment name only fails once the run starts.
		assertThrows( IllegalArgumentException.class, () -> proRunner( "-R", "No Such Report", project ) );
		assertThrows( IllegalArgumentException.class, () -> proRunner( "-R", "Project Report", "-F", "pdf,docx", project ) );
		assertThrows( SoapUIException.class, () -> proRunner( "-E", "Nope", project ).runTests() );

		// the steps point to a missing resource; the environment's endpoint for their service works
		pointStepsToMissingResource();
		// Selecting Staging swaps in the environment's working endpoint for the "api" service, so
		// the case passes; without it the rewritten endpoint makes it fail.
		assertTrue( proRunner( "-c", "Passing", "-E", "Staging", project ).runTests() );
		assertFalse( proRunner( "-c", "Passing", project ).runTests() );
	}

	@Test
	void soapRequestCarriesUsernameTokenOfTheWssOptions() throws Exception
	{
		// A separate project with one SOAP step against the echo resource, so the assertion checks
		// the request exactly as it was sent.
		Path soapProject = dir.resolve( "soap.xml" );
		Files.writeString( soapProject, "<con:soapui-project xmlns:con=\"http://eviware.com/soapui/config\" name=\"S\">"
				+ "<con:testSuite name=\"Suite\"><con:testCase name=\"Soap\"><con:testStep type=\"soaprequest\" name=\"Call\"><con:config>"
				+ "<con:endpoint>http://127.0.0.1:" + server.getAddress().getPort() + "/soap</con:endpoint><con:request><![CDATA["
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><ping/></soapenv:Body></soapenv:Envelope>"
				+ "]]></con:request><con:assertion type=\"Simple Contains\"><con:configuration><token>#PasswordDigest\"</token>"
				+ "</con:configuration></con:assertion></con:config></con:testStep></con:testCase></con:testSuite></con:soapui-project>" );

		// With the digest password type the echoed envelope contains the token, so the run passes;
		// with the text type it does not, so the run fails.
		assertTrue( runner( "-u", "bob", "-p", "secret", "-w", "Digest", soapProject.toString() ).runTests() );
		assertFalse( runner( "-u", "bob", "-p", "secret", "-w", "Text", soapProject.toString() ).runTests() );
	}
}
