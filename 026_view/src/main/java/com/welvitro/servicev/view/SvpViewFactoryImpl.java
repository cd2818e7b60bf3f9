/*
 * Builds the ServiceV desktop panels, setup views, transaction logs, server areas and tiles for
 * local and remote virtual services. Every factory method creates a new view and wires it to
 * dependencies injected into this singleton's fields. Many views receive the factory itself so
 * they can build their own sub-views the same way. Setup and log views also receive the inspector
 * factory, which is itself injected with this view factory, so the two factories refer to each
 * other. License-gated views get the ServiceV license state read at creation time plus one
 * buy-or-trial action shared by all of them. The injected fields must be set before any create
 * method is called.
 */
package com.welvitro.servicev.view;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.panels.teststeps.ProRestMockResponsePanelBuilder;
import com.eviware.soapui.impl.wsdl.panels.teststeps.ProWsdlMockResponsePanelBuilder;
import com.eviware.soapui.plugins.PluginManager;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.eviware.soapui.support.action.SoapUIActionRegistry;
import com.eviware.soapui.ui.InspectorHost;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.impl.discovery.DiscoveryView;
import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.LicenseStateManager;
import com.welvitro.ready.license.LicensedModule;
import com.welvitro.ready.license.ui.action.BuyOrTrialAction;
import com.welvitro.servicev.action.SvpModuleActionListBuilder;
import com.welvitro.servicev.action.jms.AddNewJmsRoute;
import com.welvitro.servicev.authorization.TokenRefresher;
import com.welvitro.servicev.controller.virt.RemoteServerController;
import com.welvitro.servicev.controller.virt.VirtControllerFactory;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.model.AssertionSummaryContainer;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.virt.AbstractVirtItem;
import com.welvitro.servicev.core.virt.LocalVirtItem;
import com.welvitro.servicev.core.virt.RemoteVirtItem;
import com.welvitro.servicev.core.virt.VirtServerItem;
import com.welvitro.servicev.core.virt.VirtType;
import com.welvitro.servicev.core.virt.custom.LocalJmsVirtItem;
import com.welvitro.servicev.core.virt.http.LocalHttpVirtItem;
import com.welvitro.servicev.core.virt.jdbc.LocalJdbcVirtItem;
import com.welvitro.servicev.core.virt.tcp.LocalTcpVirtItem;
import com.welvitro.servicev.model.VirtController;
import com.welvitro.servicev.model.discovery.VirtualServicesDiscoveryProvider;
import com.welvitro.servicev.provider.LocalVirtResourcesProvider;
import com.welvitro.servicev.provider.RemoteVirtResourcesProvider;
import com.welvitro.servicev.server.VirtServerDiscoverer;
import com.welvitro.servicev.server.proxy.SvpServerProxy;
import com.welvitro.servicev.utils.VirtSelectionModel;
import com.welvitro.servicev.view.virt.NewVirtView;
import com.welvitro.servicev.view.virt.ProjectVirtsView;
import com.welvitro.servicev.view.virt.Target;
import com.welvitro.servicev.view.virt.VirtHeaderValidatorView;
import com.welvitro.servicev.view.virt.VirtItemView;
import com.welvitro.servicev.view.virt.VirtMetricsView;
import com.welvitro.servicev.view.virt.VirtServerActivityLogView;
import com.welvitro.servicev.view.virt.VirtServerTagsManagerPanel;
import com.welvitro.servicev.view.virt.VirtTableView;
import com.welvitro.servicev.view.virt.VirtTileView;
import com.welvitro.servicev.view.virt.behavior.JmsVirtBehaviorView;
import com.welvitro.servicev.view.virt.behavior.VirtBehaviorView;
import com.welvitro.servicev.view.virt.datasource.VirtDataSourceCollectionView;
import com.welvitro.servicev.view.virt.http.HttpVirtSetupView;
import com.welvitro.servicev.view.virt.http.HttpVirtViewNorthPanelComponent;
import com.welvitro.servicev.view.virt.http.VirtPortPanel;
import com.welvitro.servicev.view.virt.http.desktop.LocalHttpVirtDesktopPanel;
import com.welvitro.servicev.view.virt.inspectors.VirtAssertionResultSummaryView;
import com.welvitro.servicev.view.virt.jdbc.JdbcVirtSetupView;
import com.welvitro.servicev.view.virt.jdbc.LocalJdbcVirtDesktopPanel;
import com.welvitro.servicev.view.virt.jms.CustomMiniVirtSouthPanel;
import com.welvitro.servicev.view.virt.jms.JmsVirtSetupView;
import com.welvitro.servicev.view.virt.jms.desktop.LocalJmsVirtDesktopPanel;
import com.welvitro.servicev.view.virt.log.VirtServerTransactionLogView;
import com.welvitro.servicev.view.virt.log.VirtTransactionLogAdaptor;
import com.welvitro.servicev.view.virt.log.VirtTransactionLogView;
import com.welvitro.servicev.view.virt.log.table.VirtTransactionLogTableView;
import com.welvitro.servicev.view.virt.log.virtserver.table.VirtServerTransactionLogTableView;
import com.welvitro.servicev.view.virt.model.LocalMiniVirt;
import com.welvitro.servicev.view.virt.model.RemoteMiniVirt;
import com.welvitro.servicev.view.virt.server.VirtServerArea;
import com.welvitro.servicev.view.virt.server.VirtServerView;
import com.welvitro.servicev.view.virt.tcp.LocalTcpVirtDesktopPanel;
import com.welvitro.servicev.view.virt.tcp.TcpVirtSetupView;

