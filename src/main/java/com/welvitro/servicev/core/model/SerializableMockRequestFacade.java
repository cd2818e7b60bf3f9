/*
 * Copies the scheme, path, query string, HTTP method and servlet request snapshot out of a live
 * mock request into plain fields, so Jackson can write the request as JSON and read it back
 * without the live request. The copy happens once, in the constructor, and the getters only return
 * those copies. Everything that needs the live exchange, such as headers, content, response and
 * run context, returns null or an empty value and carries @JsonIgnore so Jackson skips it. The
 * "routingConfiguration" property is ignored in both directions.
 */
package com.welvitro.servicev.core.model;

import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.support.HttpServletRequestSnapshot;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

@JsonIgnoreProperties({"routingConfiguration"})
public class SerializableMockRequestFacade implements MockRequest {
    private String scheme;
    private String path;
    private String queryString;
    private RestRequestInterface.HttpMethod method;
    private HttpServletRequestSnapshot httpRequest;

    // No-argument constructor that Jackson uses to create an instance when reading JSON; every
    // field starts null.
    protected SerializableMockRequestFacade() {
    }

    public SerializableMockRequestFacade(GenericMockRequest actualMockRequest) {
        // A request that is not a MockRequest leaves every field null.
        if (actualMockRequest instanceof MockRequest mockRequest) {
            path = mockRequest.getPath();
            method = mockRequest.getMethod();
            queryString = mockRequest.getQueryString();
            scheme = mockRequest.getScheme();
            // The cast throws ClassCastException if the live request's servlet request is not an
            // HttpServletRequestSnapshot.
            httpRequest = (HttpServletRequestSnapshot) mockRequest.getHttpRequest();
        }
    }

    @JsonIgnore
    public Attachment[] getRequestAttachments() {
        return new Attachment[0];
    }

    // Because of @JsonIgnore the snapshot is not written to JSON, so an instance read back from
    // JSON returns null here.
    @Override
    @JsonIgnore
    public HttpServletRequest getHttpRequest() {
        return httpRequest;
    }

    @Override
    @JsonIgnore
    public StringToStringsMap getRequestHeaders() {
        return null;
    }

    @Override
    public RestRequestInterface.HttpMethod getMethod() {
        return method;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getScheme() {
        return scheme;
    }

    @Override
    public String getQueryString() {
        return queryString;
    }

    @Override
    @JsonIgnore
    public HttpServletResponse getHttpResponse() {
        return null;
    }

    /**
     * The run context is not serialized.
     *
     * @return null
     */
    @JsonIgnore
    public MockRunContext getContext() {
        return null;
    }

    @Override
    @JsonIgnore
    public MockRunContext getRequestContext() {
        return null;
    }

    @JsonIgnore
    public XmlObject getContentElement() throws XmlException {
        return null;
    }

    @JsonIgnore
    public String getRequestContent() {
        return null;
    }

    // Discards its argument, so getRequestContent keeps returning null.
    @JsonIgnore
    public void setRequestContent(String xml) {
    }

    @JsonIgnore
    public byte[] getRawRequestData() {
        return new byte[0];
    }

    @Override
    @JsonIgnore
    public String getProtocol() {
        return null;
    }

    @JsonIgnore
    public XmlObject getRequestXmlObject() throws XmlException {
        return null;
    }
}
