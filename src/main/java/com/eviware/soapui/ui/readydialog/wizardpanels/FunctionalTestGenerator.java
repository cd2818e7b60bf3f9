/*
 * Static helpers the generator steps call in order. createTestCase adds a suite and a test case
 * named after the first API, addServiceSteps adds an HTTP request step for each REST method of
 * each service, and save writes the project and reports the result. Assertions on each step come
 * from the values AssertionsPanel left in the wizard context, and the endpoint comes from
 * SpecifyEndpointPanel's value when one is present. Errors are shown to the user and signalled by
 * a false return rather than thrown.
 */
package com.eviware.soapui.ui.readydialog.wizardpanels;

import com.eviware.soapui.config.HttpRequestConfig;
import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.HttpTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.HttpResponseAssertion;
import com.eviware.soapui.support.UISupport;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Builds the functional test the wizards ask for: a test suite with one test case whose HTTP
 * request steps carry the assertions chosen on the assertions step; the project is saved after.
 */
final class FunctionalTestGenerator {
    private FunctionalTestGenerator() {
    }

    static WsdlTestCase createTestCase(WsdlProject project, String name) {
        // A name of "Pets" gives the suite "Pets TestSuite" and the case "Pets TestCase".
        return project.addNewTestSuite(name + " TestSuite").addNewTestCase(name + " TestCase");
    }

    /**
     * The step is described as config objects and handed to addTestStep, which builds the actual
     * step from them.
     */
    static void addRequestStep(WsdlTestCase testCase, String name, String method, String endpoint, Map<String, Object> context) {
        TestStepConfig stepConfig = TestStepConfig.Factory.newInstance();
        stepConfig.setType(HttpTestRequestStep.TYPE);
        stepConfig.setName(name);
        HttpRequestConfig request = HttpRequestConfig.Factory.newInstance();
        request.setEndpoint(endpoint);
        request.setMethod(method);
        // A null context value skips the assertion; any other value is used in its string form.
        Object codes = context.get(AssertionsPanel.STATUS_CODES);
        if (codes != null) {
            addAssertion(request, HttpResponseAssertion.VALID_STATUS_CODES, "codes", codes.toString());
        }
        Object token = context.get(AssertionsPanel.CONTAINS_TOKEN);
        if (token != null) {
            addAssertion(request, HttpResponseAssertion.CONTAINS, "token", token.toString());
        }
        stepConfig.setConfig(request);
        testCase.addTestStep(stepConfig);
    }

    /**
     * One step per method of each service, sent to the endpoint given on the endpoint step or else
     * the service's first endpoint; false (after telling the user) when there is none.
     */
    static boolean addServiceSteps(WsdlTestCase testCase, List<? extends AbstractRestService> services, Map<String, Object> context) {
        for (AbstractRestService service : services) {
            String[] endpoints = service.getEndpoints();
            // The same given endpoint is used for every service.
            Object given = context.get(SpecifyEndpointPanel.ENDPOINT);
            // The check runs per service just before its steps are added, so steps already added
            // for earlier services stay in the test case when a later one fails.
            if (given == null && endpoints.length == 0) {
                UISupport.showErrorMessage("The API " + service.getName() + " has no endpoint");
                return false;
            }
            for (RestResource resource : service.getOperationList()) {
                for (RestMethod method : resource.getRestMethodList()) {
                    // The step name joins the method name and path, for example "getPet
                    // /pets/{id}"; the HTTP verb comes from the method's enum name.
                    addRequestStep(testCase, method.getName() + " " + method.getPath(), method.getMethod().name(), join(given != null ? given.toString() : endpoints[0], method.getPath()), context);
                }
            }
        }
        return true;
    }

    static boolean save(WsdlProject project, WsdlTestCase testCase) {
        try {
            project.save();
        } catch (IOException e) {
            // Shows the error and returns false, so the success message below is not shown.
            UISupport.showErrorMessage("Could not save the project: " + e.getMessage());
            return false;
        }
        // The step count is read from the test case, so it includes every step the test case
        // holds.
        UISupport.showInfoMessage("Created test case " + testCase.getName() + " with " + testCase.getTestStepList().size()
                + " step(s) in project " + project.getName(), "Functional test created");
        return true;
    }

    private static String join(String endpoint, String path) {
        if (path == null || path.isEmpty()) {
            return endpoint;
        }
        return endpoint.replaceAll("/+$", "") + (path.startsWith("/") ? path : "/" + path);
    }

    private static void addAssertion(HttpRequestConfig request, String type, String element, String value) {
        TestAssertionConfig assertion = request.addNewAssertion();
        assertion.setType(type);
        assertion.setName(type);
        XmlObject configuration = assertion.addNewConfiguration();
        // The cursor moves to the configuration's end token so that the new element is inserted as
        // its last child; the cursor is disposed afterwards.
        XmlCursor cursor = configuration.newCursor();
        cursor.toEndToken();
        cursor.insertElementWithText(element, value);
        cursor.dispose();
    }
}
