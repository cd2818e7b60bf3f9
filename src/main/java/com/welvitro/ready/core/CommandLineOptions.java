package com.welvitro.ready.core;

/**
 * Options of the command-line programs. The name of an option is also the system property that
 * a program sets when the option applies (for example CMD=true: running from the command line).
 */
public enum CommandLineOptions {
    CMD
}
