/*
 * Starts one in-memory LDAP directory for the class and points the server at it through the v3
 * LDAP resource. The directory holds a base domain, a people unit and a single person entry with a
 * password. The test reads the reported identity provider before and after the setting, runs the
 * credential check with a right and a wrong password, and logs the directory person in through the
 * users resource. The directory and injector are static because the start and stop hooks share
 * them. Stop clears the LDAP provider URL in the shared configuration container before shutting
 * the directory down.
 */
package com.welvitro.virtserver.resources;

import static com.welvitro.virtserver.resources.VirtServerTestWiring.ADMIN;
import static com.welvitro.virtserver.resources.VirtServerTestWiring.as;
import static com.welvitro.virtserver.resources.VirtServerTestWiring.body;
import static com.welvitro.virtserver.resources.VirtServerTestWiring.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Injector;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.welvitro.virtserver.config.VirtServerConfigurationContainer;
import com.welvitro.virtserver.db.users.UserSource;
import com.welvitro.virtserver.db.users.VirtServerUsers;
import com.welvitro.virtserver.gen.resource.model.v3.LoginRequest;
import com.welvitro.virtserver.resources.published.IAMResource;
import com.welvitro.virtserver.resources.v3.LdapResourceV3;
import com.welvitro.virtserver.resources.v3.UsersResourceV3;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Identity jobs against an in-memory LDAP directory: the provider the server reports, the LDAP
 * settings and their check, and a login of a directory user.
 */
class IdentityLdapTest {
    /**
     * Distinguished name of the only person entry; both the credential check and the login pass
     * this full DN as the user name.
     */
    private static final String DN = "uid=dana,ou=people,dc=example,dc=org";
    private static InMemoryDirectoryServer directory;
    private static Injector injector;

    @BeforeAll
    static void start() throws Exception {
        injector = VirtServerTestWiring.injector();
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=org");
        // Port 0 lets the listener take any free port; the real port is read back with
        // getListenPort when the URL is built.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        directory = new InMemoryDirectoryServer(config);
        // Entries go in parent first (domain, then people unit, then person), because an LDAP
        // entry can only be added under an existing parent.
        directory.add("dn: dc=example,dc=org", "objectClass: domain", "dc: example");
        directory.add("dn: ou=people,dc=example,dc=org", "objectClass: organizationalUnit", "ou: people");
        directory.add("dn: " + DN, "objectClass: inetOrgPerson", "uid: dana", "cn: Dana", "sn: Doe", "userPassword: Dir3ctory");
        directory.startListening();
    }

    @AfterAll
    static void stop() {
        injector.getInstance(VirtServerConfigurationContainer.class).setLdapProviderUrl(null);
        directory.shutDown(true);
    }

    @Test
    void ldapSettingsCheckAndLogin() throws Exception {
        IAMResource iam = injector.getInstance(IAMResource.class);
        LdapResourceV3 ldap = injector.getInstance(LdapResourceV3.class);
        UsersResourceV3 users = injector.getInstance(UsersResourceV3.class);
        String url = "ldap://127.0.0.1:" + directory.getListenPort();

        // Before any LDAP setting the provider reads builtin; after the settings call it names
        // ldap and the enable flag reads true.
        assertTrue(body(iam.iamGet(null, request(null))).contains("builtin"));
        assertEquals(200, ldap.setLdapSettings(as(ADMIN), request(null, "{\"provider-url\":\"" + url + "\"}")).getStatus());
        assertTrue(body(iam.iamGet(null, request(null))).contains("ldap"));
        assertTrue(body(ldap.isLdapEnable(null, request(null))).contains("true"));

        // One JSON template whose %s takes the password, so the same body serves the right and the
        // wrong attempt.
        String check = "{\"provider-url\":\"" + url + "\",\"username\":\"" + DN + "\",\"password\":\"%s\"}";
        assertTrue(body(ldap.checkLdapCredentials(as(ADMIN), request(null, String.format(check, "Dir3ctory")))).contains("true"));
        assertTrue(body(ldap.checkLdapCredentials(as(ADMIN), request(null, String.format(check, "wrong")))).contains("false"));

        // After a successful login the stored user carries the LDAP source id, and a wrong
        // password for the same DN is answered 401.
        assertEquals(200, users.login(new LoginRequest().login(DN).password("Dir3ctory"), null, request("Web")).getStatus());
        assertEquals(UserSource.LDAP.getId(), VirtServerUsers.getInstance().findUserByLogin(DN).getSource());
        assertEquals(401, users.login(new LoginRequest().login(DN).password("wrong"), null, request("Web")).getStatus());
    }
}
