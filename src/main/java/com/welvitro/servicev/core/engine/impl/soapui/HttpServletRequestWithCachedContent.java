/*
 * Wraps an incoming HttpServletRequest so its body is read once, through a traffic-shaping stream,
 * into memory and can then be read again any number of times. The constructor records the URI and
 * header names, caches the body, and then builds one sorted, de-duplicated list of parameter names
 * from the container's parameters and any form-encoded body. The order matters: caching must come
 * before body parameters are decoded, because decoding reads through getInputStream, which builds
 * on the cached bytes. Each getInputStream call returns a fresh stream over a copy of those bytes,
 * so decoding, getReader and later readers never use up each other's data.
 */
package com.welvitro.servicev.core.engine.impl.soapui;

import com.eviware.soapui.impl.wsdl.monitor.jettyproxy.support.JettyUtil;
import com.eviware.soapui.impl.wsdl.submit.transports.http.support.attachments.DatasourceInnerStreamAccess;
import com.welvitro.ready.util.ReadyTools;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.http.HttpField;
import org.eclipse.jetty.http.MimeTypes;
import org.eclipse.jetty.util.MultiMap;
import org.eclipse.jetty.util.UrlEncoded;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpServletRequestWithCachedContent extends HttpServletRequestWrapper {
    private static final Logger log = LoggerFactory.getLogger(HttpServletRequestWithCachedContent.class);

    /**
     * Holds the whole request body; it stays null until cacheInputStream runs in the constructor.
     */
    private ByteArrayOutputStream cachedBytes;
    private List<String> parameterNames;
    private List<String> headerNames;
    private final ThrottledInputStreamFactory throttledInputStreamFactory;
    private String requestURI;

    public HttpServletRequestWithCachedContent(HttpServletRequest hsRequest,
                                               ThrottledInputStreamFactory throttledInputStreamFactory)
            throws IOException {
        super(hsRequest);
        requestURI = hsRequest.getRequestURI();
        headerNames = loadParamNames(hsRequest.getHeaderNames());
        this.throttledInputStreamFactory = throttledInputStreamFactory;
        // Must run before getBodyParameters below, which reads the body through getInputStream and
        // so needs cachedBytes already set.
        cacheInputStream();

        // The TreeSet removes duplicates and sorts the names: query a=1 with body a=2&b=3 gives
        // [a, b].
        Set<String> allParameterNames = new TreeSet<>();
        allParameterNames.addAll(loadParamNames(hsRequest.getParameterNames()));
        allParameterNames.addAll(getBodyParameters().keySet());
        parameterNames = new ArrayList<>(allParameterNames);
    }

    /**
     * Calculate url parameters from body.
     *
     * @return empty map if no parameters or its Content-Type isn't application/x-www-form-urlencoded,
     * map with parameters otherwise.
     */
    private MultiMap<String> getBodyParameters() {
        MultiMap<String> formParameters = new MultiMap();
        final String contentType = this.getContentType();
        if (StringUtils.isBlank(contentType)) {
            // Content-Type header missing from request.
            return formParameters;
        }

        String mimeType = HttpField.stripParameters(contentType);
        if (!MimeTypes.Type.FORM_ENCODED.toString().equalsIgnoreCase(mimeType)) {
            return formParameters;
        }
        // An unknown length is reported as -1, so a form body sent without Content-Length gives no
        // body parameters here, even though its bytes were cached.
        if (this.getContentLength() <= 0) {
            return formParameters;
        }

        var characterEncoding = getCharacterEncoding();
        final Charset cs = characterEncoding != null ? Charset.forName(characterEncoding) : StandardCharsets.UTF_8;

        try (InputStream inputStream = this.getInputStream()) {
            // Decodes from a fresh cached stream, so the body can still be read in full
            // afterwards; -1 is passed for both Jetty's length and key-count limits.
            UrlEncoded.decodeTo(inputStream, formParameters, cs, -1, -1);
        } catch (IOException e) {
            // Only logs the failure; any parameters decoded before it stay in the returned map.
            log.warn("Failed to decode body parameters", e);
        }
        return formParameters;
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        // A new stream on every call, always starting at the first cached byte.
        return new CachedServletInputStream();
    }

    private void cacheInputStream() throws IOException {
        try (ThrottledInputStreamFactory.TrafficShapingInputStream throttledInputStream =
                     throttledInputStreamFactory.createTrafficShapingInputStream(this.getRequest().getInputStream())) {
            // An empty body skips reading, but try-with-resources still closes the throttled
            // stream; an unknown length (-1) falls through to the full read.
            if (getRequest().getContentLength() == 0) {
                cachedBytes = new ByteArrayOutputStream(0);
                return;
            }
            // Fills cachedBytes from the throttled wrapper, so caching the body is subject to the
            // same traffic shaping.
            cachedBytes = ReadyTools.readAll(throttledInputStream, 0L);
        }
    }

    @Override
    public Enumeration getHeaderNames() {
        return Collections.enumeration(headerNames);
    }

    @Override
    public Enumeration getParameterNames() {
        return Collections.enumeration(parameterNames);
    }

    /**
     * InputStreamReader is built without a charset, so the text is decoded with the platform
     * default, not getCharacterEncoding.
     */
    public BufferedReader getReader() throws IOException {
        return new BufferedReader(new InputStreamReader(getInputStream()));
    }

    /**
     * Copies an enumeration into a list, casting each element to String; a null enumeration gives
     * an empty list.
     */
    private List<String> loadParamNames(Enumeration requestParam) {
        List<String> headerNames = new ArrayList<>();
        if (requestParam != null) {
            while (requestParam.hasMoreElements()) {
                headerNames.add((String) requestParam.nextElement());
            }
        }
        return headerNames;
    }

    /**
     * Blocking stream over a snapshot of cachedBytes taken when it is created; setReadListener
     * does nothing, so callers read it directly.
     */
    public class CachedServletInputStream extends ServletInputStream implements DatasourceInnerStreamAccess {

        private final ByteArrayInputStream input;

        public CachedServletInputStream() {
            input = new ByteArrayInputStream(cachedBytes.toByteArray());
        }

        @Override
        public boolean isFinished() {
            // True once every byte has been consumed, and at once for an empty body.
            return input.available() == 0;
        }

        @Override
        public boolean isReady() {
            // Always true in practice, since the constructor has already dereferenced cachedBytes.
            return cachedBytes != null ? true : false;
        }

        @Override
        public void setReadListener(ReadListener readListener) {
        }

        @Override
        public int read() throws IOException {
            return input.read();
        }

        /**
         * Returns the same ByteArrayInputStream that read() uses, so both share one read position.
         */
        public InputStream getInputStream() {
            return input;
        }
    }

    @Override
    public String toString() {
        // Renders the wrapped original request through JettyUtil, rather than building text from
        // the cached body.
        return JettyUtil.getRawRequestAsString((HttpServletRequest) getRequest());
    }
}
