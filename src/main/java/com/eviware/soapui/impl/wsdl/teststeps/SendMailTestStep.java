/*
 * Builds and sends one plain-text mail per run with JavaMail. Each run expands the stored server,
 * user name, sender, recipients, subject and body in the run context. It puts host, port and the
 * auth flag into a fresh Properties for a new Session. It then sends through Transport, passing
 * credentials only when a user name is present. Any exception, from a malformed address to a
 * refused connection, is caught and recorded on the result.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.SendMailStepConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;
import com.eviware.soapui.support.StringUtils;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.xmlbeans.XmlObject;

/**
 * A step (type <code>sendmailteststep</code>) that sends a plain-text mail through an SMTP server;
 * every field is expanded in the run's context, the recipients are separated by commas, and a user
 * name makes the step log in to the server.
 */
public class SendMailTestStep extends WsdlTestStepWithProperties
{
	private final SendMailStepConfig mailConfig;

	public SendMailTestStep( WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest )
	{
		super( testCase, config, true, forLoadTest, "/send_mail_step.png" );
		XmlObject stepConfig = config.getConfig() == null ? config.addNewConfig() : config.getConfig();
		mailConfig = ( SendMailStepConfig )stepConfig.changeType( SendMailStepConfig.type );
	}

	@Override
	public WsdlTestStepResult run( TestCaseRunner testRunner, TestCaseRunContext runContext )
	{
		WsdlTestStepResult result = new WsdlTestStepResult( this );
		try
		{
			Properties properties = new Properties();
			// Properties.setProperty rejects null, so a server that expands to null throws here
			// and is recorded by the catch below.
			properties.setProperty( "mail.smtp.host", PropertyExpander.expandProperties( runContext, mailConfig.getServer() ) );
			properties.setProperty( "mail.smtp.port", String.valueOf( mailConfig.getPort() ) );
			String username = PropertyExpander.expandProperties( runContext, mailConfig.getUsername() );
			// The auth flag is the text true only when the expanded user name has content; with no
			// name it is false and the send without credentials is used.
			properties.setProperty( "mail.smtp.auth", String.valueOf( StringUtils.hasContent( username ) ) );
			Session session = Session.getInstance( properties );

			MimeMessage message = new MimeMessage( session );
			message.setFrom( new InternetAddress( PropertyExpander.expandProperties( runContext, mailConfig.getFrom() ) ) );
			String to = PropertyExpander.expandProperties( runContext, mailConfig.getTo() );
			// InternetAddress.parse splits the comma-separated list, so two addresses give two TO
			// recipients; a malformed entry throws.
			message.setRecipients( Message.RecipientType.TO, InternetAddress.parse( to ) );
			message.setSubject( PropertyExpander.expandProperties( runContext, mailConfig.getSubject() ), "UTF-8" );
			String text = PropertyExpander.expandProperties( runContext, mailConfig.getMessage() );
			// A null body becomes empty text so setText always gets a string.
			message.setText( text == null ? "" : text, "UTF-8" );

			if( StringUtils.hasContent( username ) )
				Transport.send( message, username, PropertyExpander.expandProperties( runContext, mailConfig.getPassword() ) );
			else
				Transport.send( message );
			result.addMessage( "Mail sent to " + to );
			result.setStatus( TestStepStatus.OK );
		}
		catch( Exception e )
		{
			result.setError( e );
		}
		return result;
	}
}
