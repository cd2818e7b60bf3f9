/*
 * Answers CORS preflight requests itself and passes every other request down the filter chain. A
 * request counts as preflight when it carries an Origin header and its method is OPTIONS. Such a
 * request gets wildcard origin and method headers, an allowed-headers list and a 200 status, and
 * never reaches later filters or the servlet.
 */
package com.welvitro.virtserver;

import com.eviware.soapui.support.StringUtils;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public class OptionsCORSFilter implements Filter {

    public static final String METHOD_OPTIONS_NAME = "OPTIONS";

    public static final String HTTP_HEADERS_ORIGIN_NAME = "Origin";

    public static final String HTTP_HEADERS_ACCESS_CONTROL_ALLOW_ORIGIN = "Access-Control-Allow-Origin";
    public static final String HTTP_HEADERS_ACCESS_CONTROL_REQUEST_HEADERS = "Access-Control-Request-Headers";
    public static final String HTTP_HEADERS_ACCESS_CONTROL_ALLOW_HEADERS = "Access-Control-Allow-Headers";
    public static final String HTTP_HEADERS_ACCESS_CONTROL_ALLOW_METHODS = "Access-Control-Allow-Methods";

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        // The method check is case-sensitive, so a lowercase "options" request passes through to
        // the chain.
        if (request.getHeader(HTTP_HEADERS_ORIGIN_NAME) != null && request.getMethod().equals(METHOD_OPTIONS_NAME)) {
            HttpServletResponse response = (HttpServletResponse) servletResponse;

            response.setHeader(HTTP_HEADERS_ACCESS_CONTROL_ALLOW_ORIGIN, "*");
            response.setHeader(HTTP_HEADERS_ACCESS_CONTROL_ALLOW_METHODS, "*");

            // The headers the browser asks to send are echoed back, so any requested header is
            // allowed; the fixed list is used only when that header is absent or empty.
            String allowedHeaders = request.getHeader(HTTP_HEADERS_ACCESS_CONTROL_REQUEST_HEADERS);
            if (StringUtils.isNullOrEmpty(allowedHeaders)) {
                allowedHeaders = "access-control-allow-origin,authorization,origin,X-Requested-With,Content-Type";
            }
            response.setHeader(HTTP_HEADERS_ACCESS_CONTROL_ALLOW_HEADERS, allowedHeaders);
            response.setStatus(HttpServletResponse.SC_OK);
            // Committing the response here sends the status and headers even though no body is
            // written.
            response.flushBuffer();
        } else {
            filterChain.doFilter(servletRequest, servletResponse);
        }
    }

    @Override
    public void destroy() {
    }
}
