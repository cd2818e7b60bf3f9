/*
 * Tests the load-test command-line options and the load runner that sits behind the licence check.
 * parse builds the parameter object through the options class and copies the parsed command line
 * into it; the option test then checks the result field by field. The run tests write a one-step
 * project aimed at a counting loopback HTTP server, hand it straight to the runner's start method,
 * and read the statistics, JUnit and raw-data files it writes. Other tests check agent
 * reachability with plain sockets. They also check that the full command-line entry points stop at
 * the licence prompt or at a refused account login, swapping standard streams and a system
 * property and restoring them in finally blocks.
 */
package com.welvitro.ready.cmd.runner.loaduicommandlinerunner;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.eviware.loadui.cmd.LoadUITestCmdLineRunner;
import com.eviware.loadui.cmd.LoadUITestParams;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.ready.cmd.runner.loaduiagentchecker.LoadUIAgentChecker;

/**
 * The load runner's options and the load engine it hands the project to, behind the licence check.
 */
class LoadUIRunnerTest
{
	@TempDir
	Path dir;

	/**
	 * The options object is bound to params, and updateTestParams copies the parsed values into
	 * it; every caller therefore has to pass the password "secret", given as -x or its long form.
	 */
	private static LoadUITestParamsImpl parse( String... args ) throws Exception
	{
		LoadUITestParamsImpl params = new LoadUITestParamsImpl();
		LoadUICommandLineOptions options = new LoadUICommandLineOptions( "runner", params );
		CommandLine line = new DefaultParser().parse( options, args );
		options.updateTestParams( line );
		assertEquals( "secret", line.getOptionValue( "x" ), "--password is the project password" );
		return params;
	}

	@Test
	void optionParsing() throws Exception
	{
		// -L takes colon-separated limits and -F an unrecognised format; -a is repeated, once as
		// "host:port=names" and once as a bare host.
		LoadUITestParamsImpl params = parse( "--password", "secret", "-L", "10:20:3", "-F", "bogus", "-a", "h1:1=s1,s2",
				"-a", "h2" );
		assertArrayEquals( new String[] { "10", "20", "3" }, params.getLimits() );
		// An unrecognised format maps to UNKNOWN instead of failing the parse, and leaving out -F
		// gives the default format.
		assertEquals( LoadUITestParams.ReportFormat.UNKNOWN, params.getReportsFormat() );
		assertArrayEquals( new String[] { "s1", "s2" }, params.getAgents().get( "h1:1" ) );
		// A bare host with no "=" part maps to no names, so the lookup returns null.
		assertNull( params.getAgents().get( "h2" ) );
		assertEquals( LoadUITestParams.ReportFormat.getDefault(), parse( "-x", "secret" ).getReportsFormat() );
	}

