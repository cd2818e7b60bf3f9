// Stand-in for guicey-spa's SpaBundle (ru.vyarus.guicey:guicey-spa, not served for Dropwizard 5 / guicey 8): serves a single-page application from the classpath and answers its client-side routes with the index page.
package ru.vyarus.guicey.spa;

import io.dropwizard.servlets.assets.AssetServlet;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import ru.vyarus.dropwizard.guice.module.installer.bundle.GuiceyBundle;
import ru.vyarus.dropwizard.guice.module.installer.bundle.GuiceyEnvironment;

public class SpaBundle implements GuiceyBundle {
    private static final String INDEX = "index.html";

    private final String name;
    private final String resourcePath;
    private final String uriPath;

    SpaBundle(String name, String resourcePath, String uriPath) {
        this.name = name;
        this.resourcePath = resourcePath.endsWith("/") ? resourcePath : resourcePath + "/";
        this.uriPath = uriPath.endsWith("/") ? uriPath : uriPath + "/";
    }

    /**
     * An application named {@code name} whose files lie under the classpath folder
     * {@code resourcePath} and are served under {@code uriPath}.
     */
    public static Builder app(String name, String resourcePath, String uriPath) {
        return new Builder(name, resourcePath, uriPath);
    }

    @Override
    public void run(GuiceyEnvironment environment) {
        environment.environment().servlets()
                .addServlet(name, new AssetServlet(resourcePath, uriPath, INDEX, StandardCharsets.UTF_8))
                .addMapping(uriPath + "*");
        environment.environment().servlets()
                .addFilter(name + "-routing", new RoutingFilter())
                .addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST), false, uriPath + "*");
    }

    /**
     * A browser's GET of a route (a path without a file extension, asking for HTML) is answered
     * with the index page, where the application's own router takes over.
     */
    private class RoutingFilter implements Filter {
        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
            HttpServletRequest http = (HttpServletRequest) request;
            String path = http.getRequestURI().substring(http.getContextPath().length());
            String accept = http.getHeader("Accept");
            boolean route = "GET".equals(http.getMethod()) && accept != null && accept.contains("text/html")
                    && !path.equals(uriPath) && !path.substring(path.lastIndexOf('/') + 1).contains(".");
            if (route) {
                request.getRequestDispatcher(uriPath).forward(request, response);
            } else {
                chain.doFilter(request, response);
            }
        }
    }

    public static class Builder {
        private final String name;
        private final String resourcePath;
        private final String uriPath;

        Builder(String name, String resourcePath, String uriPath) {
            this.name = name;
            this.resourcePath = resourcePath;
            this.uriPath = uriPath;
        }

        public SpaBundle build() {
            return new SpaBundle(name, resourcePath, uriPath);
        }
    }
}
