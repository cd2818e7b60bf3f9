package com.eviware.soapui.impl.graphql;

import com.eviware.soapui.model.iface.Request;

/**
 * A request sent to a GraphQL operation.
 */
public interface GraphQLRequest extends Request {
}
