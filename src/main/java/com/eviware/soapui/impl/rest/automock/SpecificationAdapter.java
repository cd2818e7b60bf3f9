package com.eviware.soapui.impl.rest.automock;

/**
 * One response of an API specification, as far as mocking it needs.
 */
public interface SpecificationAdapter {
    /**
     * The example body of the response for the content type, written in that content type; null
     * when the specification gives neither an example nor a schema for it.
     */
    String createExample(String contentType);
}
