package com.eviware.soapui.impl.rest.actions;

import com.eviware.soapui.impl.actions.multi.MultiBaseDialog;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.actions.method.CopyMethodDialog;
import com.eviware.soapui.impl.rest.actions.request.CopyRequestDialog;
import com.eviware.soapui.impl.rest.actions.resource.CopyResourceDialog;
import com.eviware.soapui.impl.rest.actions.resource.MoveResourceDialog;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

import java.util.List;

/**
 * Opens the clone dialog of the REST method, request or resource it acts on, or, with the
 * parameter "move", the move dialog of the resource; the item is the dialog's one source.
 */
public class RestCloneMoveAction extends AbstractSoapUIAction<ModelItem> {
    public RestCloneMoveAction() {
        super("Clone", "Clones or moves REST resources, methods and requests");
    }

    @Override
    public void perform(ModelItem item, Object param) {
        MultiBaseDialog dialog;
        if (item instanceof RestMethod) {
            dialog = new CopyMethodDialog(List.of((RestMethod) item));
        } else if (item instanceof RestRequest) {
            dialog = new CopyRequestDialog(List.of((RestRequest) item));
        } else if ("move".equals(param)) {
            dialog = new MoveResourceDialog(List.of((RestResource) item));
        } else {
            dialog = new CopyResourceDialog(List.of((RestResource) item));
        }
        dialog.setVisible(true);
    }
}