import java.util.Set;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

/**
 * Bound as a singleton, so one instance exists per injector, and its shared buy-or-trial action is
 * reused by every view it creates.
 */
@Singleton
public class SvpViewFactoryImpl implements SvpViewFactory {

    /**
     * Handed to setup, mini-virt, table and discovery views so they can build the inspectors they
     * embed.
     */
    @Inject
    ServiceVInspectorFactory inspectorFactory;

    @Inject
    SoapUIVirtFactory virtFactory;

    @Inject
    VirtControllerFactory virtControllerFactory;

    @Inject
    Provider<AddNewJmsRoute> addNewJmsRouteProvider;

    @Inject
    SoapUIActionRegistry actionRegistry;

    @Inject
    InspectorHost inspectorHost;

    @Inject
    SvpEngine engine;

    @Inject
    Set<LocalVirtResourcesProvider> localResourcesProviders;

    @Inject
    Set<RemoteVirtResourcesProvider> remoteResourcesProviders;

    @Inject
    VirtServerDiscoverer serverDiscoverer;

    /**
     * Background executor, bound under this name, passed to server, tag, metrics and log views for
     * remote calls and slow loads.
     */
    @Inject
    @Named("long_task_executor")
    Executor executor;

    @Inject
    SvpModuleActionListBuilder moduleActionListBuilder;

    @Inject
    PluginManager pluginManager;

    @Inject
    TokenRefresher tokenRefresher;

    @Inject
    LicenseStateManager licenseStateManager;

    @Inject
    LicenseFacade licenseFacade;

    /**
     * Created once in the constructor and passed to every license-gated view, so those views share
     * one action instance.
     */
    BuyOrTrialAction buyOrTrialAction;

    /**
     * Builds the buy-or-trial action from the licenseFacade field, limited to the single ServiceV
     * module.
     */
    public SvpViewFactoryImpl() {
        buyOrTrialAction = new BuyOrTrialAction(licenseFacade, new LicensedModule[]{LicensedModule.ServiceV});
    }

