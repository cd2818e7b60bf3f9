package com.eviware.soapui.impl.actions;

/**
 * Import of GraphQL definitions, which the integration dialog leaves out (this build has no GraphQL importer).
 */
public interface GraphQLImportMethodFactory extends ImportMethodFactory {
}
