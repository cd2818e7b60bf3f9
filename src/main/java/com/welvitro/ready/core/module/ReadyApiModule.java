package com.welvitro.ready.core.module;

/**
 * One module of the desktop (start page, APIs, functional tests, virtualization, load tests ...).
 * The display dispatcher switches between modules by id and activates and deactivates them.
 */
public interface ReadyApiModule
{
	String getId();

	String getName();

	/**
	 * Position of the module in the module menu and selector, lowest first.
	 */
	int getMenuPosition();

	void initialize() throws ModuleInitializationException;

	ModuleGui getGui();

	void activate();

	void deactivate();
}
