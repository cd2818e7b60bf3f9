package com.eviware.soapui.impl.support.definition.support;

import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.support.definition.DefinitionCache;
import com.eviware.soapui.impl.support.definition.DefinitionLoader;

/**
 * Loads an interface's definition once and keeps it: from a definition cache when the context
 * has one, otherwise from the definition URL.
 */
public abstract class AbstractDefinitionContext<T extends AbstractInterface<?, ?>, T2 extends DefinitionLoader,
        T3 extends AbstractInterfaceDefinition<T>> {
    private final String url;
    private final T iface;
    private DefinitionCache definitionCache;
    private T3 definition;

    protected AbstractDefinitionContext(String url, T iface) {
        this.url = url;
        this.iface = iface;
    }

    public String getUrl() {
        return url;
    }

    public T getInterface() {
        return iface;
    }

    public void setDefinitionCache(DefinitionCache definitionCache) {
        this.definitionCache = definitionCache;
    }

    public synchronized boolean isLoaded() {
        return definition != null;
    }

    /**
     * The definition, loaded on the first call.
     */
    public synchronized T3 getInterfaceDefinition() throws Exception {
        if (definition == null) {
            T2 loader = definitionCache != null ? createDefinitionLoader(definitionCache) : createDefinitionLoader(url);
            definition = loadDefinition(loader);
        }
        return definition;
    }

    /**
     * Writes the definition to the path; returns where it was written.
     */
    public abstract String export(String path) throws Exception;

    protected abstract T2 createDefinitionLoader(DefinitionCache definitionCache);

    protected abstract T2 createDefinitionLoader(String url);

    protected abstract T3 loadDefinition(T2 definitionLoader) throws Exception;
}
