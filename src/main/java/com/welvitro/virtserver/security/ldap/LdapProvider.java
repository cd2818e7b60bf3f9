/*
 * Decides whether a login and password are accepted by an LDAP directory, using a JNDI simple bind
 * against the URL given to initialize. When asked, it also links the login to the local user
 * store. isValidUser is the entry point. It returns false until initialize has been called with a
 * non-empty URL.
 */
package com.welvitro.virtserver.security.ldap;

import com.welvitro.virtserver.db.model.UserEntry;
import com.welvitro.virtserver.db.users.UserSource;
import com.welvitro.virtserver.db.users.VirtServerUsers;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class LdapProvider {

    private final String CONTEXT_FACTORY_VALUE = "com.sun.jndi.ldap.LdapCtxFactory";
    private final String SECURITY_AUTHENTICATION_VALUE = "Simple";
    private final String REFERRAL_VALUE = "follow";

    private String providerUrl;

    /**
     * Must be called before isValidUser. A null or empty URL leaves the provider inactive, so
     * every login is rejected.
     */
    public void initialize(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    private boolean isActivated() {
        if (providerUrl == null) return false;

        if (providerUrl.length() == 0) return false;

        return true;
    }

    /**
     * The bind itself is the credential check: the context is created and closed at once, and only
     * whether creation succeeded is kept. Any NamingException gives false, including one thrown by
     * close.
     */
    private boolean connect(String login, String password) {

        // A null or empty password is refused before any connection is attempted.
        if (password == null || password.length() == 0) return false;

        LdapContext ldapContext = null;
        try {
            Hashtable<String, String> environmentVariables = new Hashtable<String, String>();
            environmentVariables.put(Context.INITIAL_CONTEXT_FACTORY, CONTEXT_FACTORY_VALUE);
            environmentVariables.put(Context.SECURITY_AUTHENTICATION, SECURITY_AUTHENTICATION_VALUE);
            environmentVariables.put(Context.SECURITY_PRINCIPAL, login);
            environmentVariables.put(Context.SECURITY_CREDENTIALS, password);
            environmentVariables.put(Context.PROVIDER_URL, providerUrl);
            environmentVariables.put(Context.REFERRAL, REFERRAL_VALUE);

            ldapContext = new InitialLdapContext(environmentVariables, null);
            ldapContext.close();

            return true;
        } catch (NamingException nex) {
            return false;
        }
    }

    /**
     * An existing entry passes only if its source equals the LDAP source id, so a local account
     * with the same login is rejected. An unknown login is added as an LDAP user, and the result
     * of that add decides.
     */
    private boolean verifyUser( String login ) {
        final UserEntry userEntry = VirtServerUsers.getInstance().findUserByLogin(login);
        if( userEntry != null ) {
            boolean isLdapUser = userEntry.getSource() == UserSource.LDAP.getId();
            return isLdapUser;
        }
        else {
            boolean result = VirtServerUsers.getInstance().addLdapUser(login);
            return result;
        }
    }

    /**
     * The checks run in order: provider active, bind succeeds, then the optional user-store check.
     */
    public boolean isValidUser( String login, String password, boolean addUserToDatabase ) {
        if( !isActivated() ) {
            return false;
        }

        if( !connect(login, password) ) {
            return false;
        }

        if( addUserToDatabase && !verifyUser(login) ) {
            return false;
        }

        return true;
    }

}
