/*
 * Tests the v3 users and password resources directly over the shared injector's database. The
 * caller comes from as(...) and the request from request(...). Each test adds its own user, and
 * all share the ADMIN account. The assertions pin the custom status codes the resources answer
 * with: 436 for a duplicate login, 435 when a user deletes their own account, 439 for deleting a
 * missing user, and 438 when the last admin drops the admin role.
 */
package com.welvitro.virtserver.resources;

import static com.welvitro.virtserver.resources.VirtServerTestWiring.ADMIN;
import static com.welvitro.virtserver.resources.VirtServerTestWiring.ADMIN_PASSWORD;
import static com.welvitro.virtserver.resources.VirtServerTestWiring.as;
import static com.welvitro.virtserver.resources.VirtServerTestWiring.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Injector;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.db.dao.BlackListDAO;
import com.welvitro.virtserver.db.dao.UserDAO;
import com.welvitro.virtserver.db.users.VirtServerUsers;
import com.welvitro.virtserver.gen.resource.model.v3.ChangePasswordInfo;
import com.welvitro.virtserver.gen.resource.model.v3.Credentials;
import com.welvitro.virtserver.gen.resource.model.v3.LoginRequest;
import com.welvitro.virtserver.gen.resource.model.v3.UserInfo;
import com.welvitro.virtserver.gen.resource.model.v3.UserProfileInformation;
import com.welvitro.virtserver.resources.model.VirtServerLoginSource;
import com.welvitro.virtserver.resources.v3.PasswordResourceV3;
import com.welvitro.virtserver.resources.v3.UsersResourceV3;

import jakarta.ws.rs.core.Response;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Users, login and password jobs of the v3 API, driven on the resources over the server's
 * database.
 */
class UsersResourceV3Test {
    private static Injector injector;
    private static UsersResourceV3 users;
    private static PasswordResourceV3 passwords;

    @BeforeAll
    static void wire() throws Exception {
        injector = VirtServerTestWiring.injector();
        users = injector.getInstance(UsersResourceV3.class);
        passwords = injector.getInstance(PasswordResourceV3.class);
    }

    /**
     * Only login and password vary; name and email are the same for every user, and the profile
     * test relies on that email when it checks what stays stored.
     */
    private static UserInfo user(String login, String password) {
        return new UserInfo().login(login).password(password).firstName("Ann").lastName("Lee").email("ann@example.org");
    }

    @Test
    void addListEditAndDeleteUser() {
        assertEquals(200, users.addUser(user("ann", "Secret1"), as(ADMIN), request(null)).getStatus());
        // A second add with the same login is refused with 436, even with a different password.
        assertEquals(436, users.addUser(user("ann", "Other1"), as(ADMIN), request(null)).getStatus());
        // The list entity is a JSON string; matching the quoted login keeps a longer name from
        // counting.
        assertTrue(((String) users.getUsersList(as(ADMIN), request(null)).getEntity()).contains("\"ann\""));

        assertEquals(200, users.editUser(new UserInfo().login("ann").isAdmin(true), as(ADMIN), request(null)).getStatus());
        assertTrue(VirtServerUsers.getInstance().isAdmin("ann"));

        // The user is an admin by now, yet deleting their own account is refused with 435. ADMIN's
        // delete succeeds, and a second delete of the now missing user gives 439.
        assertEquals(435, users.deleteUser("ann", as("ann"), request(null)).getStatus());
        assertEquals(200, users.deleteUser("ann", as(ADMIN), request(null)).getStatus());
        assertFalse(VirtServerUsers.getInstance().doesUserExist("ann"));
        assertEquals(439, users.deleteUser("ann", as(ADMIN), request(null)).getStatus());
    }

    @Test
    void lastAdminCannotDropOwnAdminRole() {
        // With ADMIN as the last admin, removing its own admin flag is refused with 438 and the
        // role stays.
        Response response = users.editUser(new UserInfo().login(ADMIN).isAdmin(false), as(ADMIN), request(null));
        assertEquals(438, response.getStatus());
        assertTrue(VirtServerUsers.getInstance().isAdmin(ADMIN));
    }

    @Test
    void loginGivesTicketAndWrongPasswordsBlockTheUser() {
        users.addUser(user("bob", "Secret1"), as(ADMIN), request(null));
        Response ok = users.login(new LoginRequest().login("bob").password("Secret1"), null, request("Web"));
        assertEquals(200, ok.getStatus());
        assertTrue(((String) ok.getEntity()).contains("loginTicket"));

        BlackListDAO blackList = injector.getInstance(BlackListDAO.class);
        // Five wrong passwords in a row put the user on the block list for the Web login source;
        // the loop keeps only the last status.
        int lastStatus = 0;
        for (int i = 0; i < 5; i++) {
            lastStatus = users.login(new LoginRequest().login("bob").password("wrong"), null, request("Web")).getStatus();
        }
        assertNotNull(blackList.findOne("bob", VirtServerLoginSource.WEB.getId()));
        assertTrue(lastStatus >= 400);
        // blocked: even the right password is refused now
        assertTrue(users.login(new LoginRequest().login("bob").password("Secret1"), null, request("Web")).getStatus() >= 400);

        Credentials credentials = new Credentials();
        credentials.setUserName("bob");
        // Only an admin may unlock. The blocked user's own call gets 403 and the admin's gets 200,
        // after which the block-list entry is gone and the right password works again.
        assertEquals(403, passwords.unlockUser(credentials, as("bob"), request(null)).getStatus());
        assertEquals(200, passwords.unlockUser(credentials, as(ADMIN), request(null)).getStatus());
        assertNull(blackList.findOne("bob", VirtServerLoginSource.WEB.getId()));
        assertEquals(200, users.login(new LoginRequest().login("bob").password("Secret1"), null, request("Web")).getStatus());
    }

    @Test
    void userChangesOwnPassword() {
        users.addUser(user("carl", "Secret1"), as(ADMIN), request(null));
        // A wrong old password gives 401; the right one switches the password, after which only
        // the new password checks out.
        assertEquals(401, passwords.editPassword(new ChangePasswordInfo().oldPassword("bad").newPassword("Secret2"), as("carl"), request(null)).getStatus());
        assertEquals(200, passwords.editPassword(new ChangePasswordInfo().oldPassword("Secret1").newPassword("Secret2"), as("carl"), request(null)).getStatus());
        assertTrue(VirtServerUsers.getInstance().checkPasswordForUser("carl", "Secret2"));
        assertFalse(VirtServerUsers.getInstance().checkPasswordForUser("carl", "Secret1"));
    }

    @Test
    void storedUserListsEachRoleOnce() {
        users.addUser(user("dora", "Secret1"), as(ADMIN), request(null));
        // The stored role list is exactly one DEFAULT_USER, so adding a user writes no duplicate
        // role entries.
        assertEquals(List.of(Role.DEFAULT_USER), injector.getInstance(UserDAO.class).findUserByLogin("dora").get().getRoles());
    }

    @Test
    void profileEditWithoutEmailKeepsStoredEmail() {
        users.addUser(user("erin", "Secret1"), as(ADMIN), request(null));
        // The profile edit sends only a first name; the email set by user(...) must stay as stored
        // rather than being cleared.
        assertEquals(200, users.editProfile(new UserProfileInformation().firstName("Erin"), as("erin"), request(null)).getStatus());
        assertEquals("Erin", VirtServerUsers.getInstance().findUserByLogin("erin").getFirstName());
        assertEquals("ann@example.org", VirtServerUsers.getInstance().findUserByLogin("erin").getEmail());
    }
}
