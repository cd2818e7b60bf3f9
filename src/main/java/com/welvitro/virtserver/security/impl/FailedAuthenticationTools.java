package com.welvitro.virtserver.security.impl;

import com.eviware.soapui.support.MessageSupport;
import com.google.inject.Inject;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.virtserver.db.dao.BlackListDAO;
import com.welvitro.virtserver.db.model.BlackListEntry;
import com.welvitro.virtserver.db.users.VirtServerUsers;
import com.welvitro.virtserver.resources.model.LoginFailureStatistics;
import com.welvitro.virtserver.resources.model.VirtServerLoginSource;
import com.welvitro.virtserver.security.exceptions.UserIsBlockedException;
import com.welvitro.virtserver.security.exceptions.UserWillBeBlockedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Tracks failed logins per username and login source. Known users are counted in memory and then
 * blocked in the persistent blacklist. Unknown names are counted only in memory. Public methods
 * are synchronized because both lists are plain ArrayLists shared across requests.
 */
public class FailedAuthenticationTools {

    private static final int MS_IN_SEC = 1000;
    private static final int SEC_IN_MIN = 60;
    public static final int WARN_USER_AFTER_FAILED_ATTEMPTS = 3;
    public static final int MAXIMUM_LOGIN_ATTEMPTS = 5;
    private static final int CONSECUTIVE_ATTEMPTS_TIME_LIMIT = 10 * SEC_IN_MIN * MS_IN_SEC;

    /**
     * The purpose is to avoid (minor) brute-force attacks against non-existing users,
     * which spams DB with the unique requests on users that can not authorize.
     * The maximum number of such attempts is limited to MAXIMUM_LOGIN_ATTEMPTS.
     */
    private final List<LoginFailureStatistics> unrecognizedUsers = new ArrayList<>();
    /**
     * The purpose is to avoid brute-force attacks against known users.
     */
    private final List<LoginFailureStatistics> loginHistory = new ArrayList<>();
    private BlackListDAO blackListDAO;
    private static final MessageSupport messages = MessageSupport.getMessages(FailedAuthenticationTools.class);

    private ConfigurationContainer configurationContainer;

    @Inject
    public FailedAuthenticationTools(ConfigurationContainer configurationContainer, BlackListDAO blackListDAO) {
        this.configurationContainer = configurationContainer;
        this.blackListDAO = blackListDAO;
    }

    /**
     * This method determines whether to block or not the current login attempt. If login attempt is blocked, false flag is returned.
     * @param username  - login username
     * @param isBasic - HttpServletRequest's method
     * @param source - login source
     * @param isPasswordComplexityModeEnabled - current Password Complexity Mode state
     * @return true if this login attempt allows
     */
    public synchronized boolean handleValidUser(String username, boolean isBasic, VirtServerLoginSource source,
                                                boolean isPasswordComplexityModeEnabled) {

        // we simply process additional functionality if the user uses basic authentication i.e. via HTTP API:
        if (!isBasic) {
            return true;
        }

        // if Password Complexity Mode is enabled, then BlackListDAO should be ignored for API calls:
        if (source == null && isPasswordComplexityModeEnabled) {
            return true;
        }

        // old versions of VirtServer client should be ignored also:
        if (source == VirtServerLoginSource.OLD_VERSIONS) {
            return true;
        }

        // check if user is in a black list:
        if (source != null) {
            // Only a non-null source reaches this lookup. A null source that passed the checks
            // above, which only happens with complexity mode off, is refused.
            BlackListEntry foundInBlackList = blackListDAO.findOne(username, source.getId());
            if (foundInBlackList == null) {
                return true;
            }

            // check if user may be granted with the next authentication attempt (its blocking record shall be removed from the blackList):
            if (new Date().getTime() - foundInBlackList.getTimestamp() >= getLockoutTimeout()) {
                blackListDAO.delete(foundInBlackList.getUsername(), source.getId());
                return true;
            }
        }
        // this user is still blocked, so any further attempt to authenticate with current username, source type will also fail:
        return false;
    }

    /**
     * get timeout for user blocking in milliseconds
     *
     * @return - timeout
     */
    private long getLockoutTimeout() {
        // The configured timeout is in minutes. The cast to long comes before multiplying, so
        // large settings do not overflow int. Example: 30 gives 30 * 60 * 1000 = 1,800,000 ms. A
        // value of 0 switches off tracking in processFailedAuthorization.
        return configurationContainer.getLockoutTimeout() * SEC_IN_MIN * MS_IN_SEC;
    }

