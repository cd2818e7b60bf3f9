/*
 * Holds the raw text of a gRPC service definition for the definition framework. load reads that
 * text through the given loader into definitionContent. The XML schema queries all report no
 * schema, namespaces or types.
 */
package com.eviware.soapui.impl.grpc.support;

import com.eviware.soapui.impl.grpc.GrpcService;
import com.eviware.soapui.impl.support.definition.DefinitionLoader;
import com.eviware.soapui.impl.support.definition.support.AbstractInterfaceDefinition;
import com.welvitro.ready.core.Logging;

import java.util.Collection;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.SchemaTypeSystem;

public class GrpcInterfaceDefinition extends AbstractInterfaceDefinition<GrpcService> {

    /**
     * Set by load; stays null if loading fails.
     */
    private String definitionContent;

    public GrpcInterfaceDefinition(GrpcService iface) {
        super(iface);
    }

    @Override
    public String getTargetNamespace() {
        return null;
    }

    @Override
    public SchemaTypeLoader getSchemaTypeLoader() {
        return null;
    }

    @Override
    public SchemaTypeSystem getSchemaTypeSystem() {
        return null;
    }

    @Override
    public boolean hasSchemaTypes() {
        return false;
    }

    @Override
    public Collection<String> getDefinedNamespaces() throws Exception {
        return null;
    }

    @Override
    public SchemaType findType(QName qName) {
        return null;
    }

    public GrpcInterfaceDefinition load(DefinitionLoader definitionLoader) throws Exception {
        try {
            // Read errors are logged and swallowed, so load returns this instance either way, and
            // callers cannot tell success from failure by the result.
            definitionContent = definitionLoader.loadDefinition(definitionLoader.getBaseURI());
        } catch (Exception e) {
            Logging.logError(e);
        }
        return this;
    }


}
