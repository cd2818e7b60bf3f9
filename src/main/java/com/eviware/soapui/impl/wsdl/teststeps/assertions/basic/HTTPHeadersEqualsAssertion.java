package com.eviware.soapui.impl.wsdl.teststeps.assertions.basic;

/**
 * The assertion that the HTTP headers of a response equal given ones.
 */
public final class HTTPHeadersEqualsAssertion {
    public static final String ID = "HTTPHeadersEqualsAssertion";

    private HTTPHeadersEqualsAssertion() {
    }
}
