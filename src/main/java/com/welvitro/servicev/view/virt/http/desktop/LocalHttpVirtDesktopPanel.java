package com.welvitro.servicev.view.virt.http.desktop;

import com.welvitro.servicev.controller.virt.VirtControllerFactory;
import com.welvitro.servicev.core.virt.http.LocalHttpVirtItem;
import com.welvitro.servicev.view.SvpViewFactory;
import com.welvitro.servicev.view.virt.LocalVirtDesktopPanel;

import java.awt.BorderLayout;

/**
 * The editor of a SOAP or REST virt of the project: above its item view, the virt's address,
 * port, path and HTTPS (north panel).
 */
public class LocalHttpVirtDesktopPanel extends LocalVirtDesktopPanel<LocalHttpVirtItem>
{
	public LocalHttpVirtDesktopPanel( VirtControllerFactory controllerFactory, SvpViewFactory viewFactory, LocalHttpVirtItem virtItem )
	{
		super( controllerFactory, viewFactory, virtItem );
		add( viewFactory.createHttpVirtViewNorthPanelComponent( virtItem ), BorderLayout.NORTH );
	}
}
