package com.welvitro.soapui.ui.components;

import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenService;
import com.eviware.soapui.impl.multiconfiguration.MCProtocolType;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.model.ModelItem;

/**
 * Helpers of the API trees of the add-step dialogs.
 */
public class TreePanelSupport {
    /**
     * The protocol of the API an item belongs to: KAFKA for a Kafka service, REST for a REST
     * service, UNKNOWN otherwise.
     */
    public static MCProtocolType getModelItemMCType(ModelItem modelItem) {
        for (ModelItem item = modelItem; item != null; item = item.getParent()) {
            if (item instanceof MessageDrivenService) {
                return MCProtocolType.KAFKA;
            }
            if (item instanceof AbstractRestService) {
                return MCProtocolType.REST;
            }
        }
        return MCProtocolType.UNKNOWN;
    }
}
