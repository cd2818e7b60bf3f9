package com.welvitro.servicev.model.discovery;

import com.eviware.soapui.impl.actions.DiscoveryMethod;
import com.eviware.soapui.impl.actions.DiscoveryMethodFactory;
import com.eviware.soapui.impl.actions.RestDiscoveryMethod.DiscoveredRequest;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.mock.MockOperation;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.ready.core.Registries;
import com.welvitro.servicev.model.virt.VirtType;
import com.welvitro.servicev.view.ServiceVInspectorFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a virtual service of a project from recorded traffic: the ways of recording are the
 * program's discovery methods; each path and HTTP method seen becomes an operation answering with
 * the status the real service gave. Recorded traffic holds no service description, so the virt is
 * a REST one (a SOAP virt is made from its WSDL).
 */
public class VirtualServicesDiscoveryProvider {

    private final WsdlProjectPro project;
    private final ServiceVInspectorFactory inspectorFactory;
    private final VirtType virtType;

    public VirtualServicesDiscoveryProvider(WsdlProjectPro project, ServiceVInspectorFactory inspectorFactory, VirtType virtType) {
        this.project = project;
        this.inspectorFactory = inspectorFactory;
        this.virtType = virtType;
    }

    public WsdlProjectPro getProject() {
        return project;
    }

    /**
     * One new method per registered discovery method factory, in the registry's order.
     */
    public List<DiscoveryMethod> getDiscoveryMethods() {
        List<DiscoveryMethod> methods = new ArrayList<>();
        for (DiscoveryMethodFactory factory : Registries.getFactoryRegistry().getFactories(DiscoveryMethodFactory.class)) {
            methods.add(factory.createNewDiscoveryMethod());
        }
        return methods;
    }

    /**
     * Adds a virt named so to the project with an operation per path and HTTP method recorded (the
     * first status seen for it becomes its response).
     */
    public RestMockService createVirt(String name, List<DiscoveredRequest> requests) {
        if (virtType == VirtType.SOAP) {
            throw new UnsupportedOperationException("A SOAP virtual service is made from its WSDL, not from recorded traffic");
        }
        RestMockService virt = project.addNewRestMockService(name);
        for (DiscoveredRequest request : requests) {
            String path = request.uri().getPath() == null || request.uri().getPath().isEmpty() ? "/" : request.uri().getPath();
            RestMockAction action = null;
            for (RestMockAction known : virt.getMockOperationList()) {
                if (known.getMethod() == request.method() && path.equals(known.getResourcePath())) {
                    action = known;
                }
            }
            if (action == null) {
                action = virt.addEmptyMockAction(request.method(), path);
                RestMockResponse response = action.addNewMockResponse("Response " + request.status());
                response.setResponseHttpStatus(request.status());
            }
        }
        return virt;
    }

    /**
     * The inspector of an operation of a discovered virt.
     */
    public InspectorPanel createOperationInspector(MockOperation operation) {
        return inspectorFactory.createVirtOperationInspector(operation);
    }
}
