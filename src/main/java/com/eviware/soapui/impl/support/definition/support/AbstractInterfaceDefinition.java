/*
 * Ties a loaded interface definition to the interface it belongs to and declares how its schema
 * types are reached: through a type loader, a compiled type system, a list of defined namespaces
 * or a lookup by qualified name. Subclasses supply every one of these.
 */
package com.eviware.soapui.impl.support.definition.support;

import com.eviware.soapui.impl.support.AbstractInterface;

import java.util.Collection;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.SchemaTypeSystem;

/**
 * The loaded definition of an interface and the XML schema types it defines.
 */
public abstract class AbstractInterfaceDefinition<T extends AbstractInterface<?, ?>> {
    /**
     * Set once by the constructor; getInterface hands back this same object.
     */
    private final T iface;

    protected AbstractInterfaceDefinition(T iface) {
        this.iface = iface;
    }

    public T getInterface() {
        return iface;
    }

    public abstract String getTargetNamespace();

    public abstract SchemaTypeLoader getSchemaTypeLoader();

    public abstract SchemaTypeSystem getSchemaTypeSystem();

    public abstract boolean hasSchemaTypes();

    public abstract Collection<String> getDefinedNamespaces() throws Exception;

    public abstract SchemaType findType(QName qName);
}
