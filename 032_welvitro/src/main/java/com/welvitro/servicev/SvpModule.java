package com.welvitro.servicev;

import com.welvitro.ready.core.module.ModuleType;

/**
 * The virtualization module of the desktop (licensed as ServiceV).
 */
public final class SvpModule
{
	public static final String ID = ModuleType.SERVICE_V.getId();

	private SvpModule()
	{
	}
}
