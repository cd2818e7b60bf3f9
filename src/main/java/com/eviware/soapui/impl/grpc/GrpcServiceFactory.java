/*
 * Creates GrpcService objects for a project, either as a new interface entry or from an interface
 * config the project already holds.
 */
package com.eviware.soapui.impl.grpc;

import com.eviware.soapui.config.GrpcServiceConfig;
import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.impl.InterfaceFactory;
import com.eviware.soapui.impl.wsdl.WsdlProject;

public class GrpcServiceFactory implements InterfaceFactory<GrpcService> {
    public static final String GRPC_SERVICE = "grpcservice";

    @Override
    public GrpcService createNew(WsdlProject project, String name) {
        GrpcService grpcService = build(project, project.getConfig().addNewInterface());
        grpcService.setName(name);
        return grpcService;
    }

    @Override
    public GrpcService build(WsdlProject project, InterfaceConfig config) {
        // changeType recasts the generic interface config as a gRPC service config, so createNew
        // and existing configs go through the same constructor.
        return new GrpcService((GrpcServiceConfig) config.changeType(GrpcServiceConfig.type), project, null);
    }
}
