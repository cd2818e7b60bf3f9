/*
 * Enumerates user roles with numeric ids. Names and descriptions come from MessageSupport when the
 * enum class initializes, except for UNKNOWN, whose text is fixed. getRole maps a stored id back
 * to a constant, and getValidRolesList returns every role except UNKNOWN.
 */
package com.welvitro.virtserver.db;

import com.eviware.soapui.support.MessageSupport;

import java.util.List;

public enum Role {
	UNKNOWN(0, "UNKNOWN", "unrecognized role"),
	ADMIN(1, MessageSupport.getMessages(Role.class).get("ADMIN"), MessageSupport.getMessages(Role.class).get("Role.AdminRole.Description")),
	DEFAULT_USER(2, MessageSupport.getMessages(Role.class).get("DEFAULT_USER"), MessageSupport.getMessages(Role.class).get("Role.UserRole.Description")),
	OIDC_USER(3, MessageSupport.getMessages(Role.class).get("OIDC_USER"), MessageSupport.getMessages(Role.class).get("Role.OIDCUserRole.Description"));

	private final long id;
	private final String name;
	private final String description;
	/**
	 * Built with List.of, so callers receive an unmodifiable list.
	 */
	private static final List<Role> validRoles = List.of(ADMIN, DEFAULT_USER, OIDC_USER);

	Role(long id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Linear scan over all constants. An unmatched id such as 7 or -1 returns UNKNOWN rather than
	 * null, and id 0 also returns UNKNOWN.
	 */
	public static Role getRole(long id) {
		for(Role role : Role.values()) {
			if(id == role.getId()) {
				return role;
			}
		}
		return UNKNOWN;
	}

	public static List<Role> getValidRolesList(){
		return validRoles;
	}
}
