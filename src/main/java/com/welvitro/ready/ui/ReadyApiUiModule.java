package com.welvitro.ready.ui;

import com.eviware.loadui.ui.LoadUIUIModule;
import com.eviware.soapui.SoapUICoreModule;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.model.workspace.Workspace;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.UserIdentificationInformation;
import com.welvitro.ready.core.analytics.AnalyticsInitializer;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.integrations.UI.IntegrationsModule;
import com.welvitro.ready.apis.ApisModule;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.core.module.ReadyApiModule;
import com.welvitro.ready.core.module.SimpleReadyApiDisplayDispatcher;
import com.welvitro.ready.core.module.support.PrivateReadyApiModule;
import com.welvitro.ready.functional.FunctionalModule;
import com.welvitro.ready.starterpage.StarterPageModule;
import com.welvitro.ready.ui.swing.SwingReadyApiUi;
import com.welvitro.servicev.ServiceVCoreModule;
import com.welvitro.servicev.ServiceVModule;
import com.welvitro.servicev.SvpModule;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIHeadlessVirtFactory;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.license.VirtEngineLicense;
import com.welvitro.servicev.core.model.http.impl.DefaultHttpVirtEngineLicense;

import org.apache.commons.cli.CommandLine;

/**
 * The desktop's bindings: the core (settings file of the user's data folder, its password from
 * -p), the workspace (the file given with -w, or the default one of the data folder), the Swing
 * main window and its modules. The licence bindings come from the licence bootstrap module.
 */
public class ReadyApiUiModule extends AbstractModule {
    static final String DEFAULT_WORKSPACE_FILE = "default-workspace.xml";

    private final CommandLine commandLine;

    public ReadyApiUiModule(CommandLine commandLine) {
        this.commandLine = commandLine;
    }

    @Override
    protected void configure() {
        bind(CommandLine.class).toInstance(commandLine);
        bind(Boolean.class).annotatedWith(Names.named("commandLine")).toInstance(false);
        install(new ReadyApiCoreModule());
        install(new SoapUICoreModule(null, commandLine.getOptionValue("p")));

        // analytics start with the desktop, on the one manager the program tracks through (the product
        // info comes from the licence bootstrap module)
        bind(AnalyticsManager.class).toInstance(Analytics.getAnalyticsManager());
        bind(UserIdentificationInformation.class).toInstance(LicenseManagerServiceFactory.getInstance().getUserIdentificationInformation());
        bind(AnalyticsInitializer.class).asEagerSingleton();

        // the local engine the ServiceV module starts and stops virts in (its toolbar, context menu
        // and logs), wired as the runners wire it; starting stays behind the installed licence
        install(new ServiceVCoreModule());
        install(new ServiceVModule());
        bind(VirtEngineLicense.class).to(DefaultHttpVirtEngineLicense.class).asEagerSingleton();
        bind(SoapUIVirtFactory.class).to(SoapUIHeadlessVirtFactory.class);
        bind(Boolean.class).annotatedWith(Names.named("restrictOutsideTraffic")).toInstance(false);

        bind(ReadyApiUi.class).to(SwingReadyApiUi.class);
        bind(ReadyApiDisplayDispatcher.class).to(SimpleReadyApiDisplayDispatcher.class).in(Singleton.class);
        bind(ModuleLicenseMapper.class).to(ReadyApiModuleLicenseMapper.class).in(Singleton.class);

        Multibinder<ReadyApiModule> modules = Multibinder.newSetBinder(binder(), ReadyApiModule.class);
        for (PrivateReadyApiModule module : new PrivateReadyApiModule[]{new StarterPageModule(), new ApisModule(),
                new FunctionalModule(), new SvpModule(), new LoadUIUIModule(), new IntegrationsModule()}) {
            install(module);
            modules.addBinding().toInstance(module);
        }
    }

    @Provides
    @Singleton
    Workspace provideWorkspace() {
        String path = commandLine.getOptionValue("w");
        if (path == null) {
            // the default workspace and the projects created beside it live in the data folder
            path = ReadyApiPaths.ensureExistsAndCanWrite(ReadyApiPaths.readyApiDataDir()).resolve(DEFAULT_WORKSPACE_FILE).toString();
        }
        return new WorkspaceImpl(path);
    }
}
