package com.eviware.soapui.impl;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.ui.InspectorHost;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;

import java.util.List;

import javax.swing.JMenu;

import net.engio.mbassy.listener.Handler;

/**
 * What a module shows for the model items it takes: its main menus, its toolbar group and the
 * builder of the items' context menus. It follows the selection on the event bus.
 */
public abstract class BaseContentProvider {
    private final InspectorHost inspectorHost;

    protected BaseContentProvider(ReadyApiEventBus eventBus, InspectorHost inspectorHost) {
        this.inspectorHost = inspectorHost;
        eventBus.register(this);
    }

    /**
     * Whether the provider handles items of this kind.
     */
    public abstract boolean accepts(ModelItem modelItem);

    /**
     * Whether items of this type may be left to another provider; true unless a provider says
     * otherwise.
     */
    public boolean canExclude(Class<? extends ModelItem> type) {
        return true;
    }

    public abstract List<JMenu> getMainMenuItems(ModelItem modelItem, SoapUIDesktop desktop);

    public abstract String getMainToolbarGroupId(ModelItem modelItem);

    public abstract ActionListBuilder getActionListBuilder(ModelItem modelItem);

    public boolean isModelItemSupported(ModelItem modelItem) {
        return modelItem != null && accepts(modelItem);
    }

    @Handler
    public void onModelItemSelected(ModelItemSelectionMessage message) {
        handleModelItemSelected(message);
    }

    /**
     * Whether the provider takes the selection: false for items it does not support.
     */
    public boolean handleModelItemSelected(ModelItemSelectionMessage message) {
        return isModelItemSupported(message.getItemSelected());
    }

    /**
     * True when the inspector shows something other than the new selection: the selection came
     * from anywhere but the inspector host itself.
     */
    protected boolean performInspectorChecks(ModelItemSelectionMessage message) {
        return inspectorHost != null && message.getSource() != inspectorHost;
    }

    public InspectorHost getInspectorHost() {
        return inspectorHost;
    }
}
