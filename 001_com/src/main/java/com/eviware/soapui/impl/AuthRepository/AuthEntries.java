package com.eviware.soapui.impl.AuthRepository;

import com.eviware.soapui.config.AuthEntryTypeConfig;

/**
 * The kinds of auth profile entries.
 */
public final class AuthEntries {
    private AuthEntries() {
    }

    /**
     * A named auth profile of some type.
     */
    public abstract static class BaseAuthEntry {
        private final String name;
        private final AuthEntryTypeConfig.Enum type;

        protected BaseAuthEntry(String name, AuthEntryTypeConfig.Enum type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public AuthEntryTypeConfig.Enum getType() {
            return type;
        }
    }

    /**
     * A user name and password profile.
     */
    public static class BasicAuthEntry extends BaseAuthEntry {
        private final String username;
        private final String password;

        public BasicAuthEntry(String name, String username, String password) {
            super(name, AuthEntryTypeConfig.BASIC);
            this.username = username;
            this.password = password;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }
}
