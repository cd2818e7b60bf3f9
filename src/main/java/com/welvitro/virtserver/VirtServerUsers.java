/*
 * Keeps user names and BCrypt password hashes in a properties file under the data directory, all
 * through static state. initialize must run first: it resolves the file, may create it empty,
 * loads it, and starts a daemon timer that reloads whenever the file's modification time changes.
 * addUser and deleteUser rewrite the whole file and record its new modification time, so the
 * watcher does not reload the store's own writes. Each reload swaps in a fresh Properties through
 * a volatile field, so unsynchronized readers see either the old map or the new one.
 */
package com.welvitro.virtserver;

import com.eviware.soapui.support.StringUtils;
import com.google.common.io.Files;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.license.protection.LicensedModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mindrot.jbcrypt.BCrypt;

public class VirtServerUsers {

    private static final Logger logger = LogManager.getLogger( VirtServerUsers.class );
    /**
     * Written before each hash by addUser; checkPasswordForUser also accepts hashes stored without
     * it.
     */
    public static final String TYPE = "BCRYPT:";

    private static File usersFile;
    private static volatile Properties users;
    private static TimerTask passwordWatcher;
    /**
     * Modification time at the last load or write, or 0 when the file was missing; the watcher
     * reloads only when the file's time differs.
     */
    private static long lastKnownModified = 0;

    public static void initialize( String fileName ) throws IOException
    {
        usersFile = ReadyApiPaths.relativeToReadyApiDataDir( fileName ).toFile();
        // An empty file is created only when neither it nor the VirtServer license file exists;
        // the license-only case is left to createDefaultUserIfUsedBefore1_6.
        if ( !usersFile.exists() && !new File( LicensedModule.VirtServer.getLicenseFilePath() ).exists() )
        {
            Files.touch( usersFile );
        }

        loadUsers();

        // Repeated calls reuse one watcher; the daemon timer does not keep the JVM alive and
        // checks first after 10 s, then every 5 s.
        if ( passwordWatcher == null )
        {
            passwordWatcher = new PasswordWatcher();
            new Timer( true ).scheduleAtFixedRate(passwordWatcher, 10000, 5000);
        }
    }

    /**
     * Needs initialize first, since users is null until then.
     */
    public static boolean isEmpty() {
        return users.isEmpty();
    }

    public synchronized static void deleteUser( String username ) throws IOException
    {
        if ( StringUtils.isNullOrEmpty( username ) )
        {
            return;
        }

        // The file is rewritten only if the name existed, so unknown names leave it untouched;
        // store truncates and writes every entry.
        if ( users.remove( username ) != null )
        {
            try (FileWriter fileWriter = new FileWriter( usersFile, false ))
            {
                users.store( fileWriter, null );
            }

            lastKnownModified = usersFile.lastModified();
        }
    }

    public synchronized static void addUser( String username, String password ) throws IOException
    {
        if ( !StringUtils.isNullOrEmpty(username) && !StringUtils.isNullOrEmpty(password) )
        {
            // gensalt draws a new random salt, so the same password stored twice gives different
            // values; an existing entry is replaced, which is how editUser changes passwords.
            users.put(username, TYPE + BCrypt.hashpw(password, BCrypt.gensalt()));
            try (FileWriter fileWriter = new FileWriter( usersFile, false ))
            {
                users.store( fileWriter, null );
            }

            lastKnownModified = usersFile.lastModified();
        }
    }

    /**
     * Reads into a fresh Properties and assigns it at the end, so a partly read file is never
     * visible; a read failure ends the JVM with status -1.
     */
    private synchronized static void loadUsers()
    {
        Properties loaded = new Properties();
        if ( usersFile.exists() )
        {
            try
            {
                lastKnownModified = usersFile.lastModified();
                try (InputStream input = new FileInputStream( usersFile ))
                {
                    loaded.load( input );
                }
            }
            catch ( IOException e )
            {
                logger.error( "Users file could not be read! Exiting..." );
                System.exit( -1 );
            }
        }
        else
        {
            // A missing file leaves an empty map.
            lastKnownModified = 0;
        }
        users = loaded;
    }

    /**
     * Only names already present are changed; unknown ones are logged and the file is not written.
     */
    public static void editUser( String username, String password ) throws IOException
    {
        if ( users.containsKey( username ) )
        {
            addUser( username, password );
        }
        else
        {
            logger.error( String.format( "User '%s' not found in %s VirtServer.", username, ReadyApiCoreModule.READY_API_NAME ) );
        }
    }

    /**
     * Prints one name per line to standard output, in the unspecified key order of Properties.
     */
    public synchronized static void listUsers()
    {
        for ( Object username : users.keySet() )
        {
            System.out.println( username );
        }
    }

    /**
     * Example: a stored "BCRYPT:$2a$..." is stripped to "$2a$..." before BCrypt compares it; an
     * unknown user returns false without hashing.
     */
    public static boolean checkPasswordForUser( String username, String password )
    {
        String passwordHash = users.getProperty( username, null );
        if ( passwordHash == null )
        {
            return false;
        }
        if ( passwordHash.startsWith( TYPE ) )
        {
            passwordHash = passwordHash.substring( TYPE.length() );
        }
        return BCrypt.checkpw( password, passwordHash );
    }

    private static class PasswordWatcher extends TimerTask {
        @Override
        public final void run() {
            // Deleting the file does not clear the loaded users, since a reload needs the file to
            // exist.
            if ( usersFile != null && usersFile.exists() && usersFile.lastModified() != lastKnownModified )
            {
                logger.info( "Reloading updated VirtServer user storage" );
                loadUsers();
            }
        }
    }

    /**
     * Needs initialize first so that usersFile is set; it acts only when the license file exists
     * but no users file does, creating the file with a single user.
     */
    public static void createDefaultUserIfUsedBefore1_6() throws IOException
    {
        if ( !usersFile.exists() && new File( LicensedModule.VirtServer.getLicenseFilePath() ).exists() )
        {
            addUser( "defaultUser", "svp4ever" );
        }
    }
}
