/*
 * Builds the Apache Commons CLI option set that the server's command line is parsed against: user
 * management, user home selection, legacy license flags and help. Each call of createOptions
 * returns a new Options instance, so callers never share or disturb one set. The short-name
 * constants are package-private, so code in this package can query a parsed command line with the
 * same keys that registered the options.
 */
package com.welvitro.virtserver;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class VirtServerOptions {

    /**
     * Commons CLI keys options by short name, so two equal values here would make the later option
     * replace the earlier one.
     */
    final static String ADD_USER_OPTION = "a";
    final static String DELETE_USER_OPTION = "d";
    final static String LIST_USERS_OPTION = "u";
    final static String EDIT_USER_OPTION = "e";
    final static String SET_USER_HOME_OPTION = "b";
    final static String CHANGE_USER_HOME_OPTION = "w";
    final static String FLOATING_LICENSE_SERVER_OPTION = "f";
    /**
     * Used as both the short and the long name of the license prompt option, so the same word
     * selects it with one dash or two.
     */
    final static String LICENSE_PROMPT_LONG_OPT = "licenseprompt";
    final static String HELP = "h";

    public static Options createOptions() {
        var options = new Options();
        // Takes exactly one value, so "-a tester" or "--adduser tester" binds "tester"; the delete
        // and edit options below follow the same pattern.
        Option addUser = Option.builder(ADD_USER_OPTION)
                .argName("user")
                .numberOfArgs(1)
                .longOpt("adduser")
                .desc("Adds a user")
                .build();

        Option deleteUser = Option.builder(DELETE_USER_OPTION)
                .argName("user")
                .numberOfArgs(1)
                .longOpt("deleteuser")
                .desc("Deletes a user").build();

        Option editUser = Option.builder(EDIT_USER_OPTION)
                .argName("user")
                .numberOfArgs(1)
                .longOpt("edituser")
                .desc("Changes a user's password")
                .build();

        Option floatingLicenseServer = Option.builder(FLOATING_LICENSE_SERVER_OPTION)
                .argName("floating license server address")
                .numberOfArgs(1)
                .longOpt("floating")
                .desc("Specify floating license server to check out a floating license from. Applies to legacy ProtectionLS licensing which is retiring, please refer to VirtServer CLI instead of the startup arguments for licensing commands.")
                .build();

        // No argument count is set, so this option is a plain flag that takes no value, unlike the
        // floating license option above.
        Option licensePrompt = Option.builder(LICENSE_PROMPT_LONG_OPT)
                .argName("prompt for license")
                .longOpt(LICENSE_PROMPT_LONG_OPT)
                .desc("Prompt for license during upstart if a license could not be acquired any other way. Applies to legacy ProtectionLS licensing which is retiring, please refer to VirtServer CLI instead of the startup arguments for licensing commands.")
                .build();

        options.addOption(addUser);
        options.addOption(deleteUser);
        // In this short form the boolean says whether the option takes a value: false here and for
        // help, true for the two user-home options below.
        options.addOption(LIST_USERS_OPTION, "listusers", false, "Lists all users");
        options.addOption(editUser);
        options.addOption(floatingLicenseServer);
        options.addOption(licensePrompt);
        options.addOption(CHANGE_USER_HOME_OPTION, "changeUserHome", true, "Change the user home that the VirtServer will use when running as a service");
        options.addOption(SET_USER_HOME_OPTION, "setUserHome", true, "Sets the user home of the VirtServer for the current execution");
        options.addOption(HELP, "help", false, "Print usage");

        return options;
    }
}
