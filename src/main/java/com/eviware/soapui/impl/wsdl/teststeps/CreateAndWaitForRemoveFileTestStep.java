/*
 * Creates a marker file and holds the test run until something outside the step deletes it. Each
 * run reads the path, content and timeout afresh from fileConfig, which the constructor binds
 * once, so edits to the config take effect on the next run. The run creates any missing parent
 * folders, writes the content as UTF-8 and then polls for the file. The outcome becomes an OK,
 * FAILED or CANCELED result.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.CreateAndWaitForRemoveFileStepConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.xmlbeans.XmlObject;

/**
 * A step (type <code>CreateAndWaitForRemoveFile</code>) that lets the test case wait for another
 * program: it writes a file (its name and content expanded in the run's context) and waits until
 * someone removes it. With a timeout (milliseconds, 0 for none) the step fails when the file is
 * still there after it.
 */
public class CreateAndWaitForRemoveFileTestStep extends WsdlTestStepWithProperties
{
	/**
	 * Milliseconds slept between existence checks, so a removal can be noticed up to this much
	 * later.
	 */
	private static final long POLL_INTERVAL = 100;

	private final CreateAndWaitForRemoveFileStepConfig fileConfig;

	public CreateAndWaitForRemoveFileTestStep( WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest )
	{
		super( testCase, config, true, forLoadTest, "/create_remove_step.png" );
		// Reuses the step's config element or adds an empty one, so changeType has an element to
		// retype.
		XmlObject stepConfig = config.getConfig() == null ? config.addNewConfig() : config.getConfig();
		fileConfig = ( CreateAndWaitForRemoveFileStepConfig )stepConfig.changeType( CreateAndWaitForRemoveFileStepConfig.type );
	}

	@Override
	public WsdlTestStepResult run( TestCaseRunner testRunner, TestCaseRunContext runContext )
	{
		WsdlTestStepResult result = new WsdlTestStepResult( this );
		try
		{
			Path file = Path.of( PropertyExpander.expandProperties( runContext, fileConfig.getFile() ) );
			if( file.getParent() != null )
				Files.createDirectories( file.getParent() );
			String content = PropertyExpander.expandProperties( runContext, fileConfig.getContent() );
			Files.writeString( file, content == null ? "" : content, StandardCharsets.UTF_8 );

			long timeout = fileConfig.getTimeout();
			long deadline = System.currentTimeMillis() + timeout;
			// A timeout of 0 or less never ends the wait; with 5000 and the file left in place,
			// the loop stops after about 50 polls.
			while( Files.exists( file ) && ( timeout <= 0 || System.currentTimeMillis() < deadline ) )
				Thread.sleep( POLL_INTERVAL );

			// Checked again because the loop also ends at the deadline, and a file still present
			// then means the timeout ran out.
			if( Files.exists( file ) )
			{
				result.addMessage( "File [" + file + "] was not removed within " + timeout + " ms" );
				result.setStatus( TestStepStatus.FAILED );
			}
			else
			{
				result.addMessage( "File [" + file + "] was removed" );
				result.setStatus( TestStepStatus.OK );
			}
		}
		catch( InterruptedException e )
		{
			// Restores the interrupt flag so the caller can still see the stop request.
			Thread.currentThread().interrupt();
			result.setStatus( TestStepStatus.CANCELED );
		}
		catch( Exception e )
		{
			result.setError( e );
		}
		return result;
	}
}
