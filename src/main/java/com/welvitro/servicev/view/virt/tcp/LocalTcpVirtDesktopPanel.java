package com.welvitro.servicev.view.virt.tcp;

import com.welvitro.servicev.controller.virt.VirtControllerFactory;
import com.welvitro.servicev.core.virt.tcp.LocalTcpVirtItem;
import com.welvitro.servicev.view.SvpViewFactory;
import com.welvitro.servicev.view.virt.LocalVirtDesktopPanel;

import java.awt.BorderLayout;

/**
 * The editor of a TCP virt of the project, with the port it listens on above its item view.
 */
public class LocalTcpVirtDesktopPanel extends LocalVirtDesktopPanel<LocalTcpVirtItem>
{
	public LocalTcpVirtDesktopPanel( VirtControllerFactory controllerFactory, LocalTcpVirtItem virtItem, SvpViewFactory viewFactory )
	{
		super( controllerFactory, viewFactory, virtItem );
		add( viewFactory.createVirtPortPanel( virtItem ), BorderLayout.NORTH );
	}
}
