/*
 * Checks whether any project in the open workspace holds a test step of the AMF request type. It
 * walks project, test suite, test case and step configs in turn and stops at the first match.
 */
package com.eviware.soapui.tools;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.welvitro.ready.core.ApplicationEnvironment;

/**
 * Questions about what the projects of the open workspace hold.
 */
public final class WorkspaceUtils {
    private static final String AMF_TEST_STEP_TYPE = "amfrequest";
    private static final WorkspaceUtils INSTANCE = new WorkspaceUtils();

    private WorkspaceUtils() {
    }

    public static WorkspaceUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Whether a project of the workspace has an AMF request step, so that the AMF support must stay
     * on for it.
     */
    public boolean isContainsAmfTestSteps() {
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        // Without an open workspace there are no steps to check, so the answer is false.
        if (workspace == null) {
            return false;
        }
        for (Project project : workspace.getProjectList()) {
            // Only a WsdlProject gives test suites here; other project types are skipped.
            if (!(project instanceof WsdlProject)) {
                continue;
            }
            for (WsdlTestSuite testSuite : ((WsdlProject) project).getTestSuiteList()) {
                for (WsdlTestCase testCase : testSuite.getTestCaseList()) {
                    // Steps are read from the test case config, so the stored type string is
                    // compared; the match is exact and case-sensitive.
                    for (TestStepConfig step : testCase.getConfig().getTestStepList()) {
                        if (AMF_TEST_STEP_TYPE.equals(step.getType())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
