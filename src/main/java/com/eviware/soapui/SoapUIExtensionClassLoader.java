package com.eviware.soapui;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads classes from the jar files of the extension folder (for example the client library of a
 * JMS provider), falling back to the program's own classes.
 */
public class SoapUIExtensionClassLoader extends URLClassLoader
{
	public SoapUIExtensionClassLoader( File extensionDir, ClassLoader parent )
	{
		super( jarsIn( extensionDir ), parent );
	}

	private static URL[] jarsIn( File extensionDir )
	{
		List<URL> urls = new ArrayList<>();
		File[] jars = extensionDir.listFiles( ( dir, name ) -> name.toLowerCase().endsWith( ".jar" ) );
		if( jars != null )
		{
			Arrays.sort( jars );
			for( File jar : jars )
			{
				try
				{
					urls.add( jar.toURI().toURL() );
				}
				catch( MalformedURLException e )
				{
					throw new IllegalArgumentException( "Bad extension jar " + jar, e );
				}
			}
		}
		return urls.toArray( new URL[0] );
	}
}