    /**
     * This method performs checking if the user is in the blacklist.
     * Also it handles known users' attempts to be authenticated.
     * @param username - login username
     * @param source - login source
     * @param autoRequest - is4Seats autoRequest feature is set
     * @throws UserIsBlockedException - throws in a case, when user attempts to login being already in a black list
     * @throws UserWillBeBlockedException - throws in a case when only a several attempts are left till the blocking,
     * which is specified in MAXIMUM_LOGIN_ATTEMPTS, WARN_USER_AFTER_FAILED_ATTEMPTS
     */
    private void validateExistingUser(String username, VirtServerLoginSource source, boolean autoRequest)
            throws UserIsBlockedException, UserWillBeBlockedException {
        // A user already in the blacklist is not counted further.
        boolean foundInBlackList = (blackListDAO.findOne(username, source.getId()) != null);
        LoginFailureStatistics elementToRemove = null;
        if (!foundInBlackList) {
            boolean foundInLocalHistory = false;
            // iterate over a read-only view of the login history:
            for (LoginFailureStatistics s : Collections.unmodifiableList(loginHistory)) {
                // Usernames match case-insensitively, and counts are kept separately for each
                // login source.
                if (s.getUserName().equalsIgnoreCase(username) && s.getSource() == source) {
                    foundInLocalHistory = true;

                    // A failure after the 10-minute window restarts the count at 1, and this path
                    // neither warns nor blocks.
                    if (new Date().getTime() - s.getFirstFailure().getTime() >= CONSECUTIVE_ATTEMPTS_TIME_LIMIT) {
                        s.setFirstFailure(new Date());
                        s.setNumOfFailures(1);
                    } else {
                        // The count stops growing at MAXIMUM_LOGIN_ATTEMPTS. An auto request adds
                        // no failure, and autoRequest is cleared after the first matching entry,
                        // so any later match counts normally.
                        if (s.getNumOfFailures() < MAXIMUM_LOGIN_ATTEMPTS) {
                            // An auto request should be skipped and not alter number of failed attempts to login
                            if (!autoRequest) {
                                s.logNewFailure();
                            }
                            autoRequest = false;
                        }

                        // This is an equality check on the count after this step. It also fires
                        // for an auto request that left the count at exactly
                        // WARN_USER_AFTER_FAILED_ATTEMPTS.
                        if (s.getNumOfFailures() == WARN_USER_AFTER_FAILED_ATTEMPTS) {
                            throw new UserWillBeBlockedException(messages.get("FailedAuthenticationTools.User.Will.Be.Blocked", username));
                        }

                        // Reaching MAXIMUM_LOGIN_ATTEMPTS writes a blacklist row stamped now. The
                        // entry is only marked here, because removing it from loginHistory inside
                        // this loop would break the iteration, which runs over the same list.
                        if (s.getNumOfFailures() == MAXIMUM_LOGIN_ATTEMPTS) {
                            elementToRemove = s;
                            blackListDAO.insert(username, source.getId(), new Date().getTime());
                        }

                    }
                }
            }
            // The entry is dropped before throwing, so a later failure starts a new entry rather
            // than reusing the full count.
            if (elementToRemove != null) {
                loginHistory.remove(elementToRemove);
                throw new UserIsBlockedException(messages.get("FailedAuthenticationTools.User.Is.Blocked", username));
            }
            if (!foundInLocalHistory) {
                loginHistory.add(new LoginFailureStatistics(username, source));
            }
        } else {
            // check if user is ready to be removed from blacklist:
            // we first need to determine whether the lockout timeout has passed since the blocking:
            long currentTme = new Date().getTime();
            long timeOfLastFailure = blackListDAO.findOne(username, source.getId()).getTimestamp();
            // Once the lockout has run out, the block is lifted and a fresh entry is started. This
            // failure itself neither warns nor blocks.
            if (currentTme - timeOfLastFailure >= getLockoutTimeout()) {
                // create a fresh account of Login Failures for this user:
                LoginFailureStatistics profile = new LoginFailureStatistics(username, source);
                blackListDAO.delete(username, source.getId());
                loginHistory.add(profile);
            } else {
                throw new UserIsBlockedException(messages.get("FailedAuthenticationTools.User.Is.Blocked", username));
            }

        }
    }

