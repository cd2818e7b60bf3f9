package com.eviware.soapui.impl.wsdl.teststeps.assertions.basic;

/**
 * The assertion that a response holds given HTTP headers.
 */
public final class HTTPHeaderContainsAssertion {
    public static final String ID = "HTTPHeaderContainsAssertion";

    private HTTPHeaderContainsAssertion() {
    }
}
