package com.welvitro.servicev.core.model.http;

import com.eviware.soapui.support.types.StringToStringMap;
import com.welvitro.servicev.core.model.VirtRequest;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * An HTTP request received by an HTTP virt, with the servlet response it is answered on.
 */
public interface HttpVirtRequest extends VirtRequest {

    HttpServletRequest getHttpServletRequest();

    HttpServletResponse getHttpServletResponse();

    String getUri();

    String getMethod();

    StringToStringMap getRequestHeaders();

    byte[] getRequestBody();
}
