/*
 * Guice module that wires the virtualization server together: it installs the core modules, binds
 * configuration objects, storage, builders, security filters, REST resources, scheduled jobs and
 * observability components, and provides the database access objects. The three constructor
 * arguments are only stored, and configure later turns them into bound instances. Provider methods
 * build one named Jdbi from the configured data source and derive every DAO from it as an
 * on-demand proxy. configure also sets the process-wide run mode as a side effect, before any
 * eager singleton is created.
 */
package com.welvitro.virtserver;

import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchModule;
import com.eviware.soapui.model.project.ProjectFactory;
import com.eviware.soapui.model.project.ProjectFactoryRegistry;
import com.eviware.soapui.support.MessageSupport;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Named;
import com.google.inject.name.Names;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.analytics.ReadyApiAnalytics;
import com.welvitro.ready.db.DashboardDbModule;
import com.welvitro.ready.db.DbModule;
import com.welvitro.ready.license.RunMode;
import com.welvitro.ready.util.FileRemover;
import com.welvitro.readyapi.license.DockerShutdownSequence;
import com.welvitro.readyapi.license.LicenseLostHandler;
import com.welvitro.readyapi.license.audit.LicenseAuditLog;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.servicev.ServiceVCoreModule;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIHeadlessVirtFactory;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.license.VirtEngineLicense;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.servicev.core.model.http.impl.DefaultHttpVirtEngineLicense;
import com.welvitro.servicev.core.model.http.impl.HttpVirtEngine;
import com.welvitro.servicev.stats.LocalRemoteServerStatsReporter;
import com.welvitro.virtserver.config.OtelSettings;
import com.welvitro.virtserver.config.Preview;
import com.welvitro.virtserver.config.VirtServerConfiguration;
import com.welvitro.virtserver.config.VirtServerConfigurationContainer;
import com.welvitro.virtserver.db.JdbiUtils;
import com.welvitro.virtserver.db.dao.AuditDAO;
import com.welvitro.virtserver.db.dao.BlackListDAO;
import com.welvitro.virtserver.db.dao.DeploymentDAO;
import com.welvitro.virtserver.db.dao.GroupDAO;
import com.welvitro.virtserver.db.dao.RoleDAO;
import com.welvitro.virtserver.db.dao.StatisticsDAO;
import com.welvitro.virtserver.db.dao.TagsDAO;
import com.welvitro.virtserver.db.dao.UsageEventsDAO;
import com.welvitro.virtserver.db.dao.UserDAO;
import com.welvitro.virtserver.db.users.VirtServerUsers;
import com.welvitro.virtserver.license.LicenseGracePeriodListener;
import com.welvitro.virtserver.license.SlmLicenseRelease;
import com.welvitro.virtserver.license.SwaggerHubTokenValidator;
import com.welvitro.virtserver.mixpanel.VirtServerAnalyticsInitializer;
import com.welvitro.virtserver.observability.JmxMetricInsightBootstrap;
import com.welvitro.virtserver.observability.OtelBootstrap;
import com.welvitro.virtserver.observability.VirtServerMetrics;
import com.welvitro.virtserver.pdf.PdfReportGenerator;
import com.welvitro.virtserver.proxy.VirtServerProxySettings;
import com.welvitro.virtserver.proxy.VirtServerSoupUICoreModule;
import com.welvitro.virtserver.quartz.AuditLogCleanupJob;
import com.welvitro.virtserver.quartz.HarLogJob;
import com.welvitro.virtserver.quartz.JobScheduler;
import com.welvitro.virtserver.quartz.SendBackUpEventsJob;
import com.welvitro.virtserver.quartz.ShutdownJob;
import com.welvitro.virtserver.quartz.UsageTrackingCleanupJob;
import com.welvitro.virtserver.quartz.UsageTrackingJob;
import com.welvitro.virtserver.quartz.VirtHeartbeatJob;
import com.welvitro.virtserver.resources.published.IAMResource;
import com.welvitro.virtserver.resources.published.LicenseResource;
import com.welvitro.virtserver.resources.published.TokensResource;
import com.welvitro.virtserver.resources.published.UsersResource;
import com.welvitro.virtserver.resources.utils.GroupsAuthorization;
import com.welvitro.virtserver.resources.v1.DeploymentResource;
import com.welvitro.virtserver.resources.v1.InfoResource;
import com.welvitro.virtserver.resources.v1.TagsResource;
import com.welvitro.virtserver.resources.v2.AdminResourceV2;
import com.welvitro.virtserver.resources.v2.AnalyticsResourceV2;
import com.welvitro.virtserver.resources.v2.ConfigResourceV2;
import com.welvitro.virtserver.resources.v2.DeploymentResourceV2;
import com.welvitro.virtserver.resources.v2.HarResourceV2;
import com.welvitro.virtserver.resources.v2.InfoResourceV2;
import com.welvitro.virtserver.resources.v2.PasswordResourceV2;
import com.welvitro.virtserver.resources.v2.ReportResourceV2;
import com.welvitro.virtserver.resources.v2.StatisticsResourceV2;
import com.welvitro.virtserver.resources.v2.TagsResourceV2;
import com.welvitro.virtserver.resources.v3.AdminResourceV3;
import com.welvitro.virtserver.resources.v3.AnalyticsResourceV3;
import com.welvitro.virtserver.resources.v3.ConfigResourceV3;
import com.welvitro.virtserver.resources.v3.DeploymentResourceV3;
import com.welvitro.virtserver.resources.v3.DeploymentService;
import com.welvitro.virtserver.resources.v3.InfoResourceV3;
import com.welvitro.virtserver.resources.v3.LdapResourceV3;
import com.welvitro.virtserver.resources.v3.PasswordResourceV3;
import com.welvitro.virtserver.resources.v3.StatisticsResourceV3;
import com.welvitro.virtserver.resources.v3.TagsResourceV3;
import com.welvitro.virtserver.resources.v3.UsersResourceV3;
import com.welvitro.virtserver.resources.websocket.SocketServerEndpoint;
import com.welvitro.virtserver.resources.websocket.config.WebsocketMessageHandlerConfig;
import com.welvitro.virtserver.resources.websocket.handlers.WebsocketMessageHandler;
import com.welvitro.virtserver.resources.websocket.handlers.impl.AuthenticationMessageHandler;
import com.welvitro.virtserver.security.authentication.AuthenticationFilter;
import com.welvitro.virtserver.security.authentication.TokenHandlerPeriodicallyTask;
import com.welvitro.virtserver.security.impl.FailedAuthenticationTools;
import com.welvitro.virtserver.security.roles.AuthorizationFilter;
import com.welvitro.virtserver.storage.VirtStorage;
import com.welvitro.virtserver.storage.impl.FileVirtStorage;
import com.welvitro.virtserver.storage.impl.SqlVirtStorage;
import com.welvitro.virtserver.virt.VirtBuilder;
import com.welvitro.virtserver.virt.VirtBuilderRegistry;
import com.welvitro.virtserver.virt.impl.OAS3VirtBuilderHelper;
import com.welvitro.virtserver.virt.impl.SoapUIVirtBuilder;
import com.welvitro.virtserver.virt.impl.SwaggerVirtBuilder;

