package com.eviware.soapui.ready.virt;

import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.testsuite.Assertable;

/**
 * A part of a virt that holds request assertions (a mock operation): each request it answers is
 * checked by them, and the outcome is kept in the result of that request.
 */
public interface VirtAssertable extends Assertable {

    /**
     * The result of the request answered last, null before the first one.
     */
    MockResult getLastMockResult();
}
