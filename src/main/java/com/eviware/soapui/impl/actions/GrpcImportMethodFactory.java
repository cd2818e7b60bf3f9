package com.eviware.soapui.impl.actions;

import com.welvitro.ready.ui.project.definitions.GrpcDefinition;

/**
 * Import of the gRPC services of a .proto file as a new project.
 */
public class GrpcImportMethodFactory implements ImportMethodFactory {
    @Override
    public ImportMethod createNewImportMethod() {
        return new DefinitionImportMethod(new GrpcDefinition());
    }
}
