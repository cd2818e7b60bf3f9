package com.eviware.soapui.impl.wsdl.panels.teststeps.support.autocompletion;

import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.model.mock.MockRunner;

/**
 * The classes script editors offer for completion in every script; features add their own
 * (e.g. the TCP delimiter script's helper class).
 */
public final class SoapUITypeDeclarations {
	public static Class<?>[] globalClasses = { MockRunContext.class, MockRunner.class, MockRequest.class, MockResult.class };

	private SoapUITypeDeclarations() {
	}
}
