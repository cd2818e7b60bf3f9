package com.eviware.soapui;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.support.action.swing.DefaultActionList;
import com.welvitro.ready.core.Registries;

import java.util.Arrays;

/**
 * The standard action lists of the program's model items: an item's list is the action group
 * named after its class, or after the nearest superclass or interface that has one
 * ("&lt;SimpleName&gt;Actions").
 */
public class SoapUIActionListBuilder extends ActionListBuilder
{
	@Override
	public <T extends ModelItem> ActionList buildActionList( T modelItem )
	{
		String groupId = findGroupId( modelItem.getClass() );
		return groupId == null ? new DefaultActionList( modelItem.getName() ) : buildActions( groupId, modelItem, true );
	}

	/**
	 * For a selection of items of one class: its group's entries, each run on every item. Items of
	 * different classes share no list.
	 */
	@Override
	public ActionList buildMultiActionList( ModelItem[] modelItems )
	{
		if( modelItems.length == 1 )
			return buildActionList( modelItems[0] );
		Class<?> type = modelItems[0].getClass();
		String groupId = Arrays.stream( modelItems ).allMatch( item -> item.getClass() == type ) ? findGroupId( type ) : null;
		return groupId == null ? new DefaultActionList() : buildActions( groupId, true, modelItems );
	}

	static String findGroupId( Class<?> type )
	{
		if( type == null )
			return null;
		String groupId = type.getSimpleName() + "Actions";
		if( Registries.getActionRegistry().getActionGroup( groupId ) != null )
			return groupId;
		for( Class<?> iface : type.getInterfaces() )
		{
			String found = findGroupId( iface );
			if( found != null )
				return found;
		}
		return findGroupId( type.getSuperclass() );
	}
}