    @Override
    public ProjectVirtsView createProjectVirtsView(WsdlProjectPro project) {
        // Passes this factory so the project view can create the per-virt views it lists; the
        // license state is a snapshot taken at creation.
        return new ProjectVirtsView(this, virtFactory, project,
                licenseStateManager.getForModule(LicensedModule.ServiceV));
    }

    @Override
    public LocalJmsVirtDesktopPanel createLocalJmsVirtDesktopPanel(LocalJmsVirtItem mockService) {
        // The desktop panel gets the controller factory to build its own controller for the local
        // JMS virt, and this factory for its child views.
        return new LocalJmsVirtDesktopPanel(virtControllerFactory, mockService, this);
    }

    @Override
    public LocalJdbcVirtDesktopPanel createLocalJdbcVirtDesktopPanel(LocalJdbcVirtItem mockService) {
        return new LocalJdbcVirtDesktopPanel(virtControllerFactory, mockService, this);
    }

    @Override
    public LocalTcpVirtDesktopPanel createLocalTcpVirtDesktopPanel(LocalTcpVirtItem tcpMockService) {
        return new LocalTcpVirtDesktopPanel(virtControllerFactory, tcpMockService, this);
    }

    @Override
    public JmsVirtSetupView createJmsVirtSetupView(LocalJmsVirtItem svpContainer, VirtController controller) {
        // The JMS setup view gets a provider for the add-route action, so each new route can be
        // added through a fresh action from get().
        return new JmsVirtSetupView(svpContainer, controller, inspectorHost, inspectorFactory, addNewJmsRouteProvider, actionRegistry,
                buyOrTrialAction, licenseStateManager.getForModule(LicensedModule.ServiceV));
    }

    @Override
    public JdbcVirtSetupView createJdbcVirtSetupView(LocalJdbcVirtItem svpContainer, VirtController controller) {
        // New REST and WSDL mock response panel builders are made on each call, so JDBC setup
        // views never share builder instances.
        return new JdbcVirtSetupView(svpContainer, controller, buyOrTrialAction,
                licenseStateManager.getForModule(LicensedModule.ServiceV), inspectorHost, new ProRestMockResponsePanelBuilder(),
                new ProWsdlMockResponsePanelBuilder(), inspectorFactory, actionRegistry, engine);
    }

    @Override
    public TcpVirtSetupView createTcpVirtSetupView(LocalTcpVirtItem tcpMockService, VirtController controller) {
        return new TcpVirtSetupView(tcpMockService, controller, inspectorHost, inspectorFactory, actionRegistry, buyOrTrialAction,
                licenseStateManager.getForModule(LicensedModule.ServiceV));
    }

    @Override
    public LocalHttpVirtDesktopPanel createHttpLocalVirtDesktopPanel(LocalHttpVirtItem localHttpVirtItem) {
        return new LocalHttpVirtDesktopPanel(virtControllerFactory, this, localHttpVirtItem);
    }

    @Override
    public VirtItemView createVirtItemView(AbstractVirtItem svpContainer, VirtController controller) {
        // Uses the global event bus returned by the static getter instead of an injected one, so
        // item views publish on the same bus as the rest of the application.
        return new VirtItemView(actionRegistry, this, svpContainer, controller, buyOrTrialAction,
                licenseStateManager.getForModule(LicensedModule.ServiceV), localResourcesProviders, EventBus.getEventBus());
    }

    @Override
    public VirtServerArea createVirtServerArea(WsdlProjectPro project, VirtSelectionModel selectionModel) {

        // The server area discovers servers, builds virts and refreshes access tokens, so it gets
        // the discoverer, the virt factory, the executor and the token refresher together with
        // this factory for the views it builds.
        return new VirtServerArea(project, selectionModel, licenseStateManager.getForModule(LicensedModule.ServiceV),
                serverDiscoverer, virtFactory, this, executor, localResourcesProviders, EventBus.getEventBus(), buyOrTrialAction,
                inspectorHost, tokenRefresher);
    }

