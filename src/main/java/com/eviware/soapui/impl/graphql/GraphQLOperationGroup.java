package com.eviware.soapui.impl.graphql;

import com.eviware.soapui.model.ModelItem;

/**
 * The node holding a GraphQL API's queries or its mutations.
 */
public interface GraphQLOperationGroup extends ModelItem {
    boolean isQueryGroup();

    boolean isMutationGroup();
}
