package com.welvitro.ready.core.module;

/**
 * Told by the display dispatcher after a module has become the active one.
 */
public interface ModuleActivationListener
{
	void moduleActivated( ReadyApiModule module );
}
