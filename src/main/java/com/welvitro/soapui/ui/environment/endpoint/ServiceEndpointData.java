package com.welvitro.soapui.ui.environment.endpoint;

import com.eviware.soapui.config.ServiceConfig;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;

/**
 * What the endpoint dialog edits and hands back: the service (null after a cancel), its kind, the
 * environment it belongs to, and how the dialog was opened.
 */
public class ServiceEndpointData
{
	public final WsdlProjectPro project;
	public final ServiceConfig.Type.Enum type;
	public ServiceConfig serviceConfig;
	public String environmentName;
	/**
	 * An existing endpoint is edited (the service cannot be chosen).
	 */
	public boolean editing;
	/**
	 * Only the address is edited (an endpoint of the default environment).
	 */
	public boolean simpleEndpoint;
	/**
	 * The chosen auth profile is to be given to the items of the service too.
	 */
	public boolean needApplyAuthProfile;

	public ServiceEndpointData( WsdlProjectPro project, ServiceConfig serviceConfig, ServiceConfig.Type.Enum type )
	{
		this.project = project;
		this.serviceConfig = serviceConfig;
		this.type = type;
	}
}
