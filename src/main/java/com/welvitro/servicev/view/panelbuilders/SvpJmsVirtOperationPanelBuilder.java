/*
 * Builds the inspector panel for JMS mock operations by passing each item to the virtual-operation
 * inspector of the factory inherited from the base builder.
 */
package com.welvitro.servicev.view.panelbuilders;

import com.eviware.soapui.impl.support.AbstractMockOperation;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.plugins.auto.PluginPanelBuilder;
import com.welvitro.servicev.core.model.impl.jms.JmsMockOperation;
import com.welvitro.servicev.view.SvpInspectorPanel;

/**
 * Registered as the panel builder for JmsMockOperation items, with moduleSpecific set to true.
 */
@PluginPanelBuilder(targetModelItem = JmsMockOperation.class, moduleSpecific = true)
public class SvpJmsVirtOperationPanelBuilder extends BaseMockOperationPanelBuilder {
    @Override
    public SvpInspectorPanel buildInspectorPanel(AbstractMockOperation modelItem) {
        // The item is cast to MockOperation, the type the factory method receives, and the
        // factory's panel is returned unchanged.
        return inspectorFactory.createVirtOperationInspector((MockOperation) modelItem);
    }
}
