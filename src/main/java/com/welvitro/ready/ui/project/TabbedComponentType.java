package com.welvitro.ready.ui.project;

/**
 * The tabs of the Import API dialog that report changes to its model.
 */
public enum TabbedComponentType {
    MY_COMPUTER, URL, SWAGGERHUB
}
