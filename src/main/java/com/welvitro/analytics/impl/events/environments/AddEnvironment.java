package com.welvitro.analytics.impl.events.environments;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;
import com.welvitro.analytics.api.ParameterType;

/**
 * An environment was added to a project: how it was set up, and whether the project has GraphQL
 * services.
 */
public class AddEnvironment extends ActionEvent {
    public AddEnvironment(ParameterType.EnvironmentSetupOptions setupOption, boolean projectHasGraphQlServices) {
        super(AnalyticsManager.Category.ACTION, "AddEnvironment");
        addParameter("SetupOption", setupOption.name());
        addParameter("HasGraphQLServices", String.valueOf(projectHasGraphQlServices));
    }
}
