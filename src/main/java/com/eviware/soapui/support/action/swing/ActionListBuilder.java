package com.eviware.soapui.support.action.swing;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.SoapUIAction;
import com.eviware.soapui.support.action.SoapUIActionRegistry;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.Registries;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Builds the action lists (context menus, module menus) of model items from the registry's action
 * groups; subclasses choose the group of an item.
 */
public abstract class ActionListBuilder
{
	/**
	 * Stands for a separator in a built list.
	 */
	public static final Action SEPARATOR_ACTION = new AbstractAction()
	{
		@Override
		public void actionPerformed( ActionEvent e )
		{
		}
	};

	public static final String TOOLBAR_INDEX = "toolbarIndex";
	public static final String ALWAYS_LABELED = "alwaysLabeled";

	public abstract <T extends ModelItem> ActionList buildActionList( T modelItem );

	public abstract ActionList buildMultiActionList( ModelItem[] modelItems );

	/**
	 * The entries of a group for one target: separators, spliced groups and the actions that apply
	 * to it. With markDefault the group's default action becomes the list's default.
	 */
	public static ActionList buildActions( String groupId, ModelItem target, boolean markDefault )
	{
		return buildActions( groupId, markDefault, target );
	}

	protected static ActionList buildActions( String groupId, boolean markDefault, ModelItem... targets )
	{
		SoapUIActionRegistry registry = Registries.getActionRegistry();
		DefaultSoapUIActionGroup<?> group = registry.getActionGroup( groupId );
		DefaultActionList actions = new DefaultActionList( group == null ? groupId : group.getName() );
		if( group == null )
			return actions;
		List<Action> entries = new ArrayList<>();
		Action[] defaultAction = new Action[1];
		addGroup( registry, group, entries, markDefault ? group.getDefaultActionId() : null, defaultAction, targets );
		// no trailing separator
		while( !entries.isEmpty() && entries.get( entries.size() - 1 ) == SEPARATOR_ACTION )
			entries.remove( entries.size() - 1 );
		entries.forEach( actions::addAction );
		actions.setDefaultAction( defaultAction[0] );
		return actions;
	}

	private static void addGroup( SoapUIActionRegistry registry, DefaultSoapUIActionGroup<?> group, List<Action> entries,
			String defaultActionId, Action[] defaultAction, ModelItem[] targets )
	{
		for( ActionMapping mapping : group.getActionMappings() )
		{
			if( mapping.type() == ActionMapping.Type.SEPARATOR )
			{
				// no leading or doubled separators
				if( !entries.isEmpty() && entries.get( entries.size() - 1 ) != SEPARATOR_ACTION )
					entries.add( SEPARATOR_ACTION );
			}
			else if( mapping.type() == ActionMapping.Type.INSERT )
			{
				DefaultSoapUIActionGroup<?> inserted = registry.getActionGroup( mapping.groupId() );
				if( inserted != null )
					addGroup( registry, inserted, entries, null, defaultAction, targets );
			}
			else if( Arrays.stream( targets ).allMatch( target -> appliesTo( mapping, target ) ) )
			{
				String id = SoapUIActionRegistry.getActionId( mapping );
				Object action = mapping.actionClass() == Object.class ? registry.findAction( id )
						: registry.getActionInstance( mapping.actionClass() );
				if( !Arrays.stream( targets ).allMatch( target -> takes( action, target ) ) )
					continue;
				Action swingAction = createSwingAction( mapping, action, targets );
				if( swingAction != null )
				{
					entries.add( swingAction );
					if( id.equals( defaultActionId ) )
						defaultAction[0] = swingAction;
				}
			}
		}
	}

	/**
	 * Whether an entry is offered for an item: entries limited to item types apply only to those.
	 */
	public static boolean appliesTo( ActionMapping mapping, ModelItem item )
	{
		return mapping.forModelItems().length == 0
				|| Arrays.stream( mapping.forModelItems() ).anyMatch( type -> type.isInstance( item ) );
	}

	/**
	 * Whether a program action can run on the item: the item is of the type its perform takes.
	 * Swing actions pick their own target.
	 */
	public static boolean takes( Object action, ModelItem item )
	{
		if( !( action instanceof SoapUIAction ) )
			return true;
		for( Method method : action.getClass().getMethods() )
		{
			if( method.getName().equals( "perform" ) && method.getParameterCount() == 2 && !method.isBridge() )
				return method.getParameterTypes()[0].isInstance( item );
		}
		return true;
	}

