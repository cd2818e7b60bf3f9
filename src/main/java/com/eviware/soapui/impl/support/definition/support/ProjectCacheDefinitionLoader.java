/*
 * Serves definition text by URI out of a DefinitionCache instead of fetching the URLs, and reports
 * the cache's definition URL as the base URI.
 */
package com.eviware.soapui.impl.support.definition.support;

import com.eviware.soapui.impl.support.definition.DefinitionCache;
import com.eviware.soapui.impl.support.definition.DefinitionLoader;

import java.io.FileNotFoundException;

/**
 * Reads definitions from a definition cache instead of their URLs.
 */
public class ProjectCacheDefinitionLoader implements DefinitionLoader {
    private final DefinitionCache definitionCache;

    public ProjectCacheDefinitionLoader(DefinitionCache definitionCache) {
        this.definitionCache = definitionCache;
    }

    @Override
    public String loadDefinition(String uri) throws Exception {
        String content = definitionCache.getDefinitionContent(uri);
        // A URI the cache holds no content for fails with FileNotFoundException instead of
        // returning null.
        if (content == null) {
            throw new FileNotFoundException("No cached definition for " + uri);
        }
        return content;
    }

    @Override
    public String getBaseURI() {
        return definitionCache.getDefinitionUrl();
    }
}