    @Override
    public HttpVirtSetupView createHttpVirtSetupView(LocalHttpVirtItem svpContainer, VirtController controller) {
        return new HttpVirtSetupView(svpContainer, controller, buyOrTrialAction,
                licenseStateManager.getForModule(LicensedModule.ServiceV), inspectorHost, inspectorFactory, actionRegistry, engine);
    }

    @Override
    public VirtHeaderValidatorView createVirtHeaderValidatorView(LocalHttpVirtItem virtItem) {
        return new VirtHeaderValidatorView(virtItem);
    }

    @Override
    public VirtTransactionLogView createVirtTransactionLogView(VirtItem item, VirtTransactionLogAdaptor adaptor) {
        return new VirtTransactionLogView(inspectorHost, engine, item, adaptor);
    }

    @Override
    public VirtTransactionLogTableView createVirtTransactionLogTableView(VirtItem item, VirtTransactionLogAdaptor adaptor) {
        // The current user is passed as a lambda, so it is looked up each time the table calls it
        // rather than fixed when the view is created, while the list of license managers is read
        // only once, here.
        return new VirtTransactionLogTableView(inspectorHost, engine, item, adaptor, licenseStateManager.getLicenseManagers(),
                ()->licenseStateManager.getCurrentUser(LicensedModule.ServiceV));
    }

    @Override
    public VirtBehaviorView createVirtBehaviorView(VirtConstraints virtConstraints) {
        return new VirtBehaviorView(virtConstraints);
    }

    @Override
    public JmsVirtBehaviorView createJmsVirtBehaviorView(VirtConstraints virtConstraints) {
        return new JmsVirtBehaviorView(virtConstraints);
    }

    @Override
    public VirtDataSourceCollectionView createVirtDataSourceCollectionView(AbstractVirtItem virt) {
        return new VirtDataSourceCollectionView(virt);
    }

    @Override
    public LocalMiniVirt createLocalMiniVirt(LocalVirtItem virt, VirtSelectionModel selectionModel) {
        // A local mini-virt gets the controller factory, the local resource providers, the module
        // action list builder and both factories, so it can start, stop and inspect a local virt
        // on its own.
        return new LocalMiniVirt(virtControllerFactory, inspectorHost, localResourcesProviders, virt, selectionModel,
                moduleActionListBuilder, this, inspectorFactory);
    }

    @Override
    public RemoteMiniVirt createRemoteMiniVirt(RemoteVirtItem virt, RemoteServerController remoteServer,
                                               VirtSelectionModel selectionModel) {

        // The workspace comes from the static ApplicationEnvironment getter at creation time, and
        // is passed along with the caller's remote server controller.
        return new RemoteMiniVirt(virtControllerFactory, EventBus.getEventBus(), inspectorHost, remoteResourcesProviders, virt,
                remoteServer, selectionModel, this, ApplicationEnvironment.getWorkspace(), inspectorFactory);
    }

    @Override
    public VirtServerTagsManagerPanel createTagsManagerPanel(RemoteServerController remoteServer) {
        // Tag management uses the background executor for server calls and the global event bus to
        // publish changes.
        return new VirtServerTagsManagerPanel(executor, remoteServer, EventBus.getEventBus());
    }

    @Override
    public NewVirtView createNewVirtView(WsdlProjectPro project) {
        return new NewVirtView(project, pluginManager, localResourcesProviders, buyOrTrialAction,
                licenseStateManager.getForModule(LicensedModule.ServiceV));
    }

    @Override
    public VirtServerView createVirtServerView(VirtServerItem item, WsdlProjectPro project, RemoteServerController controller) {
        return new VirtServerView(executor, virtFactory, this, item, project, controller);
    }

