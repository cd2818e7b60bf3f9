package com.eviware.soapui.ready.virt.mock;

import com.eviware.soapui.model.mock.GenericMockRequest;
import com.welvitro.servicev.core.model.jms.MessageWrapper;

/**
 * Request received by a JMS, JDBC or TCP virt, with the protocol message it came in.
 */
public interface CustomMockRequest extends GenericMockRequest {

    MessageWrapper getMessageWrapper();
}
