/*
 * Adds nothing to LocalVirtDesktopPanel. The constructor passes the controller factory, view
 * factory and JMS virt item to it, in the base constructor's order.
 */
package com.welvitro.servicev.view.virt.jms.desktop;

import com.welvitro.servicev.controller.virt.VirtControllerFactory;
import com.welvitro.servicev.core.virt.custom.LocalJmsVirtItem;
import com.welvitro.servicev.view.SvpViewFactory;
import com.welvitro.servicev.view.virt.LocalVirtDesktopPanel;

/**
 * The editor of a JMS virt of the project.
 */
public class LocalJmsVirtDesktopPanel extends LocalVirtDesktopPanel<LocalJmsVirtItem>
{
	public LocalJmsVirtDesktopPanel( VirtControllerFactory controllerFactory, LocalJmsVirtItem virtItem, SvpViewFactory viewFactory )
	{
		super( controllerFactory, viewFactory, virtItem );
	}
}
