/*
 * Builds the Swing inspector panels that the ServiceV views embed for virtual services,
 * operations, assertions and JMS, JDBC and TCP messages. Each factory method creates a new
 * inspector on every call and hands it the dependencies injected into this factory's fields.
 * Inspectors that gate features on licensing get the ServiceV license state at creation time
 * together with one buy-or-trial action shared across the factory. Some inspectors also receive
 * the factory itself so they can build nested inspectors. The injected fields must be populated
 * before any factory method runs.
 */
package com.welvitro.servicev.view;

import com.eviware.soapui.impl.rest.panels.discovery.DiscoveryInspectorFactoryImpl;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.iface.MessageContainer;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.ready.virt.VirtAssertable;
import com.eviware.soapui.ui.InspectorHost;
import com.google.inject.Inject;
import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.LicenseStateManager;
import com.welvitro.ready.license.LicensedModule;
import com.welvitro.ready.license.ui.action.BuyOrTrialAction;
import com.welvitro.ready.license.ui.action.StartTrialAction;
import com.welvitro.servicev.controller.virt.RemoteServerControllerFactory;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockResponseView;
import com.welvitro.servicev.core.model.impl.jms.JmsMockResponse;
import com.welvitro.servicev.core.model.impl.tcp.TcpDataHolder;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockRequest;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockResponse;
import com.welvitro.servicev.core.model.jdbc.JdbcMockRequestView;
import com.welvitro.servicev.core.virt.RemoteVirtItem;
import com.welvitro.servicev.provider.LocalVirtResourcesProvider;
import com.welvitro.servicev.provider.RemoteVirtResourcesProvider;
import com.welvitro.servicev.view.virt.VirtAssertionsInspector;
import com.welvitro.servicev.view.virt.inspectors.JmsResponseInspector;
import com.welvitro.servicev.view.virt.inspectors.JmsVirtDispatchInspector;
import com.welvitro.servicev.view.virt.inspectors.RouteScriptInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtAssertionInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtAssertionResultsInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtDataSourceInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtDetailsInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtDispatchInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtOperationInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtTagsInspector;
import com.welvitro.servicev.view.virt.inspectors.jdbc.JdbcRequestInspector;
import com.welvitro.servicev.view.virt.inspectors.jdbc.JdbcResponseInspector;
import com.welvitro.servicev.view.virt.inspectors.jms.MessageRouteTransactionInspector;
import com.welvitro.servicev.view.virt.inspectors.tcp.TcpRemoteTransactionItemInspector;
import com.welvitro.servicev.view.virt.inspectors.tcp.TcpRequestInspector;
import com.welvitro.servicev.view.virt.inspectors.tcp.TcpResponseInspector;
import com.welvitro.servicev.view.virt.inspectors.tcp.TcpVirtDelimiterInspector;
import com.welvitro.servicev.view.virt.inspectors.virtitem.VirtItemInspectorView;

import jakarta.inject.Named;
import jakarta.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Extends the discovery inspector factory, so the discovery inspectors it defines come with the
 * ServiceV-specific ones added here.
 */
public class ServiceInspectorFactoryImpl extends DiscoveryInspectorFactoryImpl implements ServiceVInspectorFactory {

    /**
     * A provider rather than a single instance, so each dispatch inspector gets the
     * StartTrialAction returned by its own get() call.
     */
    @Inject
    Provider<StartTrialAction> startTrialActionProvider;

    @Inject
    InspectorHost inspectorHost;

    /**
     * Background executor, bound under this name, that is handed to inspectors doing slow work
     * such as tag loading and assertion result refreshes.
     */
    @Inject
    @Named("long_task_executor")
    Executor executor;

    @Inject
    SvpViewFactory svpViewFactory;

    @Inject
    Set<RemoteVirtResourcesProvider> remoteResourcesProviders;

    @Inject
    Set<LocalVirtResourcesProvider> localResourcesProviders;

    @Inject
    RemoteServerControllerFactory remoteServerControllerFactory;

    @Inject
    LicenseStateManager licenseStateManager;

    @Inject
    LicenseFacade licenseFacade;

    /**
     * Built once per factory and passed to every license-gated inspector, so all of them share one
     * action instance instead of each creating its own.
     */
    BuyOrTrialAction buyOrTrialAction;

    /**
     * Builds the shared buy-or-trial action from the licenseFacade field, restricted to the single
     * ServiceV module.
     */
    public ServiceInspectorFactoryImpl() {
        buyOrTrialAction = new BuyOrTrialAction(licenseFacade, new LicensedModule[]{LicensedModule.ServiceV});
    }
    

