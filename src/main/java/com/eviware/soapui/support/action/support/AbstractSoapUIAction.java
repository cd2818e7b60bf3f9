package com.eviware.soapui.support.action.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.SoapUIAction;

/**
 * Base of the program's actions: a name and description to show, and what the action does for the
 * model item it targets (with an optional parameter).
 */
public abstract class AbstractSoapUIAction<T extends ModelItem> implements SoapUIAction<T>
{
	private final String name;
	private final String description;

	protected AbstractSoapUIAction( String name, String description )
	{
		this.name = name;
		this.description = description;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public abstract void perform( T target, Object param );

	/**
	 * Whether the action needs a licence; licensed actions override the licence questions below.
	 */
	public boolean isLicenseDependent()
	{
		return false;
	}

	/**
	 * An action that needs no licence may always run.
	 */
	public boolean isLicenseValid()
	{
		return !isLicenseDependent();
	}

	public boolean isTrialAvailable()
	{
		return false;
	}

	/**
	 * The action that gets a licence for a licensed action (trial or purchase), with its parameter.
	 */
	public AbstractSoapUIAction getStartTrialAction()
	{
		return null;
	}

	public Object getStartTrialActionParameters()
	{
		return null;
	}
}
