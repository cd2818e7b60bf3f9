/*
 * Builds an injector from the core module, the ServiceV core module and a module that binds the
 * core, a licence class, the headless virt factory and a named Boolean. The test reads the engine
 * list out of the SvpEngine by reflection and checks that it holds each engine the injector hands
 * out, exactly once. It then builds a REST mock service on a free port, turns it into an HTTP
 * virt, allocates and runs a runner, and sends a real request to it. The runner is stopped in
 * finally so the port is released even when an assertion fails.
 */
package com.welvitro.servicev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.ready.virt.rest.RESTMockServicePro;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.name.Names;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.impl.DefaultSvpEngine;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIHeadlessVirtFactory;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.license.VirtEngineLicense;
import com.welvitro.servicev.core.model.http.HttpVirt;
import com.welvitro.servicev.core.model.http.impl.DefaultHttpVirtEngineLicense;
import com.welvitro.servicev.core.model.http.impl.HttpVirtEngine;
import com.welvitro.servicev.core.model.http.impl.HttpVirtRunner;
import com.welvitro.servicev.core.model.impl.jms.JmsVirtEngine;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtEngine;
import com.welvitro.servicev.core.model.jdbc.impl.JdbcVirtEngine;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The engine as the program wires it: ServiceVCoreModule with the bindings VirtServerModule adds
 * around it.
 */
class ServiceVCoreModuleTest {

    @TempDir
    Path dir;

    @Test
    void svpEngineHoldsTheFourEnginesAndRunsARestVirtOfAProject() throws Exception {
        SoapUICore core = new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath());
        // Also installed in the application environment, for code that reads the core from there
        // rather than from the injector.
        ApplicationEnvironment.setSoapUICore(core, true);
        Injector injector = Guice.createInjector(new ReadyApiCoreModule(), new ServiceVCoreModule(), new AbstractModule() {
            @Override
            protected void configure() {
                bind(SoapUICore.class).toInstance(core);
                bind(VirtEngineLicense.class).to(DefaultHttpVirtEngineLicense.class);
                bind(SoapUIVirtFactory.class).to(SoapUIHeadlessVirtFactory.class);
                bind(Boolean.class).annotatedWith(Names.named("restrictOutsideTraffic")).toInstance(false);
            }
        });

        SvpEngine svpEngine = injector.getInstance(SvpEngine.class);
        // virtEngines is a private field of DefaultSvpEngine, so reading it assumes the injector
        // returned that implementation.
        Field engines = DefaultSvpEngine.class.getDeclaredField("virtEngines");
        engines.setAccessible(true);
        List<?> held = (List<?>) engines.get(svpEngine);
        assertEquals(4, held.size());
        HttpVirtEngine httpEngine = injector.getInstance(HttpVirtEngine.class);
        for (Object engine : List.of(httpEngine, injector.getInstance(JmsVirtEngine.class),
                injector.getInstance(JdbcVirtEngine.class), injector.getInstance(TcpVirtEngine.class))) {
            // Compared by identity, not equality: each engine from the injector must be the very
            // object the SvpEngine holds, and held only once.
            assertEquals(1, held.stream().filter(e -> e == engine).count(), engine.getClass().getName());
        }

        RestMockService mockService = new WsdlProjectProFactory().createNew().addNewRestMockService("wired");
        // Port 0 lets the OS pick a free port. The socket is closed at once so the mock service
        // can bind that port later, which leaves a short window in which something else could take
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            mockService.setPort(socket.getLocalPort());
        }
        mockService.setPath("/");
        mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.GET, "/hello").addNewMockResponse("hi")
                .setResponseContent("hello");
        // The factory gives the virt for a mock service, and assertInstanceOf both checks the type
        // and casts to it.
        HttpVirt virt = assertInstanceOf(HttpVirt.class,
                injector.getInstance(SoapUIVirtFactory.class).getVirt((RESTMockServicePro) mockService));

        // allocated as the engine's prepare does once its licence check has passed
        HttpVirtRunner runner = httpEngine.allocate(virt, false);
        // run starts the runner through the SvpEngine, which should attach it to the virt; the
        // next line checks that.
        svpEngine.run(runner);
        try {
            assertSame(runner, virt.getVirtRunner());
            HttpResponse<String> response = HttpClient.newHttpClient().send(
                    HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + virt.getPort() + "/hello")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(200, response.statusCode());
            // The GET /hello action answers with its one response, "hi", whose content is "hello".
            assertEquals("hello", response.body());
        } finally {
            httpEngine.stop(runner);
        }
    }
}
