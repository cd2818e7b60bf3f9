/*
 * Servlet shared by HTTP virts: each request is matched to a runner by local port and URI prefix,
 * callers that are not local may be refused, permissive CORS headers are added if the virt enables
 * them, and the request is then answered with an HTML overview page (REST virts only) or
 * dispatched to the virt. When the connection is a DefaultVirtConnection, the response body is
 * written through that connection's VirtOutputStream. Dispatch posts a request event synchronously
 * before the virt runs and a typed response event asynchronously after it. The runners map and
 * localAddresses set are the instances passed to the constructor, read on every request.
 */
package com.welvitro.servicev.core.model.http.impl;

import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.wsdl.monitor.jettyproxy.support.JettyUtil;
import com.eviware.soapui.ui.common.ThemeUtils;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.util.CoreStringUtils;
import com.welvitro.servicev.core.engine.delay.DelayedResponseHandler;
import com.welvitro.servicev.core.engine.impl.DefaultVirtConnection;
import com.welvitro.servicev.core.engine.impl.VirtOutputStream;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIRestVirt;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIWsdlVirt;
import com.welvitro.servicev.core.model.VirtDispatchException;
import com.welvitro.servicev.core.model.VirtResponse;
import com.welvitro.servicev.core.model.http.HttpVirt;
import com.welvitro.servicev.core.model.http.HttpVirtMapping;
import com.welvitro.servicev.core.model.http.HttpVirtResponse;
import com.welvitro.servicev.event.http.SvpOnHttpRequestMessage;
import com.welvitro.servicev.event.http.SvpOnRestMockResponseMessage;
import com.welvitro.servicev.event.http.SvpOnSoapMockResponseMessage;

