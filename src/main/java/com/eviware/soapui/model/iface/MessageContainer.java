package com.eviware.soapui.model.iface;

import com.eviware.soapui.model.ModelItem;

/**
 * A logged message (or message pair) with the time it was made and the model item it belongs to.
 */
public interface MessageContainer {
	long getTimestamp();

	ModelItem getModelItem();
}
