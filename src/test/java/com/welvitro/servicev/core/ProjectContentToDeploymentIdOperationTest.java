/*
 * Checks what a deployment operation sends for one virt and how it reports failures. Before each
 * test a project is loaded from hand-written project XML holding two WSDL interfaces, a SOAP virt
 * that uses one of them, a REST virt, a test suite and a load test. The first test's apply reads
 * the exported bytes back into a fresh project and sums up its virts, interfaces and tests. The
 * second test's apply always throws, so both failure paths can be compared.
 */
package com.welvitro.servicev.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.export.ProjectExporter;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.model.mock.GenericMockService;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.servicev.core.model.DeployResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A virt's project exported for deployment: only the virt and the interfaces it uses go along.
 */
class ProjectContentToDeploymentIdOperationTest {

    /**
     * JUnit gives each test a fresh directory, which holds the settings file and the project file.
     */
    @TempDir
    Path dir;

    private WsdlProjectPro project;

    @BeforeEach
    void loadProject() throws Exception {
        // The application core is set first, with its settings pointed at a file in the temporary
        // directory, before any project is built.
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath()), true);
        Path projectFile = dir.resolve("shop-project.xml");
        // One interface is used by the calc virt and one is not, and a REST virt, a suite and a
        // load test are added, so the export's filtering can be seen on each kind of content.
        Files.writeString(projectFile, "<con:soapui-project name=\"shop\" xmlns:con=\"http://eviware.com/soapui/config\">"
                + "<con:interface name=\"CalcBinding\" type=\"wsdl\" bindingName=\"CalcBinding\">"
                + "<con:operation name=\"Add\" bindingOperationName=\"Add\"/></con:interface>"
                + "<con:interface name=\"OrderBinding\" type=\"wsdl\" bindingName=\"OrderBinding\">"
                + "<con:operation name=\"Order\" bindingOperationName=\"Order\"/></con:interface>"
                + "<con:mockService id=\"calc-id\" name=\"calc\" port=\"8089\" path=\"/calc\">"
                + "<con:mockOperation name=\"Add\" interface=\"CalcBinding\" operation=\"Add\"/></con:mockService>"
                + "<con:restMockService id=\"rest-id\" name=\"rest\" port=\"8090\" path=\"/\"/>"
                + "<con:testSuite name=\"suite\"/>"
                + "<con:loadTest name=\"load\" testSuite=\"suite\"/>"
                + "</con:soapui-project>");
        // Both tests read from the project loaded from this file.
        project = new WsdlProjectProFactory().createNew(projectFile.toString());
    }

    @Test
    void exportedProjectHoldsOnlyTheVirtAndTheInterfacesItUses() throws Exception {
        // apply receives the exported bytes, and the test expects call to return its value inside
        // a SuccessResponse, which is why the result is cast below.
        DeployResponse<List<String>> response = new ProjectContentToDeploymentIdOperation<List<String>>() {
            @Override
            public List<String> apply(byte[] content) throws Exception {
                // read back as the virt server does
                File exported = ProjectExporter.extractReadyApiProjectFromProjectZip(new ByteArrayInputStream(content));
                WsdlProjectPro deployed = new WsdlProjectProFactory().createNew(exported.getPath());
                // Three strings sum up the deployed copy: its virt ids, its interface names, and
                // the number of test suites and load tests added together.
                return List.of(String.valueOf(deployed.getAllMockServices().keySet()),
                        String.valueOf(deployed.getInterfaceList().stream().map(iface -> iface.getName()).toList()),
                        String.valueOf(deployed.getTestSuiteList().size() + deployed.getLoadUITestList().size()));
            }
        }.call(project.getMockServiceByName("calc"));

        // The cast assumes success, so a FailureResponse here fails the test with a
        // ClassCastException.
        List<String> deployed = ((DeployResponse.SuccessResponse<List<String>>) response).result;
        // Only calc-id and CalcBinding are left and the count is 0, so the REST virt,
        // OrderBinding, the suite and the load test were all left out.
        assertEquals(List.of("[calc-id]", "[CalcBinding]", "0"), deployed);
        // the project itself is untouched
        assertEquals(2, project.getInterfaceList().size());
        assertEquals(1, project.getLoadUITestList().size());
        assertEquals(2, project.getAllMockServices().size());
    }

    @Test
    void failuresBecomeFailureResponses() {
        // apply always throws, so every call on this operation is expected to end in a
        // FailureResponse.
        ProjectContentToDeploymentIdOperation<String> operation = new ProjectContentToDeploymentIdOperation<>() {
            @Override
            public String apply(byte[] content) throws Exception {
                throw new Exception("virt server refused the upload");
            }
        };
        GenericMockService rest = project.getRestMockServiceByName("rest");
        // The exception's message is expected as the response's errorMessage, word for word.
        assertEquals("virt server refused the upload",
                ((DeployResponse.FailureResponse<String>) operation.call(rest)).errorMessage);
        // With a null password the failure message names the project and does not come from apply.
        assertEquals("Password for [shop] not specified",
                ((DeployResponse.FailureResponse<String>) operation.call(rest, null)).errorMessage);
    }
}
