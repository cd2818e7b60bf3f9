/*
 * Four tests share one injector. The token test logs in through the tokens service, checks the
 * legacy token for the custom client, and then runs the expiry pass with a limit of 1 so the token
 * turns inactive. The configuration test changes transaction log size, pretty print and timeouts,
 * then reads the result from virt-server-override.yml beside the config file. Two more tests build
 * a second Tokens object over the same configuration. They check that a token stored without a
 * last login loads again, and that the expiry pass deactivates a row inserted by SQL with client
 * code 7.
 */
package com.welvitro.virtserver.resources;

import static com.welvitro.virtserver.resources.VirtServerTestWiring.ADMIN;
import static com.welvitro.virtserver.resources.VirtServerTestWiring.ADMIN_PASSWORD;
import static com.welvitro.virtserver.resources.VirtServerTestWiring.as;
import static com.welvitro.virtserver.resources.VirtServerTestWiring.body;
import static com.welvitro.virtserver.resources.VirtServerTestWiring.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;
import com.welvitro.virtserver.config.VirtServerConfiguration;
import com.welvitro.virtserver.config.VirtServerConfigurationContainer;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.db.tokens.TokenClient;
import com.welvitro.virtserver.db.tokens.TokenInformationFactory;
import com.welvitro.virtserver.db.tokens.Tokens;
import com.welvitro.virtserver.db.users.UserSource;
import com.welvitro.virtserver.db.users.VirtServerUsers;
import com.welvitro.virtserver.gen.resource.published.model.Credentials;
import com.welvitro.virtserver.gen.resource.published.model.Token;
import com.welvitro.virtserver.resources.v3.ConfigResourceV3;
import com.welvitro.virtserver.security.exceptions.InactiveTokenException;
import com.welvitro.virtserver.security.utils.TokenV3AuthorizationTools;
import com.welvitro.virtserver.service.TokensService;

import jakarta.ws.rs.core.Response;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jdbi.v3.core.Jdbi;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Token and configuration jobs: a token from the tokens service authenticates later calls until
 * the expiry task marks it inactive; configuration changes go to the override file.
 */
class TokensAndConfigTest {
    private static Injector injector;

    @BeforeAll
    static void wire() throws Exception {
        injector = VirtServerTestWiring.injector();
    }

    @Test
    void tokenAuthenticatesUntilExpiryTaskDeactivatesIt() throws Exception {
        TokensService tokensService = injector.getInstance(TokensService.class);
        TokenV3AuthorizationTools authorization = injector.getInstance(TokenV3AuthorizationTools.class);

        // A wrong password is answered 401 before the real login, which is checked by its status
        // and by the token it carries.
        assertEquals(401, tokensService.login(new Credentials().userName(ADMIN).password("wrong"), request(null)).getStatus());
        Response response = tokensService.login(new Credentials().userName(ADMIN).password(ADMIN_PASSWORD), request(null));
        assertEquals(200, response.getStatus());
        String token = ((Token) response.getEntity()).getToken();
        // verifyLegacyToken returns OK for a live token but throws InactiveTokenException once the
        // token is inactive.
        assertEquals(Response.Status.OK, authorization.verifyLegacyToken(TokenClient.CUSTOM_CLIENT, token));

        // The short sleep lets time pass after the login, so the token is older than the limit of
        // 1 handed to the expiry pass.
        Thread.sleep(5);
        injector.getInstance(Tokens.class).updateUsersExpiryState(1);
        assertThrows(InactiveTokenException.class, () -> authorization.verifyLegacyToken(TokenClient.CUSTOM_CLIENT, token));
    }

    @Test
    void configChangesAreWrittenToOverrideFile() throws Exception {
        injector.getInstance(VirtServerConfigurationContainer.class).setInitialized();
        ConfigResourceV3 config = injector.getInstance(ConfigResourceV3.class);

        // The two changes set the transaction log size to 250, turn pretty print on and set a
        // session timeout of 30; both are read back below.
        assertEquals(200, config.updateConfigItem(250, null, true, as(ADMIN), request(null)).getStatus());
        assertEquals(200, config.setTimeoutOptions(30, true, 15, as(ADMIN), request(null)).getStatus());

        // The override file lives beside the main config file, and its YAML text is matched line
        // by line.
        Path override = VirtServerTestWiring.configFile.resolveSibling("virt-server-override.yml");
        String written = Files.readString(override);
        assertTrue(written.contains("maxTransactionLog: 250"), written);
        assertTrue(written.contains("usePrettyPrint: true"), written);
        assertTrue(body(config.getSessionTimeoutOption(as(ADMIN), request(null))).contains("30"));
    }

    /**
     * Adds a local user with the default user role and returns its id, giving each token test its
     * own user.
     */
    private static long tokenUser(String login) {
        VirtServerUsers.getInstance().addUser(login, "Secret1", true, List.of(Role.DEFAULT_USER), "", "", "", UserSource.LOCAL);
        return VirtServerUsers.getInstance().findUserId(login);
    }

    /**
     * A second Tokens built from the injector's configuration and factory, so a lookup goes
     * through a different object from the one that stored the token.
     */
    private static Tokens reloadedTokens() {
        return new Tokens(injector.getInstance(VirtServerConfiguration.class), injector.getInstance(TokenInformationFactory.class));
    }

    @Test
    void tokenStoredWithoutLastLoginLoadsAgain() {
        long userId = tokenUser("tina");
        // The token is stored through the injected Tokens and found through the new one by user id
        // and client.
        injector.getInstance(Tokens.class).add(userId, TokenClient.SERVICEV, "servicev-token", true);
        assertEquals("servicev-token", reloadedTokens().find(userId, TokenClient.SERVICEV).getToken());
    }

    @Test
    void expiryDeactivatesStoredRowOfUnknownClient() {
        long userId = tokenUser("uma");
        // The Jdbi named svp-db gives direct SQL access to the login_tokens table.
        Jdbi jdbi = injector.getInstance(Key.get(Jdbi.class, Names.named("svp-db")));
        // The row is written with raw SQL (token text, active, last login now, client code 7),
        // bypassing the Tokens API.
        jdbi.useHandle(handle -> handle.execute("insert into login_tokens (user_id, token, is_active, last_login, client) "
                + "values (?, 'unreadable', true, current_timestamp, 7)", userId));
        // Even with a limit of 60_000 and a last login of now, the pass must leave the row
        // inactive, which the query reads back.
        reloadedTokens().updateUsersExpiryState(60_000);
        boolean active = jdbi.withHandle(handle -> handle.createQuery("select is_active from login_tokens where user_id = :id")
                .bind("id", userId).mapTo(Boolean.class).one());
        assertFalse(active);
    }
}
