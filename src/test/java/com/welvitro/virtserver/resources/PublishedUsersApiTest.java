/*
 * Runs the published users service through one user's lifecycle: add, a duplicate add, a read, and
 * a password change. The change is confirmed by a token login with the new password, and the user
 * is then deleted and a read must fail. In between, two attempts to drop ADMIN's admin flag are
 * both answered 400, one of them also naming the user in the body.
 */
package com.welvitro.virtserver.resources;

import static com.welvitro.virtserver.resources.VirtServerTestWiring.ADMIN;
import static com.welvitro.virtserver.resources.VirtServerTestWiring.as;
import static com.welvitro.virtserver.resources.VirtServerTestWiring.request;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welvitro.virtserver.gen.resource.published.model.Credentials;
import com.welvitro.virtserver.gen.resource.published.model.User;
import com.welvitro.virtserver.service.TokensService;
import com.welvitro.virtserver.service.UsersService;

import org.junit.jupiter.api.Test;

/**
 * The published users API (preview): add, read, change, delete, and the rule that the last admin keeps
 * the admin role.
 */
class PublishedUsersApiTest {
    @Test
    void usersAreManagedAndLastAdminStays() throws Exception {
        UsersService users = VirtServerTestWiring.injector().getInstance(UsersService.class);

        assertEquals(200, users.addUser(new User().userName("pat").password("Secret1").admin(false)).getStatus());
        // Adding the same name again gives 409 Conflict, even when the admin flag is left unset.
        assertEquals(409, users.addUser(new User().userName("pat").password("Secret1")).getStatus());
        assertEquals(200, users.getUser("pat", as(ADMIN)).getStatus());
        assertEquals(200, users.updateUser("pat", new User().password("Changed2"), as(ADMIN)).getStatus());
        TokensService tokens = VirtServerTestWiring.injector().getInstance(TokensService.class);
        // A login through the tokens service with the changed password proves the update reached
        // the stored credentials.
        assertEquals(200, tokens.login(new Credentials().userName("pat").password("Changed2"), request(null)).getStatus());

        assertEquals(400, users.updateUser(ADMIN, new User().userName(ADMIN).admin(false), as(ADMIN)).getStatus());
        assertEquals(400, users.updateUser(ADMIN, new User().admin(false), as(ADMIN)).getStatus());

        // Delete answers 204 with no body, and the user is then unknown (404).
        assertEquals(204, users.deleteUser("pat", as(ADMIN)).getStatus());
        assertEquals(404, users.getUser("pat", as(ADMIN)).getStatus());
    }
}
