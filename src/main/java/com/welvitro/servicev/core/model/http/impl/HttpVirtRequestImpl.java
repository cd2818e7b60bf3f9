/*
 * Wraps one servlet request/response pair for a virtual service. It captures the URI, method,
 * headers and arrival time when constructed, and reads the body only when it is first requested.
 */
package com.welvitro.servicev.core.model.http.impl;

import com.eviware.soapui.support.types.StringToStringMap;
import com.google.common.io.ByteStreams;
import com.welvitro.servicev.core.model.http.HttpVirtRequest;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpVirtRequestImpl implements HttpVirtRequest {

    /**
     * Milliseconds since the epoch, taken at construction.
     */
    private final long timestamp;
    private HttpServletRequest httpServletRequest;
    private HttpServletResponse httpServletResponse;
    private StringToStringMap requestHeaders;
    private ByteArrayOutputStream out;
    private final String uri;
    private String method;
    private static final Logger LOG = LogManager.getLogger(HttpVirtRequestImpl.class);
    public HttpVirtRequestImpl(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        this.httpServletRequest = httpServletRequest;
        this.httpServletResponse = httpServletResponse;
        this.timestamp = System.currentTimeMillis();
        this.uri = httpServletRequest.getRequestURI();
        this.method = httpServletRequest.getMethod();
        requestHeaders = new StringToStringMap();
        // Headers are copied up front; getHeader returns only the first value of a repeated
        // header, so later values are not kept.
        for (Enumeration e = httpServletRequest.getHeaderNames(); e.hasMoreElements(); ) {
            String name = String.valueOf(e.nextElement());
            requestHeaders.put(name, httpServletRequest.getHeader(name));
        }
    }

    @Override
    public HttpServletResponse getHttpServletResponse() {
        return httpServletResponse;
    }

    @Override
    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }

    @Override
    public StringToStringMap getRequestHeaders() {
        return requestHeaders;
    }


    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public byte[] getRequestBody() {
        // The servlet input stream can be read only once, so the body is copied into a buffer on
        // the first call and reused afterwards. On IOException the error is logged and whatever
        // bytes were copied, possibly none, are returned.
        if (out == null) {
            this.out = new ByteArrayOutputStream();
            try {
                ByteStreams.copy(httpServletRequest.getInputStream(), out);
            } catch (IOException e) {
                LOG.error(e);
            }
        }
        return out.toByteArray();
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }
}
