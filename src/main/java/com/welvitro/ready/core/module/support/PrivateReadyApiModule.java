/*
 * Base for a Guice private module that is also a ReadyApiModule, holding its id, name, menu
 * position and GUI class. Injection hands the GUI back to the module: configure binds the GUI
 * class as an eager singleton and binds an initializer instance whose @Inject setter stores that
 * GUI. Until an injector has been built from this module, getGui returns null, so activate and
 * deactivate must only be called after that.
 */
package com.welvitro.ready.core.module.support;

import com.google.inject.Inject;
import com.google.inject.PrivateModule;
import com.welvitro.ready.core.module.ModuleGui;
import com.welvitro.ready.core.module.ModuleInitializationException;
import com.welvitro.ready.core.module.ReadyApiModule;

public abstract class PrivateReadyApiModule extends PrivateModule implements ReadyApiModule {
	private final String id;
	private String name;
	private int menuPosition;
	private Class<? extends ModuleGui> moduleGuiClass;
	private ModuleGui moduleGui;

	protected PrivateReadyApiModule(String id, String name, int menuPosition,
			Class<? extends ModuleGui> moduleGuiClass) {
		this.id = id;
		this.name = name;
		this.menuPosition = menuPosition;
		this.moduleGuiClass = moduleGuiClass;
	}

	protected void configure() {
		bind(ModuleGui.class).to(moduleGuiClass).asEagerSingleton();
		bind(ModuleGuiInitializer.class).toInstance(new ModuleGuiInitializer());
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getMenuPosition() {
		return menuPosition;
	}

	@Override
	public void initialize() throws ModuleInitializationException {
	}

	@Override
	public ModuleGui getGui() {
		return moduleGui;
	}

	@Override
	public void activate() {
		getGui().activate();
	}

	@Override
	public void deactivate() {
		getGui().deactivate();
	}

	/**
	 * This is an inner class so that its setter can reach the enclosing module; Guice
	 * member-injects instances bound with toInstance, which is what triggers setModuleGui.
	 */
	private class ModuleGuiInitializer {
		@Inject
		public void setModuleGui(ModuleGui gui) {
			PrivateReadyApiModule.this.setModuleGui(gui);
		}
	}

	protected void setModuleGui(ModuleGui moduleGui) {
		this.moduleGui = moduleGui;
	}
}
