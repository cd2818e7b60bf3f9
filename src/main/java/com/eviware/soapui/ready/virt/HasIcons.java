package com.eviware.soapui.ready.virt;

/**
 * A virt item with icons for a passed and a failed state.
 */
public interface HasIcons {

    String getOkIcon();

    String getFailIcon();
}
