package com.eviware.soapui.impl.support;

import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.support.StringUtils;
import com.welvitro.analytics.impl.events.multiconfig.ApiConnectionDefinitionType;

/**
 * Helpers about the services (APIs) of a project.
 */
public class ServiceTools {
    /**
     * DEFINITION for an API imported from a definition, NONE for one made by hand.
     */
    public static ApiConnectionDefinitionType getDefinitionType(Interface<?> iface) {
        if (iface instanceof AbstractInterface && StringUtils.hasContent(((AbstractInterface<?, ?>) iface).getDefinition())) {
            return ApiConnectionDefinitionType.DEFINITION;
        }
        return ApiConnectionDefinitionType.NONE;
    }
}
