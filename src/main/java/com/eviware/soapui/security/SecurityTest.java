package com.eviware.soapui.security;

import com.eviware.soapui.model.testsuite.TestCase;

/**
 * The run options of a security test: whether it stops at the first assertion failure, whether
 * scan errors fail the test, and whether Data Source Loop steps are skipped while it runs.
 */
public class SecurityTest {
    private boolean abortOnError;
    private boolean failSecurityTestOnScanErrors = true;
    private boolean skipDataSourceLoops;
    private TestCase testCase;

    /**
     * The test case whose steps the security test scans.
     */
    public TestCase getTestCase() {
        return testCase;
    }

    public void setTestCase(TestCase testCase) {
        this.testCase = testCase;
    }

    public boolean getAbortOnError() {
        return abortOnError;
    }

    public void setAbortOnError(boolean abortOnError) {
        this.abortOnError = abortOnError;
    }

    public boolean getFailSecurityTestOnScanErrors() {
        return failSecurityTestOnScanErrors;
    }

    public void setFailSecurityTestOnScanErrors(boolean failSecurityTestOnScanErrors) {
        this.failSecurityTestOnScanErrors = failSecurityTestOnScanErrors;
    }

    public boolean getSkipDataSourceLoops() {
        return skipDataSourceLoops;
    }

    public void setSkipDataSourceLoops(boolean skipDataSourceLoops) {
        this.skipDataSourceLoops = skipDataSourceLoops;
    }
}
