package com.welvitro.ready.ui.performance;

import com.welvitro.load.impl.LoadUITestUtils;

/**
 * The MBean the desktop registers (with -Dexpose.test.mbean=true) so UI tests can tell when it has
 * started. The start sets the static state.
 */
public class ReadyApiGuiDriver implements ReadyApiGuiDriverMBean {
    public static volatile LoadUITestUtils loadUITestUtils;
    public static volatile boolean isRIALoaded;

    @Override
    public boolean isRIALoaded() {
        return isRIALoaded;
    }
}