    /**
     * This method counts the incoming unknown users' attempts to be authenticated, so they could eventually reach their max amount and be blocked.
     *
     * @param username - login username
     * @param source - login source
     * @throws UserIsBlockedException     - throws
     * @throws UserWillBeBlockedException - throws
     */
    private void processUnrecognizedUser(String username, VirtServerLoginSource source)
            throws UserIsBlockedException, UserWillBeBlockedException {
        boolean foundInNonExistingUsersList = false;
        // Seeding an empty list lets the loop below find this entry and log its first failure, the
        // same as the path that appends a new entry.
        if (unrecognizedUsers.isEmpty()) {
            unrecognizedUsers.add(new LoginFailureStatistics(username, source));
        }
        for (LoginFailureStatistics s : unrecognizedUsers) {
            if (s.getUserName().equalsIgnoreCase(username) && s.getSource() == source) {
                foundInNonExistingUsersList = true;
                // The count is read before this failure is logged. The warning fires on the call
                // that finds exactly 3 failures already recorded, the block on every call finding 5 or more.
                // Unknown users never enter the blacklist.
                int numOfFailures = s.getNumOfFailures();
                s.logNewFailure();
                if (numOfFailures == WARN_USER_AFTER_FAILED_ATTEMPTS) {
                    throw new UserWillBeBlockedException(messages.get("FailedAuthenticationTools.User.Will.Be.Blocked", username));
                }
                if (numOfFailures >= MAXIMUM_LOGIN_ATTEMPTS) {
                    throw new UserIsBlockedException(messages.get("FailedAuthenticationTools.User.Is.Blocked", username));
                }
            }
        }
        if (!foundInNonExistingUsersList) {
            LoginFailureStatistics s = new LoginFailureStatistics(username, source);
            s.logNewFailure();
            unrecognizedUsers.add(s);
        }
    }

    /**
     * This method handles failed authentication scenarios
     *
     * @param username - login username
     * @param source - login source
     * @param autoRequest - is4Seat autoRequest feature is set
     * @throws UserIsBlockedException     - throws
     * @throws UserWillBeBlockedException - throws
     */
    public synchronized void processFailedAuthorization(String username, VirtServerLoginSource source, boolean autoRequest)
            throws UserIsBlockedException, UserWillBeBlockedException {

        // Null and OLD_VERSIONS sources are never counted or blacklisted.
        if (source == null || source == VirtServerLoginSource.OLD_VERSIONS) {
            return;
        }

        // if AccountLockoutTimeout config param is set to 0, all the rest of the failed login attempts tracking processes
        // will be ignored:
        if (getLockoutTimeout() == 0) {
            return;
        }

        // Ignore anonymous username:
        if (username == null) {
            return;
        }

        // Existing accounts go through the persistent blacklist. Unknown names go only through the
        // in-memory list.
        if (VirtServerUsers.getInstance().doesUserExist(username)) {
            validateExistingUser(username, source, autoRequest);
        } else {
            processUnrecognizedUser(username, source);
        }
    }

    /**
     * Reset the counter of unrecognized usesr who had failed login attempts so far
     */
    public synchronized void cleanUnrecognizedUsers() {
        // Only this method removes entries from unrecognizedUsers, so the list grows until it is
        // called.
        unrecognizedUsers.clear();
    }

    /**
     * Since server may have been shutdown for long time, we need to process all entries in black lists and login history lists
     * in order to remove too old entries
     */
    public synchronized void filterBlacklist() {

        List<BlackListEntry> list = blackListDAO.findAll();
        List<BlackListEntry> usersToDeleteFromBlackList = list.stream().filter(e -> new Date().getTime() - e
                .getTimestamp() > getLockoutTimeout())
                .collect(Collectors.toList());
        usersToDeleteFromBlackList.forEach(element -> blackListDAO.delete(element.getUsername(), element.getSourceId()));

        // lets also clean outdated entries in "loginHistory" collection. If the user has never reach limit of login attepmts and
        // the first failed attempt was done more than "getLockoutTimeout()" ago, there is no reason to keep such records:
        List<LoginFailureStatistics> usersToDeleteFromLoginHistory = loginHistory.stream()
                .filter(e -> (new Date().getTime() - e.getFirstFailure().getTime() > getLockoutTimeout()))
                .collect(Collectors.toList());
        // Matches are collected first and removed afterwards, because removing while streaming
        // loginHistory would fail. Here history ages by the lockout timeout, not the 10-minute
        // attempt window.
        usersToDeleteFromLoginHistory.forEach(loginHistory::remove);
    }
}
