package com.welvitro.ready.db;

import com.google.inject.AbstractModule;

/**
 * Local database module. On the command line and in the virt server (the no-argument form) test
 * runs are not recorded; in the desktop they are.
 */
public class DbModule extends AbstractModule {
    private final boolean commandLine;

    public DbModule() {
        this(true);
    }

    public DbModule(boolean commandLine) {
        this.commandLine = commandLine;
    }

    @Override
    protected void configure() {
        TestHistory.setEnabled(!commandLine);
    }
}
