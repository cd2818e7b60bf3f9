package com.eviware.soapui.impl.support.definition;

/**
 * Reads the text of an interface definition (a WSDL, a .proto file, ...) from where it is kept.
 */
public interface DefinitionLoader {
    /**
     * The text of the definition at the URI.
     */
    String loadDefinition(String uri) throws Exception;

    /**
     * The URI of the definition this loader was made for.
     */
    String getBaseURI();
}
