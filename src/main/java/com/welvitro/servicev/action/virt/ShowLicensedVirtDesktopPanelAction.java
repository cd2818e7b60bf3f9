package com.welvitro.servicev.action.virt;

import com.eviware.soapui.actions.support.LicensedAbstractSoapUIAction;
import com.eviware.soapui.model.mock.GenericMockService;
import com.google.inject.Inject;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.servicev.SvpModule;

/**
 * Opens the editor of a virt in the virtualization module. It needs a ServiceV licence: without
 * one the menu entry offers the trial or purchase instead.
 */
public class ShowLicensedVirtDesktopPanelAction extends LicensedAbstractSoapUIAction<GenericMockService<?, ?>>
{
	private final ReadyApiDisplayDispatcher displayDispatcher;

	@Inject
	public ShowLicensedVirtDesktopPanelAction( ReadyApiDisplayDispatcher displayDispatcher )
	{
		super( "Show Virt Editor", "Shows the virt editor", LicensedModule.ServiceV );
		this.displayDispatcher = displayDispatcher;
	}

	@Override
	public void perform( GenericMockService<?, ?> mockService, Object param )
	{
		displayDispatcher.display( mockService, SvpModule.ID );
	}
}