	/**
	 * A started HTTP server on a free loopback port that answers 200 and counts the requests.
	 */
	private static HttpServer startServer( AtomicInteger hits ) throws Exception
	{
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/", exchange -> {
			hits.incrementAndGet();
			// A length of -1 sends the response with no body.
			exchange.sendResponseHeaders( 200, -1 );
			exchange.close();
		} );
		server.start();
		return server;
	}

	@Test
	void runsLoadTestToRequestLimitAndWritesStatistics() throws Exception
	{
		HttpServer server = startServer( new AtomicInteger() );
		try
		{
			Path project = dir.resolve( "p.xml" );
			Files.writeString( project, "<con:soapui-project xmlns:con=\"http://eviware.com/soapui/config\" name=\"P\">"
					+ "<con:testSuite name=\"S\"><con:testCase name=\"C\"><con:testStep type=\"httprequest\" name=\"Get\">"
					+ "<con:config><con:endpoint>http://127.0.0.1:" + server.getAddress().getPort() + "/</con:endpoint>"
					+ "</con:config></con:testStep></con:testCase></con:testSuite>"
					+ "<con:loadTest name=\"LT\" testSuite=\"S\" testCase=\"C\" users=\"1\"/></con:soapui-project>" );
			// The middle value of "0:6:0" is the request limit, which row[1] of the statistics
			// later shows as 6; -r sets the folder that the CSV and JUnit files land in.
			LoadUITestParamsImpl params = parse( "-x", "secret", "-u", "2", "-L", "0:6:0", "-F", "csv", "-r", dir.toString(), "-j" );

			assertTrue( new LoadUITestCmdLineRunner().start( params, new WsdlProjectPro( project.toString() ) ) );
			String csv = Files.readString( dir.resolve( "LT-statistics.csv" ), StandardCharsets.UTF_8 );
			// The first CSV line is the header, so index 1 is the first data row; column 0 holds
			// the quoted step name and column 5 is expected to be zero.
			String[] row = csv.split( "\n" )[1].split( "," );
			assertEquals( "\"Get\"", row[0] );
			assertEquals( "6", row[1], csv );
			assertEquals( "0", row[5] );
			// The step has no assertions, so the JUnit report records no failures.
			assertTrue( Files.readString( dir.resolve( "TEST-LT.xml" ) ).contains( "failures=\"0\"" ) );
		}
		finally
		{
			server.stop( 0 );
		}
	}

	@Test
	void globalPropertiesAssertionGroupedJUnitReportAndRawDataExport() throws Exception
	{
		AtomicInteger hits = new AtomicInteger();
		HttpServer server = startServer( hits );
		try
		{
			Path project = dir.resolve( "p.xml" );
			Files.writeString( project, "<con:soapui-project xmlns:con=\"http://eviware.com/soapui/config\" name=\"P\">"
					+ "<con:testSuite name=\"S\"><con:testCase name=\"C\"><con:testStep type=\"httprequest\" name=\"Get\">"
					+ "<con:config><con:endpoint>http://127.0.0.1:${#Global#port}/</con:endpoint><con:assertion "
					+ "type=\"Valid HTTP Status Codes\" name=\"Created\"><con:configuration><codes>201</codes></con:configuration>"
					+ "</con:assertion></con:config></con:testStep></con:testCase></con:testSuite>"
					+ "<con:loadTest name=\"LT\" testSuite=\"S\" testCase=\"C\" users=\"1\"/></con:soapui-project>" );
			// The global property given with --G fills ${#Global#port} in the endpoint; -e exports
			// raw data for the step Get into get-raw.csv. The assertion expects 201 but the server
			// answers 200, so all three runs fail and start returns false.
			LoadUITestParamsImpl params = parse( "-x", "secret", "-L", "0:3:0", "-F", "csv", "-r", dir.toString(), "-J", "--G",
					"port=" + server.getAddress().getPort(), "-e", "Get=get-raw.csv" );

			assertFalse( new LoadUITestCmdLineRunner().start( params, new WsdlProjectPro( project.toString() ) ) );
			assertEquals( 3, hits.get(), "--G port reached the endpoint" );
			String junit = Files.readString( dir.resolve( "TEST-LT.xml" ) );
			// With -J the JUnit test case is named after both the step and the assertion, and the
			// failure message counts the failed runs.
			assertTrue( junit.contains( "<testcase name=\"Get [Created]\"><failure message=\"3 of 3 runs failed\"" ), junit );
			// Three runs give three data lines plus the header, four lines in total.
			assertEquals( 4, Files.readAllLines( dir.resolve( "get-raw.csv" ) ).size(), "a header and one line per run" );
		}
		finally
		{
			server.stop( 0 );
		}
	}

	@Test
	void checksAgents() throws Exception
	{
		// Binding port 0 and then closing the socket leaves a port that was free a moment ago and
		// now has no listener, so connecting to it fails.
		int closedPort;
		try( ServerSocket probe = new ServerSocket( 0 ) )
		{
			closedPort = probe.getLocalPort();
		}
		try( ServerSocket agent = new ServerSocket( 0 ) )
		{
			LoadUITestCmdLineRunner runner = new LoadUITestCmdLineRunner();
			// One listening socket is enough to pass; adding the closed port makes the check fail,
			// so every agent has to be reachable.
			assertTrue( runner.checkAgents( Map.of( "127.0.0.1", agent.getLocalPort() ) ) );
			assertFalse( runner.checkAgents( Map.of( "127.0.0.1", agent.getLocalPort(), "localhost", closedPort ) ) );
		}
	}

	@Test
	void commandLineRunsEndAtTheLicenceCheckWithoutStandardInput() throws Exception
	{
		Path project = dir.resolve( "p.xml" );
		Files.writeString( project, "<con:soapui-project xmlns:con=\"http://eviware.com/soapui/config\" name=\"P\"/>" );
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Empty standard input means the licence prompt reads end of input, so the run ends
		// instead of blocking.
		System.setIn( new ByteArrayInputStream( new byte[0] ) );
		System.setOut( new PrintStream( printed, true ) );
		try
		{
			// Both runs that stop at the licence prompt return -1; the checker with no agent
			// prints help and returns 1 without prompting.
			assertEquals( -1, new LoadUIProjectRunner().runFromCommandLine( new String[] { project.toString() } ) );
			assertEquals( -1, new LoadUIAgentChecker().runFromCommandLine( new String[] { "-a", "127.0.0.1:1" } ) );
			assertEquals( 1, new LoadUIAgentChecker().runFromCommandLine( new String[0] ), "no agent: help and no run" );
		}
		finally
		{
			System.setIn( in );
			System.setOut( out );
		}
		String text = printed.toString();
		// both runs asked for a licence file, and neither got to the project or an agent
		assertEquals( 2, text.split( "Enter the path to your license file", -1 ).length - 1, text );
		assertFalse( text.contains( "running project" ) || text.contains( "is available" ), text );
	}

	@Test
	void slmAccountGivenLogsInAndEndsAtTheRefusal() throws Exception
	{
		Path project = dir.resolve( "p.xml" );
		Files.writeString( project, "<con:soapui-project xmlns:con=\"http://eviware.com/soapui/config\" name=\"P\"/>" );
		StringBuilder login = new StringBuilder();
		HttpServer slm = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		// Answers 400 to every login and records the request body, so the test can see what the
		// runner sent.
		slm.createContext( "/auth", exchange -> {
			login.append( new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 ) );
			exchange.sendResponseHeaders( 400, -1 );
			exchange.close();
		} );
		slm.start();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut( new PrintStream( printed, true ) );
		// The property redirects the account login to the local server; it is cleared in the
		// finally block so later tests are not affected.
		System.setProperty( "slm.api.url", "http://127.0.0.1:" + slm.getAddress().getPort() );
		try
		{
			assertEquals( -1, new LoadUIProjectRunner().runFromCommandLine(
					new String[] { "-U", "ann@example.org", "-V", "pw", project.toString() } ) );
		}
		finally
		{
			System.clearProperty( "slm.api.url" );
			System.setOut( out );
			slm.stop( 0 );
		}
		// The user name reaches the login request as a quoted string.
		assertTrue( login.toString().contains( "\"ann@example.org\"" ), login.toString() );
		// the refused login ends the run: no licence file is asked for and no project runs
		assertFalse( printed.toString().contains( "license file" ) || printed.toString().contains( "running project" ),
				printed.toString() );
	}
}
