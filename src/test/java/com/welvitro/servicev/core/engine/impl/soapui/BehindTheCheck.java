/*
 * Starts an embedded Jetty server on a port the system picks and sends every request path to one
 * servlet, which hands the request and response to the given Call. Tests use it to reach a virt
 * method directly over HTTP. The port is known once the constructor returns, and close stops the
 * server.
 */
package com.welvitro.servicev.core.engine.impl.soapui;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * A servlet on a free local port that hands each request to the virt method the engine calls once
 * its licence check has passed (the check itself is not run).
 */
final class BehindTheCheck implements AutoCloseable {

    /**
     * Any exception the handler throws is wrapped in IOException, because the servlet's service
     * method may only throw IOException.
     */
    interface Call {
        void handle(HttpServletRequest request, HttpServletResponse response) throws Exception;
    }

    private final Server server = new Server();
    final int port;

    BehindTheCheck(Call call) throws Exception {
        ServerConnector connector = new ServerConnector(server);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                try {
                    call.handle(request, response);
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        }), "/*");
        server.setHandler(context);
        server.start();
        // The connector is created without a port, which Jetty treats as 0, so the real port can
        // be read only after start.
        port = connector.getLocalPort();
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }
}
