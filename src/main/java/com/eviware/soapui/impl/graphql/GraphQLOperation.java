package com.eviware.soapui.impl.graphql;

import com.eviware.soapui.model.iface.Operation;

/**
 * A query or mutation of a GraphQL API.
 */
public interface GraphQLOperation extends Operation {
}
