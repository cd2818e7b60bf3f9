/*
 * Imports a .proto definition into a project and checks the gRPC services and methods it produces,
 * both in memory and after a save and reload. Before any test runs, the protoc program is copied
 * into a temporary folder shared by the whole class, and that folder is made user.dir until all
 * tests have finished. Other tests check that a definition protoc rejects adds no interfaces, that
 * an unreachable definition URL fails with a fixed message, and that a gRPC service created by its
 * type survives a reload.
 */
package com.eviware.soapui.impl.grpc;

import com.eviware.soapui.config.GrpcMethodConfig;
import com.eviware.soapui.impl.grpc.support.GrpcApiImporter;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.welvitro.ready.ui.project.definitions.GrpcDefinition;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * gRPC import: protoc (Maven Central com.google.protobuf:protoc:3.15.8, linux-x86_64) compiles the
 * .proto; it is put where the importer looks for it, the program's home folder (user.dir).
 */
class GrpcImportTest {
    /**
     * The file name matched against class path entries and used in the local repository fallback.
     */
    private static final String PROTOC = "protoc-3.15.8-linux-x86_64.exe";
    /**
     * Two services in package demo: Greeter with one plain method and one streaming in both
     * directions, and Admin with a single method.
     */
    private static final String PROTO = "syntax = \"proto3\";\n"
            + "package demo;\n"
            + "message HelloRequest { string name = 1; }\n"
            + "message HelloReply { string message = 1; }\n"
            + "service Greeter {\n"
            + "  rpc SayHello (HelloRequest) returns (HelloReply);\n"
            + "  rpc Chat (stream HelloRequest) returns (stream HelloReply);\n"
            + "}\n"
            + "service Admin { rpc Ping (HelloRequest) returns (HelloReply); }\n";

    /**
     * Static so that it is created once for the class and is ready for the static setup that fills
     * it.
     */
    @TempDir
    static Path home;
    /**
     * The user.dir value before setup, put back after all tests.
     */
    private static String userDir;

    @BeforeAll
    static void installProtoc() throws IOException {
        // the test dependency com.google.protobuf:protoc:3.15.8:exe:linux-x86_64 (on the test class path, else in the
        // local Maven repository of the account, whatever user.home another test left)
        Path protoc = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .map(Paths::get).filter(entry -> entry.getFileName() != null && entry.getFileName().toString().equals(PROTOC))
                .findFirst().orElse(Paths.get(System.getenv("HOME"), ".m2", "repository", "com", "google", "protobuf",
                        "protoc", "3.15.8", PROTOC));
        // REPLACE_EXISTING lets the copy succeed even if a protoc is already in the folder.
        Path installed = Files.copy(protoc, home.resolve(PROTOC), StandardCopyOption.REPLACE_EXISTING);
        // The copy may lose the executable flag; the test stops here if the flag cannot be set.
        assertTrue(installed.toFile().setExecutable(true));
        userDir = System.getProperty("user.dir");
        // This changes a JVM-wide property, so any code reading user.dir during this class sees
        // the temporary folder.
        System.setProperty("user.dir", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.dir", userDir);
    }

    @Test
    void importedServicesAndMethodsAreInTheProjectAndItsFile() throws Exception {
        Path proto = Files.writeString(home.resolve("greeter.proto"), PROTO);
        WsdlProject project = new WsdlProject();

        new GrpcDefinition().addApiToProject(project, proto.toString());

        File file = home.resolve("grpc-project.xml").toFile();
        project.saveIn(file);
        WsdlProject loaded = new WsdlProject(file.getAbsolutePath());
        // The same checks run on the imported project and on the copy read back from its file.
        for (WsdlProject p : new WsdlProject[] {project, loaded}) {
            assertEquals(2, p.getInterfaceCount());
            GrpcService greeter = (GrpcService) p.getInterfaceByName("Greeter");
            assertEquals(GrpcServiceFactory.GRPC_SERVICE, greeter.getType());
            assertEquals("demo", greeter.getPackage());
            assertEquals(proto.toString(), greeter.getDefinition());
            assertEquals(2, greeter.getOperationCount());
            GrpcMethod chat = greeter.getOperationByName("Chat");
            assertEquals(greeter, chat.getInterface());
            GrpcMethodConfig chatConfig = chat.getConfig();
            // Message types are stored fully qualified, with a leading dot and the package name.
            assertEquals(".demo.HelloRequest", chatConfig.getInputType().getStringValue());
            assertTrue(chatConfig.getInputType().getStream() && chatConfig.getOutputType().getStream());
            assertFalse(greeter.getOperationByName("SayHello").getConfig().getInputType().getStream());
            assertEquals("Ping", ((GrpcService) p.getInterfaceByName("Admin")).getOperationAt(0).getName());
        }
    }

    @Test
    void aDefinitionProtocRefusesAddsNothing() throws Exception {
        // Missing is never declared, so protoc rejects the file.
        Path proto = Files.writeString(home.resolve("broken.proto"), "syntax = \"proto3\";\nservice Broken { rpc X (Missing) returns (Missing); }\n");
        WsdlProject project = new WsdlProject();

        assertThrows(Exception.class, () -> new GrpcDefinition().addApiToProject(project, proto.toString()));

        assertEquals(0, project.getInterfaceCount());
    }

    @Test
    void anUnreachableDefinitionUrlIsRefused() throws Exception {
        int port;
        // Takes a free port and closes the socket at once, so nothing is listening there when the
        // import tries it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WsdlProject project = new WsdlProject();

        Exception e = assertThrows(Exception.class,
                () -> new GrpcApiImporter(project).importGrpc("http://127.0.0.1:" + port + "/greeter.proto"));

        assertEquals("Invalid definition URL", e.getMessage());
    }

    @Test
    void aNewGrpcServiceIsCreatedByTypeAndKeptInTheProject() throws Exception {
        WsdlProject project = new WsdlProject();

        AbstractInterface<?, ?> created = project.addNewInterface("Empty", GrpcServiceFactory.GRPC_SERVICE);

        assertTrue(created instanceof GrpcService);
        File file = home.resolve("empty-grpc.xml").toFile();
        project.saveIn(file);
        assertTrue(new WsdlProject(file.getAbsolutePath()).getInterfaceByName("Empty") instanceof GrpcService);
    }
}
