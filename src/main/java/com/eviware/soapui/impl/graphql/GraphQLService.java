package com.eviware.soapui.impl.graphql;

import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;

/**
 * A GraphQL API of a project; its endpoints are kept in environments as GRAPH_QL services.
 */
public interface GraphQLService extends Interface<Operation> {
}
