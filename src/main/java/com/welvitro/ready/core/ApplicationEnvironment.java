package com.welvitro.ready.core;

import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.monitor.TestMonitor;

/**
 * Gives access to the core of the running program and its global settings.
 */
public final class ApplicationEnvironment {
    private static volatile SoapUICore soapUICore;
    private static final TestMonitor testMonitor = new TestMonitor();
    private static volatile com.eviware.soapui.model.workspace.Workspace workspace;
    private static volatile com.eviware.soapui.impl.wsdl.panels.assertions.AddAssertionDialogsProvider addAssertionDialogsProvider;
    private static volatile com.eviware.soapui.ui.desktop.SoapUIDesktop desktop;
    private static volatile com.eviware.soapui.ui.Navigator navigator;

    private ApplicationEnvironment() {
    }

    /**
     * Registers the core; commandLine tells whether the program runs without a desktop.
     */
    public static void setSoapUICore(SoapUICore core, boolean commandLine) {
        soapUICore = core;
        RuntimeEnvironment.setCommandLine(commandLine);
    }

    public static SoapUICore getSoapUICore() {
        return soapUICore;
    }

    /**
     * The desktop's workspace, registered by the desktop at start; null without a desktop.
     */
    public static com.eviware.soapui.model.workspace.Workspace getWorkspace() {
        return workspace;
    }

    /**
     * The desktop registers the dialogs that add assertions to a test step; null without a desktop.
     */
    public static void setAddAssertionDialogsProvider(com.eviware.soapui.impl.wsdl.panels.assertions.AddAssertionDialogsProvider provider) {
        addAssertionDialogsProvider = provider;
    }

    public static com.eviware.soapui.impl.wsdl.panels.assertions.AddAssertionDialogsProvider getAddAssertionDialogsProvider() {
        return addAssertionDialogsProvider;
    }

    public static void setWorkspace(com.eviware.soapui.model.workspace.Workspace workspace) {
        ApplicationEnvironment.workspace = workspace;
    }

    /**
     * True when the program runs as a background service (started by the system, with no console),
     * where nobody can answer a prompt.
     */
    public static boolean isRunningAsService() {
        return System.console() == null;
    }

    public static Settings getSettings() {
        SoapUICore core = soapUICore;
        if (core == null) {
            throw new IllegalStateException("No SoapUICore has been registered");
        }
        return core.getSettings();
    }

    /**
     * Follows which test cases of the program are running.
     */
    public static TestMonitor getTestMonitor() {
        return testMonitor;
    }

    /**
     * The desktop where model items are opened, registered by the desktop at start; null without a
     * desktop.
     */
    public static com.eviware.soapui.ui.desktop.SoapUIDesktop getDesktop() {
        return desktop;
    }

    public static void setDesktop(com.eviware.soapui.ui.desktop.SoapUIDesktop desktop) {
        ApplicationEnvironment.desktop = desktop;
    }

    /**
     * The desktop's navigator, registered by the desktop; null without a desktop.
     */
    public static com.eviware.soapui.ui.Navigator getNavigator() {
        return navigator;
    }

    public static void setNavigator(com.eviware.soapui.ui.Navigator navigator) {
        ApplicationEnvironment.navigator = navigator;
    }
}
