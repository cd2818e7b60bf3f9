package com.welvitro.servicev.action;

import com.eviware.soapui.SoapUIActionListBuilder;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.welvitro.servicev.core.model.impl.JmsMockService;

/**
 * The context menus of the virtualization module: a JMS virt gets the "Virt" group of JMS virts;
 * every other item its standard list.
 */
public class SvpModuleActionListBuilder extends ActionListBuilder
{
	public static final String JMS_VIRT_ACTIONS = "SvpModuleTopLevelCustomVirtActions";

	private final SoapUIActionListBuilder soapUIActionListBuilder = new SoapUIActionListBuilder();

	@Override
	public <T extends ModelItem> ActionList buildActionList( T modelItem )
	{
		if( modelItem instanceof JmsMockService )
			return buildActions( JMS_VIRT_ACTIONS, modelItem, true );
		return soapUIActionListBuilder.buildActionList( modelItem );
	}

	@Override
	public ActionList buildMultiActionList( ModelItem[] modelItems )
	{
		return soapUIActionListBuilder.buildMultiActionList( modelItems );
	}
}
