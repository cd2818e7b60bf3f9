/*
 * Makes a mock operation's overview the component of an inspector panel that each subclass builds,
 * with the inspector factory injected into a field for the subclasses to use.
 */
package com.welvitro.servicev.view.panelbuilders;

import com.eviware.soapui.impl.EmptyPanelBuilder;
import com.eviware.soapui.impl.support.AbstractMockOperation;
import com.google.inject.Inject;
import com.welvitro.servicev.view.ServiceVInspectorFactory;
import com.welvitro.servicev.view.SvpInspectorPanel;

import java.awt.Component;

/**
 * Panel builder of a virt's operations: the overview of an operation is its inspector.
 */
public abstract class BaseMockOperationPanelBuilder extends EmptyPanelBuilder<AbstractMockOperation> {

    /**
     * Set by Guice field injection after construction, so it is still null inside a constructor.
     */
    @Inject
    protected ServiceVInspectorFactory inspectorFactory;

    public abstract SvpInspectorPanel buildInspectorPanel(AbstractMockOperation modelItem);

    @Override
    public Component buildOverviewPanel(AbstractMockOperation modelItem) {
        // Each call builds a new inspector; SvpInspectorPanel builds its component on that first
        // getComponent.
        return buildInspectorPanel(modelItem).getComponent();
    }

    @Override
    public boolean hasOverviewPanel() {
        return true;
    }
}
