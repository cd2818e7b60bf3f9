package com.welvitro.ready.core.event;

import com.eviware.soapui.model.ModelItem;

/**
 * Posted when a model item (for example a mock service) has been deleted or dropped.
 */
public class ModelItemDeletionMessage implements ReadyApiMessage
{
	private final ModelItem itemDeleted;

	public ModelItemDeletionMessage( ModelItem itemDeleted )
	{
		this.itemDeleted = itemDeleted;
	}

	public ModelItem getItemDeleted()
	{
		return itemDeleted;
	}
}
