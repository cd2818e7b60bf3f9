/*
 * Immutable carrier for a selected ModelItem and the object that raised the selection; both final
 * fields are stored and returned exactly as passed.
 */
package com.welvitro.ready.core.event;

import com.eviware.soapui.model.ModelItem;

public class ModelItemSelectionMessage implements ReadyApiMessage
{
	private final ModelItem itemSelected;
	private final Object source;
	
	public ModelItemSelectionMessage( ModelItem itemSelected, Object source )
	{
		this.itemSelected = itemSelected;
		this.source = source;
	}
	
	public ModelItem getItemSelected()
	{
		return itemSelected;
	}

	public Object getSource()
	{
		return source;
	}

}
