/*
 * Marks resource classes or methods for the role check in AuthorizationFilter, listing the roles
 * that may call them.
 */
package com.welvitro.virtserver.security.roles;

import com.welvitro.virtserver.db.Role;

import jakarta.ws.rs.NameBinding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@NameBinding
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface AllowedUsers {
    Role[] value() default {};
}
