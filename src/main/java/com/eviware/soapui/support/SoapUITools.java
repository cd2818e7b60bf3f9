package com.eviware.soapui.support;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.HexFormat;

/**
 * Stream and serialization helpers.
 */
public class SoapUITools
{
	private SoapUITools()
	{
	}

	/**
	 * Copies the input to the output until the input ends. Neither stream is closed.
	 */
	public static void writeAll( OutputStream out, InputStream in ) throws IOException
	{
		in.transferTo( out );
	}

	/**
	 * The Java serialization of the object as lower-case hex digits, for keeping an object in a
	 * text property.
	 */
	public static String serializeObjectToHexString( Object object )
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try( ObjectOutputStream out = new ObjectOutputStream( bytes ) )
		{
			out.writeObject( object );
		}
		catch( IOException e )
		{
			throw new UncheckedIOException( "Could not serialize " + object, e );
		}
		return HexFormat.of().formatHex( bytes.toByteArray() );
	}

	/**
	 * Reads an object written by {@link #serializeObjectToHexString(Object)}.
	 */
	public static Object deserializeObjectFromHexString( String hex )
	{
		try( ObjectInputStream in = new ObjectInputStream( new ByteArrayInputStream( HexFormat.of().parseHex( hex ) ) ) )
		{
			return in.readObject();
		}
		catch( IOException e )
		{
			throw new UncheckedIOException( "Could not deserialize object", e );
		}
		catch( ClassNotFoundException e )
		{
			throw new IllegalStateException( "Could not deserialize object", e );
		}
	}

	/**
	 * Opens the link in the system's browser (only logged where there is none).
	 */
	public static void openURL( String url )
	{
		com.welvitro.ready.util.ReadyTools.openURL( url );
	}

	/**
	 * Multi-line text as HTML for a Swing label or tooltip: markup characters escaped, each line
	 * break a &lt;br&gt;.
	 */
	public static String convertToHtml( String text )
	{
		String escaped = text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
		return "<html><body>" + escaped.replace( "\r\n", "\n" ).replace( "\n", "<br>" ) + "</body></html>";
	}
}
