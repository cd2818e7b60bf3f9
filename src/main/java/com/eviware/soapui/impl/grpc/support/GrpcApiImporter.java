/*
 * Imports gRPC services from a .proto definition at a URL. importGrpc downloads the text, and
 * getDescFile compiles it with the protoc binary in the application home directory into a binary
 * descriptor set in a temp file. buildGrpcService then reads that set and turns each service and
 * its methods into a GrpcService. Temp files are removed on both success and failure, and download
 * or compile failures reach the caller as exceptions.
 */
package com.eviware.soapui.impl.grpc.support;

import com.eviware.soapui.config.GrpcMethodConfig;
import com.eviware.soapui.config.GrpcServiceConfig;
import com.eviware.soapui.config.GrpcValueTypeConfig;
import com.eviware.soapui.impl.grpc.GrpcService;
import com.eviware.soapui.impl.grpc.GrpcServiceFactory;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.wsdl.UrlClientLoader;
import com.eviware.soapui.support.StringUtils;
import com.google.protobuf.DescriptorProtos;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.util.ReadyTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class GrpcApiImporter {
    private final WsdlProject project;

    public GrpcApiImporter(WsdlProject project) {
        this.project = project;
    }

    /**
     * Import gRPC from definition
     *
     * @param url - gRPC definition URL
     *
     * @return array of created GrpcService objects
     */
    public GrpcService[] importGrpc(String url) throws Exception {
        UrlClientLoader urlClientLoader = new UrlClientLoader(url);
        String definition = downloadDefinition(urlClientLoader);
        // A failed download, which downloadDefinition logs and turns into null, ends here with the
        // same exception as an empty file.
        if (StringUtils.hasContent(definition)) {
            return buildGrpcService(definition, url).toArray(new GrpcService[0]);
        } else {
            throw new Exception("Invalid definition URL");
        }
    }

    private List<GrpcService> buildGrpcService(String definitionContent, String definitionPath) throws IOException, InterruptedException {
        List<GrpcService> result = new ArrayList<>();
        GrpcServiceFactory grpcServiceFactory = new GrpcServiceFactory();
        File descFile = getDescFile(definitionContent);
        // A null file means protoc exited with a non-zero code, for example on a syntax error in
        // the .proto text.
        if (descFile == null) {
            throw new IOException("Failed to compile gRPC definition");
        }
        try (InputStream inputStream = new FileInputStream(descFile)) {
            DescriptorProtos.FileDescriptorSet files = DescriptorProtos.FileDescriptorSet.parseFrom(inputStream);
            // Only the first file descriptor is read. protoc runs without --include_imports, so
            // the set holds just the compiled file.
            DescriptorProtos.FileDescriptorProto file = files.getFile(0);
            List<DescriptorProtos.ServiceDescriptorProto> services = file.getServiceList();
            for (DescriptorProtos.ServiceDescriptorProto service : services) {
                GrpcServiceConfig grpcServiceConfig = GrpcServiceConfig.Factory.newInstance();
                grpcServiceConfig.setName(service.getName());
                // Each service stores the source URL, not the downloaded text, as its definition,
                // and gets the file's package.
                grpcServiceConfig.setDefinition(definitionPath);
                grpcServiceConfig.setPackage(file.getPackage());
                List<DescriptorProtos.MethodDescriptorProto> methods = service.getMethodList();
                for (DescriptorProtos.MethodDescriptorProto method : methods) {
                    GrpcMethodConfig grpcMethodConfig = grpcServiceConfig.addNewMethod();
                    grpcMethodConfig.setName(method.getName());
                    GrpcValueTypeConfig grpcInputValueTypeConfig = grpcMethodConfig.addNewInputType();
                    // Type names arrive fully qualified with a leading dot, for example
                    // .helloworld.HelloRequest for message HelloRequest in package helloworld.
                    grpcInputValueTypeConfig.setStringValue(method.getInputType());
                    // Client streaming is stored on the input type and server streaming on the
                    // output type; a unary rpc has both set to false.
                    grpcInputValueTypeConfig.setStream(method.getClientStreaming());
                    GrpcValueTypeConfig grpcOutputValueTypeConfig = grpcMethodConfig.addNewOutputType();
                    grpcOutputValueTypeConfig.setStream(method.getServerStreaming());
                    grpcOutputValueTypeConfig.setStringValue(method.getOutputType());
                }
                result.add(grpcServiceFactory.build(project, grpcServiceConfig));
            }
        } finally {
            // Runs even when parsing throws, so the descriptor file does not outlive this call.
            descFile.delete();
        }
        return result;
    }

    public File getDescFile(String definitionContent) throws IOException, InterruptedException {
        Path bin = ReadyApiPaths.readyApiHomeDir();
        Path protocExe = bin.resolve(getProtoCompileName());
        // Both temp files are in the system temp directory, which is passed as --proto_path
        // because protoc requires the input file to lie under a proto path.
        File protoFile = File.createTempFile("proto", ".proto");
        File descFile = File.createTempFile("desc", ".desc");
        Files.write(protoFile.toPath(), definitionContent.getBytes(StandardCharsets.UTF_8));
        ProcessBuilder pb = new ProcessBuilder();
        pb.command(protocExe.toFile().getAbsolutePath(),
                "--proto_path=" + protoFile.getParentFile().getAbsolutePath(),
                "--descriptor_set_out=" + descFile.getAbsolutePath(),
                protoFile.getAbsolutePath()
        );
        Process p = pb.start();
        int code = p.waitFor();
        // The source copy is removed whatever the outcome. The descriptor is kept only on exit
        // code 0 and is handed to the caller, who must delete it.
        protoFile.delete();
        if (code == 0) {
            return descFile;
        } else {
            descFile.delete();
            return null;
        }
    }

    private String getProtoCompileName() {
        // Picks the bundled protoc binary for the running OS; all three are x86_64 builds, and any
        // other OS gets null.
        if (ReadyTools.isWindows()) {
            return "protoc-3.15.8-windows-x86_64.exe";
        } else if (ReadyTools.isLinux()) {
            return "protoc-3.15.8-linux-x86_64.exe";
        } else if (ReadyTools.isMac()) {
            return "protoc-3.15.8-osx-x86_64.exe";
        } else {
            return null;
        }
    }

    private String downloadDefinition(UrlClientLoader urlClientLoader) {
        try {
            return urlClientLoader.loadDefinition(urlClientLoader.getBaseURI());
        } catch (Exception e) {
            Logging.logError(e);
            return null;
        }
    }
}
