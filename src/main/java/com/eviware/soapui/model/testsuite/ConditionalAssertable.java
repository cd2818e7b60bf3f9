package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.impl.wsdl.teststeps.TestRequest;

/**
 * An assertable that accepts only some kinds of assertion and offers its assertions as a request.
 */
public interface ConditionalAssertable extends Assertable {
    boolean canAssert(String assertionLabel);

    TestRequest getTestRequest();

    /**
     * These assertables keep no metadata beside their content.
     */
    @Override
    default String getAssertableMetadata() {
        return null;
    }
}
