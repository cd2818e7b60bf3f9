/*
 * Decides whether one dotted numeric version string is newer than another by comparing their parts
 * as integers from left to right.
 */
package com.welvitro.virtserver.resources.utils;

import com.eviware.soapui.support.MessageSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionUtils
{
    private static final Logger LOG = LoggerFactory.getLogger( VersionUtils.class );
    private static final MessageSupport messages = MessageSupport.getMessages( VersionUtils.class );

    public static boolean isNewVersionGreaterThanCurrentVersion( String currentVersion, String newVersion )
    {
        if (currentVersion.equals( newVersion ) )
        {
            return false;
        }
        String currentVersionMajor = currentVersion;
        String delimiter = "-";
        // Only the current version loses its text from the first hyphen on, so "2.5.1-SNAPSHOT"
        // compares as "2.5.1", while a hyphen in the new version stays in place.
        if ( currentVersion.contains( delimiter ) )
        {
            currentVersionMajor = currentVersion.substring( 0, currentVersion.indexOf( delimiter ) );
        }
        String[] currentVersionParts = currentVersionMajor.split( "\\." );
        String[] newVersionParts = newVersion.split( "\\." );
        int maxVersionLength = Math.max( currentVersionParts.length, newVersionParts.length );
        int count = 0;
        int current;
        int newVer;
        try
        {
            while ( count < maxVersionLength )
            {
                // A side with fewer parts counts the missing ones as 0, so "1.2" against "1.2.0"
                // runs to the end and returns false, while "2.5.1" against "2.6" returns true at
                // the second part.
                current = ( count < currentVersionParts.length ? Integer.parseInt( currentVersionParts[count] ) : 0 );
                newVer = ( count < newVersionParts.length ? Integer.parseInt( newVersionParts[count] ) : 0 );
                if ( newVer > current )
                {
                    return true;
                }
                if ( newVer < current )
                {
                    return false;
                }
                count++;
            }
        }
        catch ( NumberFormatException ex )
        {
            // Any part that is not an integer ends the comparison with false after logging.
            LOG.error( messages.get( "VersionUtils.Compare.Versions.NumberFormatException" ) );
            return false;
        }
        return false;
    }
}
