package com.welvitro.ready.db;

import com.google.inject.AbstractModule;

/**
 * Local database module. A command-line run records no test history; the no-argument form leaves
 * the choice to the program (the virt server turns history off itself).
 */
public class DbModule extends AbstractModule {
    private final boolean commandLine;

    public DbModule() {
        this(false);
    }

    public DbModule(boolean commandLine) {
        this.commandLine = commandLine;
    }

    @Override
    protected void configure() {
        if (commandLine) {
            System.setProperty(TestHistory.DISABLED_PROPERTY, "true");
        }
    }
}
