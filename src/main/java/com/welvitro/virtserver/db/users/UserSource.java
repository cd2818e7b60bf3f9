/*
 * Lists where a user account comes from, each with a numeric id and a description.
 */
package com.welvitro.virtserver.db.users;

public enum UserSource {
    LOCAL(0L, "Usual local customer"),
    LDAP(1L, "Customer exist at the active directory catalog"),
    OIDC(2L, "Customer exist at the OIDC catalog");

    private long id;
    private String description;

    UserSource(long id, String description) {
        this.id = id;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Any id other than 1 or 2 falls through to LOCAL, so an unknown id such as 7 is treated as a
     * local user.
     */
    public static UserSource convert(long id) {
        if (LDAP.getId() == id) {
            return LDAP;
        } else if (OIDC.getId() == id) {
            return OIDC;
        }

        return LOCAL;
    }
}
