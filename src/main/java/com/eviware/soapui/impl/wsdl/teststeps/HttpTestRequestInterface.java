package com.eviware.soapui.impl.wsdl.teststeps;

/**
 * The request of a test step that sends HTTP requests, as its assertions see it; T is the kind of
 * config it is kept in.
 */
public interface HttpTestRequestInterface<T> extends TestRequest
{
}