import io.dropwizard.core.setup.Environment;
import io.dropwizard.db.DataSourceFactory;

import org.jdbi.v3.core.Jdbi;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VirtServerModule extends AbstractModule {

    /**
     * The logger and the message bundle are static, shared by all instances, and used only when
     * the database cannot be configured.
     */
    private static final Logger log = LoggerFactory.getLogger(VirtServerModule.class);
    private static final MessageSupport messages = MessageSupport.getMessages(VirtServerModule.class);

    /**
     * Bound as the string named "configFilePath" so that other components can locate the
     * configuration file.
     */
    private final String configFileFullPath;
    /**
     * Bound under both its own type and ConfigurationContainer, and also the source of the proxy
     * and OpenTelemetry settings.
     */
    private final VirtServerConfigurationContainer virtServerConfigurationContainer;
    private final LicenseModuleConfiguration licenseModuleConfiguration;

    public static final String VIRT_SERVER_DEPLOYMENTS_INFORMATION_DATABASE_NAME = "svp-db";

    /**
     * Nothing is bound or created here; Guice reads these fields when it calls configure while the
     * injector is built.
     */
    public VirtServerModule(String configFileFullPath,
                            VirtServerConfigurationContainer virtServerConfigurationContainer,
                            LicenseModuleConfiguration licenseModuleConfiguration) {
        this.configFileFullPath = configFileFullPath;
        this.virtServerConfigurationContainer = virtServerConfigurationContainer;
        this.licenseModuleConfiguration = licenseModuleConfiguration;
    }

    @Override
    protected void configure() {
        // asEagerSingleton creates one instance as soon as the injector is built, even if nothing
        // depends on it, which is how this and the other eager bindings below start running.
        bind(FileRemover.ShutdownHook.class).asEagerSingleton();
        // The proxy settings are built once, at configure time, from the container's proxy
        // configuration, so later edits to that configuration object are not reflected here.
        bind(VirtServerProxySettings.class).toInstance(
                new VirtServerProxySettings(virtServerConfigurationContainer.getProxyConfiguration()));

        // Installed modules add their own bindings to this injector; if two modules bind the same
        // key, Guice fails when the injector is created.
        install(new ReadyApiCoreModule());
        install(new DbModule());
        install(new DashboardDbModule());
        install(new VirtServerSoupUICoreModule(licenseModuleConfiguration));
        install(new ServiceVCoreModule());
        install(new ConditionalMatchModule());

        bind(ObjectMapper.class).toInstance(new ObjectMapper());
        // Injection points must ask for @Named("authentication") to get this handler; a plain
        // WebsocketMessageHandler is not bound here.
        bind(WebsocketMessageHandler.class)
                .annotatedWith(Names.named("authentication")).to(AuthenticationMessageHandler.class).in(Scopes.SINGLETON);
        bind(WebsocketMessageHandlerConfig.class).asEagerSingleton();
        bind(LicenseLostHandler.class).asEagerSingleton();
        bind(SwaggerHubTokenValidator.class).asEagerSingleton();
        // Guice injects the static members of OAS3VirtBuilderHelper when the injector is created,
        // so its static fields are set before the builders run.
        requestStaticInjection(OAS3VirtBuilderHelper.class);
        // The audit log is a lambda that ignores every event passed to it.
        bind(LicenseAuditLog.class).toInstance(event -> {});
        // These three are existing instances taken from static accessors, so code inside and
        // outside Guice shares the same objects.
        bind(AnalyticsManager.class).toInstance(Analytics.getAnalyticsManager());
        bind(ReadyApiAnalytics.class).toInstance(ReadyApiAnalytics.getInstance());
        bind(ProductInfo.class).toInstance(VirtServerLicenseInitializerModule.VirtServerProductInfo.getInstance());
        bind(VirtServerAnalyticsInitializer.class).asEagerSingleton();
        // Unscoped binding, so each injection point gets a new DefaultHttpVirtEngineLicense.
        bind(VirtEngineLicense.class).to(DefaultHttpVirtEngineLicense.class);
        bind(LicenseGracePeriodListener.class).asEagerSingleton();
        // Sets the run mode for the whole process during configure, which runs before Guice
        // creates any eager singleton.
        RunMode.setActiveRunMode(RunMode.VIRT_SERVER);
        bind(VirtStorage.class).annotatedWith(Names.named("fileVirtStorage")).to(FileVirtStorage.class);
        // An unqualified VirtStorage resolves to SQL storage, and the file-based storage is
        // reached only through @Named("fileVirtStorage").
        bind(VirtStorage.class).to(SqlVirtStorage.class);
        // An untargetted binding that lets Guice check the registry's dependencies when the
        // injector is built rather than on first use.
        bind(VirtBuilderRegistry.class);
        // The "wsdl" project factory is fetched from the registry once, at configure time.
        bind(ProjectFactory.class).toInstance(ProjectFactoryRegistry.getProjectFactory("wsdl"));
        bind(SoapUIVirtFactory.class).to(SoapUIHeadlessVirtFactory.class);
        bind(LocalRemoteServerStatsReporter.class).asEagerSingleton();
        // Named flags: "restrictOutsideTraffic" is always false and "commandLine" is always true
        // in this server.
        bind(Boolean.class).annotatedWith(Names.named("restrictOutsideTraffic")).toInstance(false);
        bind(Boolean.class).annotatedWith(Names.named("commandLine")).toInstance(true);

        // Injecting Set<VirtBuilder> yields both builders, in the order they are added here; a new
        // builder type only needs one more addBinding call.
        final Multibinder<VirtBuilder> virtBuilderMultibinder = Multibinder.newSetBinder(binder(), VirtBuilder.class);
        virtBuilderMultibinder.addBinding().to(SoapUIVirtBuilder.class);
        virtBuilderMultibinder.addBinding().to(SwaggerVirtBuilder.class);
        bind(PdfReportGenerator.class);

        // Scopes.SINGLETON shares one instance, but when it is created depends on the injector's
        // stage, while asEagerSingleton always creates the filters at startup.
        bind(FailedAuthenticationTools.class).in(Scopes.SINGLETON);
        bind(TokenHandlerPeriodicallyTask.class).in(Scopes.SINGLETON);
        bind(AuthenticationFilter.class).asEagerSingleton();
        bind(AuthorizationFilter.class).asEagerSingleton();

        // Each resource is a singleton shared by all concurrent requests, so it must keep no state
        // that belongs to a single request.
        bind(AdminResourceV3.class).in(Scopes.SINGLETON);
        bind(AnalyticsResourceV3.class).in(Scopes.SINGLETON);
        bind(DeploymentResourceV3.class).in(Scopes.SINGLETON);
        bind(InfoResourceV3.class).in(Scopes.SINGLETON);
        bind(TagsResourceV3.class).in(Scopes.SINGLETON);
        bind(UsersResourceV3.class).in(Scopes.SINGLETON);
        bind(LicenseResource.class).in(Scopes.SINGLETON);
        bind(ConfigResourceV3.class).in(Scopes.SINGLETON);
        bind(PasswordResourceV3.class).in(Scopes.SINGLETON);
        bind(StatisticsResourceV3.class).in(Scopes.SINGLETON);
        bind(LdapResourceV3.class).in(Scopes.SINGLETON);

        // The v1 and v2 resources are bound next to v3, so every API version is served by the same
        // injector.
        bind(DeploymentResource.class).in(Scopes.SINGLETON);
        bind(InfoResource.class).in(Scopes.SINGLETON);
        bind(TagsResource.class).in(Scopes.SINGLETON);

        bind(DeploymentResourceV2.class).in(Scopes.SINGLETON);
        bind(InfoResourceV2.class).in(Scopes.SINGLETON);
        bind(TagsResourceV2.class).in(Scopes.SINGLETON);
        bind(StatisticsResourceV2.class).in(Scopes.SINGLETON);
        bind(ConfigResourceV2.class).in(Scopes.SINGLETON);
        bind(HarResourceV2.class).in(Scopes.SINGLETON);
        bind(AnalyticsResourceV2.class).in(Scopes.SINGLETON);
        bind(AdminResourceV2.class).in(Scopes.SINGLETON);
        bind(ReportResourceV2.class).in(Scopes.SINGLETON);
        bind(PasswordResourceV2.class).in(Scopes.SINGLETON);
        bind(IAMResource.class).in(Scopes.SINGLETON);

        // The preview flag is read once, when configure runs; when it is off, these two resources
        // are not bound here, and changing the flag later does not alter the injector.
        if (Preview.isEnabled(Preview.PUBLISHED_APIS)) {
            bind(UsersResource.class).in(Scopes.SINGLETON);
            bind(TokensResource.class).in(Scopes.SINGLETON);
        }

        // SendBackUpEventsJob and VirtHeartbeatJob are unscoped, so each injection creates a new
        // job object, while the other jobs are shared singletons.
        bind(SendBackUpEventsJob.class);
        bind(UsageTrackingJob.class).in(Scopes.SINGLETON);
        bind(VirtHeartbeatJob.class);
        bind(UsageTrackingCleanupJob.class).in(Scopes.SINGLETON);
        bind(HttpVirtEngine.class).in(Scopes.SINGLETON);
        bind(HarLogJob.class).in(Scopes.SINGLETON);
        bind(AuditLogCleanupJob.class).in(Scopes.SINGLETON);
        bind(ShutdownJob.class).in(Scopes.SINGLETON);

        bind(SocketServerEndpoint.class).in(Scopes.SINGLETON);
        bind(DeploymentService.class).in(Scopes.SINGLETON);

        // The same container object is bound under two types, so both lookups return the same
        // settings.
        bind(VirtServerConfigurationContainer.class).toInstance(virtServerConfigurationContainer);
        bind(ConfigurationContainer.class).toInstance(virtServerConfigurationContainer);
        // The OpenTelemetry settings are taken from the container at configure time, and the three
        // eager bindings after them start the observability components when the injector is built.
        bind(OtelSettings.class).toInstance(virtServerConfigurationContainer.getOtelConfiguration());
        bind(OtelBootstrap.class).asEagerSingleton();
        bind(VirtServerMetrics.class).asEagerSingleton();
        bind(JmxMetricInsightBootstrap.class).asEagerSingleton();

        // Eager, so the scheduler is created at startup rather than waiting until something
        // injects it.
        bind(JobScheduler.class).asEagerSingleton();
        // The users registry comes from its static instance, so Guice hands out the same object
        // the static accessor returns.
        bind(VirtServerUsers.class).toInstance(VirtServerUsers.getInstance());
        bind(GroupsAuthorization.class);

        bind(String.class).annotatedWith(Names.named("configFilePath")).toInstance(configFileFullPath);
        // Any request for the shutdown sequence gets SlmLicenseRelease.
        bind(DockerShutdownSequence.class).to(SlmLicenseRelease.class);
    }

    /**
     * Builds the single Jdbi for the server from the URL, user and password of the configured data
     * source. Any failure is logged with a bundle message and rethrown as a RuntimeException, so
     * Guice provisioning fails and every DAO that needs this Jdbi fails with it.
     */
    @Provides
    @Singleton
    @Named(VIRT_SERVER_DEPLOYMENTS_INFORMATION_DATABASE_NAME)
    public Jdbi configuresDBI(VirtServerConfiguration configuration, Environment environment) {
        Jdbi jdbi;

        try {
            DataSourceFactory dataSourceFactory = configuration.getDataSourceFactory();
            jdbi = JdbiUtils.createJdbi(dataSourceFactory.getUrl(), dataSourceFactory.getUser(), dataSourceFactory.getPassword());
        } catch (Exception e) {
            log.error(messages.get("VirtServerModule.Unable.To.Configure.Deployments.Database"));
            throw new RuntimeException(e);
        }

        return jdbi;
    }

    /**
     * Jdbi's onDemand proxy opens a handle for each method call and closes it afterwards, so this
     * singleton DAO holds no open connection between calls; every provider below follows the same
     * pattern.
     */
    @Provides
    @Singleton
    public DeploymentDAO providesDeploymentDAO(@Named(VIRT_SERVER_DEPLOYMENTS_INFORMATION_DATABASE_NAME) Jdbi db) {
        return db.onDemand(DeploymentDAO.class);
    }

    @Provides
    @Singleton
    public TagsDAO providesTagsDAO(@Named(VIRT_SERVER_DEPLOYMENTS_INFORMATION_DATABASE_NAME) Jdbi db) {
        return db.onDemand(TagsDAO.class);
    }

    /**
     * Guice keys providers by return type and qualifier, not by method name, so this method
     * supplies every UsageEventsDAO injection.
     */
    @Provides
    @Singleton
    public UsageEventsDAO providesEventsDAO(@Named(VIRT_SERVER_DEPLOYMENTS_INFORMATION_DATABASE_NAME) Jdbi db) {
        return db.onDemand(UsageEventsDAO.class);
    }

    @Provides
    @Singleton
    public AuditDAO providesAuditDAO(@Named(VIRT_SERVER_DEPLOYMENTS_INFORMATION_DATABASE_NAME) Jdbi db) {
        return db.onDemand(AuditDAO.class);
    }

    @Provides
    @Singleton
    public StatisticsDAO providesStatisticsDAO(@Named(VIRT_SERVER_DEPLOYMENTS_INFORMATION_DATABASE_NAME) Jdbi db) {
        return db.onDemand(StatisticsDAO.class);
    }

    @Provides
    @Singleton
    public BlackListDAO providesBlackListDAO(@Named(VIRT_SERVER_DEPLOYMENTS_INFORMATION_DATABASE_NAME) Jdbi db) {
        return db.onDemand(BlackListDAO.class);
    }

    /**
     * UserDAO, GroupDAO and RoleDAO come from the same named Jdbi, so users, groups and roles are
     * stored in the same database as the deployments.
     */
    @Provides
    @Singleton
    public UserDAO providesUserDAO(@Named(VIRT_SERVER_DEPLOYMENTS_INFORMATION_DATABASE_NAME) Jdbi db) {
        return db.onDemand(UserDAO.class);
    }

    @Provides
    @Singleton
    public GroupDAO providesGroupDAO(@Named(VIRT_SERVER_DEPLOYMENTS_INFORMATION_DATABASE_NAME) Jdbi db) {
        return db.onDemand(GroupDAO.class);
    }

    /**
     * Like every DAO provider here, this depends on the Jdbi provider, so a database configuration
     * failure surfaces as soon as a RoleDAO is first needed.
     */
    @Provides
    @Singleton
    public RoleDAO providesRoleDAO(@Named(VIRT_SERVER_DEPLOYMENTS_INFORMATION_DATABASE_NAME) Jdbi db) {
        return db.onDemand(RoleDAO.class);
    }
}
