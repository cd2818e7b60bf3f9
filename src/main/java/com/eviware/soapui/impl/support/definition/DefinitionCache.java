package com.eviware.soapui.impl.support.definition;

/**
 * Definition texts kept (for example in the project file) so that a definition can be read
 * again without reaching its URL.
 */
public interface DefinitionCache {
    /**
     * The URL of the definition the cache was filled from.
     */
    String getDefinitionUrl();

    /**
     * The kept text of the definition at the URL, null when it is not kept.
     */
    String getDefinitionContent(String url);
}
