/*
 * Forwards every Response method it overrides, with the same arguments, to one wrapped Response,
 * so a subclass instance answers status, entity, headers, cookies and links exactly as the wrapped
 * one does. It holds no state besides that delegate, so entity reads, buffering and close all act
 * on the one underlying response.
 */
package com.welvitro.gen.support;

import java.lang.annotation.Annotation;
import java.net.URI;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Link;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

/**
 * Base of the typed responses of the generated resources: a Response that answers everything
 * from the Response it wraps, so a resource method can declare its own response type.
 */
public class ResponseWrapper extends Response {
    /**
     * The wrapped response, fixed at construction and the source of every answer; it is not
     * checked for null, so a null delegate makes the first call on the wrapper throw
     * NullPointerException.
     */
    private final Response delegate;

    /**
     * Protected, so only subclasses and classes in this package can create a wrapper, each passing
     * the Response it is to answer for.
     */
    protected ResponseWrapper(Response delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getStatus() {
        return delegate.getStatus();
    }

    @Override
    public StatusType getStatusInfo() {
        return delegate.getStatusInfo();
    }

    @Override
    public Object getEntity() {
        return delegate.getEntity();
    }

    /**
     * The four readEntity overloads forward unchanged, so reading consumes the wrapped response's
     * entity; under JAX-RS a second read works only if bufferEntity was called first, and the same
     * holds through the wrapper.
     */
    @Override
    public <T> T readEntity(Class<T> entityType) {
        return delegate.readEntity(entityType);
    }

    @Override
    public <T> T readEntity(GenericType<T> entityType) {
        return delegate.readEntity(entityType);
    }

    @Override
    public <T> T readEntity(Class<T> entityType, Annotation[] annotations) {
        return delegate.readEntity(entityType, annotations);
    }

    @Override
    public <T> T readEntity(GenericType<T> entityType, Annotation[] annotations) {
        return delegate.readEntity(entityType, annotations);
    }

    @Override
    public boolean hasEntity() {
        return delegate.hasEntity();
    }

    @Override
    public boolean bufferEntity() {
        return delegate.bufferEntity();
    }

    /**
     * Closes the wrapped response itself, so later entity reads fail on the wrapper just as they
     * would on the delegate.
     */
    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public MediaType getMediaType() {
        return delegate.getMediaType();
    }

    @Override
    public Locale getLanguage() {
        return delegate.getLanguage();
    }

    @Override
    public int getLength() {
        return delegate.getLength();
    }

    @Override
    public Set<String> getAllowedMethods() {
        return delegate.getAllowedMethods();
    }

    @Override
    public Map<String, NewCookie> getCookies() {
        return delegate.getCookies();
    }

    @Override
    public EntityTag getEntityTag() {
        return delegate.getEntityTag();
    }

    @Override
    public Date getDate() {
        return delegate.getDate();
    }

    @Override
    public Date getLastModified() {
        return delegate.getLastModified();
    }

    @Override
    public URI getLocation() {
        return delegate.getLocation();
    }

    @Override
    public Set<Link> getLinks() {
        return delegate.getLinks();
    }

    @Override
    public boolean hasLink(String relation) {
        return delegate.hasLink(relation);
    }

    @Override
    public Link getLink(String relation) {
        return delegate.getLink(relation);
    }

    @Override
    public Link.Builder getLinkBuilder(String relation) {
        return delegate.getLinkBuilder(relation);
    }

    /**
     * Response's own getHeaders, which is not overridden here, returns getMetadata, so it reaches
     * the delegate through this method.
     */
    @Override
    public MultivaluedMap<String, Object> getMetadata() {
        return delegate.getMetadata();
    }

    @Override
    public MultivaluedMap<String, String> getStringHeaders() {
        return delegate.getStringHeaders();
    }

    @Override
    public String getHeaderString(String name) {
        return delegate.getHeaderString(name);
    }
}
