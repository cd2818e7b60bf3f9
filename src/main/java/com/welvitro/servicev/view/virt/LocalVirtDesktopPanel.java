package com.welvitro.servicev.view.virt;

import com.eviware.soapui.model.Releasable;
import com.welvitro.servicev.controller.virt.VirtControllerFactory;
import com.welvitro.servicev.core.virt.LocalVirtItem;
import com.welvitro.servicev.model.VirtController;
import com.welvitro.servicev.view.SvpViewFactory;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The editor window content of a virt of the project: its item view, run through a controller of
 * the local engine. Kinds of virt add their own parts around it.
 */
public abstract class LocalVirtDesktopPanel<T extends LocalVirtItem<?>> extends JPanel implements Releasable
{
	private final T virtItem;
	private final VirtController controller;
	private final VirtItemView itemView;

	protected LocalVirtDesktopPanel( VirtControllerFactory controllerFactory, SvpViewFactory viewFactory, T virtItem )
	{
		super( new BorderLayout() );
		this.virtItem = virtItem;
		controller = controllerFactory.createController( virtItem );
		itemView = viewFactory.createVirtItemView( virtItem, controller );
		add( itemView, BorderLayout.CENTER );
	}

	public T getVirtItem()
	{
		return virtItem;
	}

	public VirtController getController()
	{
		return controller;
	}

	/**
	 * Closing the editor leaves the virt running.
	 */
	@Override
	public void release()
	{
		itemView.release();
	}
}