import jakarta.servlet.ServletException;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.WriteListener;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpServletResponseWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.ee10.servlet.ServletApiRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class HttpVirtServerHandler extends HttpServlet {
    private static final Logger LOG = LoggerFactory.getLogger(HttpVirtServerHandler.class);
    /**
     * Compared with equals against the full request URI, so only this exact path shows the
     * overview page.
     */
    private static final String VIRT_OVERVIEW_URI = "/virt_overview";
    public static final String VIRT_HTML_PAGE = "/virt_overview_template.html";
    public static final String VIRT_LIGHT_STYLE = "/virt_overview_light.html";
    public static final String VIRT_DARK_STYLE = "/virt_overview_dark.html";
    /**
     * Placeholder in the page template; each occurrence is replaced by the chosen light or dark
     * style markup.
     */
    public static final String STYLE_TEMPLATE = "STYLE";

    /**
     * Iterated on every request by selectVirtRunner; the first matching entry handles the request.
     */
    private Map<HttpVirtMapping, HttpVirtRunner> runners;
    private ReadyApiEventBus eventBus;
    
    /**
     * When True, only local addresses are allowed (unless route mode is enabled).
     * When False, remote addresses will be accepted.
     */
    private final boolean restrictOutsideTraffic;
    
    /**
     * Entries are compared case-insensitively with the caller's address; null entries are ignored.
     */
    private final Set<String> localAddresses;
    
    public HttpVirtServerHandler(ReadyApiEventBus eventBus, Map<HttpVirtMapping, HttpVirtRunner> runners, Set<String> localAddresses, boolean restrictOutsideTraffic) {
        this.eventBus = eventBus;
        this.runners = runners;
        this.localAddresses = localAddresses;
        this.restrictOutsideTraffic = restrictOutsideTraffic;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The response is wrapped before processing so that every body write from overview or
        // dispatch passes through the connection's output stream; without a DefaultVirtConnection
        // the raw response is used.
        HttpServletResponse throttled = applyBandwidthThrottling(response, getVirtConnection(request));
        process(request, throttled);
    }

    private DefaultVirtConnection getVirtConnection(HttpServletRequest request) {
        // Only Jetty's ServletApiRequest exposes the core request whose connection metadata can be
        // a DefaultVirtConnection; any other request or metadata type gives null.
        if (request instanceof ServletApiRequest servletApiRequest) {
            var connectionMetaData = servletApiRequest.getRequest().getConnectionMetaData();
            if (connectionMetaData instanceof DefaultVirtConnection virtConnection) {
                return virtConnection;
            }
        }
        LOG.debug("Could not retrieve VirtConnection for request: {}", CoreStringUtils.escapeString(request.getRequestURI()));
        return null;
    }

    private void process(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String remoteAddr = request.getRemoteAddr();
        // The address is passed through JettyUtil.unnormalizeJettyHost so that it can be compared
        // with the entries in localAddresses.
        remoteAddr = JettyUtil.unnormalizeJettyHost(remoteAddr);
        HttpVirtRunner selectedVirtRunner = selectVirtRunner(request);

        if (selectedVirtRunner != null) {
            HttpVirt httpVirt = selectedVirtRunner.getVirt();
            // The access check runs only once a runner is found, because route mode is a setting
            // of that runner's virt.
            if (shouldRejectTraffic(remoteAddr, httpVirt)) {
                LOG.debug("Rejecting outside traffic from: {}", remoteAddr);
                response.sendError(HttpServletResponse.SC_FORBIDDEN, "Remote access forbidden");
            } else {
                if (httpVirt.isCorsEnabled()) {
                    response.addHeader("Access-Control-Allow-Origin", "*");
                    response.addHeader("Access-Control-Allow-Methods", "*");
                    response.addHeader("Access-Control-Allow-Headers", "*");
                }

                // REST virts serve an overview page instead of dispatching this URI
                if (httpVirt instanceof SoapUIRestVirt && request.getRequestURI().equals(VIRT_OVERVIEW_URI)) {
                    response.getWriter().print(buildOverviewHtml(request, httpVirt));
                } else {
                    dispatch(request, response, selectedVirtRunner, httpVirt);
                }
            }
        } else {
            // With no matching runner this method writes nothing to the response.
            LOG.warn("No HttpVirtRunner was found to answer: {}", CoreStringUtils.escapeString(request.getPathInfo()));
        }
    }

    private String buildOverviewHtml(HttpServletRequest request, HttpVirt httpVirt) throws IOException {
        String template;
        try (InputStream in = getClass().getResourceAsStream(VIRT_HTML_PAGE)) {
            template = IOUtils.toString(in);
        }
        // The overview links and the URL shown on the page are built from the same base URI.
        String baseUri = makeBaseUri(request, httpVirt);
        buildOperationLinks(httpVirt, baseUri);
        String links = buildOperationLinks(httpVirt, baseUri);
        String styles;
        if (ThemeUtils.isLightTheme()) {
            try (InputStream in = HttpVirtServerHandler.class.getResourceAsStream(VIRT_LIGHT_STYLE)) {
                styles = IOUtils.toString(in);
            }
        } else {
            try (InputStream in = HttpVirtServerHandler.class.getResourceAsStream(VIRT_DARK_STYLE)) {
                styles = IOUtils.toString(in);
            }
        }
        // The lower-case token must be replaced first because it starts with the text of the
        // shorter _VIRT_TERM_NAME_ token; the reverse order would leave "LOWER_CASE_" after
        // "Virtual Service".
        return template
                .replaceAll("_VIRT_TERM_NAME_LOWER_CASE_", "virtual service")
                .replaceAll("_VIRT_TERM_NAME_", "Virtual Service")
                .replace("_VIRT_NAME_", httpVirt.getName())
                .replace("_VIRT_URL_", baseUri)
                .replace("_OPERATIONS_LIST_", links)
                .replace(STYLE_TEMPLATE, styles);
    }

    /**
     * Each mock operation is cast to RestMockAction, so this is only reached for REST virts, as
     * the caller checks.
     */
    private String buildOperationLinks(HttpVirt httpVirt, String baseUri) {
        StringBuilder linksBuilder = new StringBuilder();
        String strippedBaseUri = baseUri.endsWith("/")
                ? baseUri.substring(0, baseUri.length() - 1) : baseUri;
        for (Object operation : httpVirt.getGenericMockService().getMockOperationList()) {
            RestMockAction restMockOperation = (RestMockAction) operation;
            String resourcePath = restMockOperation.getResourcePath();
            // The onclick call passes the full URL, the HTTP method and the resource path to the
            // template's displayUrl function.
            linksBuilder.append("<li><a href=\"#\" onclick=\"displayUrl('")
                    .append(strippedBaseUri).append(resourcePath)
                    .append("', '").append(restMockOperation.getMethod())
                    .append("', '").append(resourcePath)
                    .append("')\">").append(restMockOperation.getMethod())
                    .append(" ").append(resourcePath)
                    .append("</a>");

            int numberOfResponses = restMockOperation.getMockResponseCount();
            // Exactly one response gets the singular form; zero or several read "(n different
            // responses)".
            if (numberOfResponses == 1) {
                linksBuilder.append(" (1 response)");
            } else {
                linksBuilder.append(" (").append(numberOfResponses).append(" different responses)");
            }

            linksBuilder.append("</li>");
        }
        return linksBuilder.toString();
    }

    private String makeBaseUri(HttpServletRequest request, HttpVirt httpVirt) {
        String path = httpVirt.getPath();

        return request.getScheme() + "://" + "localhost" + ":" + httpVirt.getPort() + path;
    }

    private boolean shouldRejectTraffic(String remoteAddr, HttpVirt httpVirt) {
        // Rejection requires all three conditions: restriction is on, the address matches no local
        // address, and the virt is not in route mode.
        if (restrictOutsideTraffic && isExternalRequest(remoteAddr) && !httpVirt.isRouteModeEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Selects the HttpVirtRunner that handles the given request
     * 
     * @param request
     * @return HttpVirtRunner or null if no runner was found for the request
     */
    private HttpVirtRunner selectVirtRunner(HttpServletRequest request) {
        HttpVirtRunner runner = null;
        for (var entry : runners.entrySet()) {
            HttpVirtMapping mapping = entry.getKey();
            // Prefix match on the port the request arrived on: a mapping with base path "/api" on
            // 8080 accepts "/api/users" on port 8080 but not on 8081.
            if (request.getLocalPort() == mapping.getPort() && request.getRequestURI().startsWith(mapping.getBasePath())) {
                runner = entry.getValue();
                break;
            }
        }
        
        return runner;
    }
    
    protected HttpVirtResponse dispatch(HttpServletRequest request, HttpServletResponse response, HttpVirtRunner httpVirtRunner, HttpVirt httpVirt) {
        try {
            HttpVirtRequestImpl httpVirtRequest = new HttpVirtRequestImpl(request, response);
            // The request event is delivered before dispatch: its listeners read the servlet
            // request (e.g. the remote address), which Jetty recycles once the answer is sent.
            eventBus.post(new SvpOnHttpRequestMessage(httpVirtRunner, httpVirtRequest));
            // Stores the virt's latency plus its minimum application delay on the request under
            // DelayedResponseHandler.DELAY_ATTR, before the virt produces its answer.
            request.setAttribute(DelayedResponseHandler.DELAY_ATTR, httpVirt.getConstraints().getLatency() + httpVirt.getConstraints().getMinApplicationDelay());
            VirtResponse virtResponse = httpVirt.dispatch(httpVirtRunner, httpVirtRequest);
            // A response that is not an HttpVirtResponse gets no response event and the method
            // returns null.
            if (!(virtResponse instanceof HttpVirtResponse httpResponse)) {
                return null;
            }

            // The response event is posted asynchronously, so listeners do not hold up the return
            // from dispatch.
            postMockResponseMessage(httpVirtRunner, httpVirt, httpResponse);

            return httpResponse;
        } catch (VirtDispatchException e) {
            e.printStackTrace();
            // sendError can itself throw, for example when the response is already committed, so
            // that failure is caught and logged.
            try {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                        "Failed to dispatch request");
            } catch (Exception e1) {
                LOG.error("Failed to dispatch HttpVirtRequest", e1);
            }
        }

        // Reached only after a dispatch failure; callers get null both here and for a non-HTTP
        // response.
        return null;
    }

    private void postMockResponseMessage(HttpVirtRunner httpVirtRunner, HttpVirt httpVirt, HttpVirtResponse httpVirtResponse) {
        // The event type follows the virt class; virt types other than REST and WSDL get only a
        // warning and no event.
        if (httpVirt instanceof SoapUIRestVirt) {
            eventBus.postAsync(new SvpOnRestMockResponseMessage(httpVirtRunner, httpVirtResponse));
        } else if (httpVirt instanceof SoapUIWsdlVirt) {
            eventBus.postAsync(new SvpOnSoapMockResponseMessage(httpVirtRunner, httpVirtResponse));
        } else {
            LOG.warn("HttpVirtServerHandler does not know how to handle responses from virtual services of type: " + httpVirt.getClass().getName());
        }
    }


    /**
     * Returns true when no known local address matches the remote address
     *
     */
    private boolean isExternalRequest(final String remoteAddress) {
        // With an empty set, every address counts as external.
        return localAddresses.stream().noneMatch((String address) -> address != null && address.equalsIgnoreCase(remoteAddress));
    }

    private HttpServletResponse applyBandwidthThrottling(HttpServletResponse response, DefaultVirtConnection virtConnection) {
        if (virtConnection == null) {
            return response;
        } else {
            // The wrapper creates its stream on the first getOutputStream call and returns that
            // same stream afterwards.
            return new HttpServletResponseWrapper(response) {
                private ServletOutputStream delegating;

                @Override
                public synchronized ServletOutputStream getOutputStream() throws IOException {
                    if (delegating == null) {
                        delegating = new DelegatingServletOutputStream(virtConnection.createVirtOutputStream(super.getOutputStream()));
                    }
                    return delegating;
                }
            };
        }
    }

    /**
     * Adapts a VirtOutputStream to the servlet API; writes are blocking only.
     */
    private static class DelegatingServletOutputStream extends ServletOutputStream {
        private final VirtOutputStream delegate;

        DelegatingServletOutputStream(VirtOutputStream delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean isReady() {
            // Always reports ready, since writes go straight to the delegate stream.
            return true;
        }

        @Override
        public void setWriteListener(WriteListener writeListener) {
            // Asynchronous writing with a listener is not supported by this stream.
            throw new UnsupportedOperationException();
        }

        @Override
        public void write(int b) throws IOException {
            delegate.write(b);
        }

        @Override
        public void write(byte b[], int off, int len) throws IOException {
            delegate.write(b, off, len);
        }

        @Override
        public void flush() throws IOException {
            // Flushes are forwarded so buffered bytes in the VirtOutputStream reach the client.
            delegate.flush();
        }
    }

}
