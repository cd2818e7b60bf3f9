package com.eviware.soapui.impl.wsdl.teststeps.assertions.basic;

import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.model.testsuite.Assertable;

/**
 * An assertion made of other assertions, its children; it has no result of its own.
 */
public abstract class AssertionGroup extends WsdlMessageAssertion {
    protected AssertionGroup(TestAssertionConfig config, Assertable assertable) {
        super(config, assertable, true, true, false, false);
    }

    /**
     * How many assertions the group holds.
     */
    public abstract int getNumberOfAssertions();

    /**
     * How many of them failed in the last run.
     */
    public abstract int getNumberOfFailedAssertions();
}
