/*
 * Backs the toolbar's context-sensitive New button, where the kind of item selected decides both
 * the button's label and which injected creation action runs. updateSelectedModelItem sets name
 * and description from selectedModelItem, and shouldBeEnabledFor and getTargetModelItem limit the
 * button to five item kinds. perform dispatches to the matching sub-action and, for every kind
 * except the workspace, tracks an analytics event before delegating.
 */
package com.welvitro.ready.apis.toolbar;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.actions.CreateEmptyProject;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.actions.method.NewRestRequestAction;
import com.eviware.soapui.impl.rest.actions.resource.NewRestMethodAction;
import com.eviware.soapui.impl.rest.actions.service.NewRestResourceAction;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.actions.operation.NewRequestAction;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.support.ModelSupport;
import com.google.inject.Inject;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.toolbar.ApiAddMethodEvent;
import com.welvitro.analytics.impl.events.toolbar.ApiAddRequestEvent;
import com.welvitro.analytics.impl.events.toolbar.ApiAddResourceEvent;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

public class ApiModuleNewItemAction extends AbstractToolBarAction<ModelItem> {

    public static final String NAME_NEW = "New";

    /**
     * The sub-actions are filled by field injection, which happens after the constructor returns,
     * so they are only usable once construction and injection are both complete.
     */
    @Inject
    private NewRestRequestAction restRequestAction;

    @Inject
    private NewRequestAction requestAction;

    @Inject
    private NewRestResourceAction restResourceAction;

    @Inject
    private CreateEmptyProject createProjectAction;

    @Inject
    private NewRestMethodAction restMethodAction;

    /**
     * The button starts with the generic New name and tooltip, and updateSelectedModelItem later
     * replaces both for each supported selection.
     */
    public ApiModuleNewItemAction() {
        super(NAME_NEW, "Create new request or REST resource",
                ModelItem.class);
        setIconPath("/add_sienna.svg");
    }

    @Override
    public boolean shouldBeEnabledFor(ModelItem item) {
        return ModelSupport.isOneOf(item, new Class[] {WorkspaceImpl.class, WsdlOperation.class, RestMethod.class,
                AbstractRestService.class,
                RestResource.class});
    }

    /**
     * Returns the current selection only when it is one of the five accepted kinds, and an item of
     * any other kind yields null.
     */
    @Override
    public ModelItem getTargetModelItem() {
        return shouldBeEnabledFor(selectedModelItem) ? selectedModelItem : null;
    }

    /**
     * The branches are tested in order (workspace, resource, operation, method, then service), the
     * first matching instanceof wins, and an item matching none does nothing. For a workspace,
     * ReadyApiActions.CREATE_PROJECT_IN_PROJECTS is passed in place of param.
     */
    @Override
    public void perform(ModelItem item, Object param) {
        if (item instanceof WorkspaceImpl) {
            createProjectAction.perform((WorkspaceImpl) item, ReadyApiActions.CREATE_PROJECT_IN_PROJECTS);
        } else if (item instanceof RestResource) {
            Analytics.getAnalyticsManager().trackEvent(new ApiAddMethodEvent());
            restMethodAction.perform((RestResource) item, param);
        } else if (item instanceof WsdlOperation) {
            Analytics.getAnalyticsManager().trackEvent(new ApiAddRequestEvent("SOAP"));
            requestAction.perform((WsdlOperation) item, param);
        } else if (item instanceof RestMethod) {
            Analytics.getAnalyticsManager().trackEvent(new ApiAddRequestEvent("REST"));
            restRequestAction.perform((RestMethod) item, param);
        } else if (selectedModelItem instanceof AbstractRestService) {
            Analytics.getAnalyticsManager().trackEvent(new ApiAddResourceEvent());
            restResourceAction.perform((AbstractRestService) selectedModelItem, null);
        }
    }

    /**
     * Checks the same five kinds as perform, so the label shown matches the sub-action a click
     * would run.
     */
    @Override
    protected void updateSelectedModelItem() {
        if (selectedModelItem instanceof WorkspaceImpl) {
            setDescription("Create new Project");
            setName("Project");
        } else if (selectedModelItem instanceof RestResource) {
            setDescription("Create a new REST Method");
            setName("REST Method");
        } else if (selectedModelItem instanceof RestMethod) {
            setDescription("Create new REST Request");
            setName("REST Request");
        } else if (selectedModelItem instanceof WsdlOperation) {
            setDescription("Create new request");
            setName("WSDL Request");
        } else if (selectedModelItem instanceof AbstractRestService) {
            setDescription("Create new REST Resource");
            setName("REST Resource");
        } else {
            setDescription("Command not applicable to the selected item");
        }
    }
}
