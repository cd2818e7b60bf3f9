/*
 * Picks the action list for a model item: the APIs tree node and GraphQL query or mutation groups
 * get named action groups, and every other item, including multiple selections, goes to the stock
 * SoapUIActionListBuilder.
 */
package com.welvitro.ready.apis.actions;

import com.eviware.soapui.SoapUIActionListBuilder;
import com.eviware.soapui.impl.graphql.GraphQLOperationGroup;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.tree.nodes.support.InterfacesModelItem;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;

public class ApisModuleActionListBuilder extends ActionListBuilder {
    private static final String GRAPHQL_QUERIES_ACTIONS = "GraphQLQueriesActions";
    private static final String GRAPHQL_MUTATIONS_ACTIONS = "GraphQLMutationsActions";
    /**
     * One delegate per builder serves all the fallback cases below.
     */
    private SoapUIActionListBuilder soapUiActionListBuilder = new SoapUIActionListBuilder();

    @Override
    public <T extends ModelItem> ActionList buildActionList(T modelItem) {
        if (modelItem instanceof InterfacesModelItem) {
            // The APIs node's actions are built for its project and not for the node itself, which
            // is why ApisModelItemActionGroup targets WsdlProject.
            return buildActions("InterfacesModelItemActions", ((InterfacesModelItem)modelItem).getProject(), true);
        } else if (modelItem instanceof GraphQLOperationGroup) {
            GraphQLOperationGroup graphQLOperationGroup = (GraphQLOperationGroup) modelItem;
            // The query check comes first, so a group that reports both kinds gets the query
            // actions.
            if (graphQLOperationGroup.isQueryGroup()) {
                return buildActions(GRAPHQL_QUERIES_ACTIONS, modelItem, true);
            }
            // A GraphQL group that is neither a query nor a mutation group falls through to the
            // default builder.
            if (graphQLOperationGroup.isMutationGroup()) {
                return buildActions(GRAPHQL_MUTATIONS_ACTIONS, modelItem, true);
            }
        }

        return soapUiActionListBuilder.buildActionList(modelItem);
    }

    @Override
    public ActionList buildMultiActionList(ModelItem[] modelItems) {
        // Multiple selections never get module-specific actions.
        return soapUiActionListBuilder.buildMultiActionList(modelItems);
    }
}