	/**
	 * A Swing action is used as it is; a program action is wrapped for its targets. The entry's
	 * name, description, key and icon replace the action's own.
	 */
	public static Action createSwingAction( ActionMapping mapping, Object action, ModelItem... targets )
	{
		Action swingAction;
		if( action instanceof Action )
			swingAction = ( Action )action;
		else if( action instanceof SoapUIAction )
		{
			SoapUIAction<?> soapUIAction = ( SoapUIAction<?> )action;
			swingAction = new SwingActionDelegate( soapUIAction, mapping.param().isEmpty() ? null : mapping.param(), targets );
			swingAction.putValue( Action.NAME, soapUIAction.getName() );
			swingAction.putValue( Action.SHORT_DESCRIPTION, soapUIAction.getDescription() );
		}
		else
			return null;
		if( !mapping.name().isEmpty() )
			swingAction.putValue( Action.NAME, mapping.name() );
		if( !mapping.description().isEmpty() )
			swingAction.putValue( Action.SHORT_DESCRIPTION, mapping.description() );
		if( !mapping.keyStroke().isEmpty() )
			swingAction.putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( mapping.keyStroke() ) );
		if( !mapping.iconPath().isEmpty() && swingAction.getValue( Action.SMALL_ICON ) == null )
			swingAction.putValue( Action.SMALL_ICON, UISupport.createImageIcon( mapping.iconPath() ) );
		return swingAction;
	}

	/**
	 * The toolbar entries of a group, ordered by their toolbar index (entries without one keep
	 * their place after the indexed ones). Program actions get a button that follows the
	 * navigator's selection.
	 */
	public static ActionList buildToolbarActions( String groupId )
	{
		SoapUIActionRegistry registry = Registries.getActionRegistry();
		DefaultSoapUIActionGroup<?> group = registry.getActionGroup( groupId );
		DefaultActionList actions = new DefaultActionList( groupId );
		if( group == null )
			return actions;
		List<ActionMapping> mappings = new ArrayList<>();
		for( ActionMapping mapping : group.getActionMappings() )
		{
			if( mapping.isToolbarAction() )
				mappings.add( mapping );
		}
		mappings.sort( Comparator.comparingInt( mapping -> mapping.toolbarIndex() < 0 ? Integer.MAX_VALUE : mapping.toolbarIndex() ) );
		for( ActionMapping mapping : mappings )
		{
			Object action = mapping.actionClass() == Object.class ? registry.findAction( SoapUIActionRegistry.getActionId( mapping ) )
					: registry.getActionInstance( mapping.actionClass() );
			if( action instanceof SoapUIAction )
			{
				ToolbarActionDelegate delegate = new ToolbarActionDelegate( mapping, ( SoapUIAction<?> )action );
				EventBus.getEventBus().register( delegate );
				action = delegate;
			}
			Action swingAction = createSwingAction( mapping, action );
			if( swingAction != null )
			{
				// where the button goes among the group's toolbar components, and whether it keeps its label
				swingAction.putValue( TOOLBAR_INDEX, mapping.toolbarIndex() );
				swingAction.putValue( ALWAYS_LABELED, mapping.alwaysLabeled() );
				actions.addAction( swingAction );
			}
		}
		return actions;
	}

	public static JPopupMenu buildPopup( ActionList actions )
	{
		JPopupMenu popup = new JPopupMenu( actions.getLabel() );
		addActions( popup, actions );
		return popup;
	}

	public static JMenu buildMenu( String title, ActionList actions )
	{
		JMenu menu = new JMenu( title );
		addActions( menu.getPopupMenu(), actions );
		return menu;
	}

	private static void addActions( JComponent menu, ActionList actions )
	{
		for( int i = 0; i < actions.getActionCount(); i++ )
		{
			Action action = actions.getActionAt( i );
			if( action == SEPARATOR_ACTION )
				( ( JPopupMenu )menu ).addSeparator();
			else
				menu.add( new JMenuItem( action ) );
		}
	}
}
