package com.eviware.soapui.model.security;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.Assertable;

/**
 * A scan of a security test: a named model item whose responses are checked by its assertions.
 */
public interface SecurityScan extends ModelItem, Assertable {
}
