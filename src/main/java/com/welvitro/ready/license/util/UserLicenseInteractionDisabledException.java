package com.welvitro.ready.license.util;

/**
 * Thrown where the command line would ask the user about a licence while the program runs as a
 * service, where nobody can answer.
 */
public class UserLicenseInteractionDisabledException extends RuntimeException {

    public UserLicenseInteractionDisabledException() {
        super("Licence prompts are disabled when running as a service");
    }
}
