/*
 * Forwards requests for minified scripts and styles, source maps, the favicon and PNG images to
 * the same path under a configured prefix folder. init reads the prefix once, and doFilter then
 * forwards matching requests through the request dispatcher or passes every other request down the
 * chain unchanged.
 */
package com.welvitro.virtserver;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

/**
 * A simple filter that allows to re-map requests for static assets coming from the root path to a given subfolder.
 * F.ex.
 * <pre>
 *     Request Path    &lt;-------&gt; Actual file path
 * /runner.min.js <-----> /runner/runner.min.js
 * </pre>
 *
 */
public class AssetFilter implements Filter {
    /**
     * Name of the filter init parameter that holds the prefix folder, such as "/runner".
     */
    private static final String ASSET_PATH = "path";
    private String assetPath;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        assetPath = filterConfig.getInitParameter(ASSET_PATH);
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
                         FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        String requestURI = request.getRequestURI();
        // With assetPath "/runner", a request for "/runner.min.js" matches and is forwarded to
        // "/runner/runner.min.js", while "/runner/logo.png" already starts with "/runner/" and
        // passes through, so a path is never prefixed twice.
        if ((requestURI.endsWith(".min.js") || requestURI.endsWith(".min.css") ||
                requestURI.endsWith(".js.map") || requestURI.endsWith("favicon.ico") ||
                requestURI.endsWith(".png")) &&
                !requestURI.startsWith(assetPath + "/")) {
            String newURL = assetPath + requestURI;
            servletRequest.getRequestDispatcher(newURL).forward(servletRequest, servletResponse);
        } else {
            // Requests that are not assets, or are already under the prefix, reach the next filter
            // or servlet untouched.
            filterChain.doFilter(servletRequest, servletResponse);
        }
    }

    @Override
    public void destroy() {

    }
}
