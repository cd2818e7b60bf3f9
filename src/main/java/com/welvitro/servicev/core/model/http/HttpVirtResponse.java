package com.welvitro.servicev.core.model.http;

import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.eviware.soapui.support.types.StringToStringMap;
import com.welvitro.servicev.core.model.VirtResponse;

import java.util.List;

/**
 * The answer of an HTTP virt to one request: the mock result it was built from and what was sent
 * back.
 */
public interface HttpVirtResponse extends VirtResponse {

    HttpVirtRequest getVirtRequest();

    MockResult getMockResult();

    /**
     * The exchange to log, or null when it is to be built from the mock result.
     */
    MessageExchange getMessageExchange();

    List<? extends VirtAssertionResult> getAssertionResults();

    long getStatusCode();

    StringToStringMap getResponseHeaders();

    byte[] getResponseBody();

    /**
     * Milliseconds between receiving the request and finishing the response.
     */
    long getTimeTaken();
}
