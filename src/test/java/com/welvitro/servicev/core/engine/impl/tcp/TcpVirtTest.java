package com.welvitro.servicev.core.engine.impl.tcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.ready.virt.mock.CustomMockServiceRegistry;
import com.eviware.soapui.settings.SSLSettings;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.eviware.soapui.support.scripting.ScriptException;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.event.bus.impl.MBassadorEventBus;
import com.welvitro.servicev.core.builder.TcpMockServiceProvider;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.ByteSequenceStrategy;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.ExtractLengthStrategy;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.FixedLengthStrategy;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.GroovyScriptStrategy;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.SegmentForwardingStrategy;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.TcpVirtDecoder;
import com.welvitro.servicev.core.engine.impl.tcp.handlers.TcpClientToVirtConnectionAcceptor;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockOperation;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * TCP virts run from their runner (behind the engine's licence check): clients send bytes, the virt
 * frames them with its delimiter strategy and answers with the matching operation's response, or
 * routes them to a real server in route mode.
 */
class TcpVirtTest {

    private static final byte[] LF = {'\n'};

    @TempDir
    Path dir;

    private TcpVirtMockService service;

    @BeforeEach
    void setUp() {
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath()), true);
        CustomMockServiceRegistry.addProvider(TcpMockServiceProvider.TCP_MOCKSERVICE_TYPE, new TcpMockServiceProvider());
        WsdlProjectPro project = new WsdlProjectProFactory().createNew();
        service = (TcpVirtMockService) project.addNewCustomMockService("tcp", "TCP");
        service.setPort(freePort());
        service.setRequestDelimiterStrategy(byteSequence(LF));
        service.setResponseDelimiterStrategy(byteSequence(LF));
    }

    @Test
    void answersFramedRequestsWithTheMatchingOperationsResponse() throws Exception {
        addOperation("PING", "PONG");
        addOperation("TIME", "NOON");
        TcpVirtRunner runner = start();
        try (Socket client = new Socket("localhost", service.getPort())) {
            send(client, "PI");
            send(client, "NG\nNOPE\nTIME\n");
            assertEquals("PONG\nNOON\n", read(client, 10));
        } finally {
            runner.onStop();
        }
    }

    @Test
    void aResultOfTheRequestScriptIsTheOnlyAnswer() throws Exception {
        addOperation("PING", "PONG");
        addOperation("TIME", "NOON");
        service.setOnRequestScript("new com.welvitro.servicev.core.model.impl.tcp.TcpMockResult(mockRequest,"
                + " mockService.getMockOperationAt(1).getMockResponseAt(0), 0, 0)");
        TcpVirtRunner runner = start();
        try (Socket client = new Socket("localhost", service.getPort())) {
            send(client, "PING\nPING\n");
            assertEquals("NOON\nNOON\n", read(client, 10));
        } finally {
            runner.onStop();
        }
    }

    @Test
    void answersOverSsl() throws Exception {
        File keystore = new File(dir.toFile(), "virt.jks");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret", "-alias", "virt",
                "-dname", "CN=localhost", "-keyalg", "RSA", "-validity", "2").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        ApplicationEnvironment.getSettings().setString(SSLSettings.MOCK_KEYSTORE, keystore.getPath());
        ApplicationEnvironment.getSettings().setString(SSLSettings.MOCK_KEYSTORE_PASSWORD, "secret");
        ApplicationEnvironment.getSettings().setString(SSLSettings.MOCK_PASSWORD, "secret");
        service.setUseSSL(true);
        addOperation("PING", "PONG");
        TcpVirtRunner runner = start();
        SSLContext trustAll = SSLContext.getInstance("TLS");
        trustAll.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        try (Socket client = trustAll.getSocketFactory().createSocket("localhost", service.getPort())) {
            send(client, "PING\n");
            assertEquals("PONG\n", read(client, 5));
        } finally {
            runner.onStop();
        }
    }

    @Test
    void routesToTheServerAndRecordsItsReply() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            Thread echo = new Thread(() -> {
                try (Socket connection = server.accept()) {
                    String request = read(connection, 6);
                    send(connection, "REPLY:" + request);
                } catch (Exception ignored) {
                    // the test fails on the client side
                }
            });
            echo.start();
            service.setRouteModeEnabled(true);
            service.setAddUnmatchedOperation(true);
            service.setTargetSocket("localhost:" + server.getLocalPort());
            TcpVirtRunner runner = start();
            try (Socket client = new Socket("localhost", service.getPort())) {
                send(client, "HELLO\n");
                assertEquals("REPLY:HELLO\n", read(client, 12));
            } finally {
                runner.onStop();
                echo.join(5000);
            }
        }
        TcpMockOperation recorded = service.findOperation("HELLO".getBytes(StandardCharsets.UTF_8)).orElseThrow();
        assertEquals("REPLY:HELLO", new String(recorded.getMockResponseAt(0).getBinaryData(), StandardCharsets.UTF_8));
    }

    @Test
    void routingScriptsChooseTheOperationAndAFailingScriptMatchesNothing() {
        TcpMockOperation failing = addOperation("x", "never");
        useScript(failing, false).setRequestRouteScript("throw new IllegalStateException('broken')");
        TcpMockOperation perOperation = addOperation("GET", "got");
        useScript(perOperation, false).setRequestRouteScript(
                "new String(requestBody).startsWith(new String(bodyTemplate)) && mockRunner == null");
        TcpMockOperation global = addOperation("PUT", "put");
        useScript(global, true);
        service.persistRoutingScript("new String(requestBody).startsWith('PUT ')");

        assertEquals(perOperation, service.findOperation("GET /a".getBytes()).orElseThrow());
        assertEquals(global, service.findOperation("PUT /a".getBytes()).orElseThrow());
        assertFalse(service.findOperation("POST /a".getBytes()).isPresent());
    }

    @Test
    void anOperationsOwnScriptLeavesTheServiceWideScriptAsWritten() {
        TcpMockOperation numbered = useScript(addOperation("PUT 1", "numbered"), true);
        TcpMockOperation anyPut = useScript(addOperation("PUT", "any"), false);
        anyPut.setRequestRouteScript("new String(requestBody).startsWith('PUT ')");
        service.persistRoutingScript("new String(requestBody) ==~ /PUT [0-9]+/");

        assertEquals(anyPut, service.findOperation("PUT abc".getBytes()).orElseThrow());
        assertEquals(anyPut, service.findOperation("PUT abc".getBytes()).orElseThrow());
        assertEquals(numbered, service.findOperation("PUT 7".getBytes()).orElseThrow());
    }

    @Test
    void anOperationWithoutRequestBytesCanBeCloned() {
        TcpMockOperation empty = service.createNewMockOperation("empty");
        empty.addNewMockResponse("r").setBinaryData("ok".getBytes(StandardCharsets.UTF_8));

        TcpMockOperation clone = (TcpMockOperation) empty.createClone();
        assertEquals(1, clone.getMockResponseCount());
        assertEquals(2, service.getMockOperationCount());
    }

    @Test
    void byteSequenceKeepsTheTailAndGivesEmptyMessagesBetweenAdjacentDelimiters() throws Exception {
        assertEquals(List.of("a", "", "b"), decode(byteSequence(new byte[] {'#', '#'}), "a####b##c"));
    }

    @Test
    void fixedLengthWaitsForWholeMessages() throws Exception {
        FixedLengthStrategy strategy = new FixedLengthStrategy(service);
        strategy.parseParamsFromString("3");
        assertEquals(List.of("abc", "def"), decode(strategy, "abcdefgh"));
    }

    @Test
    void segmentForwardingPassesEachReadOnWhole() throws Exception {
        ProtocolCodecSession session = streamSession();
        SegmentForwardingStrategy strategy = new SegmentForwardingStrategy(service);
        assertEquals(List.of("ab\ncd"), decode(strategy, session, "ab\ncd"));
        assertEquals(List.of("e"), decode(strategy, session, "e"));
    }

    @Test
    void extractLengthReadsTheLengthFieldKeepsAnIncompleteMessageAndRejectsANegativeLength() throws Exception {
        ExtractLengthStrategy strategy = new ExtractLengthStrategy(service);
        strategy.parseParamsFromString("SIGNED_16_BIT:1:3");
        ProtocolCodecSession session = streamSession();
        assertEquals(List.of("hey"), decode(strategy, session, "x\u0000\u0003heyx\u0000\u0005he"));
        assertEquals(List.of("hello"), decode(strategy, session, "llo"));
        assertThrows(ProtocolDecoderException.class, () -> decode(strategy, streamSession(), "x\u00ff\u00ff"));
    }

    @Test
    void groovyScriptFramesWithTheSampleAndRejectsANonBooleanResult() throws Exception {
        GroovyScriptStrategy strategy = new GroovyScriptStrategy(service);
        strategy.setScript(GroovyScriptStrategy.getDefaultScript());
        assertEquals(List.of("one\n", "two\n"), decode(strategy, "one\ntwo\nthr"));
        strategy.setScript("'not a boolean'");
        assertThrows(ScriptException.class, () -> decode(strategy, "one\n"));
    }

    private TcpVirtRunner start() throws Exception {
        TcpVirtualService virt = new TcpVirtualService(service, new ListenerRegistry());
        TcpVirtRunner runner = new TcpVirtRunner(virt, new TcpClientToVirtConnectionAcceptor(virt, Optional.empty()),
                new MBassadorEventBus());
        runner.doRun();
        return runner;
    }

    private TcpMockOperation addOperation(String request, String response) {
        TcpMockOperation operation = service.createNewMockOperation(request);
        operation.setBinaryData(request.getBytes(StandardCharsets.UTF_8));
        operation.addNewMockResponse("r").setBinaryData(response.getBytes(StandardCharsets.UTF_8));
        return operation;
    }

    private static TcpMockOperation useScript(TcpMockOperation operation, boolean global) {
        operation.getSettings().setString("HexEditorMatchingStrategy", "SCRIPT");
        operation.getSettings().setBoolean("HexEditorUseGlobalRoutingScript", global);
        return operation;
    }

    private ByteSequenceStrategy byteSequence(byte[] pattern) {
        ByteSequenceStrategy strategy = new ByteSequenceStrategy(service);
        strategy.setBinaryData(pattern);
        return strategy;
    }

    private static List<String> decode(TcpVirtDecoder decoder, String input) throws Exception {
        return decode(decoder, streamSession(), input);
    }

    private static List<String> decode(TcpVirtDecoder decoder, ProtocolCodecSession session, String input) throws Exception {
        decoder.decode(session, IoBuffer.wrap(input.getBytes(StandardCharsets.ISO_8859_1)), session.getDecoderOutput());
        List<String> messages = new ArrayList<>();
        while (!session.getDecoderOutputQueue().isEmpty()) {
            IoBuffer buffer = (IoBuffer) session.getDecoderOutputQueue().poll();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            messages.add(new String(bytes, StandardCharsets.ISO_8859_1));
        }
        return messages;
    }

    /**
     * A session of a transport that fragments its data, like TCP, so decoders keep incomplete
     * messages for the next read.
     */
    private static ProtocolCodecSession streamSession() {
        ProtocolCodecSession session = new ProtocolCodecSession();
        session.setTransportMetadata(new DefaultTransportMetadata("mina", "test", false, true,
                InetSocketAddress.class, SocketSessionConfig.class, IoBuffer.class));
        return session;
    }

    private static void send(Socket socket, String text) throws Exception {
        OutputStream out = socket.getOutputStream();
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String read(Socket socket, int length) throws Exception {
        socket.setSoTimeout(10000);
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        while (received.size() < length) {
            int b = in.read();
            if (b < 0) {
                break;
            }
            received.write(b);
        }
        return received.toString(StandardCharsets.UTF_8);
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
