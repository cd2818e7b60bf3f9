/*
 * Builds a Virt from an uploaded ReadyAPI project zip. The zip is unpacked to a project file,
 * which is loaded with the password when one is given. The mock service whose id equals the remote
 * state's virt id is then looked up and converted to a Virt, and the Virt is synced to that state.
 * For WSDL services, interface operations the service does not mock are deleted first. build keeps
 * the loaded project alive, while buildTemporarily releases it right after the Virt is made.
 */
package com.welvitro.virtserver.virt.impl;

import com.eviware.soapui.export.ProjectExporter;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.project.ProjectFactory;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.ready.virt.wsdl.WsdlMockServicePro;
import com.eviware.soapui.support.SoapUIException;
import com.eviware.soapui.support.StringUtils;
import com.google.inject.Inject;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.virtserver.virt.VirtBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.apache.xmlbeans.XmlException;

public class SoapUIVirtBuilder implements VirtBuilder {

    public static final String READY_API_PROJECT_CONTENT_TYPE = "application/ready-api-project-zip";
    private final ProjectFactory projectFactory;
    private final SoapUIVirtFactory virtFactory;

    /**
     * Carries the project alongside the Virt so that buildTemporarily can release it.
     */
    private record VirtAndProject(Virt virt, WsdlProjectPro project) {
    }

    @Inject
    public SoapUIVirtBuilder(ProjectFactory projectFactory, SoapUIVirtFactory virtFactory) {
        this.projectFactory = projectFactory;
        this.virtFactory = virtFactory;
    }

    @Override
    public Virt build(InputStream input, RemoteVirtState virtItem, String projectPassword) throws XmlException, IOException, SoapUIException {
        return getVirt(input, virtItem, projectPassword).virt();
    }

    @Override
    public Virt buildTemporarily(InputStream input, RemoteVirtState virtItem, String projectPassword) throws Exception {
        VirtAndProject virtAndProject = getVirt(input, virtItem, projectPassword);
        virtAndProject.project().release();
        return virtAndProject.virt();
    }

    private VirtAndProject getVirt(InputStream input, RemoteVirtState virtItem, String projectPassword) throws XmlException, IOException, SoapUIException {
        // The extracted file is deleted only on failure below; on success it stays in place.
        final File projectFile = ProjectExporter.extractReadyApiProjectFromProjectZip(input);
        WsdlProjectPro project = null;
        // A null or empty password loads the project without one.
        if (StringUtils.hasContent(projectPassword)) {
            project = (WsdlProjectPro) this.projectFactory.createNew(projectFile.getAbsolutePath(), projectPassword);
        } else {
            project = (WsdlProjectPro) this.projectFactory.createNew(projectFile.getAbsolutePath());
        }

        if (project != null) {
            try {
                // A virt id that is not a UUID makes fromString throw IllegalArgumentException,
                // which reaches the cleanup below.
                UUID uuid = UUID.fromString(virtItem.getVirtID());
                Virt virt = createVirt(project, uuid);
                virt.synchTo(virtItem);
                return new VirtAndProject(virt,project);
            } catch (Exception e) {
                // Releases the project and removes the extracted file before rethrowing.
                // Rethrowing the caught Exception compiles because Java rethrows the precise
                // checked types from the try block.
                project.release();
                projectFile.delete();
                throw e;
            }
        } else {
            throw new SoapUIException("Failed to extract the virtual service [" + virtItem.getVirtID() + "] from the packaged project");
        }
    }

    @Override
    public List<String> getContentTypes() {
        return List.of(READY_API_PROJECT_CONTENT_TYPE, "application/zip");
    }

    @Override
    public boolean requiresVirtId() {
        // The virt id is needed to choose the mock service inside the project.
        return true;
    }

    private Virt createVirt(WsdlProjectPro project, UUID uuid) throws SoapUIException {
        GenericMockService mockService = getMockService(project, uuid);
        if (mockService == null) {
            throw new SoapUIException("ReadyAPI project does not contain a virtual service with id " + uuid.toString());
        }

        // Only WSDL mock services are pruned; other kinds are converted as they are.
        if (mockService instanceof WsdlMockServicePro) {
            WsdlMockServicePro wsdlVirt = (WsdlMockServicePro) mockService;
            List<WsdlOperation> mockedOperations = wsdlVirt.getMockedOperations();

            // drop interface operations that the virtual service does not mock
            for (Interface<? extends Operation> anInterface : project.getInterfaceList()) {
                if (anInterface instanceof WsdlInterface) {
                    for (WsdlOperation operation : ((WsdlInterface) anInterface).getOperationList()) {
                        if (!mockedOperations.contains(operation)) {
                            ((WsdlInterface) anInterface).deleteOperation(operation.getBindingOperationName());
                        }
                    }
                }
            }
        }

        // The cast throws ClassCastException if the found service is not an SvpMockService.
        return virtFactory.getVirt(SvpMockService.class.cast(mockService));
    }

    /**
     * Searches the mock services of the whole project by model item id and returns null when none
     * matches.
     */
    private GenericMockService getMockService(WsdlProjectPro project, UUID uuid) {
        Collection<GenericMockService> mockServices = project.getAllMockServices().values();
        return (GenericMockService) ModelSupport.findModelItemById(mockServices, uuid);
    }
}
