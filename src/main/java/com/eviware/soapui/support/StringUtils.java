package com.eviware.soapui.support;

/**
 * Small string helpers of the engine and model code.
 */
public class StringUtils
{
	private StringUtils()
	{
	}

	public static boolean isNullOrEmpty( String str )
	{
		return str == null || str.length() == 0;
	}

	/**
	 * True when the string holds at least one character that is not whitespace.
	 */
	public static boolean hasContent( String str )
	{
		return str != null && str.trim().length() > 0;
	}

	/**
	 * True when the string is null or holds only whitespace.
	 */
	public static boolean isBlank( String str )
	{
		return !hasContent( str );
	}

	public static boolean isNotBlank( String str )
	{
		return hasContent( str );
	}

	/**
	 * True when both are null or both hold the same characters.
	 */
	public static boolean sameString( String str1, String str2 )
	{
		return str1 == null ? str2 == null : str1.equals( str2 );
	}

	/**
	 * Like sameString, ignoring case.
	 */
	public static boolean sameText( String str1, String str2 )
	{
		return str1 == null ? str2 == null : str1.equalsIgnoreCase( str2 );
	}

	/**
	 * The text without one pair of enclosing single or double quotes (and surrounding blanks).
	 */
	public static String removeSingleAndDoubleQuotes( String str )
	{
		if( str == null )
			return null;
		String trimmed = str.trim();
		if( trimmed.length() >= 2 && ( trimmed.startsWith( "\"" ) && trimmed.endsWith( "\"" )
				|| trimmed.startsWith( "'" ) && trimmed.endsWith( "'" ) ) )
			return trimmed.substring( 1, trimmed.length() - 1 );
		return trimmed;
	}

	/**
	 * The word, with an "s" unless the count is one.
	 */
	public static String maybePlural( String word, int count )
	{
		return count == 1 ? word : word + "s";
	}

	public static String defaultIfEmpty( String str, String defaultStr )
	{
		return isNullOrEmpty( str ) ? defaultStr : str;
	}

	/**
	 * Cuts the string to at most maxLength characters; null stays null.
	 */
	public static String truncate( String str, int maxLength )
	{
		if( str == null || str.length() <= maxLength )
			return str;
		return str.substring( 0, maxLength );
	}

	/**
	 * Replaces every character that is not allowed in a file name on common file systems
	 * (path separators, wildcards, quotes, control characters) with an underscore.
	 */
	public static String sanitizeFilename( String name )
	{
		if( name == null )
			return null;
		StringBuilder result = new StringBuilder( name.length() );
		for( char c : name.toCharArray() )
		{
			if( c < 32 || "\\/:*?\"<>|".indexOf( c ) >= 0 )
				result.append( '_' );
			else
				result.append( c );
		}
		return result.toString();
	}

	/**
	 * The object's text, or "" for null.
	 */
	public static String toStringOrEmpty( Object value )
	{
		return value == null ? "" : value.toString();
	}

	/**
	 * Null for an empty text, else the text.
	 */
	public static String nullIfEmtpy( String value )
	{
		return isNullOrEmpty( value ) ? null : value;
	}

	/**
	 * The text as HTML (markup characters escaped, line breaks as &lt;br&gt;), cut to at most
	 * maxLength characters of the text with "..." after a cut.
	 */
	public static String toHtml( String text, int maxLength )
	{
		if( text == null )
			return null;
		String shown = text.length() > maxLength ? text.substring( 0, maxLength ) + "..." : text;
		return "<html>" + shown.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\n", "<br>" ) + "</html>";
	}

	/**
	 * The texts of the values, in order.
	 */
	public static String[] toStringArray( Object[] values )
	{
		String[] result = new String[values.length];
		for( int i = 0; i < values.length; i++ )
			result[i] = String.valueOf( values[i] );
		return result;
	}

	public static String emptyIfNull( String value )
	{
		return value == null ? "" : value;
	}

	/**
	 * The text with search replaced by replacement: every occurrence, or only the first; matched
	 * with or without case.
	 */
	public static String replace( String text, String search, String replacement, boolean ignoreCase, boolean firstOnly )
	{
		if( text == null || isNullOrEmpty( search ) )
			return text;
		java.util.regex.Pattern pattern = java.util.regex.Pattern.compile( java.util.regex.Pattern.quote( search ),
				ignoreCase ? java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE : 0 );
		java.util.regex.Matcher matcher = pattern.matcher( text );
		String quoted = java.util.regex.Matcher.quoteReplacement( emptyIfNull( replacement ) );
		return firstOnly ? matcher.replaceFirst( quoted ) : matcher.replaceAll( quoted );
	}

	/**
	 * Whether str holds search anywhere, ignoring case; false when either is null.
	 */
	public static boolean containsIgnoreCase( String str, String search )
	{
		return str != null && search != null && str.toLowerCase().contains( search.toLowerCase() );
	}
}
