/*
 * Guice module that assembles the dependency graph for a command-line run. It installs the core,
 * database, dashboard, SoapUI and ServiceV modules, binds the parsed command line, product and
 * user identity, and fixes several named flags. The isCommandLine field is read only when Guice
 * calls configure, so setCommandLine must run before the injector is built to have any effect.
 */
package com.welvitro.ready.cmd;

import com.eviware.soapui.SoapUICoreModule;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.name.Names;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.analytics.api.UserIdentificationInformation;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.analytics.AnalyticsInitializer;
import com.welvitro.ready.db.DashboardDbModule;
import com.welvitro.ready.db.DbModule;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.RunMode;
import com.welvitro.ready.recipe.JsonRecipeParser;
import com.welvitro.ready.recipe.parser.RecipeParser;
import com.welvitro.ready.util.FileRemover;
import com.welvitro.servicev.ServiceVCoreModule;
import com.welvitro.servicev.ServiceVModule;
import com.welvitro.servicev.core.license.VirtEngineLicense;
import com.welvitro.servicev.core.model.http.impl.DefaultHttpVirtEngineLicense;

import org.apache.commons.cli.CommandLine;

public class CommandLineModule extends AbstractModule {
    private final CommandLine cmd;
    private final String settingsFile;
    private final String password;
    private boolean isCommandLine = true;

    public CommandLineModule(CommandLine cmd, String settingsFile, String password){
        // A null argument becomes an empty CommandLine, so the bound CommandLine instance is never
        // null.
        this.cmd = cmd != null ? cmd : new CommandLine.Builder().build();
        this.settingsFile = settingsFile;
        this.password = password;
    }

    @Override
    protected void configure() {
        // Eager singletons are created when the injector is built, not on first injection.
        bind(FileRemover.ShutdownHook.class).asEagerSingleton();
        bind(CommandLine.class).toInstance(cmd);
        install(new ReadyApiCoreModule());
        install(new DbModule(isCommandLine));
        install(new DashboardDbModule());
        install(new SoapUICoreModule(settingsFile, password));
        install(new ServiceVCoreModule());
        install(new ServiceVModule());
        bind(ProductInfo.class).toInstance(RunnerProductInfo.getInstance());
        // Identity is fetched from the license manager once, while configuring, and that one
        // object is served to every injection point.
        bind(UserIdentificationInformation.class).toInstance(LicenseManagerServiceFactory.getInstance().getUserIdentificationInformation());
        bind(AnalyticsInitializer.class).asEagerSingleton();
        // These two flags are fixed to false here; only the commandLine flag follows the field.
        bind(Boolean.class).annotatedWith(Names.named("restrictOutsideTraffic")).toInstance(false);
        bind(Boolean.class).annotatedWith(Names.named("isHarLogEnabled")).toInstance(false);
        bind(Boolean.class).annotatedWith(Names.named("commandLine")).toInstance(isCommandLine);

        bind(VirtEngineLicense.class).to(DefaultHttpVirtEngineLicense.class).asEagerSingleton();
        bind(RecipeParser.class).to(JsonRecipeParser.class).in(Scopes.SINGLETON);
        // Sets a process-wide run mode as a side effect of configuration.
        RunMode.setActiveRunMode(RunMode.COMMAND_LINE);
    }

    public void setCommandLine(boolean isCommandLine) {
        this.isCommandLine = isCommandLine;
    }
}
