package com.welvitro.ready.db;

import com.google.inject.AbstractModule;

/**
 * Dashboard part of the local database. The dashboard reads the test history that DbModule turns
 * on or off, so this module adds no bindings of its own.
 */
public class DashboardDbModule extends AbstractModule {
    @Override
    protected void configure() {
        // the dashboard's data is the test history configured by DbModule
    }
}
