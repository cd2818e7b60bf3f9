package com.eviware.soapui.model.environment;

import com.eviware.soapui.model.project.Project;

/**
 * An environment kept in the project file, whose properties and services can be edited.
 */
public interface ConfigurableEnvironment extends Environment
{
	Project getProject();
}
