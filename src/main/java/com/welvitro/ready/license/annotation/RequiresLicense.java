package com.welvitro.ready.license.annotation;

import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.protection.LicensedModule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A method that runs only with a valid licence of one of the modules (of the given type).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequiresLicense {

    LicensedModule[] validModules() default {LicensedModule.SoapUIPro};

    LicenseType licenseType() default LicenseType.ANY;

    boolean showMessageIfValidLicenseMissing() default true;

    boolean promptForValidLicense() default false;
}