    @Override
    public VirtServerTransactionLogView createVirtServerTransactionLogView(SvpServerProxy serverProxy,
                                                                           Set<LocalVirtResourcesProvider> localResourcesProviders) {
        // Uses the provider set passed in as a parameter, which shadows the injected field of the
        // same name; the field is not used here.
        return new VirtServerTransactionLogView(inspectorHost, executor, serverProxy, localResourcesProviders);
    }

    @Override
    public VirtServerTransactionLogTableView createVirtServerTransactionLogTableView(SvpServerProxy serverProxy,
                                                                                     Set<LocalVirtResourcesProvider> localResourcesProviders) {
        // As in the local transaction log table, the current user is supplied lazily through a
        // lambda over the license state manager.
        return new VirtServerTransactionLogTableView(inspectorHost, executor, serverProxy, localResourcesProviders,
                licenseStateManager.getLicenseManagers(), ()->licenseStateManager.getCurrentUser(LicensedModule.ServiceV));
    }

    @Override
    public DiscoveryView createDiscoveryView(WsdlProjectPro project, @Nullable VirtType virtType) {
        // The virt type may be null, and it is passed unchanged to the discovery provider, which
        // also gets the inspector factory for the panels it shows.
        VirtualServicesDiscoveryProvider virtualServicesDiscoveryProvider = new VirtualServicesDiscoveryProvider(project, inspectorFactory, virtType);
        // The discovery view is given null as its second constructor argument.
        return new DiscoveryView(virtualServicesDiscoveryProvider, null);
    }

    @Override
    public VirtTileView createVirtTileView(SoapUIVirtFactory virtFactory, Target target, WsdlProjectPro project,
                                           RemoteServerController serverController, VirtServerItem item) {
        // Two SoapUIVirtFactory values are passed: this.virtFactory is the injected one, and the
        // bare virtFactory is the parameter that shadows it. Their order in the argument list
        // decides which one the tile view uses for each role.
        return new VirtTileView(executor, this.virtFactory, this, EventBus.getEventBus(), inspectorHost, virtFactory, target, project,
                serverController, item);
    }

    @Override
    public VirtTableView createVirtTableView(SoapUIVirtFactory virtFactory, Target target, WsdlProjectPro project,
                                             RemoteServerController serverController, VirtServerItem item) {
        // The same shadowing applies as in the tile view; the injected factory goes before the
        // controller factory, and the caller's factory comes after the inspector factory.
        return new VirtTableView(executor, this.virtFactory, virtControllerFactory, this, EventBus.getEventBus(), inspectorHost, inspectorFactory,
                virtFactory, target, project, serverController, item);
    }

    @Override
    public VirtServerActivityLogView createVirtServerActivityLogView(SvpServerProxy svpServerProxy) {
        // Activity log and metrics views poll the server through the proxy on the background
        // executor.
        return new VirtServerActivityLogView(svpServerProxy, executor);
    }

    @Override
    public VirtMetricsView createVirtMetricsView(SvpServerProxy svpServerProxy) {
        return new VirtMetricsView(svpServerProxy, executor);
    }

	@Override
	public HttpVirtViewNorthPanelComponent createHttpVirtViewNorthPanelComponent(LocalHttpVirtItem virtItem) {
		return new HttpVirtViewNorthPanelComponent(virtItem);
	}

    @Override
    public VirtAssertionResultSummaryView createVirtAssertionResultSummaryView(AssertionSummaryContainer virtContext, VirtItem item) {
        // The summary view gets the local resource providers together with the assertion summary
        // container and the virt item.
        return new VirtAssertionResultSummaryView(virtContext, item, localResourcesProviders);
    }

    @Override
    public VirtPortPanel createVirtPortPanel(VirtItem virtItem) {
        return new VirtPortPanel(virtItem);
    }

    @Override
    public CustomMiniVirtSouthPanel createCustomMiniVirtSouthPanel(VirtItem virtItem, String buttonLabel) {
        // The button label is passed through unchanged from the caller.
        return new CustomMiniVirtSouthPanel(virtItem, buttonLabel);
    }
}
