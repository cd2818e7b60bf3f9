/*
 * Builds the engine's virt from the model item through the injected factory, looks up the engine's
 * runner for it and stops that runner through the engine.
 */
package com.welvitro.servicev.action.virt;

import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.google.inject.Inject;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.model.SvpException;

/**
 * Stops a virt running in the local engine; a virt that is not running is left as it is.
 */
public class StopVirtAction extends AbstractSoapUIAction<SvpMockService<?, ?>>
{
	private final SvpEngine svpEngine;
	private final SoapUIVirtFactory virtFactory;

	@Inject
	public StopVirtAction( SvpEngine svpEngine, SoapUIVirtFactory virtFactory )
	{
		super( "Stop", "Stops this virtual service" );
		this.svpEngine = svpEngine;
		this.virtFactory = virtFactory;
	}

	@Override
	public void perform( SvpMockService<?, ?> mockService, Object param )
	{
		VirtRunner runner = svpEngine.getVirtRunner( virtFactory.getVirt( mockService ) );
		// When there is no runner, or the runner is not running, the action ends quietly, so stop
		// is only called on a running virt.
		if( runner == null || !runner.isRunning() )
			return;
		try
		{
			// Any failure from the engine's stop is reported in a dialog.
			svpEngine.stop( runner );
		}
		catch( SvpException e )
		{
			UISupport.showErrorMessage( e );
		}
	}
}
