package com.welvitro.servicev.view.virt.jdbc;

import com.welvitro.servicev.controller.virt.VirtControllerFactory;
import com.welvitro.servicev.core.virt.jdbc.LocalJdbcVirtItem;
import com.welvitro.servicev.view.SvpViewFactory;
import com.welvitro.servicev.view.virt.LocalVirtDesktopPanel;

import java.awt.BorderLayout;

/**
 * The editor of a JDBC virt of the project, with the port it listens on above its item view.
 */
public class LocalJdbcVirtDesktopPanel extends LocalVirtDesktopPanel<LocalJdbcVirtItem>
{
	public LocalJdbcVirtDesktopPanel( VirtControllerFactory controllerFactory, LocalJdbcVirtItem virtItem, SvpViewFactory viewFactory )
	{
		super( controllerFactory, viewFactory, virtItem );
		add( viewFactory.createVirtPortPanel( virtItem ), BorderLayout.NORTH );
	}
}
