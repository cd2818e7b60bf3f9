package com.welvitro.ready.apis.toolbar;

import com.eviware.soapui.impl.graphql.GraphQLRequest;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.SoapUIAction;
import com.welvitro.ready.core.Registries;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

/**
 * Toolbar "Create Test": runs the add-to-test-case action registered for the selected request's
 * kind (SOAP, REST or GraphQL). The button is disabled for a kind that has none.
 */
public class GenericAddRequestToTestCaseAction extends AbstractToolBarAction<ModelItem> {
    static final String SOAP_ACTION_ID = "AddRequestToTestCaseAction";
    static final String REST_ACTION_ID = "AddRestRequestToTestCaseAction";
    static final String GRAPHQL_ACTION_ID = "AddGraphQLRequestToTestCaseAction";

    public GenericAddRequestToTestCaseAction() {
        super("Create Test", "Add request to TestCase", ModelItem.class);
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
            action.perform(item, param);
        }
    }

    @Override
    protected void updateSelectedModelItem() {
        setEnabled(shouldBeEnabledFor(selectedModelItem));
    }

    @SuppressWarnings("rawtypes")
    private static SoapUIAction actionFor(ModelItem item) {
        String id = item instanceof WsdlRequest ? SOAP_ACTION_ID : item instanceof RestRequest ? REST_ACTION_ID
                : item instanceof GraphQLRequest ? GRAPHQL_ACTION_ID : null;
        return id == null ? null : Registries.getActionRegistry().getAction(id);
    }
}
