/*
 * Exports the project that owns a mock service to a temporary zip that keeps only that mock
 * service and the interfaces it uses, with no test suites or load tests. It then hands the zip
 * bytes to a subclass's apply and wraps the result in a DeployResponse. Each call method exports,
 * reads, deletes and applies in that order, and turns any exception into a failure response. The
 * pruning is done by an inner filter that edits the project the exporter passes to it.
 */
package com.welvitro.servicev.core;

import com.eviware.soapui.export.ProjectExporter;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockService;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.servicev.core.model.DeployResponse;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply only apply; call is final, so the export, read, delete and apply sequence
 * stays fixed.
 */
public abstract class ProjectContentToDeploymentIdOperation<T> {

    private static final Logger log = LoggerFactory.getLogger(ProjectContentToDeploymentIdOperation.class);

    /**
     * @param content exported project in zip file form, filtered down to the deployed mock service
     * @return any object for further use
     * @throws Exception if anything happened during apply
     */
    public abstract T apply(byte[] content) throws Exception;

    public final DeployResponse<T> call(GenericMockService mockService) {
        try {
            File projectFile = exportProject(mockService);
            byte[] projectContent = FileUtils.readFileToByteArray(projectFile);
            // The temp zip is deleted after reading and before apply, so apply works only from the
            // bytes; deleteQuietly ignores a failed delete.
            FileUtils.deleteQuietly(projectFile);
            return DeployResponse.success(apply(projectContent));
        } catch (Exception e) {
            // Any Exception from export, reading or apply, checked or unchecked, becomes a failure
            // response instead of propagating.
            return DeployResponse.failure(e);
        }
    }

    public final DeployResponse<T> call(GenericMockService mockService, String password) {
        try {

            // A null password is rejected here rather than falling through to the unprotected
            // export that exportProject chooses for null.
            if (password == null) {
                throw new Exception("Password for [" + mockService.getProject().getName() + "] not specified");
            }

            File projectFile = exportProject(mockService, password);
            byte[] projectContent = FileUtils.readFileToByteArray(projectFile);
            FileUtils.deleteQuietly(projectFile);
            return DeployResponse.success(apply(projectContent));
        } catch (Exception e) {
            return DeployResponse.failure(e);
        }
    }


    /**
     * Passes a null password, which selects the export overload without a password.
     */
    public File exportProject(GenericMockService modelItem) {
        return exportProject(modelItem, null);
    }


    public File exportProject(GenericMockService modelItem, String password) {
        // The cast requires the mock service's project to be a WsdlProjectPro; any other type
        // throws ClassCastException before the try block.
        WsdlProjectPro project = (WsdlProjectPro) modelItem.getProject();

        ProjectExporter exporter = new ProjectExporter(project);
        exporter.setProjectFileName("ready-api-project.xml");

        try {
            // createTempFile gives each export its own unique file, so concurrent exports do not
            // overwrite each other's zips.
            File file = File.createTempFile("virt-export-", ".zip");
            // The temp zip is removed when the JVM exits if it was not deleted earlier.
            file.deleteOnExit();

            if (password != null) {
                exporter.exportProject(
                        file.getAbsolutePath(),
                        new VirtProjectExportFilter(modelItem),
                        password
                );
            } else {
                exporter.exportProject(
                        file.getAbsolutePath(),
                        new VirtProjectExportFilter(modelItem)
                );
            }

            return file;
        } catch (Exception e1) {
            // Failures are logged and shown in an error dialog, and the caller sees them only as a
            // null return.
            log.error("Failed to save project for Virtual Service Deployment", e1);
            UISupport.showErrorMessage("Failed to save project for Virtual Service Deployment; " + e1);
        }

        return null;
    }

    /**
     * Prunes the exported project down to the one mock service given to the constructor;
     * filterProject returns false only when that mock service's id is not found in the project.
     */
    private class VirtProjectExportFilter implements ProjectExporter.ProjectFilter<WsdlProjectPro> {

        private final GenericMockService mockService;

        public VirtProjectExportFilter(GenericMockService mockService) {
            this.mockService = mockService;
        }

        /**
         * Removes every project interface that the target mock service does not report as used.
         */
        private void removeUnusedInterfaces(WsdlProjectPro project, MockService httpMockService) {
            Set<Interface> usedInterfaces = httpMockService.getUsedInterfaces();
            List<AbstractInterface<?, ? extends Operation>> interfaceList = project.getAbstractInterfaceList();

            for (AbstractInterface<?, ? extends Operation> interfaceItem : interfaceList) {
                if (!usedInterfaces.contains(interfaceItem)) {
                    project.removeInterface(interfaceItem);
                }
            }
        }

        private void clearTestSuites(WsdlProjectPro project) {
            List<WsdlTestSuite> testSuiteList = project.getTestSuiteList();
            for (WsdlTestSuite testSuite : testSuiteList) {
                project.removeTestSuite(testSuite);
            }
        }

        private void removeMockServices(WsdlProjectPro project, List<? extends GenericMockService> mockServiceList) {
            // Matching is by id, so the target survives in whichever of the three lists holds it,
            // and every other mock service of every kind is removed.
            String neededMockId = mockService.getId();
            for (GenericMockService genericMockService : mockServiceList) {
                if (!genericMockService.getId().equals(neededMockId)) {
                    project.removeMockService(genericMockService);
                }
            }
        }

        private void clearLoadTests(WsdlProjectPro project) {
            // The count is taken once and index 0 is removed on each pass; with three load tests,
            // element 0 is removed three times, which empties the list without indexing past its
            // shrinking end.
            int loadTestsAmount = project.getLoadUITestList().size();
            for (int i = 0; i < loadTestsAmount; i++) {
                LoadTestModelItem loadTestModelItem = project.getLoadUITestAt(0);
                project.removeLoadUITest(loadTestModelItem, false);
            }
        }

        @Override
        public boolean filterProject(WsdlProjectPro project) {
            // Looks the target up by id among the children of the project being filtered, instead
            // of using the object held in the mockService field.
            GenericMockService targetMock = (GenericMockService) ModelSupport.findModelItemById(project.getChildren(), mockService.getId());

            if (targetMock == null) {
                return false;
            }

            // Other mock service types skip interface pruning and keep every interface.
            if (targetMock instanceof MockService) {
                removeUnusedInterfaces(project, (MockService) targetMock);
            }

            clearTestSuites(project);

            // Applied in turn to each of the project's three mock service lists: plain, REST and
            // custom.
            removeMockServices(project, project.getMockServiceList());
            removeMockServices(project, project.getRestMockServiceList());
            removeMockServices(project, project.getCustomMockServiceList());

            clearLoadTests(project);

            return true;
        }
    }
}
