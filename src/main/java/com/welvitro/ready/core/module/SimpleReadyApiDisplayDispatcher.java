/*
 * Routes display requests across an injected set of modules while keeping at most one of them
 * active. display tries the active module's GUI first, then the first module in set iteration
 * order whose GUI accepts the item, and makes that module active. A switch deactivates the
 * previous module, logging any error it throws without stopping. It then activates the new module
 * and notifies listeners in registration order.
 */
package com.welvitro.ready.core.module;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class SimpleReadyApiDisplayDispatcher implements ReadyApiDisplayDispatcher {
	private Set<ReadyApiModule> modules;
	private ReadyApiModule activeModule;
	private List<ModuleActivationListener> activationListeners = new ArrayList<ModuleActivationListener>();
	
	@Inject
	public SimpleReadyApiDisplayDispatcher( Set<ReadyApiModule> modules )
	{
		this.modules = modules;
	}

	@Override
	public void setActiveModule( ReadyApiModule module )
	{
		// Selecting the current module again does nothing, so listeners are not told twice about
		// the same module.
		if( module == activeModule )
			return;
			
		if( activeModule != null )
		{
			try
			{
				activeModule.deactivate();
			}
			catch( Exception e )
			{
				logger.error( "Error when deactivating module [" + activeModule + "]", e );
			}
		}
		
		activeModule = module;
		// Activation runs before the listeners, so they see a module that is already active; if
		// activate throws, the listeners are skipped, but activeModule already points at the new
		// module.
		activeModule.activate();
		
		for( ModuleActivationListener listener : activationListeners )
			listener.moduleActivated( activeModule );
	}
	
	@Override
	public void activateModuleWithId( String moduleId ) {
		// The first module with a matching id wins, and an unknown id leaves the active module
		// unchanged.
		for(ReadyApiModule each : modules)
			if(each.getId().equals(moduleId)) {
				setActiveModule(each);	
				break;
			}
	}

	@Override
	public ReadyApiModule getActiveModule()
	{
		return activeModule;
	}

	@Override
	public Object display(Object item, String moduleId) {
		// With no active module the requested module is activated as well before display.
		if(moduleId != null && (activeModule == null || !moduleId.equals(activeModule.getId())))
			activateModuleWithId(moduleId);
		
		return display(item);
	}	

	
	@Override
	public Object display( Object item )
	{
		// The active module is asked first, so an item that several modules accept stays where the
		// user already is and causes no switch.
		if(activeModule != null && activeModule.getGui().canDisplay(item))
			return activeModule.getGui().display( item );

		// Example: module A is active but refuses the item, and B accepts it. B becomes active, A
		// is deactivated and B's result is returned.
		for( ReadyApiModule module : modules )
		{
			ModuleGui gui = module.getGui();
			if( gui.canDisplay( item ) )
			{
				logger.info( "Displaying item: {} in module: {}", item, module.getName() );
				setActiveModule( module );
				return gui.display( item );
			}
		}
		
		logger.warn( "Item [{}] submitted for display, but no module could display it", item );
		// Null means no module accepted the item; the active module is left as it was.
		return null;
	}

	private Logger logger = LoggerFactory.getLogger( SimpleReadyApiDisplayDispatcher.class );

	@Override
	public void addModuleActivationListener( ModuleActivationListener listener )
	{
		activationListeners.add( listener );
	}

	@Override
	public void removeModuleActivationListener( ModuleActivationListener listener )
	{
		activationListeners.remove( listener );
	}
}
