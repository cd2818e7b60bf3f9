package com.eviware.soapui.support.action.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An action group: an id (by which menus, lists and toolbars ask for it), a display name, and the
 * entries its class declares with {@link ActionGroup}, for items of type T.
 */
public class DefaultSoapUIActionGroup<T extends ModelItem>
{
	private final String id;
	private final String name;

	public DefaultSoapUIActionGroup( String id, String name )
	{
		this.id = id;
		this.name = name;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * The declared entries in order; none for a group class without the annotation.
	 */
	public List<ActionMapping> getActionMappings()
	{
		ActionGroup annotation = getClass().getAnnotation( ActionGroup.class );
		return annotation == null ? Collections.emptyList() : Arrays.asList( annotation.actions() );
	}

	/**
	 * The action id of the default entry, or null when the group declares none.
	 */
	public String getDefaultActionId()
	{
		ActionGroup annotation = getClass().getAnnotation( ActionGroup.class );
		return annotation == null || annotation.defaultAction().isEmpty() ? null : annotation.defaultAction();
	}
}
