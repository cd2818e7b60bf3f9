package com.welvitro.servicev.provider;

import com.welvitro.servicev.core.VirtItemHelper;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.view.ServiceVInspectorFactory;
import com.welvitro.servicev.view.virt.log.JdbcVirtTransactionLogAdaptor;
import com.welvitro.servicev.view.virt.log.VirtTransactionLogAdaptor;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

/**
 * Desktop parts of JDBC virts. The inspector factory comes through a provider: the factory itself
 * is given the set of resource providers.
 */
public class JdbcLocalVirtResourcesProvider implements LocalVirtResourcesProvider, RemoteVirtResourcesProvider {

    private final VirtTransactionLogAdaptor transactionLogAdaptor;

    @Inject
    public JdbcLocalVirtResourcesProvider(Provider<ServiceVInspectorFactory> inspectorFactory) {
        transactionLogAdaptor = new JdbcVirtTransactionLogAdaptor(inspectorFactory);
    }

    @Override
    public boolean canHandle(RemoteVirtState state) {
        return VirtItemHelper.isJdbcVirt(state);
    }

    @Override
    public VirtTransactionLogAdaptor getTransactionLogAdaptor() {
        return transactionLogAdaptor;
    }
}
