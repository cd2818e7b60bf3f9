/*
 * Converts the virt model item into the engine's virt through the injected factory and asks the
 * injected engine to start it. The licence check comes from the base class, which is given the
 * ServiceV module.
 */
package com.welvitro.servicev.action.virt;

import com.eviware.soapui.actions.support.LicensedAbstractSoapUIAction;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.model.SvpException;

/**
 * Starts a virt in the local engine. It needs a ServiceV licence: without one the menu entry offers
 * the trial or purchase instead.
 */
public class LicensedStartVirtAction extends LicensedAbstractSoapUIAction<SvpMockService<?, ?>>
{
	private final SvpEngine svpEngine;
	private final SoapUIVirtFactory virtFactory;

	@Inject
	public LicensedStartVirtAction( SvpEngine svpEngine, SoapUIVirtFactory virtFactory )
	{
		super( "Start", "Starts this virtual service", LicensedModule.ServiceV );
		this.svpEngine = svpEngine;
		this.virtFactory = virtFactory;
	}

	@Override
	public void perform( SvpMockService<?, ?> mockService, Object param )
	{
		try
		{
			// If the engine cannot start the virt, the error is shown in a dialog instead of
			// propagating out of the menu action.
			svpEngine.start( virtFactory.getVirt( mockService ) );
		}
		catch( SvpException e )
		{
			UISupport.showErrorMessage( e );
		}
	}
}
