package com.eviware.soapui.support;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Texts of a class, read from the <code>messages.properties</code> bundle of the class's package
 * (keys are prefixed with the class name). A missing bundle or key gives the key itself.
 */
public class MessageSupport
{
	private static final Logger log = LoggerFactory.getLogger( MessageSupport.class );
	private static final String BUNDLE_NAME = "messages";

	private final ResourceBundle bundle;

	private MessageSupport( ResourceBundle bundle )
	{
		this.bundle = bundle;
	}

	public static MessageSupport getMessages( Class<?> clazz )
	{
		String bundleName = clazz.getPackageName() + "." + BUNDLE_NAME;
		try
		{
			return new MessageSupport( ResourceBundle.getBundle( bundleName, Locale.ROOT, clazz.getClassLoader() ) );
		}
		catch( MissingResourceException e )
		{
			log.warn( "No message bundle {} for {}", bundleName, clazz.getName() );
			return new MessageSupport( null );
		}
	}

	/**
	 * The text of the key; with arguments, the text is a {@link MessageFormat} pattern filled with
	 * them ({0}, {1}, ...). Without arguments the text is returned as it stands.
	 */
	public String get( String key, Object... args )
	{
		String text = key;
		if( bundle != null && bundle.containsKey( key ) )
			text = bundle.getString( key );
		else
			log.debug( "Missing message {}", key );

		if( args == null || args.length == 0 )
			return text;
		return MessageFormat.format( text, args );
	}
}
