/*
 * Toolbar button that maps the selected item to a registered refactoring action id by the item's
 * kind, with WSDL items getting one id and REST items another. Enabling asks the action registry
 * for that id, and performing runs the action it finds on the item's enclosing interface or REST
 * service, found by walking up the parents. Any other kind gets no id, so the button stays
 * disabled and perform does nothing.
 */
package com.welvitro.ready.apis.toolbar;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.SoapUIAction;
import com.welvitro.ready.core.Registries;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

/**
 * Toolbar "Refactoring": opens the refactoring dialog registered for the selected item's kind of
 * API (WSDL or REST). The button is disabled while no such dialog is registered.
 */
public class ApiRefactoringToolbarAction extends AbstractToolBarAction<ModelItem> {
    /**
     * Both ids are looked up in the action registry on each call, so the button follows whatever
     * is registered at that moment.
     */
    static final String WSDL_ACTION_ID = "RefactorInterfaceAction";
    static final String REST_ACTION_ID = "RefactorRestServiceAction";

    public ApiRefactoringToolbarAction() {
        super("Refactoring", "Open the refactoring dialog", ModelItem.class);
    }

    @Override
    public boolean shouldBeEnabledFor(ModelItem item) {
        return actionFor(item) != null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void perform(ModelItem item, Object param) {
        SoapUIAction<ModelItem> action = actionFor(item);
        if (action != null) {
            // The action receives the enclosing API rather than the selection, so choosing a REST
            // request refactors its whole service.
            action.perform(apiOf(item), param);
        }
    }

    private static ModelItem apiOf(ModelItem item) {
        ModelItem current = item;
        // Climbs parent by parent and stops at the first WSDL interface or REST service; an item
        // that is already one returns itself.
        while (current != null && !(current instanceof WsdlInterface) && !(current instanceof AbstractRestService)) {
            current = current.getParent();
        }
        // If no ancestor matches, the selected item itself is passed on unchanged.
        return current == null ? item : current;
    }

    @Override
    protected void updateSelectedModelItem() {
        // Re-evaluated on each selection change; a null selection matches no kind and so disables
        // the button.
        setEnabled(shouldBeEnabledFor(selectedModelItem));
    }

    @SuppressWarnings("rawtypes")
    private static SoapUIAction actionFor(ModelItem item) {
        // Operations and requests count as their API's kind; instanceof on null is false, so a
        // null item gets no id.
        String id = item instanceof WsdlInterface || item instanceof WsdlOperation || item instanceof WsdlRequest ? WSDL_ACTION_ID
                : item instanceof AbstractRestService || item instanceof RestResource || item instanceof RestMethod
                || item instanceof RestRequest ? REST_ACTION_ID : null;
        return id == null ? null : Registries.getActionRegistry().getAction(id);
    }
}
