/*
 * Handles user listing, lookup, creation, update and deletion, and turns each outcome into a
 * JAX-RS Response. Each method runs its checks in a fixed order: the caller's rights (the
 * principal's record is looked up in the repository), then required fields, then the shared field
 * checks in validate, then rules specific to the operation, and only then touches the repository.
 * The first check that fails returns a prebuilt error. Passwords are hashed through
 * PasswordService before they are stored and are nulled on the user that is returned.
 */
package com.welvitro.virtserver.service;

import static com.welvitro.virtserver.resources.utils.ErrorResponseUtil.createErrorResponse;
import static java.lang.String.format;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.welvitro.virtserver.gen.resource.published.model.User;
import com.welvitro.virtserver.gen.resource.published.model.UserList;
import com.welvitro.virtserver.resources.json.JsonOutput;
import com.welvitro.virtserver.resources.utils.ErrorResponseUtil;
import com.welvitro.virtserver.security.utils.PasswordComplexityValidator;

import jakarta.inject.Inject;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.util.List;
import java.util.function.Supplier;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class UsersService {

    /**
     * Limits are measured with String.length. User, first and last names share the 64 upper bound
     * with passwords.
     */
    static final int FIELD_MAX_LENGTH = 64;
    static final int EMAIL_MAX_LENGTH = 320;
    static final int PASSWORD_MIN_LENGTH = 6;

    /**
     * Takes a field name, a minimum and a maximum, for example "userName should be at least 1
     * character and at most 64 characters long."
     */
    public static final String WRONG_LENGTH_ERROR_MESSAGE = "%s should be at least %s character and at most %s characters long.";
    /**
     * Error responses are held as Suppliers and resolved with get() at each return point.
     */
    public static final Supplier<Response> USER_DOES_NOT_EXIST_ERROR_RESPONSE = createErrorResponse(Response.Status.NOT_FOUND,
            "A user with the specified username doesn't exist.");
    public static final Supplier<Response> USERNAME_CONTAINS_SPACES_ERROR_RESPONSE = createErrorResponse(Response.Status.BAD_REQUEST,
            "The username cannot contain spaces.");
    public static final Supplier<Response> LAST_ADMIN_DOWNGRADE_ERROR_RESPONSE = createErrorResponse(Response.Status.BAD_REQUEST,
            "The last user with the admin role cannot be downgraded.");
    public static final Supplier<Response> REGULAR_USER_ADMIN_UPGRADE_ERROR_RESPONSE = createErrorResponse(Response.Status.FORBIDDEN,
            "A regular user cannot upgrade themself to be admin.");
    public static final Supplier<Response> USERNAME_AND_PASSWORD_REQUIRED_ERROR_RESPONSE = createErrorResponse(Response.Status.BAD_REQUEST,
            "Username and password is required.");
    public static final Supplier<Response> USER_ALREADY_EXISTS_ERROR_RESPONSE = createErrorResponse(Response.Status.CONFLICT,
            "The username is already in use.");
    public static final Supplier<Response> INVALID_EMAIL_FORMAT_ERROR_RESPONSE = createErrorResponse(Response.Status.BAD_REQUEST,
            "Invalid email address format.");
    public static final Supplier<Response> USER_CANT_DELETE_THEMSELF_ERROR_RESPONSE = createErrorResponse(Response.Status.BAD_REQUEST,
            "Logged in users cannot delete themselves.");
    private static final Supplier<Response> USER_EDIT_PERMISSION_ERROR_RESPONSE = createErrorResponse(Response.Status.FORBIDDEN,
            "Only an admin can edit other users.");
    private static final Supplier<Response> USER_READ_PERMISSION_ERROR_RESPONSE = createErrorResponse(Response.Status.FORBIDDEN,
            "Only an admin retrieve other users.");
    /**
     * Length messages are formatted once, when the class loads, from the limit constants above.
     */
    private static final Supplier<Response> USER_NAME_LENGTH_ERROR = createErrorResponse(Response.Status.BAD_REQUEST,
            format(WRONG_LENGTH_ERROR_MESSAGE, "userName", 1, FIELD_MAX_LENGTH));
    private static final Supplier<Response> FIRST_NAME_LENGTH_ERROR = createErrorResponse(Response.Status.BAD_REQUEST,
            format(WRONG_LENGTH_ERROR_MESSAGE, "firstName", 1, FIELD_MAX_LENGTH));
    private static final Supplier<Response> LAST_NAME_LENGTH_ERROR = createErrorResponse(Response.Status.BAD_REQUEST,
            format(WRONG_LENGTH_ERROR_MESSAGE, "lastName", 1, FIELD_MAX_LENGTH));
    private static final Supplier<Response> EMAIL_LENGTH_ERROR = createErrorResponse(Response.Status.BAD_REQUEST,
            format("%s should be at most %s characters long.", "email", EMAIL_MAX_LENGTH));
    /**
     * Reports the password range as 6 to 64 characters.
     */
    private static final Supplier<Response> PASSWORD_LENGTH_ERROR = createErrorResponse(Response.Status.BAD_REQUEST,
            format(WRONG_LENGTH_ERROR_MESSAGE, "password", PASSWORD_MIN_LENGTH, FIELD_MAX_LENGTH));

    private final UsersRepository usersRepository;
    private final PasswordService passwordService;

    @Inject
    public UsersService(UsersRepository usersRepository, PasswordService passwordService) {
        this.usersRepository = usersRepository;
        this.passwordService = passwordService;
    }

    /**
     * Lists every user with no check on the caller. A JSON serialization failure yields a bare
     * 500.
     */
    public Response getUsers() {
        List<User> users = usersRepository.getUsers();
        try {
            return Response.status(Response.Status.OK)
                    .entity(JsonOutput.convert(new UserList().items(users)))
                    .type(MediaType.APPLICATION_JSON_TYPE)
                    .build();
        } catch (JsonProcessingException jsonException) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }

    public Response getUser(String userName, SecurityContext securityContext) {
        // The caller's own record supplies the admin flag that isAccessAllowed reads.
        User loggedInUser = usersRepository.getUser(securityContext.getUserPrincipal().getName());
        if (!isAccessAllowed(userName, loggedInUser, securityContext)) {
            return USER_READ_PERMISSION_ERROR_RESPONSE.get();
        }
        // Existence is checked only after permission, so a non-admin asking for another name gets
        // 403 whether or not that user exists.
        User user = usersRepository.getUser(userName);
        if (user == null) {
            return USER_DOES_NOT_EXIST_ERROR_RESPONSE.get();
        }
        try {
            return Response.status(Response.Status.OK)
                    .entity(JsonOutput.convert(user))
                    .type(MediaType.APPLICATION_JSON_TYPE)
                    .build();
        } catch (JsonProcessingException jsonException) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }

    public Response addUser(User user) {
        if (user.getUserName() == null || user.getPassword() == null) {
            return USERNAME_AND_PASSWORD_REQUIRED_ERROR_RESPONSE.get();
        }
        // A taken name gives 409 before any format check runs.
        if (usersRepository.getUser(user.getUserName()) != null) {
            return USER_ALREADY_EXISTS_ERROR_RESPONSE.get();
        }
        Response response = validate(user);
        if (response != null) {
            return response;
        }
        // Runs after validate, so a 70-character name with spaces reports the length error, not
        // the space error.
        if (user.getUserName() != null && user.getUserName().contains(" ")) {
            return USERNAME_CONTAINS_SPACES_ERROR_RESPONSE.get();
        }
        if (user.getPassword() == null || !PasswordComplexityValidator.validate(user.getPassword())) {
            return ErrorResponseUtil.INSUFFICIENT_PASSWORD_COMPLEXITY_ERROR_RESPONSE.get();
        }
        // The hash replaces the plain password on the same object before storage. The repository's
        // returned id is set on it, and the password is then cleared so the response carries no
        // hash.
        user.password(passwordService.generatePasswordHash(user.getPassword()));
        user.setUserId(usersRepository.addUser(user));
        user.password(null);
        return Response.ok(user).build();
    }

    /**
     * Accepts 1 to 64 characters inclusive: 64 passes, while 65 and "" fail. The field must not be
     * null.
     */
    private boolean validLength(String field) {
        return !field.isEmpty() && field.length() <= FIELD_MAX_LENGTH;
    }

    /**
     * The self-delete check ignores case, so a caller "Alice" cannot delete "alice". Success
     * returns 204 with no body.
     */
    public Response deleteUser(String login, SecurityContext securityContext) {
        if (usersRepository.getUser(login) == null) {
            return USER_DOES_NOT_EXIST_ERROR_RESPONSE.get();
        }
        String name = securityContext.getUserPrincipal().getName();
        if (login.equalsIgnoreCase(name)) {
            return USER_CANT_DELETE_THEMSELF_ERROR_RESPONSE.get();
        }
        usersRepository.deleteUser(login);
        return Response.noContent().build();
    }

    /**
     * Partial update: the isXSet flags tell an absent field from one explicitly sent as null. Only
     * set fields are checked for spaces, complexity, email and admin rules.
     */
    public Response updateUser(String userName, User user, SecurityContext securityContext) {
        User loggedInUser = usersRepository.getUser(securityContext.getUserPrincipal().getName());
        if (!isAccessAllowed(userName, loggedInUser, securityContext)) {
            return USER_EDIT_PERMISSION_ERROR_RESPONSE.get();
        }
        // An explicit null user name or password is refused, while leaving them out is allowed.
        if ((user.isUserNameSet() && user.getUserName() == null) || (user.isPasswordSet() && user.getPassword() == null)) {
            return USERNAME_AND_PASSWORD_REQUIRED_ERROR_RESPONSE.get();
        }
        Response response = validate(user);
        if (response != null) {
            return response;
        }
        if (user.isUserNameSet() && user.getUserName().contains(" ")) {
            return USERNAME_CONTAINS_SPACES_ERROR_RESPONSE.get();
        }
        if (user.isPasswordSet() && !PasswordComplexityValidator.validate(user.getPassword())) {
            return ErrorResponseUtil.INSUFFICIENT_PASSWORD_COMPLEXITY_ERROR_RESPONSE.get();
        }
        // validate already rejects a malformed non-null email with this same response. This check
        // adds the case of an email explicitly set to null.
        if (user.isEmailSet() && (user.getEmail() == null || invalidEmail(user.getEmail()))) {
            return INVALID_EMAIL_FORMAT_ERROR_RESPONSE.get();
        }
        // A non-admin may not set admin to true, but may send false or null.
        if (user.isAdminSet()) {
            String name = securityContext.getUserPrincipal().getName();
            if (!loggedInUser.isAdmin() && Boolean.TRUE.equals(user.isAdmin())) {
                return REGULAR_USER_ADMIN_UPGRADE_ERROR_RESPONSE.get();
            }
            // The last-admin check only runs when the edited user name matches the caller,
            // ignoring case. A null admin value counts as a downgrade.
            if (name.equalsIgnoreCase(userName) && !Boolean.TRUE.equals(user.isAdmin())) {
                if (usersRepository.isLastAdmin(userName)) {
                    return LAST_ADMIN_DOWNGRADE_ERROR_RESPONSE.get();
                }
            }
        }
        // Only a newly supplied password is hashed before it reaches the repository.
        if (user.isPasswordSet()) {
            user.password(passwordService.generatePasswordHash(user.getPassword()));
        }
        // A null result from editUser means no such user. Existence is therefore reported only
        // after every validation has passed.
        User editedUser = usersRepository.editUser(userName, user);
        if (editedUser == null) {
            return USER_DOES_NOT_EXIST_ERROR_RESPONSE.get();
        }
        // Clears the stored hash from the returned user before it is serialized.
        editedUser.password(null);
        return Response.ok(editedUser).build();
    }

    /**
     * Checks each non-null field in a fixed order: user name, first name, last name, email length,
     * email format, then password. It returns the first error, or null when all pass. For example,
     * password "abc" has length 3, which is below 6, so it gets the password length error; a
     * 65-character password fails validLength.
     */
    private Response validate(User user) {
        if (user.getUserName() != null && !validLength(user.getUserName())) {
            return USER_NAME_LENGTH_ERROR.get();
        } else if (user.getFirstName() != null && !validLength(user.getFirstName())) {
            return FIRST_NAME_LENGTH_ERROR.get();
        } else if (user.getLastName() != null && !validLength(user.getLastName())) {
            return LAST_NAME_LENGTH_ERROR.get();
        } else if (user.getEmail() != null && user.getEmail().length() > EMAIL_MAX_LENGTH) {
            return EMAIL_LENGTH_ERROR.get();
        } else if (user.getEmail() != null && invalidEmail(user.getEmail())) {
            return INVALID_EMAIL_FORMAT_ERROR_RESPONSE.get();
        } else if (user.getPassword() != null && (!validLength(user.getPassword()) || user.getPassword().length() < PASSWORD_MIN_LENGTH)) {
            return PASSWORD_LENGTH_ERROR.get();
        } else {
            return null;
        }
    }

    /**
     * Returns true when the javax.mail InternetAddress constructor or its validate() throws
     * AddressException, meaning the address does not parse as valid syntax.
     */
    public static boolean invalidEmail(String email) {
        try {
            InternetAddress emailAddr = new InternetAddress(email);
            emailAddr.validate();
        } catch (AddressException ex) {
            return true;
        }
        return false;
    }

    private boolean isAccessAllowed(String userName, User user, SecurityContext securityContext) {
        // The path name must exactly match the principal's name, case-sensitively, or the caller's
        // admin flag must be TRUE. A null flag counts as not admin.
        return userName.equals(securityContext.getUserPrincipal().getName()) || Boolean.TRUE.equals(user.isAdmin());
    }
}