	@Override
	public VirtOperationInspector createVirtOperationInspector(MockOperation mockOperation) {
		// The license state is fetched when the inspector is created and passed in as a value, so
		// a change in license state is not picked up by this call.
		return new VirtOperationInspector(licenseStateManager.getForModule(LicensedModule.ServiceV), mockOperation, buyOrTrialAction);
	}


    @Override
    public VirtAssertionsInspector createVirtAssertionsInspector(VirtAssertable vat) {
        return new VirtAssertionsInspector(vat, buyOrTrialAction, licenseStateManager.getForModule(LicensedModule.ServiceV));
    }

    @Override
    public VirtAssertionInspector createVirtAssertionInspector(MockResult mockResult) {
        return new VirtAssertionInspector(mockResult);
    }

    @Override
    public VirtDataSourceInspector createVirtDataSourceInspector(VirtItem virtMock) {
        return new VirtDataSourceInspector(virtMock);
    }

    @Override
    public MessageRouteTransactionInspector createMessageRouteInspectorPanel(MessageContainer messageContainer, boolean editable) {
        // Passes this factory so the route transaction inspector can create further inspectors
        // from the same injected dependencies.
        return new MessageRouteTransactionInspector(messageContainer, editable, this);
    }

    @Override
    public VirtDetailsInspector createVirtDetailsInspector(VirtItem virtItem) {
        // Gets both the remote and the local resource provider sets, so details can be shown for
        // either kind of virt item.
        return new VirtDetailsInspector(virtItem, remoteResourcesProviders, localResourcesProviders);
    }

    @Override
    public VirtTagsInspector createVirtTagsInspector(RemoteVirtItem virtItem, WsdlProjectPro project) {
        // Tag editing on a remote virt needs the remote server controller factory and the
        // background executor, plus the view factory for any sub-views it opens.
        return new VirtTagsInspector(virtItem, project, executor, remoteServerControllerFactory, svpViewFactory);
    }

    @Override
    public TcpVirtDelimiterInspector createTcpDelimiterInspector(VirtItem virtItem, boolean editable) {
        return new TcpVirtDelimiterInspector(virtItem, editable);
    }

    @Override
	public JmsResponseInspector createJmsResponseInspector(JmsMockResponse model) {
		return new JmsResponseInspector(model);
	}

	@Override
	public JdbcRequestInspector createJdbcRequestInspector(JdbcMockRequestView model) {
		return new JdbcRequestInspector(model);
	}

    @Override
    public JdbcResponseInspector createJdbcResponseInspector(JdbcMockResponseView model, boolean editable) {
        return new JdbcResponseInspector(model, editable);
    }

	@Override
	public TcpRequestInspector createTcpRequestInspector(TcpMockRequest model, boolean editable) {
		return new TcpRequestInspector(model, editable);
	}

	@Override
	public TcpResponseInspector createTcpResponseInspector(TcpMockResponse model, boolean editable) {
		return new TcpResponseInspector(model, editable);
	}

    @Override
    public TcpRemoteTransactionItemInspector createRemoteTransactionLogTcpInspector(TcpDataHolder model, boolean editable) {
        return new TcpRemoteTransactionItemInspector(model, editable);
    }

	@Override
	public VirtDispatchInspector createVirtDispatchInspector(MockOperation mockOperation, VirtItem virtItem) {
		// Each call builds a fresh StartTrialAction through the provider.
		return new VirtDispatchInspector(mockOperation, virtItem, startTrialActionProvider.get());
	}

    @Override
    public VirtDispatchInspector createJmsVirtDispatchInspector(MockOperation mockOperation, VirtItem virtItem) {
        // Declared to return VirtDispatchInspector, but builds the JMS subtype, so callers get JMS
        // dispatch behaviour through the common type.
        return new JmsVirtDispatchInspector(mockOperation, virtItem, startTrialActionProvider.get());
    }

	@Override
	public RouteScriptInspector createRouteScriptInspector( MockOperation mockOperation ) {
		return new RouteScriptInspector(mockOperation, inspectorHost);
	}

	@Override
	public VirtItemInspectorView createVirtItemInspectorView( VirtItem virtItem ) {
		// Passes this factory and the shared inspector host, so the item view can build its own
		// child inspectors.
		return new VirtItemInspectorView(this, inspectorHost, virtItem);
	}

    @Override
    public VirtAssertionResultsInspector createVirtAssertionResultsInspector(VirtItem svpContainer) {
        // Combines the background executor, the license state at creation time, the shared
        // buy-or-trial action and the view factory, so assertion results can be loaded off the UI
        // thread and gated by license.
        return new VirtAssertionResultsInspector(executor, licenseStateManager.getForModule(LicensedModule.ServiceV), svpContainer, buyOrTrialAction, svpViewFactory);
    }
}
