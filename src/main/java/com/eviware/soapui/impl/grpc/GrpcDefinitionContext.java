/*
 * Connects a gRPC service to the shared definition-loading machinery. It supplies either a loader
 * that reads from a definition cache or one that fetches this service's definition URL, and turns
 * the loader in use into a GrpcInterfaceDefinition for the service.
 */
package com.eviware.soapui.impl.grpc;

import com.eviware.soapui.impl.grpc.support.GrpcInterfaceDefinition;
import com.eviware.soapui.impl.support.definition.DefinitionCache;
import com.eviware.soapui.impl.support.definition.DefinitionLoader;
import com.eviware.soapui.impl.support.definition.support.AbstractDefinitionContext;
import com.eviware.soapui.impl.support.definition.support.ProjectCacheDefinitionLoader;
import com.eviware.soapui.impl.wsdl.support.wsdl.UrlClientLoader;

public class GrpcDefinitionContext
        extends AbstractDefinitionContext<GrpcService, DefinitionLoader, GrpcInterfaceDefinition> {

    public GrpcDefinitionContext(String url, GrpcService iface) {
        super(url, iface);
    }

    @Override
    public String export(String s) throws Exception {
        return null;
    }

    @Override
    protected DefinitionLoader createDefinitionLoader(DefinitionCache definitionCache) {
        return new ProjectCacheDefinitionLoader(definitionCache);
    }

    @Override
    protected DefinitionLoader createDefinitionLoader(String url) {
        // The URL loader is bound to the owning service that the constructor passed to the base
        // class.
        return new UrlClientLoader(url, getInterface());
    }

    @Override
    protected GrpcInterfaceDefinition loadDefinition(DefinitionLoader definitionLoader) throws Exception {
        // A new definition object is made for each load, and load returns that same instance, so
        // the result is not null even when reading fails.
        return new GrpcInterfaceDefinition(getInterface()).load(definitionLoader);
    }
}
