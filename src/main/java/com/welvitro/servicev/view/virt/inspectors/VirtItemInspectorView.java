package com.welvitro.servicev.view.virt.inspectors;

import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;
import com.welvitro.servicev.view.ServiceVInspectorFactory;
import com.welvitro.servicev.view.SvpInspectorPanel;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import net.engio.mbassy.listener.Handler;

/**
 * A virt in the inspector area, one tab per inspector made for it by the inspector factory: its
 * details, its data sources (for virts that support them), its assertion results and, for a TCP
 * virt, how messages are cut from the stream. It leaves the inspector area when the virt's mock
 * service is deleted.
 */
public class VirtItemInspectorView extends SvpInspectorPanel {

    private final ServiceVInspectorFactory inspectorFactory;
    private final InspectorHost inspectorHost;
    private final VirtItem item;

    public VirtItemInspectorView(ServiceVInspectorFactory inspectorFactory, InspectorHost inspectorHost, VirtItem item) {
        super(item.getTitle(), item);
        this.inspectorFactory = inspectorFactory;
        this.inspectorHost = inspectorHost;
        this.item = item;
    }

    @Override
    protected JComponent buildComponent() {
        JTabbedPane tabs = new JTabbedPane();
        addTab(tabs, inspectorFactory.createVirtDetailsInspector(item));
        if (item.supportsDataSources()) {
            addTab(tabs, inspectorFactory.createVirtDataSourceInspector(item));
        }
        addTab(tabs, inspectorFactory.createVirtAssertionResultsInspector(item));
        if (item.getVirt() != null && item.getVirt().getGenericMockService() instanceof TcpVirtMockService) {
            addTab(tabs, inspectorFactory.createTcpDelimiterInspector(item, true));
        }
        EventBus.getEventBus().register(this);
        return tabs;
    }

    private static void addTab(JTabbedPane tabs, InspectorPanel inspector) {
        tabs.addTab(inspector.getLabel(), inspector.getComponent());
    }

    @Handler
    public void onModelItemDeleted(ModelItemDeletionMessage message) {
        if (item.getVirt() != null && message.getItemDeleted() == item.getVirt().getGenericMockService()) {
            EventBus.getEventBus().unregister(this);
            inspectorHost.hideInspector();
        }
    }
}
