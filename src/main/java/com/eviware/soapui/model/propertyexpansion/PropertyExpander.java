package com.eviware.soapui.model.propertyexpansion;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.TestPropertyHolder;

import java.util.Properties;

/**
 * Replaces property expansions in a text:
 * <ul>
 * <li><code>${name}</code> - the value of the context property,</li>
 * <li><code>${#MockService#name}</code> - a property of the context's model item (the mock service
 * of a mock run context),</li>
 * <li><code>${#Project#name}</code> - a property of the project, the topmost parent of the context's
 * model item,</li>
 * <li><code>${Step#name}</code> - a property of the named step (a child of the context's model
 * item, the test case of a test run),</li>
 * <li><code>${#System#name}</code> - a Java system property,</li>
 * <li><code>${#Global#name}</code> - a global property (set by the load-test runner's --G),</li>
 * <li><code>${#Env#name}</code> - an environment variable.</li>
 * </ul>
 * An expansion may contain others, which are replaced first (<code>${#System#${key}}</code>). An
 * expansion with no value becomes an empty string; a <code>${</code> without its closing brace is
 * left as it stands.
 */
public class PropertyExpander
{
	private static final String START = "${";
	private static final char END = '}';
	private static final String SYSTEM_SCOPE = "#System#";
	private static final String ENV_SCOPE = "#Env#";
	private static final String MOCK_SERVICE_SCOPE = "#MockService#";
	private static final String PROJECT_SCOPE = "#Project#";
	private static final String GLOBAL_SCOPE = "#Global#";
	private static final Properties globalProperties = new Properties();

	private PropertyExpander()
	{
	}

	/**
	 * The global properties that <code>${#Global#name}</code> reads.
	 */
	public static Properties getGlobalProperties()
	{
		return globalProperties;
	}

	public static String expandProperties( String content )
	{
		return expandProperties( null, content );
	}

	public static String expandProperties( PropertyExpansionContext context, String content )
	{
		if( content == null || !content.contains( START ) )
			return content;

		StringBuilder result = new StringBuilder();
		int pos = 0;
		while( pos < content.length() )
		{
			int start = content.indexOf( START, pos );
			if( start < 0 )
				break;
			int end = findEnd( content, start + START.length() );
			if( end < 0 )
				break;

			result.append( content, pos, start );
			String name = expandProperties( context, content.substring( start + START.length(), end ) );
			String value = getValue( context, name );
			if( value != null )
				result.append( value );
			pos = end + 1;
		}
		result.append( content.substring( pos ) );
		return result.toString();
	}

	/**
	 * The index of the brace closing the expansion whose name starts at from, counting nested
	 * expansions; -1 if it is not closed.
	 */
	private static int findEnd( String content, int from )
	{
		int depth = 0;
		for( int i = from; i < content.length(); i++ )
		{
			if( content.startsWith( START, i ) )
			{
				depth++ ;
				i++ ;
			}
			else if( content.charAt( i ) == END )
			{
				if( depth == 0 )
					return i;
				depth-- ;
			}
		}
		return -1;
	}

	private static String getValue( PropertyExpansionContext context, String name )
	{
		if( name.startsWith( SYSTEM_SCOPE ) )
			return System.getProperty( name.substring( SYSTEM_SCOPE.length() ) );
		if( name.startsWith( ENV_SCOPE ) )
			return System.getenv( name.substring( ENV_SCOPE.length() ) );
		if( name.startsWith( GLOBAL_SCOPE ) )
			return globalProperties.getProperty( name.substring( GLOBAL_SCOPE.length() ) );
		if( context == null )
			return null;
		if( name.startsWith( MOCK_SERVICE_SCOPE ) )
			return getPropertyValue( context.getModelItem(), name.substring( MOCK_SERVICE_SCOPE.length() ) );
		if( name.startsWith( PROJECT_SCOPE ) )
		{
			ModelItem project = context.getModelItem();
			while( project != null && project.getParent() != null )
				project = project.getParent();
			return getPropertyValue( project, name.substring( PROJECT_SCOPE.length() ) );
		}
		int hash = name.indexOf( '#' );
		if( hash > 0 && context.getModelItem() != null )
		{
			for( ModelItem child : context.getModelItem().getChildren() )
				if( child instanceof TestPropertyHolder && child.getName().equals( name.substring( 0, hash ) ) )
					return getPropertyValue( child, name.substring( hash + 1 ) );
		}
		Object value = context.getProperty( name );
		return value == null ? null : value.toString();
	}

	private static String getPropertyValue( ModelItem modelItem, String propertyName )
	{
		if( modelItem instanceof TestPropertyHolder )
			return ( ( TestPropertyHolder )modelItem ).getPropertyValue( propertyName );
		return null;
	}
}
