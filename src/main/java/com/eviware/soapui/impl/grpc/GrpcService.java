/*
 * Represents one gRPC service in a project, built from its stored config. The constructor turns
 * every method entry of the config into a GrpcMethod once, and all operation lookups read that
 * list. The definition URL kept in the config serves as the technical id and lazily yields a
 * GrpcDefinitionContext.
 */
package com.eviware.soapui.impl.grpc;

import com.eviware.soapui.config.GrpcMethodConfig;
import com.eviware.soapui.config.GrpcServiceConfig;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.support.definition.support.AbstractDefinitionContext;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.PackagedInterface;
import com.eviware.soapui.support.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GrpcService extends AbstractInterface<GrpcServiceConfig, GrpcMethod> implements PackagedInterface {
    /**
     * Filled once in the constructor, in the order of the config's method list.
     */
    private final List<GrpcMethod> methods = new ArrayList<>();
    private GrpcDefinitionContext definitionContext;

    public GrpcService(GrpcServiceConfig config, ModelItem parent, String icon) {
        super(config, parent, icon);
        for (GrpcMethodConfig methodConfig : config.getMethodList()) {
            // Each method gets this service as its parent and no icon.
            methods.add(new GrpcMethod(methodConfig, this, null));
        }
    }

    @Override
    public GrpcMethod getOperationAt(int index) {
        return methods.get(index);
    }

    @Override
    public int getOperationCount() {
        return methods.size();
    }

    @Override
    public GrpcMethod getOperationByName(String name) {
        // Returns the first method whose name is exactly equal, or null.
        return methods.stream().filter(metjod -> metjod.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public String getTechnicalId() {
        return getDefinition();
    }

    @Override
    public List<GrpcMethod> getOperationList() {
        return new ArrayList<>(methods);
    }

    @Override
    public String getInterfaceType() {
        return "grpcservice";
    }

    @Override
    public AbstractDefinitionContext getDefinitionContext() {
        // Created on the first call and cached. If the definition URL is null or blank, no context
        // is made, this returns null, and a later call tries again.
        if (definitionContext == null) {
            String url = getDefinition();
            if (StringUtils.hasContent(url)) {
                this.definitionContext = new GrpcDefinitionContext(url, this);
            }
        }
        return definitionContext;
    }

    @Override
    public String getDefinition() {
        return getConfig().getDefinition();
    }

    @Override
    public String getType() {
        return "grpcservice";
    }

    @Override
    public boolean isDefinitionShareble() {
        return false;
    }

    public String getPackage() {
        return getConfig().getPackage();
    }
}
