/*
 * Picks a REST method of a project through a RestMethodAPITreePanel inside the shared selection
 * dialog. OK yields an item only when it is a RestMethod, and before showing, the tree can be
 * narrowed to one REST API or preset to an item.
 */
package com.eviware.soapui.ui.readydialog.support;

import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.welvitro.soapui.ui.components.RestMethodAPITreePanel;

/**
 * Picks a REST method of the project.
 */
public class AddMCRestTestMethodDialog extends ApiItemSelectionDialog {
    public AddMCRestTestMethodDialog(String title, String description, ModelItem project) {
        super(title, description, new RestMethodAPITreePanel(project));
    }

    /**
     * Offers only the methods of the given REST API.
     */
    public void filterRestInterfaces(Interface<?> restInterface) {
        apisTree.showOnly(restInterface);
    }

    public void setSelection(Object item) {
        // The cast requires a ModelItem; any other object throws ClassCastException here.
        apisTree.setSelectedItem((ModelItem) item);
    }

    @Override
    protected boolean isSelectable(ModelItem item) {
        return item instanceof RestMethod;
    }
}
