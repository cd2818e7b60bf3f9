package com.eviware.loadui.ui;

import com.welvitro.ready.core.module.ModuleType;

/**
 * The load-testing module of the desktop (licensed as LoadUI).
 */
public final class LoadUIUIModule {
    public static final String ID = ModuleType.LOADUI_NG.getId();

    private LoadUIUIModule() {
    }
}
