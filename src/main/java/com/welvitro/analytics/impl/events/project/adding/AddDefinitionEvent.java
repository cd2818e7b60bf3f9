package com.welvitro.analytics.impl.events.project.adding;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * An API definition of the given type is being imported into a project.
 */
public class AddDefinitionEvent extends ActionEvent {
    public AddDefinitionEvent(String definitionType) {
        super(AnalyticsManager.Category.ACTION, "AddApiFromDefinition");
        addParameter("DefinitionType", definitionType);
    }
}
