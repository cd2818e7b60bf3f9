package com.welvitro.readyapi.license.server;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a resource class or method that answers only while a licence is held (or, with
 * allowGracePeriod, while the grace period after losing it runs).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface LicenseCheck {
    boolean allowGracePeriod() default false;
}
