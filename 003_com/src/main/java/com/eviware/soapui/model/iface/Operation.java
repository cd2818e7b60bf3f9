package com.eviware.soapui.model.iface;

import com.eviware.soapui.model.ModelItem;

/**
 * An operation of an interface (a SOAP operation, a REST method, ...).
 */
public interface Operation extends ModelItem {
	Interface getInterface();
}
