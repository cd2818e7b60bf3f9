package com.eviware.soapui.support.action;

import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;
import com.google.inject.Injector;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.ReadyApiServiceLocator;
import com.welvitro.ready.ui.ReadyApiScannedReflectionsProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's actions and action groups by id. The groups are the classes marked with
 * {@link ActionGroup} on the class path, and the actions the classes their entries name (an
 * entry's id is its actionId, else the simple name of its action class) or that are marked with
 * {@link ActionConfiguration} (id: the simple class name). Each action is created once, on first
 * use, by the program's injector when there is one; an action that follows the event bus (it has
 * handler methods) is registered on it.
 */
public class SoapUIActionRegistry
{
	private static final Logger log = LoggerFactory.getLogger( SoapUIActionRegistry.class );

	private final Map<String, DefaultSoapUIActionGroup<?>> groups = new LinkedHashMap<>();
	private final Map<String, Class<?>> actionClasses = new HashMap<>();
	private final Map<String, Object> actions = new HashMap<>();
	private final Map<Class<?>, Object> actionsByClass = new HashMap<>();
	private boolean scanned;

	public synchronized void addActionGroup( DefaultSoapUIActionGroup<?> group )
	{
		groups.put( group.getId(), group );
		for( ActionMapping mapping : group.getActionMappings() )
		{
			if( mapping.type() == ActionMapping.Type.ACTION && mapping.actionClass() != Object.class )
				actionClasses.putIfAbsent( getActionId( mapping ), mapping.actionClass() );
		}
	}

	public synchronized void addAction( String id, Object action )
	{
		actions.put( id, action );
		actionsByClass.putIfAbsent( action.getClass(), action );
	}

	public synchronized DefaultSoapUIActionGroup<?> getActionGroup( String groupId )
	{
		ensureScanned();
		return groups.get( groupId );
	}

	/**
	 * The action with this id as a program action, or null when there is none or it is a plain
	 * Swing action.
	 */
	public SoapUIAction getAction( String id )
	{
		Object action = findAction( id );
		return action instanceof SoapUIAction ? ( SoapUIAction )action : null;
	}

	/**
	 * The action (a program action or a Swing action) with this id, or null.
	 */
	public synchronized Object findAction( String id )
	{
		ensureScanned();
		Object action = actions.get( id );
		if( action == null && actionClasses.containsKey( id ) )
		{
			action = getActionInstance( actionClasses.get( id ) );
			if( action != null )
				actions.put( id, action );
		}
		return action;
	}

	/**
	 * The one instance of an action class, created on first call; null when it cannot be created.
	 */
	public synchronized Object getActionInstance( Class<?> actionClass )
	{
		Object action = actionsByClass.get( actionClass );
		if( action == null )
		{
			try
			{
				Injector injector = ReadyApiServiceLocator.getInstance().getInjector();
				action = injector != null ? injector.getInstance( actionClass ) : actionClass.getDeclaredConstructor().newInstance();
			}
			catch( Exception | LinkageError e )
			{
				log.warn( "Could not create action {}", actionClass.getName(), e );
				return null;
			}
			if( followsEventBus( actionClass ) )
				EventBus.getEventBus().register( action );
			actionsByClass.put( actionClass, action );
		}
		return action;
	}

	public static String getActionId( ActionMapping mapping )
	{
		return mapping.actionId().isEmpty() ? mapping.actionClass().getSimpleName() : mapping.actionId();
	}

	private static boolean followsEventBus( Class<?> actionClass )
	{
		for( Method method : actionClass.getMethods() )
		{
			if( method.isAnnotationPresent( Handler.class ) )
				return true;
		}
		return false;
	}

	private void ensureScanned()
	{
		if( scanned )
			return;
		scanned = true;
		for( Class<?> type : ReadyApiScannedReflectionsProvider.getTypesAnnotatedWith( ActionConfiguration.class ) )
			actionClasses.putIfAbsent( type.getSimpleName(), type );
		List<Class<?>> groupClasses = new ArrayList<>( ReadyApiScannedReflectionsProvider.getTypesAnnotatedWith( ActionGroup.class ) );
		for( Class<?> type : groupClasses )
		{
			if( !DefaultSoapUIActionGroup.class.isAssignableFrom( type ) || groups.values().stream().anyMatch( type::isInstance ) )
				continue;
			try
			{
				addActionGroup( ( DefaultSoapUIActionGroup<?> )type.getDeclaredConstructor().newInstance() );
			}
			catch( Exception | LinkageError e )
			{
				log.warn( "Could not create action group {}", type.getName(), e );
			}
		}
	}
}
