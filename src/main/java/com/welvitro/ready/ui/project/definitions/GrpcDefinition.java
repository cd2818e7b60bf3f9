/*
 * Import kind for Protocol Buffers files: GrpcApiImporter reads the .proto at the given path or
 * URL into gRPC services, each service is added to the project, and the first one added is
 * returned for display. It has no options, so its panel is only a notice and save keeps nothing.
 */
package com.welvitro.ready.ui.project.definitions;

import com.eviware.soapui.impl.grpc.GrpcService;
import com.eviware.soapui.impl.grpc.support.GrpcApiImporter;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Protocol Buffers (.proto) definitions: each service becomes a gRPC service of the project.
 */
public class GrpcDefinition extends Definition {
    public GrpcDefinition() {
        super(DefinitionType.GRPC);
    }

    @Override
    public ModelItem addApiToProject(WsdlProject project, String definitionUrl) throws Exception {
        ModelItem first = null;
        for (GrpcService service : new GrpcApiImporter(project).importGrpc(definitionUrl)) {
            ModelItem imported = project.importInterface(service);
            // Keeps the first imported item; when the file yields no service the loop never runs
            // and null is returned.
            if (first == null) {
                first = imported;
            }
        }
        return first;
    }

    @Override
    public JComponent getOptionsPanel(String settingsPrefix) {
        return new JLabel("gRPC definitions have no advanced options.");
    }

    @Override
    public void save(String settingsPrefix) {
        // the kind has no options to keep
    }

    @Override
    public String getSupportedDefinitions() {
        return "Protocol Buffers (.proto)";
    }

    @Override
    public String[] getOpenDialogExtensions() {
        return new String[] {".proto"};
    }
}
